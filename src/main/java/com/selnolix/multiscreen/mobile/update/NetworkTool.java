/*
 * Sends HTTP requests to the version server and returns each response as a map, with the status
 * code under RESP_CODE and the body text under RESP_RETURN. Requests start in doGet or
 * doHttpsPost, which open a connection (doGet through getHttpCon) and pass it to doWithConn.
 * doWithConn sends the request, follows one 302 redirect itself, reads the body from the input or
 * error stream, and disconnects. getContentBytes reads bodies in full, and getContent(InputStream)
 * decodes them as UTF-8. The parameterless getContent turns an IOException into code "0", so its
 * callers always get both keys.
 */
package com.selnolix.multiscreen.mobile.update;

import android.util.Log;

import com.selnolix.multiscreen.mobile.BesTV.util.UrlEncoderUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class NetworkTool
{
 
    private static final String TAG = "NetworkTool";
    /**
     * Connect timeout in milliseconds (30 seconds), set on the connections from doHttpsPost and
     * getHttpCon; it is not set on the follow-up connection that doWithConn opens for a redirect.
     */
    public static final int TIMEOUT = 30000;
    /**
     * Map keys shared with Update and UpdateService: RESP_RETURN holds the body string and
     * RESP_CODE holds the status code as decimal text, which callers parse with Integer.parseInt.
     */
    public static final String RESP_RETURN = "return";
    public static final String RESP_CODE = "code";
    public static final String APP_NAME = "appname";
    /**
     * Built once when the class loads, from the multiscreen.update.host system property or the
     * default host; setting the property later has no effect.
     */
    private static final String UPDATE_URL = System.getProperty("multiscreen.update.host", "https://update.example") + "/business/mall/getmultiscreenversion";

    /**
     * 以POST方式向版本服务器提交应用名称并获取返回内容
     * @param str 未使用，始终请求版本服务器地址
     * @param appname 应用名称
     * @return 包含请求的code以及返回的数据
     * @throws Exception
     */
    public static Map<String, Object> getContent(String str, String appname) throws Exception {
    	TreeMap <String, String> params = new TreeMap <String, String>();
    	// formatParams appends values unchanged and encodes only keys, so the value must be
    	// encoded here.
    	params.put(APP_NAME,  UrlEncoderUtils.encode(appname, false));
        Map<String, Object> ret = doHttpsPost(UPDATE_URL, params);
        return ret;
	  
	}
    public static Map<String, Object> getContent (){
        Map<String, Object> ret;
        try {       	
        	// Passing null parameters leaves the URL without a query string.
        	ret =  doGet(UPDATE_URL, null);
		} catch (IOException e) {
			e.printStackTrace();
	        // On a connection failure callers still get both keys: code "0", which never equals
	        // 200, and body "fail".
	        ret = new HashMap<String,Object>();
	        ret.put(RESP_CODE, String.valueOf(0));
	        ret.put(RESP_RETURN, "fail");
		}
        
        return ret;
    }
 
    /**
     * HTTP post 方法
     */
    public static Map<String, Object> doHttpsPost(String baseurl, TreeMap<String, String> params) throws IOException {
    	
        // The scheme of baseurl decides the protocol; nothing here forces HTTPS.
        URL url = new URL(baseurl);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setConnectTimeout(TIMEOUT);
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        // The request is completed when doWithConn asks for the response code, after the body
        // below has been written.
        con.connect();
      
        OutputStream os = con.getOutputStream();
        os.write(formatParams(params).getBytes());
        os.flush();
        os.close();
        
        return doWithConn(con);
	}
    
    /**
     * 将参数处理成需要的字符串
     * @param parameters 需要添加的参数
     * @return 处理好的参数，返回形式为 key=value&key=value
     */
    public static String formatParams(Map<String,String> parameters){
		StringBuffer params = new StringBuffer();
        // A null or empty map yields ""; a TreeMap gives the pairs in key order, so keys b and a
        // come out as a=...&b=....
        if(parameters != null){
            for (Iterator<String> iter = parameters.keySet().iterator(); iter.hasNext();) {
                String name  = (String) iter.next();
                String value = (String) parameters.get(name);
                params.append(UrlEncoderUtils.encode(name, true)).append('=').append(value);
                // The separator goes only between pairs, so the result never ends with '&'.
                if (iter.hasNext()) {
                    params.append('&');
                }

            }
        }
        return params.toString();
    }
    
    /**
     * 实现http的get请求
     * @param url
     * @param parameters
     */
    public static  Map<String, Object> doGet(String url, TreeMap<String,String> parameters) throws IOException{
        HttpURLConnection httpurlconnection= getHttpCon(url,parameters);
        httpurlconnection.setRequestMethod("GET");
        // Automatic redirects are off, so a 302 reaches doWithConn, which follows it by hand and
        // carries the Set-Cookie value over.
        httpurlconnection.setInstanceFollowRedirects(false);
        return doWithConn(httpurlconnection);
    }
     
   
 
	/**
     * 根据url以及请求参数来获取一个与之相应的HttpUrlConnection对象
     * @param url 要获取的地址
     * @param parameters 请求参数
     * @return 获得的相应连接的httpurlconnection对象
     * @throws IOException
     */
  
    private static HttpURLConnection getHttpCon(String url,TreeMap<String,String> parameters) throws IOException{
        HttpURLConnection httpcon = null;
 
        if(parameters != null){
            url = url + "?" + formatParams(parameters);
        }
        Log.v(TAG,url);
        java.net.URL         geturl = new java.net.URL(url);
           httpcon = (HttpURLConnection) geturl.openConnection();
           httpcon.setConnectTimeout(TIMEOUT);
       return httpcon;
    }
   
    /**
     * 执行由HttpURLConnection表示的网络操作
     * @param httpcon 需要执行的网络操作
     * @return 返回的内容包含了 返回的状态码以及相应的内容
     * @throws IOException
     */
    private static Map<String, Object> doWithConn(HttpURLConnection httpcon) throws IOException{
    	Map<String, Object> ret;
        // getResponseCode sends the request. Only HTTP_MOVED_TEMP (302) is followed here, and only
        // one hop: the second response is read whatever its code.
        if(httpcon.getResponseCode()==HttpURLConnection.HTTP_MOVED_TEMP ){  
            String location=httpcon.getHeaderField("location");  
            String c = httpcon.getHeaderField("set-cookie");
            // Resolves a relative Location against the URL of the first request.
            URL         url= new URL(httpcon.getURL(), location);  
            // The follow-up is a new request with the connection's default method and no body,
            // whatever the first request was.
            HttpURLConnection httpcon2=(HttpURLConnection) url.openConnection();  
            if(c!=null){//将Cookie添加到请求头域中    
                httpcon2.setRequestProperty("Cookie", c);    
            }   
            // getInputStream throws for error statuses, so the error stream is read instead and
            // 4xx or 5xx bodies are still returned.
            InputStream is;
            ret = new HashMap<String,Object>();
            try {
				is = httpcon2.getInputStream();
			} catch (IOException e) {
				is = httpcon2.getErrorStream();
			}
            ret.put(RESP_CODE, String.valueOf(httpcon2.getResponseCode()));
            ret.put(RESP_RETURN, getContent(is));
            httpcon2.disconnect();
        }else{
            InputStream is;
            ret = new HashMap<String,Object>();
            try {
				is = httpcon.getInputStream();
			} catch (IOException e) {
				is = httpcon.getErrorStream();
			}
            ret.put(RESP_CODE, String.valueOf(httpcon.getResponseCode()));    
            ret.put(RESP_RETURN, getContent(is));     
            httpcon.disconnect();
        }
        return ret;
    }
 
    /**
     * 根据InputStream获取相应的结果
     * @param is 通过某种方式获得的网络结果流
     * @return 返回处理好的数据流内容。
     * @throws UnsupportedEncodingException
     */
    
    public static String getContent(InputStream is) throws UnsupportedEncodingException {
        // An error status without a body gives no error stream: the content is then empty.
        if (is == null) {
            return "";
        }
        return new String(getContentBytes(is),"UTF-8");
    }
    public static byte[] getContentBytes(InputStream is) throws UnsupportedEncodingException {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // Reads in 4 KiB chunks until read returns -1; a 10,000-byte body takes reads of 4096,
        // 4096 and 1808 bytes.
        byte[] temp = new byte[4 * 1024];
        try {
            for(int len = is.read(temp);len!=-1;len=is.read(temp)){
                os.write(temp,0,len);
            }
        } catch (IOException e) {
            // A read failure is only logged, so the bytes received before it are returned as the
            // body.
            e.printStackTrace();
        }
        byte[] result = os.toByteArray();
        return result;
    }
   
}
