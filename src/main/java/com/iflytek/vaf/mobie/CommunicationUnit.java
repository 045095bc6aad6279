/*
 * All writes run on one single-thread executor, so connect and write never race each other, and
 * each new connection gets its own reader thread. mSocket, guarded by the instance lock, is the
 * one live connection. A reader or failed write that finds mSocket changed knows its socket is
 * stale and stays quiet, so each loss is reported once. The lock is never held across connect,
 * write or a listener call. Writes queued before release still run, find mReleased set and return.
 */
package com.iflytek.vaf.mobie;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Control link to the TV's voice service for RemoteVAF.
 *
 * Transport: one TCP connection to the TV's IP on port 3402, the port TVFinder's "hi tv" probe
 * finds the voice service on. Each message is one JSON object on one line ending in "\n", UTF-8,
 * both ways. The first message sent opens the connection, and the next message after a loss opens
 * it again. Messages are written in order on a sender thread. Each line the TV sends goes to
 * onMsgRecv on the reader thread of that connection. A failed connect or write, a read error and
 * the TV closing the connection go to onErr. After release nothing is sent or reported.
 */
public class CommunicationUnit {

	public interface ICommunicationUnitListener {
		public void onMsgRecv(String msg);

		public void onErr(String msg);
	}

	private static final int PORT = 3402;
	private static final int CONNECT_TIMEOUT = 4000;

	private final String mTvIp;
	private final ICommunicationUnitListener mLsn;
	private final ExecutorService mSender = Executors.newSingleThreadExecutor();
	private Socket mSocket = null;
	private boolean mReleased = false;

	public CommunicationUnit(String tvIp, ICommunicationUnitListener lsn) {
		mTvIp = tvIp;
		mLsn = lsn;
	}

	/**
	 * Synchronized with release, so nothing is queued on an executor that is already shut down,
	 * which would throw RejectedExecutionException.
	 */
	public synchronized void sendMsg(final String json) {
		if (mReleased) {
			return;
		}
		mSender.execute(new Runnable() {
			public void run() {
				write(json);
			}
		});
	}

	public void release() {
		Socket s;
		synchronized (this) {
			mReleased = true;
			s = mSocket;
			mSocket = null;
			mSender.shutdown();
		}
		// Closed outside the lock. Closing also ends the reader's readLine, and lost then finds
		// mSocket null and reports nothing.
		close(s);
	}

	private void write(String json) {
		Socket s = null;
		try {
			s = connect();
		} catch (IOException e) {
			// A failed connect drops this message; the next message tries to connect again.
			report("connect " + mTvIp + ":" + PORT + " failed: " + e);
			return;
		}
		if (s == null) {
			return;
		}
		try {
			OutputStream out = s.getOutputStream();
			// The newline ends the message, so json must not contain a raw newline.
			out.write((json + "\n").getBytes("UTF-8"));
			out.flush();
		} catch (IOException e) {
			// The message is not retried; the next sendMsg opens a new connection.
			lost(s, "send failed: " + e);
		}
	}

	/** The open connection, opened first when there is none; null after release. */
	private Socket connect() throws IOException {
		synchronized (this) {
			if (mReleased) {
				return null;
			}
			if (mSocket != null) {
				return mSocket;
			}
		}
		// Connects without the lock, so release and the readers are not blocked for up to the
		// 4-second timeout.
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(mTvIp, PORT), CONNECT_TIMEOUT);
		} catch (IOException e) {
			close(s);
			throw e;
		}
		synchronized (this) {
			// release may have run during connect; the new socket is then closed, not kept.
			if (mReleased) {
				close(s);
				return null;
			}
			mSocket = s;
		}
		Log.d("CommunicationUnit", "connected " + mTvIp + ":" + PORT);
		// The reader starts after mSocket is set, so its check against mSocket passes for this
		// socket.
		startReader(s);
		return s;
	}

	private void startReader(final Socket s) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
					String line;
					while ((line = in.readLine()) != null) {
						// A line read after this socket was replaced or released is dropped, and
						// the thread ends.
						synchronized (CommunicationUnit.this) {
							if (mSocket != s) {
								return;
							}
						}
						mLsn.onMsgRecv(line);
					}
					// readLine returning null means the TV closed its side.
					lost(s, "closed by " + mTvIp);
				} catch (IOException e) {
					lost(s, "receive failed: " + e);
				}
			}
		}, "CommunicationUnit");
		t.start();
	}

	/** Drops the connection s once and reports it, unless it was already dropped or released. */
	private void lost(Socket s, String msg) {
		// The identity check makes each loss report once, even when the reader and a failing write
		// both reach here for the same socket.
		synchronized (this) {
			if (mSocket != s) {
				return;
			}
			mSocket = null;
		}
		close(s);
		report(msg);
	}

	private void report(String msg) {
		synchronized (this) {
			// After release, errors from threads still running are dropped.
			if (mReleased) {
				return;
			}
		}
		mLsn.onErr(msg);
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				// Close errors are ignored because the socket is being dropped either way.
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
