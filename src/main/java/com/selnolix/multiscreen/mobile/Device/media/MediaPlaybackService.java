/*
 * One MediaPlayer lives for the whole service. openFile resets it and prepares the new source
 * asynchronously, and the prepared callback then sets mIsPrepared. mIsInitialized means a source
 * was set and preparing began; mIsPrepared means the player may be started, sought or queried.
 * Methods that need preparation do nothing or return 0 before it. Clients reach the methods
 * through the binder, and the SERVICECMD exit broadcast stops playback and the service.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Plays one music file, a local path or a URL, for the media cloud and music screens
 * (IMusicPlaybackService). Tells them by broadcast when a track is prepared, when the play
 * state changes and when a track has played to its end.
 */
public class MediaPlaybackService extends Service {

    private static final String TAG = "MediaPlaybackService";

    public static final String PLAYSTATE_CHANGED = "com.selnolix.multiscreen.mobile.music.playstatechanged";
    public static final String PLAY_PREPARED = "com.selnolix.multiscreen.mobile.music.playPrepared";
    public static final String META_CHANGED = "com.selnolix.multiscreen.mobile.music.metachanged";
    public static final String SERVICECMD = "com.selnolix.multiscreen.mobile.music.musicservicecommand";
    /**
     * Extra of SERVICECMD; the value CMDEXIT stops playback and the service.
     */
    public static final String CMDNAME = "command";
    public static final String CMDEXIT = "exit";

    private MediaPlayer mPlayer;
    private String mPath;
    private boolean mIsInitialized = false;
    private boolean mIsPrepared = false;
    private int mBufferPercent = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created once; openFile reuses it through reset instead of building a new player.
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(mPreparedListener);
        mPlayer.setOnCompletionListener(mCompletionListener);
        mPlayer.setOnErrorListener(mErrorListener);
        mPlayer.setOnBufferingUpdateListener(mBufferingListener);

        IntentFilter commandFilter = new IntentFilter();
        commandFilter.addAction(SERVICECMD);
        // Only this app sends the command (DirListActivity).
        registerReceiver(mIntentReceiver, commandFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mIntentReceiver);
        // After release the player cannot be used again.
        mPlayer.release();
        mPlayer = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client gets the same binder.
        return mBinder;
    }

    private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The command is sent sticky: the copy handed over on registering is an old one.
            if (isInitialStickyBroadcast()) {
                return;
            }
            if (CMDEXIT.equals(intent.getStringExtra(CMDNAME))) {
                // stop resets the player and notifies first (only if a source was set). stopSelf
                // then ends the service once no client is bound.
                stop();
                stopSelf();
            }
        }
    };

    private void notifyChange(String what) {
        // Carries the action only, with no extras.
        sendBroadcast(new Intent(what));
    }

    public void openFile(String path) {
        // reset returns the player to idle from any state, so a new source can be set even during
        // playback or preparation.
        mPlayer.reset();
        // The flags are cleared before trying, so a failure leaves both false.
        mIsInitialized = false;
        mIsPrepared = false;
        mPath = path;
        mBufferPercent = 0;
        try {
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(path);
            // prepareAsync returns at once; the player cannot be used until onPrepared sets
            // mIsPrepared.
            mPlayer.prepareAsync();
            // Set only when all three calls succeed; after an exception the service stays
            // uninitialized and play does nothing.
            mIsInitialized = true;
        } catch (IOException e) {
            Log.e(TAG, "openFile " + path, e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "openFile " + path, e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "openFile " + path, e);
        }
        // Sent even when opening failed. completed false tells it apart from the end of a track.
        Intent meta = new Intent(META_CHANGED);
        meta.putExtra("completed", false);
        sendBroadcast(meta);
    }

    public void play() {
        // Starting an unprepared player is an illegal state, so play before PLAY_PREPARED does
        // nothing and sends nothing.
        if (mIsPrepared) {
            mPlayer.start();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void pause() {
        // The isPlaying check avoids sending PLAYSTATE_CHANGED when playback is already paused.
        if (mIsPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public void stop() {
        // Does nothing, not even a broadcast, when no source is set.
        if (mIsInitialized) {
            mPlayer.reset();
            mIsInitialized = false;
            mIsPrepared = false;
            // mPath is cleared only here; after a player error getPath still returns the failed
            // source.
            mPath = null;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    public boolean isPlaying() {
        return mIsPrepared && mPlayer.isPlaying();
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    public String getPath() {
        return mPath;
    }

    public void seek(long pos) {
        if (mIsPrepared) {
            // Cast to int, so a position past Integer.MAX_VALUE milliseconds wraps.
            mPlayer.seekTo((int) pos);
        }
    }

    public long position() {
        if (mIsPrepared) {
            return mPlayer.getCurrentPosition();
        }
        return 0;
    }

    public long duration() {
        if (mIsPrepared) {
            // For a stream whose length is unknown, getDuration can return -1.
            return mPlayer.getDuration();
        }
        return 0;
    }

    public int getBufferPercentage() {
        // The last percent reported while streaming; openFile resets it to 0, but stop and an
        // error do not.
        return mBufferPercent;
    }

    private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
        public void onPrepared(MediaPlayer mp) {
            // Only this callback sets mIsPrepared, so the flag is true only after preparation has
            // finished.
            mIsPrepared = true;
            notifyChange(PLAY_PREPARED);
        }
    };

    private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {
            // Only the end of the track is reported. mIsPrepared stays true, so play starts the
            // track again.
            Intent meta = new Intent(META_CHANGED);
            meta.putExtra("completed", true);
            sendBroadcast(meta);
        }
    };

    private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e(TAG, "play error " + what + " " + extra + " " + mPath);
            // reset clears the error state. Both flags drop to false, so playback needs a new
            // openFile.
            mPlayer.reset();
            mIsInitialized = false;
            mIsPrepared = false;
            notifyChange(PLAYSTATE_CHANGED);
            // Returning true marks the error as handled, so MediaPlayer does not also call
            // onCompletion.
            return true;
        }
    };

    private MediaPlayer.OnBufferingUpdateListener mBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            mBufferPercent = percent;
        }
    };

    /**
     * Each method calls the service method of the same name, on the caller's thread for an
     * in-process client or on a binder thread otherwise.
     */
    private final IMusicPlaybackService.Stub mBinder = new IMusicPlaybackService.Stub() {
        public void openFile(String path) {
            MediaPlaybackService.this.openFile(path);
        }

        public void play() {
            MediaPlaybackService.this.play();
        }

        public void pause() {
            MediaPlaybackService.this.pause();
        }

        public void stop() {
            MediaPlaybackService.this.stop();
        }

        public boolean isPlaying() {
            return MediaPlaybackService.this.isPlaying();
        }

        public boolean isInitialized() {
            return MediaPlaybackService.this.isInitialized();
        }

        public boolean isPrepared() {
            return MediaPlaybackService.this.isPrepared();
        }

        public String getPath() {
            return MediaPlaybackService.this.getPath();
        }

        public void seek(long pos) {
            MediaPlaybackService.this.seek(pos);
        }

        public long position() {
            return MediaPlaybackService.this.position();
        }

        public long duration() {
            return MediaPlaybackService.this.duration();
        }

        public int getBufferPercentage() {
            return MediaPlaybackService.this.getBufferPercentage();
        }
    };
}
