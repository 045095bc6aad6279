/*
 * Runs a full-screen player for one entry of AudioFragment.mShareFilePathList and can play it
 * either on the phone, through a bound IMusicPlaybackService, or on a connected TV, through
 * HomeActivity.mediaControl. The flag mApp.bTvSharing picks which of the two paths each button,
 * seek and track change takes, and switchPlayer flips it on a shake or a share-button tap. A
 * single Handler drives the progress display: each SHOW_PROGRESS message refreshes the bar and
 * queues the next one, reading positions from the service in local mode and from the PlayTime
 * singleton in TV mode. The same Handler is published as MediaCloudActivity.mMusicHandler, which
 * lets TV state updates reach UpdateState. Binding and the broadcast receiver are set up in
 * onStart and torn down in onStop, and the service connection callback decides whether to resume
 * the current display or start the track afresh.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MediaShare.ShakeDetector;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;

import java.util.Formatter;
import java.util.Locale;

/**
 * Player screen for one track at a time, moved along the shared list by flings, completion events
 * and TV end-of-track states; the chosen index goes back to the caller in the result intent.
 */
public class MusicActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MusicActivity.class.getSimpleName();

    /**
     * What mHandler does for each message code; it also handles the literal codes 7 and 60 sent
     * from elsewhere.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int QUIT = 3;
    private static final int SENSOR_SHAKE = 4;
    private static final int FRESH = 5;

    /**
     * A horizontal fling changes track only if it covers more than 120 pixels and its X velocity
     * is above 200 pixels per second.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    private MobileApplication mApp;

    private ImageView mViewAlbumImage;
    private ImageView mViewAlbumImageTemp;
    private TextView mAudioName;
    private TextView mTitleName;
    private TextView mTitleAudioPosition;
    private ImageButton mPlayPauseBtn;
    private View mViewll;
    private View mControllerView;
    private Button mPlayBtn;
    private MyCheckBox mShareBtn;
    private View shareBottomLayout;
    private ImageButton mMoreBtn;
    private Button mNarrowBtn;

    private SeekBar mSeekBar;
    private TextView mEndTime;
    private TextView mCurrentTime;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    private GestureDetector mGestureDetector;
    private PlayTime mPlayTime;
    private boolean mIsTvToPhone;
    private Intent mIntent;
    /**
     * Set when TV playback is handed back to the phone, so the next matching playPrepared
     * broadcast seeks to mCurrentpos once and then clears it.
     */
    private boolean mIsToplay;
    private ShakeDetector mShakeDetector;
    private MyCheckBox.OnViewClickListener mOnViewClickListener;

    // Music variables
    private IMusicPlaybackService mService = null;
    /**
     * Selects audio.getUrl() rather than audio.getPath() when init_Player opens a track.
     */
    private boolean mIsNetPlay = false;
    private MusicUtils.ServiceToken mToken;
    private boolean paused;
    private boolean mIsCanPlay = true;
    /**
     * Index into AudioFragment.mShareFilePathList; Next and Previous keep it between 0 and size -
     * 1, and it is returned in the result intent.
     */
    private int mPosition;
    private int mCurrentpos; // positon of current MediaPlayer
    /**
     * Track length in milliseconds; 0 means unknown, and every progress computation checks for a
     * positive value before dividing by it.
     */
    private int mDuration;
    /**
     * True while the user drags the seek bar in local mode; getDuration returns 0 during a drag if
     * no duration is cached.
     */
    private boolean mDragging = false;
    /**
     * A value of -1 means refreshNow reads the live service position; any other value is a seek
     * target shown in place of that position.
     */
    private long mPosOverride = -1;
    /**
     * Time of the last local seek sent during a drag, used to send at most one seek per 250 ms.
     */
    private long mLastSeekEventTime;
    /**
     * Times of the last shake and the last share tap; each drives a 1500 ms debounce before
     * switchPlayer can run again.
     */
    private long mShakePreTime = 0;
    private long mClickShareTime = 0;
    private AudioManager mAM;
    private MyPopupWindow mMyPopupWindow;
    private Button mVolReduceBtn;
    private Button mVolAddBtn;
    /**
     * True when the screen is re-entered (intent extra, a second onStart, or the service already
     * playing this track), so updataPlayer resumes the display instead of restarting playback.
     */
    private boolean mMaximization = false;
    private boolean mLocalPlay = false;
    /**
     * Counts onStart calls; any count above 1 means the activity came back from the background.
     */
    private int isStart = 0;

    private AnimationDrawable mSharingAnim;
    private ImageView mViewAnim;

    private boolean mInstantSeeking = true;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            long next = 0, pos = 0;
            switch (msg.what) {
                case SHOW_PROGRESS:
                    // In TV mode the position and length come from PlayTime rather than from the
                    // local service.
                    if (mApp.bTvSharing) {
                        mCurrentpos = mPlayTime.getCurrentpos();
                        mDuration = mPlayTime.getDuration();
                        if (mDuration <= 0) {
                            mDuration = 0;
                            mSeekBar.setProgress(0);
                        } else {
                            // The long literal keeps the product from overflowing int. For
                            // example, position 45000 with duration 180000 gives 1000 * 45000 /
                            // 180000 = 250, a quarter of the 1000-step bar.
                            pos = (1000L * mCurrentpos) / mDuration;
                            mSeekBar.setProgress((int) pos);
                        }
                        mSeekBar.postInvalidate();
                        mEndTime.setText(stringForTime(mDuration));
                        mCurrentTime.setText(stringForTime(mCurrentpos));
                        if (MediaCloudActivity.playing) {
                            msg = obtainMessage(SHOW_PROGRESS);
                            // The next tick lands on the next whole second: at position 45300 the
                            // delay is 1000 - 300 = 700 ms. The loop ends as soon as
                            // MediaCloudActivity.playing is false.
                            sendMessageDelayed(msg, (1000 - (mCurrentpos % 1000)));
                        }
                    } else {
                        // In local mode refreshNow returns the delay, and queueNextRefresh
                        // replaces any pending tick with one after that delay.
                        next = refreshNow();
                        queueNextRefresh(next);
                    }
                    break;
                case QUIT:
                    // Posted from onStart when binding fails; the dialog cannot be cancelled, and
                    // its only button finishes the activity.
                    new AlertDialog.Builder(MusicActivity.this)
                            .setTitle(R.string.music_service_start_error_title)
                            .setMessage(R.string.music_service_start_error_msg)
                            .setPositiveButton(
                                    R.string.music_service_start_error_button,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog,
                                                int whichButton) {
                                            finish();
                                        }
                                    }).setCancelable(false).show();
                    break;
                // Posted by the shake listener only after its 1500 ms debounce; plays the
                // detector's sound, then toggles between phone and TV.
                case SENSOR_SHAKE:
                    if (mShakeDetector != null) {
                        mShakeDetector.shootSound();
                    }
                    switchPlayer();
                    break;
                // Posted by updataPlayer on re-entry in local mode: it loads the duration first so
                // that the first tick can draw the bar.
                case FRESH:
                    updateInfo();
                    next = refreshNow();
                    queueNextRefresh(next);
                    break;
                case 7:
                    // play state update from the TV: arg1 state, arg2 position, obj url
                    int playstate = msg.arg1;
                    int pos1 = msg.arg2;
                    String url = (String) msg.obj;
                    UpdateState(playstate, pos1, url);
                    break;
                case 60:
                    // audio sharing exited
                    removeMessages(SHOW_PROGRESS);
                    mSharingAnim.stop();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Polls the service every 500 ms until at least 5 percent is buffered, then dismisses
     * alertDialog if it is showing and starts playback.
     */
    Runnable mBufferingRunnable = new Runnable() {
        @Override
        public void run() {
            // If the buffer query throws, the value stays 0 and polling goes on.
            int perent = 0;
            try {
                perent = mService.getBufferPercentage();
            } catch (RemoteException e1) {
                e1.printStackTrace();
            }
            if (perent >= 5) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                try {
                    mService.play();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                mHandler.postDelayed(mBufferingRunnable, 500);
            }
        }
    };

    private MyPopupWindow.OnPopClickListener mOnPopClickListener;

    /**
     * Does nothing once onStop has set paused, so no ticks run while the screen is hidden; it
     * removes any pending tick before queueing one, so this path never stacks ticks.
     */
    private void queueNextRefresh(long delay) {
        if (!paused) {
            Message msg = mHandler.obtainMessage(SHOW_PROGRESS);
            mHandler.removeMessages(SHOW_PROGRESS);
            mHandler.sendMessageDelayed(msg, delay);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.local_music_layout);
        // Published before any other setup so that TV state messages reach this handler; onDestroy
        // clears it again.
        MediaCloudActivity.mMusicHandler = mHandler;
        // Views must exist before initData, which writes the title, the share button state and the
        // animation view.
        initView();
        initData();
        // Opens the help screen until the stored preference says it has been opened.
        toHelp();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStart++;
        // Later onStarts mean the user returned, so the connection callback keeps the current
        // playback rather than reopening the track.
        if (isStart > 1) {
            mMaximization = true;
        }
        Log.v(TAG, "onStart()");
        paused = false;

        // The ServiceConnection osc sets mService and calls updataPlayer once connected; a null
        // token means binding failed, and the QUIT dialog closes the screen.
        mToken = MusicUtils.bindToService(this, osc);
        if (mToken == null) {
            mHandler.sendEmptyMessage(QUIT);
        }
        IntentFilter f = new IntentFilter();
        f.addAction("com.selnolix.multiscreen.mobile.music.playstatechanged");
        f.addAction("com.selnolix.multiscreen.mobile.music.playPrepared");
        f.addAction("com.selnolix.multiscreen.mobile.music.metachanged");
        // Registers for the three service broadcasts; onStop unregisters them, so the pair must
        // stay balanced across the lifecycle.
        registerReceiver(mStatusListener, new IntentFilter(f));
        mApp.sendTabMsg(50);
        if (mShakeDetector != null) {
            mShakeDetector.start();
        }
        // Used by the volume buttons and the popup in local mode.
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop()");
        // Setting paused first stops queueNextRefresh from queueing new ticks before the pending
        // one is removed.
        paused = true;
        mHandler.removeMessages(SHOW_PROGRESS);
        unregisterReceiver(mStatusListener);
        // Unbinds only when the service is connected, and clears mService so refreshNow and the
        // controls skip service calls until the next onStart binds again.
        if (mService != null) {
            MusicUtils.unbindFromService(mToken);
            mService = null;
        }
        if (mShakeDetector != null) {
            mShakeDetector.stop();
        }
        super.onStop();
    }

    public void unbindFromService() {
        MusicUtils.unbindFromService(mToken);
        mService = null;
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference set in onCreate so that it no longer points at this finished
        // activity.
        MediaCloudActivity.mMusicHandler = null;
        super.onDestroy();
    }

    private void initView() {
        initVideoView();
        initControllerView();
        mNarrowBtn = (Button) findViewById(R.id.music_narrow);
        mNarrowBtn.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.music_title_name);
        mTitleAudioPosition = (TextView) findViewById(R.id.music_title_num);
        mViewll = (View) findViewById(R.id.music_player_ll);
        mViewAlbumImage = (ImageView) findViewById(R.id.music_player_img);
        mViewAlbumImageTemp = (ImageView) findViewById(R.id.music_player_img_temp);
        mAudioName = (TextView) findViewById(R.id.music_name);
        shareBottomLayout = findViewById(R.id.share_bottom_layout);
        // One detector serves the container and both album images, so a fling on any of them
        // changes track.
        mGestureDetector = new GestureDetector(this, mGestureListener);
        mViewAlbumImage.setFocusableInTouchMode(true);
        mGestureDetector.setIsLongpressEnabled(true);
        mViewll.setOnTouchListener(getOnTouchListener());
        mViewAlbumImage.setOnTouchListener(getOnTouchListener());
        mViewAlbumImageTemp.setOnTouchListener(getOnTouchListener());

        mViewAnim = (ImageView) findViewById(R.id.local_music_anim);
        // The layout must give this view an animation-list background, or the cast fails.
        mSharingAnim = (AnimationDrawable) mViewAnim.getBackground();

        // Popup item 0 raises and item 1 lowers the volume, in the same order as the drawables
        // passed in onClick; in TV mode the TV volume changes, otherwise the phone's music stream
        // changes and shows the system volume UI.
        mOnPopClickListener = new MyPopupWindow.OnPopClickListener() {

            @Override
            public void onClick(int position) {
                switch (position) {
                    case 0:
                        if (mApp.bTvSharing) {
                            HomeActivity.mediaControl.volAdd();
                        } else {
                            mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_RAISE,
                                    AudioManager.FLAG_SHOW_UI);
                        }
                        break;
                    case 1:
                        if (mApp.bTvSharing) {
                            HomeActivity.mediaControl.volReduce();
                        } else {
                            mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                                    AudioManager.ADJUST_LOWER,
                                    AudioManager.FLAG_SHOW_UI);
                        }
                        break;
                }
            }
        };
    }

    private void initVideoView() {
        mPlayPauseBtn = (ImageButton) findViewById(R.id.music_view_play_pause);
        mPlayPauseBtn.setOnClickListener(this);
    }

    private void initControllerView() {
        mControllerView = (View) findViewById(R.id.music_controllayout);
        mSeekBar = (SeekBar) mControllerView.findViewById(R.id.mediacontroller_seekBar);
        mSeekBar.setOnSeekBarChangeListener(mSeekListener);
        // Progress is kept in thousandths of the track, so each computation scales position by
        // 1000 / duration.
        mSeekBar.setMax(1000);
        mCurrentTime = (TextView) mControllerView.findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) mControllerView.findViewById(R.id.mediacontroller_time_total);
        mShareBtn = (MyCheckBox) mControllerView.findViewById(R.id.btn_share_bottom);
        mFormatBuilder = new StringBuilder();
        // The formatter appends into mFormatBuilder, which stringForTime clears before each use.
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mPlayBtn = (Button) mControllerView.findViewById(R.id.preview_play);
        mPlayBtn.setOnClickListener(this);
        mVolReduceBtn = (Button) mControllerView.findViewById(R.id.vol_reduce);
        mVolReduceBtn.setOnClickListener(this);
        mVolAddBtn = (Button) mControllerView.findViewById(R.id.vol_add);
        mVolAddBtn.setOnClickListener(this);
        mMoreBtn = (ImageButton) mControllerView.findViewById(R.id.btn_share_bottom_more);
        mMoreBtn.setOnClickListener(this);
    }

    private void initData() {
        mPlayTime = PlayTime.getInstance();
        mApp = (MobileApplication) this.getApplication();
        mIntent = this.getIntent();
        // Intent extras: whether to open by URL, which list index to show, and whether the screen
        // is being resumed rather than opened fresh.
        mIsNetPlay = mIntent.getBooleanExtra("net_play", false);
        mPosition = mIntent.getIntExtra("position", 0);
        mMaximization = mIntent.getBooleanExtra("maximization", false);
        // The static list must already hold an entry at this index, or get() throws.
        Audio audio = AudioFragment.mShareFilePathList.get(mPosition);
        mAudioName.setText(audio.getTitle());
        mTitleAudioPosition.setText(stringForPosition(mPosition, AudioFragment.mShareFilePathList
                .size()));

        // The share button and the title reflect the mode the application is already in.
        mShareBtn.setChecked(mApp.bTvSharing);

        if (mApp.bTvSharing) {
            mViewAnim.setVisibility(View.VISIBLE);
            mTitleName.setText(getResources().getString(R.string.share_now));
        } else {
            mTitleName.setText(getResources().getString(R.string.play_local));
            mLocalPlay = true;
        }
        mIsToplay = false;

        mShakeDetector = new ShakeDetector(MusicActivity.this);
        if (mShakeDetector != null) {
            mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {

                @Override
                public void onShake() {
                    // A shake within 1500 ms of the previous one only shows a toast. The timestamp
                    // updates on every shake, so continuous shaking keeps being rejected.
                    if (System.currentTimeMillis() - mShakePreTime > 1500) {
                        mHandler.sendEmptyMessage(SENSOR_SHAKE);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.hold_on), Toast.LENGTH_SHORT)
                                .show();
                    }
                    mShakePreTime = System.currentTimeMillis();
                }
            });
        }

        mOnViewClickListener = new MyCheckBox.OnViewClickListener() {

            @Override
            public void onClick() {
                // Taps within 1500 ms of the previous tap are ignored without a message, and each
                // tap restarts the window.
                if (System.currentTimeMillis() - mClickShareTime > 1500) {
                    switchPlayer();
                }
                mClickShareTime = System.currentTimeMillis();
            }
        };
        mShareBtn.setOnViewClickListener(mOnViewClickListener);
    }

    private View.OnTouchListener getOnTouchListener() {
        // The view consumes a touch only when the detector reports it handled; onDown returning
        // true keeps the rest of the gesture coming.
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return mGestureDetector.onTouchEvent(event);
            }
        };
    }

    private String stringForPosition(int position, int size) {
        // Turns the zero-based index into one-based text: index 2 in a list of 10 gives "(3/10)".
        position += 1;
        StringBuilder builder = new StringBuilder();
        builder.append("(").append(position).append("/")
                .append(size).append(")");
        return builder.toString();
    }

    private String stringForTime(int timeMs) {
        // Integer division drops milliseconds: 3725000 ms becomes 3725 s and shows as "1:02:05",
        // while 185000 ms shows as "3:05".
        int totalSeconds = timeMs / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // The shared builder would otherwise keep earlier text, because the formatter only
        // appends.
        mFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter
                .format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : mFormatter.format("%d:%02d", minutes, seconds).toString();
    }

    /*
     * 获取媒体总时长
     */
    public int getDuration() {
        // Returns the cached value while positive; otherwise it asks the service only if one is
        // bound and no drag is in progress, and on a RemoteException returns the unchanged,
        // non-positive cache.
        if (mDuration > 0) {
            return mDuration;
        } else if (mService == null || mDragging) {
            return 0;
        } else {
            try {
                mDuration = (int) mService.duration();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return mDuration;
        }
    }

    /**
     * Redraws the local position and returns how many milliseconds to wait before the next tick;
     * without a service it returns 500 so the loop keeps polling until binding completes.
     */
    private long refreshNow() {
        if (mService == null) {
            return 500;
        }
        long pos = 0;
        long remaining = 1000;
        try {
            // While a seek target is set, it is shown in place of the service position so the bar
            // does not jump back during a drag.
            pos = mPosOverride < 0 ? mService.position() : mPosOverride;
            // calculate the number of milliseconds until the next full second,
            // so the counter can be updated at just the right time
            remaining = 1000 - (pos % 1000);
            // The bar moves only when both position and duration are known. A paused player is
            // polled every 500 ms instead of on the second boundary: at position 61250 the delay
            // becomes 500 rather than 750.
            if ((pos >= 0) && (mDuration > 0)) {
                mCurrentpos = (int) pos;
                mCurrentTime.setText(stringForTime(mCurrentpos));
                if (mService.isPlaying()) {
                    mCurrentTime.setVisibility(View.VISIBLE);
                } else {
                    remaining = 500;
                }
                mSeekBar.setProgress((int) (1000 * pos / mDuration));
            } else if (pos <= 0) {
                mCurrentTime.setText(stringForTime(0));
                mSeekBar.setProgress(0);
            } else {
                // A positive position with no known duration shows dashes and a full bar.
                mCurrentTime.setText("--:--");
                mSeekBar.setProgress(1000);
            }
        } catch (RemoteException ex) {
            // A failed service call falls back to polling every 500 ms.
            remaining = 500;
        }
        return remaining;
    }

    /**
     * Resets the time label and both bar progresses to zero; the total-time label is left as it
     * is.
     */
    private void initPlayerView() {
        mCurrentpos = 0;
        mCurrentTime.setText(stringForTime(mCurrentpos));
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        mSeekBar.invalidate();
    }

    /**
     * Reloads the duration from the service into mDuration and the total-time label; a
     * RemoteException finishes the activity.
     */
    private void updateInfo() {
        if (mService != null) {
            try {
                mService.getPath();
                mDuration = (int) mService.duration();
                mEndTime.setText(stringForTime(mDuration));
                mSeekBar.setMax(1000);
            } catch (RemoteException ex) {
                finish();
            }
        }
    }

    /**
     * If playing, pauses. If stopped with a track loaded, plays and restarts ticks. If nothing is
     * loaded, opens the current track, which the playPrepared handler then starts. The button icon
     * is updated in every case while the service is bound.
     */
    private void doPauseResume() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    if (mService.isInitialized()) {
                        mService.play();
                        updateInfo();
                        long next = refreshNow();
                        queueNextRefresh(next);
                    } else {
                        tv_to_local();
                    }
                }
                updatePausePlay();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * The pause icon shows only while a bound service reports playing; otherwise the play icon
     * shows.
     */
    private void updatePausePlay() {
        if (mPlayPauseBtn == null)
            return;
        try {
            if (mService != null && mService.isPlaying()) {
                mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
            } else {
                mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
            }
        } catch (RemoteException ex) {
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStartTrackingTouch(SeekBar bar) {
            // In TV mode the ticks stop so that they do not overwrite the bar while the finger
            // moves.
            if (mApp.bTvSharing) {
                mHandler.removeMessages(SHOW_PROGRESS);
            } else {
                // Resetting the throttle lets the first move of a drag seek at once.
                mLastSeekEventTime = 0;
                mDragging = true;
            }
        }

        public void onProgressChanged(SeekBar bar, int progress,
                boolean fromuser) {
            // Changes made by setProgress during ticks arrive with fromuser false and are ignored,
            // so redraws do not trigger seeks.
            if (!fromuser || (mService == null)) {
                return;
            }
            if (mApp.bTvSharing) {
                // In TV mode only the label follows the drag; for example progress 300 of a 200000
                // ms track shows "1:00". The seek is sent when the touch ends.
                mCurrentTime
                        .setText(stringForTime((int) ((long) mDuration * progress / 1000)));
            } else {
                long now = SystemClock.elapsedRealtime();
                // Local seeks are sent during the drag, at most one per 250 ms, with mPosOverride
                // holding the target.
                if ((now - mLastSeekEventTime) > 250) {
                    mLastSeekEventTime = now;
                    mPosOverride = (long) mDuration * progress / 1000;
                    try {
                        mService.seek(mPosOverride);
                    } catch (RemoteException ex) {
                    }

                    // trackball event, allow progress updates
                    if (!mDragging) {
                        refreshNow();
                        mPosOverride = -1;
                    }
                }
            }

        }

        // In TV mode the final position goes to the TV and the PlayTime timer is cancelled; in
        // local mode the override is cleared so ticks read the real position again.
        public void onStopTrackingTouch(SeekBar bar) {
            if (mApp.bTvSharing) {
                mCurrentpos = (int) ((long) mDuration * bar.getProgress() / 1000);
                mCurrentTime.setText(stringForTime(mCurrentpos));
                if (HomeActivity.mediaControl != null) {
                    HomeActivity.mediaControl.playSeek(mCurrentpos);
                    mPlayTime.setCancelTimer();
                }
            } else {
                mPosOverride = -1;
                mDragging = false;
            }
        }
    };

    /* Android Callbacks */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.v(TAG, "action = " + action);
            if (action.equals("com.selnolix.multiscreen.mobile.music.metachanged")) {
                if (!mApp.bTvSharing) {
                    boolean completed = intent.getBooleanExtra("completed",
                            false);
                    if (completed) {
                        updatePausePlay();
                        mHandler.removeMessages(SHOW_PROGRESS);
                        initPlayerView();
                        Next();// 播放完成后进入下一首
                    }
                }
            } else if (action.equals("com.selnolix.multiscreen.mobile.music.playstatechanged")) {
                if (!mApp.bTvSharing) {
                    updatePausePlay();
                }
            } else if (action.equals("com.selnolix.multiscreen.mobile.music.playPrepared")) {
                // Prepared events are ignored while the help-preview preference is unset, so
                // playback waits until that flag is stored.
                if (!mApp.bTvSharing && GetIsOpen()) {
                    try {
                        if (mService != null && mService.isPrepared()) {
                            Audio audio = AudioFragment.mShareFilePathList
                                    .get(mPosition);
                            // The service must hold the current track, by path or URL; this
                            // ignores a prepared event for a track the user has already flung
                            // past.
                            if (TextUtils.equals(mService.getPath(), audio.getPath())
                                    || TextUtils.equals(mService.getPath(), audio.getUrl())) {
                                mService.play();
                                if (mIsToplay) {
                                    mService.seek(mCurrentpos);
                                    mIsToplay = false;
                                }
                                updateInfo();
                                updatePausePlay();
                                // A 1 ms delay starts the tick loop almost at once, after
                                // updateInfo has loaded the duration.
                                queueNextRefresh(1);
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Only onFling acts; the other callbacks return true or do nothing so the detector keeps
     * receiving the gesture.
     */
    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {

        public boolean onDown(MotionEvent e) {
            return true;
        }

        public void onShowPress(MotionEvent e) {
        }

        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            return true;
        }

        public void onLongPress(MotionEvent e) {

        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                float velocityY) {
            // A finger moving right to left goes to the next track, and left to right to the
            // previous one; vertical motion is not checked.
            if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Next();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Previous();
            } else if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Next();
            } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                    && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                Previous();
            }
            return false;
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Stops ticks and returns the current index to the caller with the result code
            // MUSIC_PREVIEW_REQUEST_CODE, the same as the back key.
            case R.id.music_narrow:
                mHandler.removeMessages(SHOW_PROGRESS);
                mIntent.putExtra("position", mPosition);
                MusicActivity.this.setResult(
                        MediaCloudActivity.MUSIC_PREVIEW_REQUEST_CODE, mIntent);
                finish();
                break;
            case R.id.music_view_play_pause:
            case R.id.preview_play:
                // In TV mode, an active session is toggled on the TV after the local timer is
                // cancelled; otherwise the track is sent to the TV from the start. Local mode uses
                // doPauseResume.
                if (mApp.bTvSharing) {
                    if (MediaCloudActivity.playing) {
                        mHandler.removeMessages(SHOW_PROGRESS);
                        mPlayTime.setCancelTimer();
                        HomeActivity.mediaControl.playAndpause();
                    } else {
                        share();
                    }
                } else {
                    doPauseResume();
                }
                break;
            case R.id.btn_share_bottom_more:
                System.out.println("more");
                // Popup items are the raise and lower volume icons, anchored at the bottom right
                // and lifted by the height of the bottom bar.
                mMyPopupWindow = new MyPopupWindow(this, new int[] {
                        R.drawable.btn_vol_add_selector,
                        R.drawable.btn_vol_reduce_selector });
                mMyPopupWindow.setOnPopClickListener(mOnPopClickListener);
                mMyPopupWindow.show(v, Gravity.BOTTOM | Gravity.RIGHT, 0,
                        shareBottomLayout.getHeight());
                mMyPopupWindow.show(v, Gravity.BOTTOM | Gravity.RIGHT, 0,
                        shareBottomLayout.getHeight());
                break;
            case R.id.vol_reduce:
                // The volume buttons adjust the TV in TV mode and the phone's music stream
                // otherwise.
                if (mApp.bTvSharing) {
                    HomeActivity.mediaControl.volReduce();
                } else {
                    mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                }
                break;
            case R.id.vol_add:
                if (mApp.bTvSharing) {
                    HomeActivity.mediaControl.volAdd();
                } else {
                    mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                            AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                }
                break;
        }
    }

    /**
     * Toggles between phone and TV playback when a device is connected; without one it shows the
     * not-connected notice and, if sharing was on, falls back to opening the track locally.
     */
    private void switchPlayer() {
        try {
            if (MultiServiceManager.multiService.isDevConnect()) {
                if (mApp.bTvSharing) {
                    mShareBtn.setChecked(false);
                    mTitleName.setText(getResources().getString(
                            R.string.play_local));
                    mApp.bTvSharing = false;
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mPlayTime.setCancelTimer();
                    mSharingAnim.stop();
                    mViewAnim.setVisibility(View.INVISIBLE);
                    // Devices reporting a version above 3 get requestPlayResume; older ones quit
                    // TV playback, and the track is reopened locally from the start.
                    if (MobileApplication.connectDeviceVersion > 3) {
                        HomeActivity.mediaControl.requestPlayResume();
                    } else {
                        HomeActivity.mediaControl.media_quit();
                        mLocalPlay = true;
                        Audio audio = AudioFragment.mShareFilePathList
                                .get(mPosition);
                        init_Player(audio);
                    }
                } else {
                    mTitleName.setText(getResources().getString(
                            R.string.share_now));
                    mShareBtn.setChecked(true);
                    mApp.bTvSharing = true;
                    mHandler.removeMessages(SHOW_PROGRESS);

                    mViewAnim.setVisibility(View.VISIBLE);
                    mSharingAnim.stop();
                    // Version above 3 hands over at mCurrentpos through local_to_tv; older devices
                    // stop local playback and share from the start, and with no bound service the
                    // method returns before the final icon reset.
                    if (MobileApplication.connectDeviceVersion > 3) {
                        local_to_tv();
                    } else {
                        if (mService != null) {
                            try {
                                if (mService.isPlaying()) {
                                    mService.stop();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            share();
                        } else {
                            return;
                        }
                    }
                }
                mShareBtn.invalidate();
                // Both switch directions end with the play icon; later service or TV events set
                // the real state.
                mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
            } else {
                MediaProvider.NoConnect(this);
                if (mApp.bTvSharing) {
                    if (MobileApplication.connectDeviceVersion <= 3) {
                        HomeActivity.mediaControl.media_quit();
                        mLocalPlay = true;
                    }
                    mShareBtn.setChecked(false);
                    mTitleName.setText(getResources().getString(
                            R.string.play_local));
                    mApp.bTvSharing = false;
                    mHandler.removeMessages(SHOW_PROGRESS);
                    mPlayTime.setCancelTimer();
                    Audio audio = AudioFragment.mShareFilePathList
                            .get(mPosition);
                    init_Player(audio);
                    mSharingAnim.stop();
                    mViewAnim.setVisibility(View.INVISIBLE);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only opens the current track; the playPrepared handler then starts it and applies any
     * pending mIsToplay seek.
     */
    private void tv_to_local() {
        Audio audio = AudioFragment.mShareFilePathList.get(mPosition);
        init_Player(audio);
    }

    /**
     * Sends the resume request to the TV before stopping local playback.
     */
    private void local_to_tv() {
        sharePlaying();
        if (mService != null) {
            try {
                if (mService.isPlaying()) {
                    mService.stop();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 投播音频
     */
    private void sharePlaying() {
        try {
            if (MultiServiceManager.multiService.isDevConnect()) {
                if (HomeActivity.mediaControl != null) {
                    Audio audio = AudioFragment.mShareFilePathList
                            .get(mPosition);
                    String fileUrl = MediaProvider.getAudioUrl(mApp, audio);
                    MediaCloudActivity.playing = true;

                    // The second argument is 1 while a later track exists in the list and 0 for
                    // the last one; mCurrentpos lets the TV continue from the phone's position.
                    if (mPosition < AudioFragment.mShareFilePathList.size() - 1) {
                        HomeActivity.mediaControl.playResume((int) audio
                                .getSize(), 1,
                                mCurrentpos, fileUrl,
                                NetworkManagerUtil.getWiFiIpAddress(mApp));
                    } else {
                        HomeActivity.mediaControl.playResume((int) audio
                                .getSize(), 0,
                                mCurrentpos, fileUrl,
                                NetworkManagerUtil.getWiFiIpAddress(mApp));
                    }
                    MediaCloudActivity.page_playing = 1;
                    // Ticks stop here and restart when the TV reports a playing state through
                    // UpdateState.
                    mHandler.removeMessages(SHOW_PROGRESS);
                }
            } else {
                MediaProvider.NoConnect(this);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens by URL for network play and by path otherwise, and does nothing while the service is
     * unbound; the elapsed time of the open call is logged.
     */
    private synchronized void init_Player(Audio audio) {
        long time1 = System.currentTimeMillis();
        if (mService != null) {
            try {
                if (mIsNetPlay) {
                    mService.openFile(audio.getUrl());
                } else {
                    mService.openFile(audio.getPath());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            long time2 = System.currentTimeMillis();
            Log.v(TAG, "time = " + (time2 - time1));
        }
    }

    /**
     * 分享播放音频
     */
    private void share() {
        // Clears both the on-screen progress and PlayTime before asking the TV to play from the
        // start, so stale times from the last track are not shown.
        mPlayTime.setCancelTimer();
        mCurrentpos = 0;
        mDuration = 0;
        mCurrentTime.setText(stringForTime(mCurrentpos));
        mEndTime.setText(stringForTime(mDuration));
        mSeekBar.setProgress(mCurrentpos);
        mPlayTime.setCurrentpos(0);
        mPlayTime.setDuration(0);
        mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
        try {
            if (MultiServiceManager.multiService.isDevConnect()) {
                if (HomeActivity.mediaControl != null) {
                    Audio audio = AudioFragment.mShareFilePathList
                            .get(mPosition);
                    String fileUrl = MediaProvider.getAudioUrl(mApp, audio);
                    // Marked as playing before the request, so a tap on the play button now
                    // toggles the TV instead of sharing again.
                    MediaCloudActivity.playing = true;
                    // Same last-track flag as in sharePlaying: 1 while a later track exists, 0 for
                    // the last.
                    if (mPosition < AudioFragment.mShareFilePathList.size() - 1) {
                        HomeActivity.mediaControl.playFile(fileUrl, (int) audio
                                .getSize(), 1,
                                NetworkManagerUtil.getWiFiIpAddress(mApp));
                    } else {
                        HomeActivity.mediaControl.playFile(fileUrl, (int) audio
                                .getSize(), 0,
                                NetworkManagerUtil.getWiFiIpAddress(mApp));
                    }
                    MediaCloudActivity.page_playing = 1;
                }
            } else {
                MediaProvider.NoConnect(this);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 下一首
     */
    private void Next() {
        // No wraparound: with 5 tracks and the index at 4, nothing happens. Otherwise the
        // animation listener loads the new track.
        int temp = mPosition;
        if (temp < AudioFragment.mShareFilePathList.size() - 1) {
            mPosition++;
            showFlingAnimation(0);
        }
    }

    /**
     * 上一首
     */
    private void Previous() {
        // At index 0 nothing happens; otherwise the index drops by one and the reverse animation
        // plays.
        int temp = mPosition;
        if (temp > 0) {
            mPosition--;
            showFlingAnimation(1);
        }
    }

    private Animation.AnimationListener mFlingAnimationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            // Stops whatever is playing before the track changes: the TV timer and times in TV
            // mode, the service in local mode.
            if (mViewAnim.getVisibility() != View.GONE) {
                mSharingAnim.stop();
            }
            mHandler.removeMessages(SHOW_PROGRESS);
            if (mApp.bTvSharing) {
                mPlayTime.setCancelTimer();
                mCurrentpos = 0;
                mDuration = 0;
                mCurrentTime.setText(stringForTime(0));
                mEndTime.setText(stringForTime(mDuration));
            } else {
                try {
                    // Local playback is stopped before the track changes when the service is
                    // bound.
                    if (mService != null) {
                        mService.stop();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // Hidden during the slide and shown again with the play icon in onAnimationEnd.
            mPlayPauseBtn.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mCurrentpos = 0;
            mDuration = 0;
            mCurrentTime.setText(stringForTime(mCurrentpos));
            mEndTime.setText(stringForTime(mDuration));
            mSeekBar.setProgress(0);
            mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
            mPlayPauseBtn.setVisibility(View.VISIBLE);
            mPlayBtn.setBackgroundResource(R.drawable.btn_preview_play_selector);
            mAudioName.setText(AudioFragment.mShareFilePathList.get(mPosition)
                    .getTitle());
            mTitleAudioPosition.setText(stringForPosition(mPosition,
                    AudioFragment.mShareFilePathList.size()));
            // Runs after the labels show the new index, so play() loads the track the user sees.
            play();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private ServiceConnection osc = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            // updataPlayer calls the service, so it must run only after mService is set.
            mService = IMusicPlaybackService.Stub.asInterface(obj);
            updataPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };

    /**
     * @param direction
     *            0:next 1:previous
     */
    private void showFlingAnimation(int direction) {
        Animation anim_1 = null;
        Animation anim_2 = null;
        if (direction == 0) {
            anim_1 = AnimationUtils.loadAnimation(this,
                    R.anim.player_fling_from_right);
            anim_2 = AnimationUtils.loadAnimation(this,
                    R.anim.player_fling_to_left);
        } else if (direction == 1) {
            anim_1 = AnimationUtils.loadAnimation(this,
                    R.anim.player_fling_from_left);
            anim_2 = AnimationUtils.loadAnimation(this,
                    R.anim.player_fling_to_right);
        }
        anim_1.setAnimationListener(mFlingAnimationListener);
        mViewAlbumImage.startAnimation(anim_1);
        mViewAlbumImageTemp.startAnimation(anim_2);
    }

    private void play() {
        // Always opens the track on the phone; in TV mode it also sends the track to the TV, and
        // the local prepared event is then ignored because sharing is on.
        Audio audio = AudioFragment.mShareFilePathList.get(mPosition);
        init_Player(audio);
        if (mApp.bTvSharing) {
            share();
        } else {
            // Clears any pending hand-back seek so a new track does not jump to the old position.
            mIsToplay = false;
        }
    }

    /**
     * Applies a TV state from handler message 7. States 0 and 3 stop ticks and show play; 1, 4 and
     * 8 copy PlayTime and start ticks with the pause icon; 2 resets progress and may advance; 5
     * resets and shows a toast; 6 may hand playback back to the phone.
     */
    private void UpdateState(int state, int pos, String url) {
        switch (state) {
            case 0:
                mViewAnim.setVisibility(View.INVISIBLE);
                mSharingAnim.stop();
                mHandler.removeMessages(SHOW_PROGRESS);
                mPlayPauseBtn
                        .setBackgroundResource(R.drawable.btn_control_play);
                break;
            case 1:
                mDuration = mPlayTime.getDuration();
                mCurrentpos = mPlayTime.getCurrentpos();
                mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
                Log.v(TAG, " MediaControl PLAY_START");
                mViewAnim.setVisibility(View.VISIBLE);
                mSharingAnim.start();
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                break;
            case 2:
                mHandler.removeMessages(SHOW_PROGRESS);
                initPlayerView();
                // Newer devices advance to the next track. On older ones with local play active,
                // the break skips the animation stop and the icon reset below.
                if (MobileApplication.connectDeviceVersion > 3) {
                    Next();
                } else {
                    if (mLocalPlay) {
                        break;
                    }
                }
                mSharingAnim.stop();
                mPlayPauseBtn
                        .setBackgroundResource(R.drawable.btn_control_play);
                break;
            case 3:
                mHandler.removeMessages(SHOW_PROGRESS);
                mSharingAnim.stop();
                mPlayPauseBtn
                        .setBackgroundResource(R.drawable.btn_control_play);
                break;
            case 4:
                mDuration = mPlayTime.getDuration();
                mCurrentpos = mPlayTime.getCurrentpos();
                Log.v(TAG, " MediaControl PLAY_PRE");
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                mViewAnim.setVisibility(View.VISIBLE);
                mSharingAnim.start();
                mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
                break;
            case 5:
                mHandler.removeMessages(SHOW_PROGRESS);
                initPlayerView();
                mViewAnim.setVisibility(View.INVISIBLE);
                mSharingAnim.stop();
                Toast.makeText(this,
                        getResources().getText(R.string.play_exit),
                        Toast.LENGTH_SHORT).show();
                mPlayPauseBtn
                        .setBackgroundResource(R.drawable.btn_control_play);
                break;
            case 6:
                Log.v(TAG, " MediaControl PLAY_RESUMSE");
                if (!mApp.bTvSharing) {
                    MediaCloudActivity.playing = false;
                    Audio audio = AudioFragment.mShareFilePathList
                            .get(mPosition);
                    // Acts only if the TV's URL path matches the current track's URL path; the
                    // position is kept so that the playPrepared handler resumes locally from the
                    // same point.
                    if (MediaCloudActivity.getPath(url).equals(
                            MediaCloudActivity.getPath(MediaProvider
                                    .getAudioUrl(mApp, audio)))) {
                        mPlayPauseBtn
                                .setBackgroundResource(R.drawable.btn_control_play);
                        Log.v(TAG, " MediaControl PLAY_RESUMSE");
                        mCurrentpos = pos;
                        mIsToplay = true;
                        tv_to_local();
                    }
                }
                break;
            case 8:
                Log.v(TAG, " MediaControl PLAY_RESUMSE_PLAY");
                mDuration = mPlayTime.getDuration();
                mCurrentpos = mPlayTime.getCurrentpos();
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
                break;
            default:
                break;
        }
    }

    /**
     * Runs once the service connects: syncs with anything already playing, then either resumes the
     * display (mMaximization) or starts the track locally or on the TV.
     */
    private void updataPlayer() {
        Audio audio = AudioFragment.mShareFilePathList.get(mPosition);
        try {
            if (mService.isPlaying()) {
                // Same track already playing means a return visit, so its progress is kept; a
                // different track is stopped and the current one opened.
                if (TextUtils.equals(mService.getPath(), audio.getPath())
                        || TextUtils.equals(mService.getPath(), audio.getUrl())) {
                    mMaximization = true;
                    mPlayPauseBtn
                            .setBackgroundResource(R.drawable.btn_control_pause);
                } else {
                    mService.stop();
                    init_Player(audio);
                }
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }

        if (mApp.bTvSharing) {
            if (mMaximization) {
                mHandler.sendEmptyMessage(SHOW_PROGRESS);
                // Play states 1 and 4 are the ones UpdateState shows with the pause icon, so the
                // button and the animation match them here.
                if (HomeActivity.mediaControl.getPlayState() == 1
                        || HomeActivity.mediaControl.getPlayState() == 4) {
                    mPlayPauseBtn
                            .setBackgroundResource(R.drawable.btn_control_pause);
                    mSharingAnim.start();
                } else {
                    mPlayPauseBtn
                            .setBackgroundResource(R.drawable.btn_control_play);
                }

            } else {
                share();
            }
            mViewAnim.setVisibility(View.VISIBLE);
        } else {
            if (mMaximization) {
                // Re-entry in local mode only reloads the duration and restarts ticks through
                // FRESH.
                mHandler.sendEmptyMessage(FRESH);
            } else {
                init_Player(audio);
            }
        }
    }

    /**
     * Dismissed by mBufferingRunnable once enough audio has buffered.
     */
    private Dialog alertDialog = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        switch (keyCode) {
            // Back behaves like the narrow button: ticks stop and the current index is returned to
            // the caller. Other keys take the default handling.
            case KeyEvent.KEYCODE_BACK:
                mHandler.removeMessages(SHOW_PROGRESS);
                mIntent.putExtra("position", mPosition);
                MusicActivity.this.setResult(
                        MediaCloudActivity.MUSIC_PREVIEW_REQUEST_CODE, mIntent);
                finish();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    private void toHelp(){
        if(!GetIsOpen()){
            Intent intent = new Intent();
            intent.setClass(this, PreviewHelpActivity.class);
            startActivity(intent);
            
        }
    }
    
    /**
     * Reads the stored help-preview flag; toHelp and the playPrepared handler both depend on it.
     */
    private boolean GetIsOpen(){
        return SharePreManager.GetHelpPreviewOpen(getApplicationContext());
    }
}
