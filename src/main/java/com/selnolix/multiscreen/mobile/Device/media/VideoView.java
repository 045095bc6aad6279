/*
 * Wraps one MediaPlayer in a SurfaceView. setVideoURI releases any earlier player, builds a new
 * one and prepares it asynchronously. The surface callback attaches or detaches the display as the
 * surface comes and goes, so the player can exist before or after the surface. mCurrentState gates
 * every control call, so start, seekTo and the getters do nothing, or return defaults, until
 * onPrepared has fired.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Description: the video player view of VideoActivity: a MediaPlayer that shows its picture on
 * this surface while the surface exists.
 */
public class VideoView extends SurfaceView
{
	private static final String TAG = "VideoView";

	/**
	 * Only states past PREPARING, other than ERROR, count as playback states in isInPlaybackState.
	 */
	private static final int STATE_ERROR = -1;
	private static final int STATE_IDLE = 0;
	private static final int STATE_PREPARING = 1;
	private static final int STATE_PREPARED = 2;
	private static final int STATE_PLAYING = 3;
	private static final int STATE_PAUSED = 4;
	private static final int STATE_PLAYBACK_COMPLETED = 5;

	private int mCurrentState = STATE_IDLE;
	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private int mCurrentBufferPercentage;

	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;

	public VideoView(Context context)
	{
		super(context);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initVideoView();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initVideoView();
	}

	private void initVideoView()
	{
		// The callback is registered before any source is set, so surfaceCreated can record the
		// holder for setVideoURI or hand it to a player that already exists.
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setOnPreparedListener(OnPreparedListener l)
	{
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l)
	{
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l)
	{
		mOnErrorListener = l;
	}

	public void setVideoPath(String path)
	{
		setVideoURI(Uri.parse(path));
	}

	public void setVideoURI(Uri uri)
	{
		// Any earlier player is reset and released first, so the view holds at most one player.
		release();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnPreparedListener(mPreparedListener);
		mMediaPlayer.setOnCompletionListener(mCompletionListener);
		mMediaPlayer.setOnErrorListener(mErrorListener);
		mMediaPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
		mCurrentBufferPercentage = 0;
		try
		{
			mMediaPlayer.setDataSource(getContext(), uri);
			// If the surface does not exist yet, surfaceCreated attaches the display later.
			if (mSurfaceHolder != null)
			{
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
			// The state becomes PREPARING only after prepareAsync has returned; start and seekTo
			// stay no-ops until mPreparedListener moves it to PREPARED.
			mCurrentState = STATE_PREPARING;
		}
		catch (IOException ex)
		{
			Log.w(TAG, "Unable to open content: " + uri, ex);
			mCurrentState = STATE_ERROR;
			// A source that fails to open is reported through the same path as a player error: the
			// caller's listener gets MEDIA_ERROR_UNKNOWN with extra 0, and the state stays ERROR
			// until a new source is set.
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
		catch (IllegalArgumentException ex)
		{
			Log.w(TAG, "Unable to open content: " + uri, ex);
			mCurrentState = STATE_ERROR;
			mErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void stopPlayback()
	{
		release();
	}

	private void release()
	{
		if (mMediaPlayer != null)
		{
			// After release the field is nulled, so every method sees no player and returns its
			// default.
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mCurrentState = STATE_IDLE;
		}
	}

	private boolean isInPlaybackState()
	{
		return (mMediaPlayer != null && mCurrentState != STATE_ERROR
				&& mCurrentState != STATE_IDLE && mCurrentState != STATE_PREPARING);
	}

	public void start()
	{
		if (isInPlaybackState())
		{
			mMediaPlayer.start();
			mCurrentState = STATE_PLAYING;
		}
	}

	public void pause()
	{
		// Pausing only a player that is actually playing keeps a prepared or completed player from
		// being marked PAUSED.
		if (isInPlaybackState() && mMediaPlayer.isPlaying())
		{
			mMediaPlayer.pause();
			mCurrentState = STATE_PAUSED;
		}
	}

	public boolean isPlaying()
	{
		return isInPlaybackState() && mMediaPlayer.isPlaying();
	}

	public boolean isPause()
	{
		// Reads the view's own state rather than the player's, so it is true only from pause()
		// until the next start or state change.
		return isInPlaybackState() && mCurrentState == STATE_PAUSED;
	}

	public void seekTo(int msec)
	{
		if (isInPlaybackState())
		{
			mMediaPlayer.seekTo(msec);
		}
	}

	public int getCurrentPosition()
	{
		if (isInPlaybackState())
		{
			return mMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int getDuration()
	{
		if (isInPlaybackState())
		{
			return mMediaPlayer.getDuration();
		}
		// Returns -1 while the duration is unknown, for example while preparing or after an error;
		// getCurrentPosition returns 0 in the same cases.
		return -1;
	}

	public int getBufferPercentage()
	{
		if (mMediaPlayer != null)
		{
			// Unlike the other getters, this only needs a player to exist, so it reports buffering
			// even while preparing.
			return mCurrentBufferPercentage;
		}
		return 0;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Releasing on detach frees the player when the view leaves its window, even if
		// stopPlayback was never called.
		release();
		super.onDetachedFromWindow();
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener()
	{
		public void onPrepared(MediaPlayer mp)
		{
			mCurrentState = STATE_PREPARED;
			if (mOnPreparedListener != null)
			{
				mOnPreparedListener.onPrepared(mp);
			}
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener()
	{
		public void onCompletion(MediaPlayer mp)
		{
			mCurrentState = STATE_PLAYBACK_COMPLETED;
			if (mOnCompletionListener != null)
			{
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	/**
	 * The caller's listener decides: returning false lets the MediaPlayer end the playback
	 * with a completion.
	 */
	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener()
	{
		public boolean onError(MediaPlayer mp, int what, int extra)
		{
			Log.w(TAG, "Error: " + what + "," + extra);
			mCurrentState = STATE_ERROR;
			if (mOnErrorListener != null)
			{
				return mOnErrorListener.onError(mp, what, extra);
			}
			// With no caller listener the error counts as handled, so the MediaPlayer does not go
			// on to report a completion.
			return true;
		}
	};

	private MediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener()
	{
		public void onBufferingUpdate(MediaPlayer mp, int percent)
		{
			mCurrentBufferPercentage = percent;
		}
	};

	private SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback()
	{
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
		{
		}

		public void surfaceCreated(SurfaceHolder holder)
		{
			mSurfaceHolder = holder;
			if (mMediaPlayer != null)
			{
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder)
		{
			// The player loses only its display here and keeps its state; surfaceCreated
			// reattaches the next surface.
			mSurfaceHolder = null;
			if (mMediaPlayer != null)
			{
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
