/*
 * Lets a phone act as a voice remote for a TV, exchanging JSON commands with it through a
 * CommunicationUnit and recognizing speech locally. init opens the link and repeats an "init"
 * message every three seconds until the TV answers with a manifest, which sets up the
 * SpeechRecognizer and marks the class ready. start sends "start" with a new talk id, and the TV's
 * matching "start" reply begins listening. Recognizer callbacks forward volume, end-of-speech,
 * results and errors both to the TV and to the caller's IVAFRecListener. Every piece of this state
 * is static, so there is one session per process.
 */
package com.iflytek.vaf.mobie;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.StrictMode;
import android.util.Base64;
import android.util.Log;

import com.iflytek.resource.MscSetting;
import com.iflytek.speech.RecognizerListener;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.speech.SpeechRecognizer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class RemoteVAF {

	/**
	 * One selectable result entry; only its display text is exposed to callers.
	 */
	public interface IVAFCandidateInfo {

		/**
		 * 获取显示文本
		 * @return 该IVAFCandidateInfo对象的显示文本
		 */
		public String getDisplayText();

	}

	/**
	 * A recognition result that holds summary display text plus an indexed list of candidates,
	 * whose positions are what doCandidate takes.
	 */
	public interface IVAFRecResult {

		/**
		 * 获取显示文本
		 * @return 显示文本
		 */
		public String getDisplayText();

		public int getCandidateCount();

		public IVAFCandidateInfo getCandidate(int index);
	}

	/**
	 * Caller-supplied callbacks, all invoked from the recognizer listener, the TV message listener
	 * or the public methods below.
	 */
	public interface IVAFRecListener {

		/**
		 * 开始录音时的通知。此时可播放提示音。
		 */
		public void onRec();

		/**
		 * 麦克风音量大小的通知。
		 * @param val 音量大小
		 */
		public void onVolume(int val);

		/**
		 * 当用户不再说话时，会有个短暂的时间进行处理结果的获取。此时提示外部可进行如提示音转换。
		 */
		public void onRecognizing();

		/**
		 * 本次识别完成的通知。
		 */
		public void onDone();

		/** 执行的结果 */
		public void onResult(IVAFRecResult res);

		/** <pre>
		 * 当发生错误时，会有error的回调
		 *
		 * 当接收发错误时,返回以下标识:
		 *
		 * int VAF_REC_ERROR_NET =		1;//网络故障
		 *
		 * int VAF_REC_ERROR_SERVER =	2;//无法连接服务器
		 *
		 * int VAF_REC_NO_SPEAK	   =	3;//没有说话
		 *
		 * int VAF_REC_NO_UNDERSTAND =  4;//没听懂
		 *
		 * int VAF_REC_NOT_CONNECT_TV = 5;//未连上电视
		 *
		 * </pre>
		 *
		 * @param error 错误标识
		 * @param msg	错误信息
		 */
		public void onError(int error, String msg);

		/**
		 * 本次录音结束后的信息。外部可在该方法中重开录音
		 * 机工作。
		 */
		public void onEnd();
	}

	/** When error happens in receiving,identified as： */
	public final static int VAF_REC_ERROR_NET =		1;//network error
	public final static int VAF_REC_ERROR_SERVER =	2;//server error
	public final static int VAF_REC_NO_SPEAK	   =	3;//no speaking
	public final static int VAF_REC_NO_UNDERSTAND =  4;//missunderstand
	public final static int VAF_REC_NOT_CONNECT_TV =  5;

	/**
	 * 可利用{@link RemoteVAF#sendKey}发送的按键消息的代码
	 */
	public final static int KEY_BACK = 4;
	/**
	 * These values match android.view.KeyEvent codes (KEYCODE_HOME is 3, KEYCODE_DPAD_UP is 19,
	 * and so on) and are sent unchanged by sendKey when no Intent maps the key.
	 */
	public final static int KEY_HOME = 3;
	public final static int KEY_ENTER = 66;
	public final static int KEY_UP = 19;
	public final static int KEY_DOWN = 20;
	public final static int KEY_LEFT = 21;
	public final static int KEY_RIGHT = 22;
	public final static int KEY_VOLUME_UP = 24;
	public final static int KEY_VOLUME_DOWN = 25;

	private static boolean gIsTVControl = true; private static IVAFRecListener     gLsn = null;
	/**
	 * Identifies the current talk; onMsgRecv drops TV messages whose talkid differs, so replies to
	 * an older start are ignored.
	 */
	private static int gTalkid = 0;
	private static boolean gShouldTVShow = true;
	/**
	 * Set by ReadDocument when the result's status attribute is non-zero, and cleared by start;
	 * onEnd reports them through onError.
	 */
	private static String m_VacResStatus = null;
	private static String m_VacResRawText = null;
	/**
	 * Written by onResults and read by onEnd, which decides from it whether to call onResult,
	 * onDone or onError.
	 */
	private static RecResult m_oRecResult = null;
	/**
	 * Gate for every callback: once false, recognizer and TV events for the session are ignored.
	 */
	private static boolean m_bIsRecing = false;

	/**
	 * Bound to the looper of whichever thread first initializes this class; gInitRun is scheduled
	 * on it.
	 */
	private static Handler gHandler = new Handler();

	/**
	 * Shared by both parse paths; the factory is returned even when the parser rejects the
	 * feature.
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			// reject DOCTYPE declarations so that no external entity is resolved
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the parser does not know this feature
		}
		return dbf;
	}

	/**
	 * Tries to read the recognizer's text directly as the final XML result. If the text is not
	 * XML, parsing throws and is caught, giving null; if the root element has another name
	 * (compared ignoring case), it also returns null, and onResults then falls back to _FindNLP2.
	 * On a match the raw text is relayed to the TV before the DOM is read.
	 */
	private static RecResult _FindNLP1(String text) {
		RecResult oRecResult = null;

		Document dom;
		// Make an instance of the DocumentBuilderFactory

		try {
			DocumentBuilderFactory dbf = newDocumentBuilderFactory();
			// use the factory to take an instance of the document builder
			DocumentBuilder db = dbf.newDocumentBuilder();
			// parse using the builder to get the DOM mapping of the    
			// XML file

			InputSource is = new InputSource(new StringReader(text));
			dom = db.parse(is);
			Element docEle = dom.getDocumentElement();
			String stag = docEle.getNodeName();
			if (!stag.equalsIgnoreCase("NLP16035331532")) {
				return null;
			} else {
				JSONObject obj = new JSONObject();
				try {
					obj.put("cmd", "onResult");
					obj.put("talkid", gTalkid);
					obj.put("NLP2", text);
					proxy.sendMsg(obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			//direct found
			oRecResult = ReadDocument(dom);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return oRecResult;

	}

	/**
	 * Sends the recognized text to the NLP service whose address is the manifest's REC.NLP entry,
	 * with the talk id appended as a query, so talk 6 adds "?id=6".
	 */
	private static RecResult _FindNLP2(String str) {
		RecResult oRecResult = null;
		String text = MyManifest.getJSONObject("REC").getString("NLP");
		String tail = "?" + "id=" + gTalkid;
		text = text + tail;

		// If gTalkStates is not valid JSON, for instance the initial empty string, the wrapper
		// fails and the raw text is sent as the body instead.
		String jsonBody = str;
		try {
			JSONObject obj = new JSONObject();
			obj.put("state", new JSONObject(gTalkStates));
			obj.put("nlp", str);
			jsonBody = obj.toString();
		} catch (Exception ex) {

		}

		HttpURLConnection conn = null;
		try {
			//Get Connection
			URL mUrl = new URL(text);
			conn = (HttpURLConnection) mUrl.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			byte[] data = jsonBody.getBytes("UTF-8");
			// A fixed-length mode needs the exact byte count, so the UTF-8 encoding is done before
			// the length is set.
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Content-Type", "text/vaf");
			conn.setConnectTimeout(4000);
			conn.setReadTimeout(4000);
			// The default user agent of the Apache client is extended by UserAgent and sent on
			// this connection.
			HttpParams mp = new DefaultHttpClient().getParams();
			String UA = HttpProtocolParams.getUserAgent(mp);
			UA = UserAgent.extend(UA);
			conn.setRequestProperty("User-Agent", UA);
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.flush();
			int code = conn.getResponseCode();
			// Any status other than 200 leaves the result null, which onEnd reports as a server
			// error.
			if (code == 200) {
				DocumentBuilder db = newDocumentBuilderFactory().newDocumentBuilder();

				InputStream is = conn.getInputStream();
				BufferedReader bfReader = new BufferedReader(new InputStreamReader(is));

				StringBuilder response = new StringBuilder();
				String line = null;

				while ((line = bfReader.readLine()) != null) {
					// Lines are rejoined with "\n" because readLine strips the terminators.
					response.append(line + "\n");
				}

				Log.d("RemoteVAF", response.toString());
				//Xml
				Document dom = db.parse(new InputSource(new StringReader(response.toString())));
				JSONObject obj = new JSONObject();
				oRecResult = ReadDocument(dom);
				try {
					obj.put("cmd", "onResult");
					obj.put("talkid", gTalkid);
					obj.put("NLP2", response.toString());
					// The TV receives the server's raw XML under the same "NLP2" key that
					// _FindNLP1 uses, so both paths look alike to it.
					proxy.sendMsg(obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		return oRecResult;
	}

	/**
	 * Turns a result DOM into a RecResult, or into null with the error kept in the static status
	 * fields when the root's status attribute is non-zero.
	 */
	private static RecResult ReadDocument(Document dom) {
		//parse the XML DOM tree
		Log.d("RemoteVAF", "dom.getTextContent()" + dom.getTextContent());

		// This local shadows the static m_oRecResult; only the return value reaches the caller.
		RecResult m_oRecResult = new RecResult();
		Element docEle = dom.getDocumentElement();
		NodeList nl;
		nl = dom.getElementsByTagName("Summary");
		if (nl != null) {
			// With several Summary elements, later Display and Speak children overwrite earlier
			// ones.
			for (int i = 0; i < nl.getLength(); i++) {
				NodeList ntemplst = nl.item(i).getChildNodes();
				for (int j = 0; j < ntemplst.getLength(); j++) {
					if ("Display".equalsIgnoreCase(ntemplst.item(j).getNodeName())) {
						m_oRecResult.m_sDisplayText = ntemplst.item(j).getTextContent();
						// Display, Speak and Intent children are expected to carry a type
						// attribute; one without it makes getNamedItem return null and the call
						// throws.
						m_oRecResult.m_sDisplayType = ntemplst.item(j).getAttributes().getNamedItem("type").getNodeValue();
					} else if ("Speak".equalsIgnoreCase(ntemplst.item(j).getNodeName())) {
						m_oRecResult.m_sSpeakText = ntemplst.item(j).getTextContent();
						m_oRecResult.m_sSpeakType = ntemplst.item(j).getAttributes().getNamedItem("type").getNodeValue();
					} else {
						//Not supported
					}
				}
			}

			// Each Action element becomes one candidate in document order, which is the index
			// doCandidate later sends.
			nl = docEle.getElementsByTagName("Action");
			if (nl != null) {
				for (int i = 0; i < nl.getLength(); i++) {
					NodeList ntemplst = nl.item(i).getChildNodes();
					CandidateInfo oCandidateInfo = new CandidateInfo();

					NamedNodeMap attrs = nl.item(i).getAttributes();
					if (attrs != null) {
						Node valueAtt = attrs.getNamedItem("quiet");
						if ((valueAtt) != null)
							oCandidateInfo.m_sQuite = valueAtt.getNodeValue();
						valueAtt = attrs.getNamedItem("close");
						if ((valueAtt) != null)
							oCandidateInfo.m_sClose = valueAtt.getNodeValue();
					}

					for (int j = 0; j < ntemplst.getLength(); j++) {
						Log.d("RemoteVAF", "tagname " + ntemplst.item(j).getNodeName());
						if ("Display".equalsIgnoreCase(ntemplst.item(j).getNodeName())) {
							oCandidateInfo.m_sDisplayText = ntemplst.item(j).getTextContent();
							oCandidateInfo.m_sDisplayType = ntemplst.item(j).getAttributes().getNamedItem("type").getNodeValue();
						} else if ("Speak".equalsIgnoreCase(ntemplst.item(j).getNodeName())) {
							oCandidateInfo.m_sSpeakText = ntemplst.item(j).getTextContent();
							oCandidateInfo.m_sSpeakType = ntemplst.item(j).getAttributes().getNamedItem("type").getNodeValue();
						} else if ("Intent".equalsIgnoreCase(ntemplst.item(j).getNodeName())) {
							oCandidateInfo.m_sIntent = ntemplst.item(j).getTextContent();
							oCandidateInfo.m_sIntentType = ntemplst.item(j).getAttributes().getNamedItem("type").getNodeValue();
						} else {
							//Not supported
						}
					}

					m_oRecResult.m_lList.add(oCandidateInfo);
				}
			}
		}

		String strcode = docEle.getAttribute("status");
		// getAttribute yields "" when the attribute is absent, so both a missing and a "0" status
		// count as success; " 3 " trims to "3" and fails.
		if (strcode != null && !"0".equals(strcode.trim()) && !"".equals(strcode.trim())) {
			m_oRecResult = null;
			m_VacResStatus = strcode;
			m_VacResRawText = docEle.getTextContent();
		}

		Log.d("RemoteVAF", "strcode:  " + strcode + " rawtext:" + m_VacResRawText);
		return m_oRecResult;
	}

	private static boolean gbIsInited = false;
	private static SpeechRecognizer mRecognizer = null;
	private static Context gContxt = null;
	private static boolean gbIsCommit = false;

	/**
	 * 向电视发起一次语音识别。
	 * @param lsn IVAFRecListener回调类
	 * @param startrec 是否由电视端开始录音
	 * @param showview 是否在电视端显示识别界面
	 */
	public static void start(IVAFRecListener lsn, boolean startrec, boolean showview) {
		// Stored before the init check so that even the not-connected error reaches this listener.
		gLsn   = lsn;
		if (gbIsInited == false) {
			gLsn.onError(RemoteVAF.VAF_REC_NOT_CONNECT_TV, "未连上电视");
			return;
		}
		gTalkid++;
		gIsTVControl = startrec;
		gShouldTVShow = showview;

		m_bIsRecing = true;
		gbIsCommit = false;

		++gTalkid;
		m_VacResStatus = null;
		m_VacResRawText = null;
		// Stops any recognition still running from a previous talk before the new one is
		// announced.
		mRecognizer.cancel();
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "start");
			obj.put("talkid", gTalkid);
			obj.put("devid", "test");
			obj.put("startrec", gIsTVControl);
			obj.put("showview", gShouldTVShow);
			// Nothing is recorded yet; listening begins only when the TV answers with a "start"
			// carrying this talk id.
			proxy.sendMsg(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** 取消本次识别，并通知电视端 */
	public static void cancel() {
		// The flags are cleared even before init, so late callbacks from an earlier session are
		// still ignored.
		m_bIsRecing = false;
		gbIsCommit = false;
		if (gbIsInited == false) {
			return;
		}
		mRecognizer.cancel();
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "cancel");
			proxy.sendMsg(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * 初始化函数，必须调用{@link RemoteVAF#init}，才能调用该类中的其他函数
	 * @param context Android中的平台参数
	 * @param m_sTVIP 电视的IP
	 */
	public static void init(Context context, String m_sTVIP) {
		// only on platforms newer than 2.3
		if (Build.VERSION.SDK_INT >= 11) {
			// Log-only thread policy, so the network calls made on this thread are reported rather
			// than blocked.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
			                                   .detectDiskReads()
			                                   .detectDiskWrites()
			                                   .detectNetwork()   // or .detectAll() for all detectable problems
			                                   .penaltyLog()
			                                   .build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
			                               .detectLeakedSqlLiteObjects()
			                               .penaltyLog()
			                               .penaltyDeath()
			                               .build());
		}

		gContxt = context;
		// Calling init again drops the previous link, and gbIsInited stays false until the new TV
		// answers.
		if (proxy != null) {
			proxy.release();
		}

		gbIsInited = false;
		proxy = new CommunicationUnit(m_sTVIP, lsn);
		gHandler.post(gInitRun);
	}

	private static String gTalkStates = "";

	/**
	 * Re-sends "init" every 3000 ms; onMsgRecv removes it once the TV replies, so the retry stops
	 * only on a successful answer.
	 */
	public static Runnable gInitRun = new Runnable() {

		public void run() {
			JSONObject obj = new JSONObject();
			try {
				obj.put("cmd", "init");
				proxy.sendMsg(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gHandler.postDelayed(this, 3000);
		}
	};
	/**
	 * Receives the recognizer's events; each handler returns early once m_bIsRecing is false.
	 */
	private static RecognizerListener mRecoListener = new RecognizerListener() {

		public void onBeginOfSpeech() {

		}

		// The second argument is treated as the volume level and is both relayed to the TV and
		// passed to onVolume.
		public void onBufferReceived(byte[] buffer, int a) {
			if (m_bIsRecing == false) {
				return;
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("cmd", "onVolume");
				obj.put("talkid", gTalkid);
				obj.put("vol", a);
				proxy.sendMsg(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}


			if (gLsn != null) {
				gLsn.onVolume(a);
			}
		}

		public void onCancel() {

		}

		// Marks the talk committed so commitRec will not stop the recognizer a second time, then
		// tells the TV and caller that recognition is in progress.
		public void onEndOfSpeech() {
			if (m_bIsRecing == false) {
				return;
			}

			gbIsCommit = true;
			JSONObject obj = new JSONObject();
			try {
				obj.put("cmd", "onReging");
				obj.put("talkid", gTalkid);
				proxy.sendMsg(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (gLsn != null) {
				gLsn.onRecognizing();
			}

		}

		// Ends the talk: with an error it maps the SDK code to a VAF code, and otherwise it
		// delivers what onResults stored.
		public void onEnd(SpeechError err) {
			Log.d("LocalTalk", "----->recogin onEnd ");

			if (m_bIsRecing == false) {
				return;
			}

			if (err != null) {
				Log.d("RemoteVAF", "recogin onEnd error " + err.getErrorDesc());
				int erroid = 2;
				String msgstr = "";
				// Codes from 10201 to 10299 and the listed ones map to the network error; for
				// example 10250 gives VAF_REC_ERROR_NET with a null message.
				if ((err.getErrorCode() > 10200 && err.getErrorCode() < 10300)
				    || err.getErrorCode() == 12404
				    || err.getErrorCode() == 10110
				    || err.getErrorCode() == 20001
				    || err.getErrorCode() == 20002
				    || err.getErrorCode() == 20006
				    || err.getErrorCode() == 10114) {
					erroid = VAF_REC_ERROR_NET;
					gLsn.onError(VAF_REC_ERROR_NET, null);
				} else if (err.getErrorCode() == 10129 || err.getErrorCode() == 20019
				           || err.getErrorCode() == 20008 || err.getErrorCode() == 20009) {
					gLsn.onError(2, "1");
					erroid = VAF_REC_ERROR_SERVER;
					msgstr = "1";
				} else if (err.getErrorCode() == 10118) {
					// no speak
					erroid = VAF_REC_NO_SPEAK;
					gLsn.onError(VAF_REC_NO_SPEAK, null);
				} else {
					gLsn.onError(2, "1");
					erroid = VAF_REC_ERROR_SERVER;
					msgstr = "1";
				}
				// The TV gets the same mapped code and message the listener received.
				JSONObject obj = new JSONObject();
				try {
					obj.put("cmd", "onError");
					obj.put("talkid", gTalkid);
					obj.put("errcode", erroid);
					obj.put("errdes", msgstr);
					proxy.sendMsg(obj.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				m_bIsRecing = false;
				gLsn.onEnd();
			} else {
				try {
					if (m_oRecResult != null) {
						// A single candidate marked both quiet and close ends the talk with
						// onDone; any other shape goes to onResult and leaves the session open for
						// doCandidate or a TV "select".
						if (m_oRecResult.m_lList.size() == 1) {
							if (m_oRecResult.m_lList.get(0).IsQuite())
							{
								if (m_oRecResult.m_lList.get(0).IsClose()) {
									gLsn.onDone();
									m_bIsRecing = false;
									gLsn.onEnd();
								} else {
									gLsn.onResult(m_oRecResult);
								}
							} else {
								gLsn.onResult(m_oRecResult);
							}
						} else {
							gLsn.onResult(m_oRecResult);
						}
					} else {
						// No result and no status means the NLP lookup failed, reported as a
						// server error with "2"; otherwise the status parsed as an integer becomes
						// the error code, with the raw text as the message.
						if (m_VacResStatus == null || "".equals(m_VacResStatus)) {
							gLsn.onError(2, "2");
							JSONObject obj = new JSONObject();
							try {
								obj.put("cmd", "onError");
								obj.put("talkid", gTalkid);
								obj.put("errcode", 2);
								obj.put("errdes", "2");
								proxy.sendMsg(obj.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							gLsn.onError(Integer.parseInt(m_VacResStatus), m_VacResRawText);
						}

						m_bIsRecing = false;
						gLsn.onEnd();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Log.d("RemoteVAF", "<-----recogin onEnd");
		}


		// Only the first result's text is used; an empty list goes straight to the NLP service
		// with an empty string.
		public void onResults(ArrayList<RecognizerResult> resutlts, boolean a) {
			Log.d("RemoteVAF", "----->recogin onResults " + m_bIsRecing + " isLast:" + a);
			if (m_bIsRecing == false) {
				return;
			}

			m_oRecResult = null;
			Log.d("RemoteVAF", "----->recogin onResults results size " + resutlts.size());
			if (resutlts.size() > 0) {
				String siterestul = resutlts.get(0).text;
				m_oRecResult = _FindNLP1(siterestul);
				if (m_oRecResult == null) {
					m_oRecResult = _FindNLP2(siterestul);
				}
			} else {
				m_oRecResult = _FindNLP2("");
			}
			Log.d("RemoteVAF", "<-----recogin onResults ");
		}
	};

	/**
	 * Handles every message from the TV; it is handed to the CommunicationUnit created in init.
	 */
	static CommunicationUnit.ICommunicationUnitListener lsn = new CommunicationUnit.ICommunicationUnitListener() {

		public void onMsgRecv(String msg) {
			Log.d("RemoteVAF", "===========>onMsgRecv msg:" + msg);
			try {
				JSONObject aJSONMsg = new JSONObject(msg);
				String aCmd = aJSONMsg.optString("cmd");
				int atalkid = aJSONMsg.optInt("talkid");
				// The "init" reply is handled whatever the session state. It loads the manifest,
				// version and device id, stops the init retry, and builds the recognizer.
				if (aCmd.equals("init")) {
					MyManifest.load(aJSONMsg.optString("manifest"));
					Version.load(aJSONMsg.optString("version"));
					DeviceID.load(aJSONMsg.optString("deviceid"));
					gHandler.removeCallbacks(gInitRun);

					// The device id is appended to the manifest's INIT parameters, so "a=b"
					// becomes "a=b,dvc=<id>" and an empty value becomes just "dvc=<id>".
					String PARA = MyManifest.getJSONObject("REC").getString("INIT");
					if (PARA.length() > 0) {
						PARA += ",";
					}
					PARA += "dvc=" + DeviceID.getShort();
					mRecognizer = SpeechRecognizer.createRecognizer(gContxt, PARA);
					SpeechConfig.RATE samplerat = SpeechConfig.RATE.rate16k;
					// Rates other than the four listed fall back to 16 kHz.
					switch (MyManifest.getJSONObject("REC").getInt("RATE")) {
					case 22050:
						samplerat = SpeechConfig.RATE.rate22k;
						break;
					case 11025:
						samplerat = SpeechConfig.RATE.rate11k;
						break;
					case 16000:
						samplerat = SpeechConfig.RATE.rate16k;
						break;
					case 8000:
						samplerat = SpeechConfig.RATE.rate8k;
						break;
					default:
						samplerat = SpeechConfig.RATE.rate16k;
					}
					mRecognizer.setSampleRate(samplerat);

					MscSetting.setShowLog(false);
					MscSetting.setCheckNetwork(false);
					// Set last, so an exception earlier in this block leaves the class
					// uninitialized while the retry has already been removed.
					gbIsInited = true;
				}

				// Messages without a talkid read as 0 through optInt, so they pass this check only
				// when gTalkid is also 0.
				if (m_bIsRecing == false || atalkid != gTalkid) {
					return;
				}

				if (aCmd.equals("start")) {
					if (m_bIsRecing == false) {
						return;
					}
					String param = aJSONMsg.optString("recPara");
					Log.d("RemoteVAF", "startListening para" + param);
					// The TV's talk states are kept for listening and later sent to the NLP
					// service by _FindNLP2.
					gTalkStates = aJSONMsg.optString("talkStates");
					mRecognizer.startListening(mRecoListener, MyManifest.getJSONObject("REC").getString("ENT"), param, gTalkStates);
					gLsn.onRec();
					// If commitRec or end-of-speech came before the TV's reply, recording is
					// stopped shortly after it starts.
					if (gbIsCommit) {
						try {
							Thread.sleep(500); // 等待片刻后再停止录音
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mRecognizer.stopListening();
						Log.d("RemoteVAF", " onMsg mRecognizer.stopListening()");
					}
				} else if (aCmd.equals("cancel")) {
					if (m_bIsRecing == false) {
						return;
					}
					m_bIsRecing = false;

					mRecognizer.cancel();
					gLsn.onDone();
					gLsn.onEnd();
				} else if (aCmd.equals("select")) {
					if (m_bIsRecing == false) {
						return;
					}
					m_bIsRecing = false;
					gLsn.onDone();
					gLsn.onEnd();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Log.d("RemoteVAF", "<===========onMsgRecv");
		}

		// A link error ends an active talk as "not connected to the TV"; when idle it is only
		// logged.
		public void onErr(String msg) {
			Log.d("RemoteVAF", "===========>onErr msg:" + msg + " m_bIsRecing:" + m_bIsRecing);
			if (m_bIsRecing && gLsn != null) {
				m_bIsRecing = false;
				mRecognizer.cancel();
				gLsn.onError(VAF_REC_NOT_CONNECT_TV, "未连上电视");
				gLsn.onEnd();
			}
			Log.d("RemoteVAF", "<===========onErr msg:" + msg);

		}
	};

	/**
	 * Replaced and the old one released on each init.
	 */
	static CommunicationUnit proxy = null;

	private static void sendBroadCast(Intent aIntent) {
		if (gbIsInited == false) {
			return;
		}
		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "sendBroadcast");
			// The Intent is sent as its URI string from toUri(0), for the TV to rebuild.
			obj.put("intent", aIntent.toUri(0));
			proxy.sendMsg(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * <pre>	发送按键命令。如果该按键有对应的Intent，则以广播方式发送，
	 * 否则直接发送按键代码。</pre>
	 * @param keycode 按键代码。如发HOME键为{@link RemoteVAF#KEY_HOME}
	 */
	public static void sendKey(int keycode) {
		if (gbIsInited == false) {
			return;
		}

		// KeySendHelper decides which keys travel as broadcasts; the rest go as raw key codes.
		Intent aIntent = KeySendHelper.getIntent(keycode);
		if (aIntent != null) {
			sendBroadCast(aIntent);
		} else {
			JSONObject obj = new JSONObject();
			try {
				obj.put("cmd", "sendkey");
				obj.put("key", keycode);
				proxy.sendMsg(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 停止手机端的录音，并通知电视端开始识别。
	 */
	public static void commitRec() {
		// Only the first commit per talk acts; start and cancel reset the flag.
		if (gbIsInited == false || gbIsCommit) {
			return;
		}
		gbIsCommit = true;
		mRecognizer.stopListening();
		Log.d("RemoteVAF", "commitRec mRecognizer.stopListening()");

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "onReging");
			// Unlike the recognizer's onReging, this message carries no talkid.
			proxy.sendMsg(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Decodes Base64 into raw Parcel bytes and reads a Bundle from them; the data position must be
	 * reset to 0 after unmarshall, or readBundle would start at the end.
	 */
	private static Bundle getBundleFromString(String objBody) {
		byte[] byts2 = Base64.decode(objBody, Base64.DEFAULT);
		Parcel par2 = Parcel.obtain();
		par2.unmarshall(byts2, 0, byts2.length);
		par2.setDataPosition(0);
		Bundle bundle2 = par2.readBundle();
		return bundle2;
	}

	/**
	 * 当回调于{@link IVAFRecListener#onResult}中会有多个有效结果集时，可通过该函数进行有效的结果集跳转
	 * @param index 结果集对象的index
	 */
	public static void doCandidate(int index) {
		// The session ends locally before the TV is told which candidate index to open.
		m_bIsRecing = false;
		gLsn.onEnd();

		JSONObject obj = new JSONObject();
		try {
			obj.put("cmd", "select");
			obj.put("index", index);
			proxy.sendMsg(obj.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
