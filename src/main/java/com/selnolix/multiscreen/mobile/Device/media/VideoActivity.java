/*
 * Shows one video from VideoFragment.mShareFilePathList and plays it either locally in a VideoView
 * or on a connected TV through HomeActivity.mediaControl, with mApp.bTvSharing deciding which path
 * every control, gesture and progress update takes. Horizontal swipes step mPosition through the
 * list with slide animations, and the play/pause button fades out while local playback runs. A
 * single Handler drives the once-a-second progress refresh, shake-triggered switching and TV state
 * reports; it is also published in the static MediaCloudActivity.mVideoHandler. On leaving, the
 * index of the video last sent to the TV is returned in the result intent.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore.Video.Thumbnails;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Device.media.MyPopupWindow.OnPopClickListener;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MediaShare.ShakeDetector;
import com.selnolix.multiscreen.mobile.MediaShare.ShakeDetector.OnShakeListener;

import java.util.Formatter;
import java.util.Locale;

/**
 * Handles its own button clicks; touches, seek-bar drags, media-player callbacks and handler
 * messages go to the listeners and Handler defined below, which all read and write the shared
 * position, duration and sharing fields.
 */
public class VideoActivity extends Activity implements OnClickListener {

	private static final String TAG = VideoActivity.class.getSimpleName();
	
	private View shareBottomLayout;
	/**
	 * Built anew on every click of the "more" button, with the volume-up and volume-down items.
	 */
	private MyPopupWindow mMyPopupWindow;
	private OnPopClickListener mOnPopClickListener;
	private ImageButton mMoreBtn;
	
	/**
	 * Frame animation taken from mViewAnim's background; it is started and stopped as TV play
	 * states are reported.
	 */
	private AnimationDrawable mSharingAnim;

	/**
	 * A fling counts as a swipe only if it moves more than 120 px horizontally and its horizontal
	 * speed is above 200 px/s.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	/**
	 * What-codes for mHandler. The handler also acts on 60 and 7, which no code in this class
	 * sends.
	 */
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;
	
	private static final int SENSOR_SHAKE = 3;

	/**
	 * Dismissed, if showing, once local playback starts or fails.
	 */
	private Dialog alertDialog = null;

	private TextView mCurrentTime;
	private TextView mEndTime;

	private ImageView mViewAlbumImage;
	private ImageView mViewAlbumImageTemp;

	private AudioManager mAM;
	private MobileApplication mApp;

	private MyCheckBox mShareBtn;

	/**
	 * True while the user drags the seek bar in local mode; setProgress then returns 0 and the
	 * refresh loop stops rescheduling itself.
	 */
	private boolean mDragging;
	/**
	 * Set once the play/pause button has faded out; the next tap on the video then only brings the
	 * button back.
	 */
	private boolean hidden;

	/**
	 * When true, the video seeks on every drag step and the music stream is muted during the drag;
	 * when false, the seek happens on release.
	 */
	private boolean mInstantSeeking = true;
	
	/**
	 * From the "net_play" extra: picks a URL over a file path and makes startup wait on buffering.
	 */
	private boolean mIsNetPlay = false;
	
	private boolean mIsCanPlay = true;

	/**
	 * Playback position in ms, used for local resume, for handing playback to the TV and for
	 * mirroring the TV's progress.
	 */
	private int mCurrentpos;
	/**
	 * Duration in ms; 0 means not yet known, and getDuration then asks the video view.
	 */
	private int mDuration;
	/**
	 * Index into VideoFragment.mShareFilePathList of the video being shown; swipes move it.
	 */
	private int mPosition;
	/**
	 * Index of the video last sent to the TV, or -1 if none was sent from here; returned as the
	 * "position" extra when the activity finishes.
	 */
	private int mSharePosition;

	private Intent mIntent;
	private TextView mTitleVideoName;
	private TextView mTitleVideoPosition;
	private ShakeDetector mShakeDetector;

	/**
	 * Used on the thumbnail and layout, where only swipes act.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Used on the video view, where a tap toggles playback and a swipe acts only while not
	 * playing.
	 */
	private GestureDetector mPlayVideoGestureDetector;

	private Button mVolReduceBtn;
	private Button mVolAddBtn;
	private VideoView mVideoView;

	private View mViewll;
	private SeekBar mSeekBar;
	private View mControllerView;
	private View mPlayControlbar;
	private Button mPlayBtn;
	private ImageButton mPlayPauseBtn;
	private MyCheckBox.OnViewClickListener mOnViewClickListener;
	

	/**
	 * From the "maximization" extra: chooses between continuing an existing session and starting
	 * afresh in initData.
	 */
	private boolean mMaximization = false;
	private Button mNarrowBtn;
	
	private Animation hideAnimation;
	private ImageView mViewAnim;
	
	private Runnable startHidingRunnable;

	/**
	 * Time of the last shake, used to drop shakes less than a second apart.
	 */
	private long mShakePreTime = 0;
	/**
	 * Time of the last share-button click, used for a 1.5 s debounce.
	 */
	private long mClickShareTime = 0;

	/**
	 * Reused by stringForTime through mFormatter, which appends to it.
	 */
	private StringBuilder mFormatBuilder;
	private Formatter mFormatter;

	/**
	 * Shared PlayTime instance holding the TV's last reported position and duration.
	 */
	private PlayTime mPlayTime;

	/**
	 * Fallback thumbnail for network videos and for local videos without a MediaStore thumbnail.
	 */
	private Bitmap mDefaultmBitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate()");
		setContentView(R.layout.local_video_layout);
		// Exposes this activity's handler through a static field so code outside the class can
		// post to it; onDestroy clears it.
		MediaCloudActivity.mVideoHandler = mHandler;
		
		// Views must exist before initData, which uses mViewAnim, mPlayPauseBtn, mShareBtn and the
		// title views.
		initView();
		initData();
		toHelp();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.v(TAG, "onStart()");
		// The detector is created in initData, so it exists from onCreate on; it listens only
		// while the activity is started.
		if (mShakeDetector != null)
			mShakeDetector.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes local playback at the saved position, which comes from onStop or from the
		// "currentpos" extra. While sharing, the TV owns playback and nothing is resumed here.
		if (mCurrentpos > 0 && mApp.bTvSharing == false) {
			this.mVideoView.seekTo(mCurrentpos);
			this.mVideoView.start();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	
		// Saves the position only when playing locally; while sharing the TV keeps playing and the
		// local player is left alone.
		if (null != mVideoView	&& false == mApp.bTvSharing) {
			if(mVideoView.isPlaying()){
			this.mVideoView.pause();
			mCurrentpos = this.mVideoView.getCurrentPosition();
			}
		}

		if (mShakeDetector != null)
			mShakeDetector.stop();
	}


	@Override
	protected void onDestroy() {
		// Stops the refresh loop and buffer polling so nothing runs against this activity after it
		// is gone.
		mHandler.removeMessages(SHOW_PROGRESS);
		mHandler.removeCallbacks(mBufferingRunnable);
		MediaCloudActivity.mVideoHandler = null;	
		mCurrentpos=0;
		super.onDestroy();
	}

	private void initView() {
		initVideoView();
		initControllerView();

		mNarrowBtn = (Button) findViewById(R.id.video_narrow);
		mNarrowBtn.setOnClickListener(this);
		mTitleVideoName = (TextView) findViewById(R.id.video_title_name);
		mTitleVideoPosition = (TextView) findViewById(R.id.video_title_num);
		mViewll = findViewById(R.id.video_view_layout_ll);
		mViewAlbumImage = (ImageView) findViewById(R.id.video_player_img);
		mViewAlbumImageTemp = (ImageView) findViewById(R.id.video_player_img_temp);
		shareBottomLayout = (View) findViewById(R.id.share_bottom_layout);
		
		mGestureDetector = new GestureDetector(this, mGestureListener);
		mPlayVideoGestureDetector = new GestureDetector(this,mPlayVideoGestureListener);
		
		mViewAlbumImage.setFocusableInTouchMode(true);
		mGestureDetector.setIsLongpressEnabled(true);
		mPlayVideoGestureDetector.setIsLongpressEnabled(true);
		// The layout and both thumbnail views send touches to the swipe-only detector; the video
		// view gets its own detector below.
		mViewll.setOnTouchListener(getOnTouchListener());
		mViewAlbumImage.setOnTouchListener(getOnTouchListener());
		mViewAlbumImageTemp.setOnTouchListener(getOnTouchListener());
		// When the fade-out ends, mAnimationListener calls hide() to remove the button.
		hideAnimation = AnimationUtils.loadAnimation(this,R.anim.player_out);
		hideAnimation.setAnimationListener(mAnimationListener);
		mVideoView.setOnTouchListener(getPlayVideoOnTouchListener());
		mViewAnim = (ImageView) findViewById(R.id.local_video_anim);
		// The background of mViewAnim must be an AnimationDrawable, or this cast throws.
		mSharingAnim = (AnimationDrawable) mViewAnim.getBackground();
		
		// Popup item 0 raises and item 1 lowers the volume, matching the order of drawables given
		// when the popup is built. While sharing, the TV volume changes; otherwise STREAM_MUSIC
		// with the system volume UI.
		mOnPopClickListener = new OnPopClickListener() {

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

				default:
					break;
				}
			}
		};
		
		
	}

	private void initVideoView() {
		mPlayPauseBtn = (ImageButton) findViewById(R.id.video_view_play_pause);
		mPlayPauseBtn.setOnClickListener(this);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.requestFocus();
		// Wires the prepare, completion and error listeners before any source is set on the view.
		mVideoView.setOnPreparedListener(getOnPreparedListener());
		mVideoView.setOnCompletionListener(getOnCompletionListener());
		mVideoView.setOnErrorListener(getOnErrorListener());
	}

	private void initData() {
		mPlayTime = PlayTime.getInstance();
		mApp = (MobileApplication) getApplication();
		mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mIntent = getIntent();
		// Each extra falls back to a default: not network, index 0, position 0, not maximized.
		mIsNetPlay = mIntent.getBooleanExtra("net_play", false);
		mPosition = mIntent.getIntExtra("position", 0);
		// -1 means no video has been sent to the TV from this screen yet.
		mSharePosition = -1;
		mCurrentpos = mIntent.getIntExtra("currentpos", 0);
		mMaximization = mIntent.getBooleanExtra("maximization", false);
		mIsToplay = false;
		// mPosition must be a valid index into the shared list, or this throws.
		Video video = VideoFragment.mShareFilePathList.get(mPosition);
		// Four start cases. Sharing and maximized continues the TV session: the refresh loop
		// restarts only if MediaCloudActivity.playing, and the pause icon and animation show for
		// TV play state 1 or 4. Sharing but not maximized sends this video with share() unless the
		// TV state is 2, 5 or 6 or page_playing is 1.
		if (mApp.bTvSharing == true) {
			if (mMaximization) {
				mSharePosition = mPosition;
				mViewAnim.setVisibility(View.VISIBLE);
				if (MediaCloudActivity.playing) {
					mDuration = mPlayTime.getDuration();
					mHandler.sendEmptyMessage(SHOW_PROGRESS);
				}
				if (HomeActivity.mediaControl.getPlayState() == 1
						|| HomeActivity.mediaControl.getPlayState() == 4) {
					mPlayPauseBtn
							.setBackgroundResource(R.drawable.btn_control_pause);
					mSharingAnim.start();
				}
			} else {
				if (HomeActivity.mediaControl.getPlayState() != 2
						&& HomeActivity.mediaControl.getPlayState() != 5
						&& HomeActivity.mediaControl.getPlayState() != 6
						&& MediaCloudActivity.page_playing != 1) {
					share();
					mViewAnim.setVisibility(View.VISIBLE);
				}
			}
            // On devices reporting version 3 or lower, mLocalPlay records whether the phone is
            // playing; UpdateState case 2 checks it.
            if(MobileApplication.connectDeviceVersion<=3){
            	mLocalPlay = false;
            }
		} else {
			// Not sharing and maximized hands playback back from the TV. Above version 3,
			// mIsToplay makes the prepared video seek to mCurrentpos; otherwise the TV media is
			// quit and playback starts at 0.
			if (mMaximization) {
				if(MobileApplication.connectDeviceVersion>3){
					mIsToplay = true;
				}else{
					HomeActivity.mediaControl.media_quit();
					mIsToplay = false;
				}
				tv_to_local();
				mMaximization = false;	
			} else {
				// Not sharing and not maximized shows only the thumbnail until the user presses
				// play.
				mViewAlbumImage.setVisibility(View.VISIBLE);
				mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
				mVideoView.setVisibility(View.GONE);
			}
			
			if(MobileApplication.connectDeviceVersion<=3){
				mLocalPlay = true;
			}

		}

		mTitleVideoName.setText(video.getTitle());
		// Shows the 1-based index and the list size, for example "(3/10)".
		mTitleVideoPosition.setText(stringForPosition(mPosition,
				VideoFragment.mShareFilePathList.size()));

		mDefaultmBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.movie_thumbail);
		// Local videos get their MediaStore micro thumbnail; network videos and local ones without
		// a thumbnail get the default image.
		if(mIsNetPlay){
			mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
		}else{
			Bitmap bitmap = getBitmap(video.getId());
			if (bitmap == null) {
				mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
			} else {
				mViewAlbumImage.setImageBitmap(bitmap);
			}
		}

		// The share button starts out matching the current sharing state.
		mShareBtn.setChecked(mApp.bTvSharing);
		
		startHidingRunnable = new Runnable() {
		    @Override
		    public void run() {
			startHiding();
		    }
		};
		

		mShakeDetector = new ShakeDetector(this);
		if (mShakeDetector != null)
			mShakeDetector.registerOnShakeListener(new OnShakeListener() {

				@Override
				public void onShake() {
					// ignore shakes that follow each other within a second
					if ((System.currentTimeMillis() - mShakePreTime) > 1000) {
						mHandler.sendEmptyMessage(SENSOR_SHAKE);
					}
					// Updated on every shake, including ignored ones, so continuous shaking keeps
					// being ignored until there is a pause of more than a second.
					mShakePreTime = System.currentTimeMillis();
				}
			});
		
		mOnViewClickListener = new MyCheckBox.OnViewClickListener() {

			@Override
			public void onClick() {
				// Clicks within 1.5 s of the previous click only show a toast. The time is
				// recorded on every click, so clicks at 0, 1000 and 2000 ms switch only on the
				// first.
				if((System.currentTimeMillis()-mClickShareTime)>1500){
					switchPlayer();
				}else{
					Toast.makeText(getApplicationContext(), 
							getResources().getString((R.string.hold_on)),Toast.LENGTH_SHORT).show();
				}
				mClickShareTime = System.currentTimeMillis();
			}
		};
		
		mShareBtn.setOnViewClickListener(mOnViewClickListener);
	}

	private void initControllerView() {
		mControllerView = findViewById(R.id.video_controllayout);
		mSeekBar = (SeekBar) mControllerView
				.findViewById(R.id.mediacontroller_seekBar);
		mSeekBar.setOnSeekBarChangeListener(mSeekListener);
		// The bar runs 0 to 1000, so progress is per-mille of the duration.
		mSeekBar.setMax(1000);

		mCurrentTime = (TextView) mControllerView
				.findViewById(R.id.mediacontroller_time_current);
		mEndTime = (TextView) mControllerView
				.findViewById(R.id.mediacontroller_time_total);

		mShareBtn = (MyCheckBox) mControllerView
				.findViewById(R.id.btn_share_bottom);

		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

		mPlayControlbar = mControllerView.findViewById(R.id.preview_control_bar);
		// The preview control bar and play button start hidden; only the play/pause button on the
		// video is used for playback.
		mPlayControlbar.setVisibility(View.GONE);

		mPlayBtn = (Button) mControllerView.findViewById(R.id.preview_play);
		mPlayBtn.setOnClickListener(this);
		mPlayBtn.setVisibility(View.GONE);

		mVolReduceBtn = (Button) mControllerView.findViewById(R.id.vol_reduce);
		mVolReduceBtn.setOnClickListener(this);

		mVolAddBtn = (Button) mControllerView.findViewById(R.id.vol_add);
		mVolAddBtn.setOnClickListener(this);
		
		mMoreBtn = (ImageButton) mControllerView.findViewById(R.id.btn_share_bottom_more);
		mMoreBtn.setOnClickListener(this);
	}

	/**
	 * When true, the next start after prepare or buffering seeks to mCurrentpos and then clears
	 * the flag.
	 */
	private boolean mIsToplay;

	private MediaPlayer.OnPreparedListener getOnPreparedListener() {
		return new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.v(TAG,"onPrepared");
					// Local files start as soon as they are prepared; network streams hand over to
					// mBufferingRunnable, which waits for buffered data first.
					if (!mIsNetPlay) {
						if (alertDialog != null && alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						mVideoView.start();
						// The seek is issued after start so a handed-over position is restored.
						if (mIsToplay) {
							mVideoView.seekTo(mCurrentpos);
							mIsToplay = false;
						}
						// Starts the refresh loop, draws the bar at once and shows the button,
						// which then schedules its own fade.
						mHandler.sendEmptyMessage(SHOW_PROGRESS);
						setProgress();
						show();
					} else {
						mHandler.postDelayed(mBufferingRunnable, 500);
					}
			}
		};
	}

	private MediaPlayer.OnCompletionListener getOnCompletionListener() {
		return new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Stops the refresh loop and resets the bar and clock to 0.
				mHandler.removeMessages(SHOW_PROGRESS);
				initPlayerView();
			}
		};
	}

	// Starts a network stream once enough has been buffered, polling every 500 ms
	Runnable mBufferingRunnable = new Runnable() {
		public void run() {
			// Starts once 3 percent is buffered; otherwise it reposts itself every 500 ms until
			// onError or onDestroy removes it.
			if (mVideoView.getBufferPercentage() >= 3) {
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				mVideoView.start();
				if (mIsToplay) {
					mVideoView.seekTo(mCurrentpos);
					mIsToplay = false;
				}
				mHandler.sendEmptyMessage(SHOW_PROGRESS);
				show();
			} else {
				mHandler.postDelayed(mBufferingRunnable, 500);
			}
		}
	};

	private void initPlayerView() {
		// Resets the saved position too, so a later onResume does not seek back into the finished
		// video.
		mCurrentpos = 0;
		mCurrentTime.setText(stringForTime(mCurrentpos));
		mSeekBar.setProgress(0);
		mSeekBar.setSecondaryProgress(0);
		mSeekBar.invalidate();
		show();
	}

	private MediaPlayer.OnErrorListener getOnErrorListener() {
		return new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Stops buffer polling so a failed stream is not polled forever.
				mIsCanPlay = false;
				mHandler.removeCallbacks(mBufferingRunnable);
				if (alertDialog != null && alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				return false;
			}
		};
	}

	private View.OnTouchListener getOnTouchListener() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The result of the detector is returned; onDown returning true keeps later events
				// of the gesture coming here.
				return mGestureDetector.onTouchEvent(event);
			}
		};
	}

	private View.OnTouchListener getPlayVideoOnTouchListener() {
		return new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mPlayVideoGestureDetector.onTouchEvent(event);
			}
		};
	}
	
	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
	
	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true claims the touch so the detector goes on to see the fling.
		return true;
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	@Override
	public void onShowPress(MotionEvent e) {
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
	}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.v(TAG, "onFling");
		// no swiping while the video plays locally or on the TV from this page
		if(mVideoView.isPlaying()||(HomeActivity.mediaControl.getPlayState() == 1||
				HomeActivity.mediaControl.getPlayState() == 4)&&MediaCloudActivity.page_playing==2){
			return false;
		}
		// Finger moving right to left swipes to the next video, left to right to the previous one.
		// Example: start x 500, end x 300, velocity -800: 200 > 120 and 800 > 200, so Next.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE	&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Next();
		} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Previous();
		}else if  (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Next();
		}else if  (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			Previous();
		}
	    return false;
	}
};
	
	private GestureDetector.OnGestureListener mPlayVideoGestureListener = new GestureDetector.OnGestureListener() {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// While the button is hidden the first tap only brings it back.
			if (hidden) {
				show();
			} else {
				// onSingleTapUp gets the up event: the tap pauses or resumes, then the button
				// hides again while the video plays.
				switch (e.getAction()) {
				case MotionEvent.ACTION_UP:
					cancelHiding();
					// A tap toggles only when a video is loaded and playing or paused.
					if (mVideoView.isPlaying() || mVideoView .isPause()) {
						doPauseResume();
					} 
					maybeStartHiding();
					break;
				}
			}

			return true;
		}
		@Override
		public void onShowPress(MotionEvent e) {
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
				return true;
		}
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Swipes on the video view act only while it is not playing and the play/pause button
			// is on screen.
			if(mVideoView.isPlaying()){
				return false;
			}
			if (mPlayPauseBtn.getVisibility()==View.GONE) {
				return false;
			}
			Log.v(TAG,"onFling");
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Next();
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Previous();
			}else if  (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Next();
			}else if  (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				Previous();
			}
		    return false;
		}
	};
	
    /**
     * Used only for devices reporting version 3 or lower: true while playback is local, so a TV
     * state 2 report does not reset the local screen.
     */
    private boolean mLocalPlay = false;
    
	private OnSeekBarChangeListener mSeekListener = new OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// While sharing, only the refresh loop stops so it does not move the thumb under the
			// finger; locally, dragging is flagged and the sound muted.
			if (mApp.bTvSharing) {
				mHandler.removeMessages(SHOW_PROGRESS);
			
			} else {
				mDragging = true;
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mInstantSeeking) {
					mAM.setStreamMute(AudioManager.STREAM_MUSIC, true);
				}
			}
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {

			// Changes made by setProgress and the handler are ignored; only user drags move the
			// clock or seek.
			if (!fromuser) {
				return;
			}

			if (mApp.bTvSharing) {
					// Position is duration / 1000 times progress. Example: duration 125000 ms,
					// progress 400 gives 125 * 400 = 50000 ms, shown as "00:50". While sharing
					// only the label changes; the seek is sent on release.
					int newposition = VideoActivity.this.getDuration() / 1000* progress;
					String time = VideoActivity.this.stringForTime(newposition);
					mCurrentTime.setText(time);
			} else {
				int newposition = VideoActivity.this.getDuration() / 1000* progress;
				String time = VideoActivity.this.stringForTime(newposition);
				if (mInstantSeeking)
					mVideoView.seekTo(newposition);
				if (mCurrentTime != null)
					mCurrentTime.setText(time);
			}

		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			if (mApp.bTvSharing) {
				// The TV seek is sent once, on release, using the cached mDuration. The refresh
				// loop is not restarted here; it restarts when UpdateState receives a state that
				// sends SHOW_PROGRESS.
				mCurrentpos = mDuration / 1000 * bar.getProgress();
				Log.v(TAG, "mCurrentpos = " + mCurrentpos);
				mCurrentTime.setText(stringForTime(mCurrentpos));
				if (HomeActivity.mediaControl != null) {
					HomeActivity.mediaControl.playSeek(mCurrentpos);
					mPlayTime.setCancelTimer();
				}
			} else {
				if (!mInstantSeeking) {
					int newposition = VideoActivity.this.getDuration() / 1000* bar.getProgress();
					mVideoView.seekTo(newposition);
				}
				// Undoes the mute from onStartTrackingTouch and restarts the refresh loop one
				// second later.
				mAM.setStreamMute(AudioManager.STREAM_MUSIC, false);
				mDragging = false;
				mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 1000);
			}
		}
	};

	public int getDuration() {
		// The first positive duration is cached; a zero or negative value from the video view is
		// stored but queried again on the next call.
		if (mDuration > 0) {
			return mDuration;
		} else {
			mDuration = mVideoView.getDuration();
			return mDuration;
		}
	}

	
	private String stringForPosition(int position, int num) {
		// Converts the 0-based index to 1-based, for example position 2 of 10 gives "(3/10)".
		return "(" + (position + 1) + "/" + num + ")";
	}
	
	private String stringForTime(int timeMs) {
		// Example: 3725000 ms is 3725 s, giving 1 hour, 2 minutes and 5 seconds, so "1:02:05";
		// 65000 ms has no hours and gives "01:05".
		int totalSeconds = timeMs / 1000;
		
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;

		// The formatter appends to the shared builder, so it is emptied before each use.
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();

	}

	private int setProgress() {
		// Returns 0 while dragging, so the handler neither moves the bar nor reschedules during a
		// drag.
		if (mVideoView == null || mDragging) {
			return 0;
		}
		int position = mVideoView.getCurrentPosition();
		int duration = mVideoView.getDuration();
		if (mSeekBar != null) {
			// A zero duration, before the video is prepared, leaves the bar where it is instead of
			// dividing by zero. Example: position 30000, duration 120000 gives 250.
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mSeekBar.setProgress((int) pos);
			}
			int percent = mVideoView.getBufferPercentage();
			// Buffer percent is scaled to the 0-1000 range, for example 45 percent gives 450.
			mSeekBar.setSecondaryProgress(percent * 10);
		}

		if (mEndTime != null)
			mEndTime.setText(stringForTime(duration));
		if (mCurrentTime != null)
			mCurrentTime.setText(stringForTime(position));

		return position;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();

		// Only the first down event of a key counts, so holding a key toggles once.
		boolean uniqueDown = event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN;
		if (uniqueDown && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
				|| keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE)) {
			doPauseResume();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
			if (mVideoView.isPlaying()) {
				mVideoView.pause();
				updatePausePlay();
			}
			return true;
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mIntent.putExtra("position", mSharePosition);
			this.setResult(MediaCloudActivity.VIDEO_PREVIEW_REQUEST_CODE,
					mIntent);
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private void updatePausePlay() {
		if (mPlayPauseBtn == null)
			return;

		// The icon follows only the local player's state; TV states set it in UpdateState.
		if (mVideoView.isPlaying()) {
			mPlayPauseBtn
					.setBackgroundResource(R.drawable.btn_control_pause);
		} else {
			mPlayPauseBtn
					.setBackgroundResource(R.drawable.btn_control_play);
		}
	}
	
	
	private void doPauseResume() {
		Log.v(TAG,"doPauseResume()");
		// Playing pauses and shows the button; paused resumes and restarts the refresh loop;
		// anything else loads the source again, and onPrepared starts it.
		if (mVideoView.isPlaying()) {
			Log.v(TAG,"this.mVideoView.isPlaying()");
			mVideoView.pause();
			mHandler.removeMessages(SHOW_PROGRESS);
			show();
		} else if(mVideoView.isPause()) {
			mVideoView.start();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
		}else {
			local_to_local();
		}
		updatePausePlay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same exit as the back key.
		case R.id.video_narrow:
			mHandler.removeMessages(SHOW_PROGRESS);
			mIntent.putExtra("position", mSharePosition);
			this.setResult(MediaCloudActivity.VIDEO_PREVIEW_REQUEST_CODE,
					mIntent);
			finish();
			break;
		case R.id.video_view_play_pause:
			if (mApp.bTvSharing) {
				// While sharing, the TV toggles only if it is playing this same video; any other
				// case sends this video from the start with share().
				if (MediaCloudActivity.playing && mSharePosition == mPosition) {
					mHandler.removeMessages(SHOW_PROGRESS);
					mPlayTime.setCancelTimer();
					HomeActivity.mediaControl.playAndpause();
				} else {
					share();
				}
			} else {
				// Locally the video view is revealed first, then playback toggles and the button
				// fade is scheduled.
				local_play();
				doPauseResume();
				maybeStartHiding();
			}
			break;

		case R.id.btn_share_bottom_more:
			mMyPopupWindow = new MyPopupWindow(this, new int[] { 
					R.drawable.btn_vol_add_selector,
					R.drawable.btn_vol_reduce_selector});
			mMyPopupWindow.setOnPopClickListener(mOnPopClickListener);
			mMyPopupWindow.show(v, Gravity.RIGHT | Gravity.BOTTOM, 0, shareBottomLayout.getHeight());
			mMyPopupWindow.show(v, Gravity.RIGHT | Gravity.BOTTOM, 0, shareBottomLayout.getHeight());
			break;
		case R.id.vol_reduce:
			if (mApp.bTvSharing) {
				HomeActivity.mediaControl.volReduce();
			} else {
				mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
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

	private void switchPlayer() {
		try {
			// The sharing state changes only while a device is connected; a RemoteException is
			// printed and the state is left as it was at that point.
			if (MultiServiceManager.multiService.isDevConnect()) {
				if (mApp.bTvSharing) {
					mShareBtn.setChecked(false);
					mApp.bTvSharing = false;
					mPlayTime.setCancelTimer();
					mHandler.removeMessages(SHOW_PROGRESS);
					mSharingAnim.stop();
					mViewAnim.setVisibility(View.INVISIBLE);
					// Above version 3 this branch only calls requestPlayResume and starts nothing
					// locally; UpdateState case 6 is the path in this class that resumes locally.
					// At version 3 or lower the TV media is quit and the video loads locally from
					// the start.
					if(MobileApplication.connectDeviceVersion>3){
						HomeActivity.mediaControl.requestPlayResume();
					}else{
						HomeActivity.mediaControl.media_quit();
						mLocalPlay = true;
						mViewAlbumImage.setVisibility(View.GONE);
						mViewAlbumImageTemp.setVisibility(View.GONE);
						mVideoView.setVisibility(View.VISIBLE);
						local_to_local();
					}

				} else {
					mShareBtn.setChecked(true);
					mApp.bTvSharing = true;
					// Above version 3 local_to_tv continues on the TV from the last refreshed
					// local position; otherwise local playback stops and share() sends the video
					// from 0.
					if(MobileApplication.connectDeviceVersion>3){
						local_to_tv();
					}else{
						mHandler.removeMessages(SHOW_PROGRESS);
						mVideoView.stopPlayback();		
						mVideoView.setVisibility(View.GONE);
						mViewAlbumImage.setVisibility(View.VISIBLE);
						mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
						mSeekBar.setSecondaryProgress(0);
						show();
						mLocalPlay = false;
						share();
					}
					// The animation is shown but stopped; UpdateState starts it when the TV
					// reports state 1 or 4.
					mViewAnim.setVisibility(View.VISIBLE);
					mSharingAnim.stop();
				
				}
				mShareBtn.invalidate();
				mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			} else {
				// Without a connection a notice is shown, and a stale sharing state falls back to
				// local playback.
				MediaProvider.NoConnect(this);
				if (mApp.bTvSharing) {
					mShareBtn.setChecked(false);
					mApp.bTvSharing = false;
					mPlayTime.setCancelTimer();
					mHandler.removeMessages(SHOW_PROGRESS);
					if(MobileApplication.connectDeviceVersion>3){
						tv_to_local();
					}else{
						HomeActivity.mediaControl.media_quit();
						mLocalPlay = true;
						mViewAlbumImage.setVisibility(View.GONE);
						mViewAlbumImageTemp.setVisibility(View.GONE);
						mVideoView.setVisibility(View.VISIBLE);
						local_to_local();
					}
					mSharingAnim.stop();
					mViewAnim.setVisibility(View.INVISIBLE);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private void init_Player(Video video) {
		mViewAlbumImage.setVisibility(View.VISIBLE);
		mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
		mVideoView.setVisibility(View.GONE);
		
		if (!mIsNetPlay) {
			mVideoView.setVideoPath(video.getPath());
		} else {
			Uri uri = Uri.parse(video.getUrl());
			mVideoView.setVideoURI(uri);
		}
	}
	
	private void local_play(){
		// Only swaps the thumbnails for the video view; loading the source is left to
		// doPauseResume.
		mViewAlbumImage.setVisibility(View.GONE);
		mViewAlbumImageTemp.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
	}

	private void tv_to_local() {
		Log.v(TAG,"tv_to_local");
		mViewAlbumImage.setVisibility(View.GONE);
		mViewAlbumImageTemp.setVisibility(View.GONE);
		mVideoView.setVisibility(View.VISIBLE);
		// Loads the current video; onPrepared then starts it, seeking to mCurrentpos if mIsToplay
		// is set.
		Video video = VideoFragment.mShareFilePathList.get(mPosition);
		
		if (!mIsNetPlay) {
			mVideoView.setVideoPath(video.getPath());
		} else {
			Uri uri = Uri.parse(video.getUrl());
			mVideoView.setVideoURI(uri);
		}
	}

	

	private void seekTo() {
		mVideoView.seekTo(mCurrentpos);
		show();
	}

	private void local_to_local() {
		// Clearing mIsToplay makes the reloaded video start from 0 rather than from a handed-over
		// position.
		mIsToplay = false;
		Video video = VideoFragment.mShareFilePathList.get(mPosition);
			
		if (!mIsNetPlay) {
			mVideoView.setVideoPath(video.getPath());
		} else {
			Uri uri = Uri.parse(video.getUrl());
			mVideoView.setVideoURI(uri);
		}
		
		mSeekBar.setProgress(0);
		mCurrentTime.setText(stringForTime(0));
	}
	
	private void local_to_tv() {
		Log.v(TAG, "local_to_tv");
		mHandler.removeMessages(SHOW_PROGRESS);
		// Stops the local player; mCurrentpos keeps the position from the last refresh, which
		// sharePlaying sends as the resume point.
		mVideoView.stopPlayback();		
		mVideoView.setVisibility(View.GONE);
		mHandler.removeMessages(SHOW_PROGRESS);
		
		mViewAlbumImage.setVisibility(View.VISIBLE);
		mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
		mSeekBar.setSecondaryProgress(0);
		show();
		
		sharePlaying();
	}
	
	private void tv_to_tv() {
		Log.v(TAG, "tv_to_tv");
		// After a thumbnail swipe, restores the TV's progress if the video swiped to is the one
		// being shared and the TV state is 3; a different video keeps the zeroed bar.
		if (mApp.bTvSharing) {
			if (mSharePosition == mPosition
					&& HomeActivity.mediaControl.getPlayState() == 3) {
				mCurrentpos = mPlayTime.getCurrentpos();
				mDuration = mPlayTime.getDuration();
				mCurrentTime.setText(stringForTime(mCurrentpos));
				mEndTime.setText(stringForTime(mDuration));
				// mDuration comes from PlayTime and may be zero before the TV reports one, so the
				// bar is moved only for a positive duration.
				if (mDuration > 0) {
					long pos = 1000L * mCurrentpos / mDuration;
					mSeekBar.setProgress((int) pos);
				}
				mSeekBar.invalidate();
			}
		} else {
			mSeekBar.setProgress(0);
			mCurrentTime.setText(stringForTime(0));
		}
	}

	private void sharePlaying() {
		try {
			if (MultiServiceManager.multiService.isDevConnect()) {
				if (HomeActivity.mediaControl != null) {
					Video video = VideoFragment.mShareFilePathList
							.get(mPosition);
					String fileUrl = MediaProvider.getVideoUrl(mApp, video);
					MediaCloudActivity.playing = true;
					// A negative position is sent as 0.
					if (mCurrentpos < 0) {
						mCurrentpos = 0;
					}
					// Asks the TV to play this file starting at mCurrentpos, giving the size, the
					// URL and the phone's Wi-Fi address, then records this video as the shared
					// one.
					HomeActivity.mediaControl.playResume((int) video.getSize(),
							0, mCurrentpos, fileUrl,
							NetworkManagerUtil.getWiFiIpAddress(mApp));
					MediaCloudActivity.page_playing = 2;
					mSharePosition = mPosition;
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
	
	private void share() {
		// Resets the clock, bar and PlayTime to 0 before sending, since the new file plays from
		// the start.
		mPlayTime.setCancelTimer();
		mCurrentpos = 0;
		mDuration = 0;
		mCurrentTime.setText(stringForTime(mCurrentpos));
		mEndTime.setText(stringForTime(mDuration));
		mSeekBar.setProgress(mCurrentpos);
		mPlayTime.setCurrentpos(0);
		mPlayTime.setDuration(0);
		try {
			if (MultiServiceManager.multiService.isDevConnect()) {
				
				if (HomeActivity.mediaControl != null) {
					Video video = VideoFragment.mShareFilePathList
							.get(mPosition);
					String fileUrl = MediaProvider.getVideoUrl(mApp, video);
					MediaCloudActivity.playing = true;
					MediaCloudActivity.page_playing = 2;
					HomeActivity.mediaControl.playFile(fileUrl,
							(int) video.getSize(), 0,
							NetworkManagerUtil.getWiFiIpAddress(mApp));
					mSharePosition = mPosition;
					// The icon stays on play until the TV reports a playing state through
					// UpdateState.
					mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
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

	private void showVideoFlingAnimation(int direction) {
		
		Animation exitAnim = null;
		Animation enterAnim = null;
		Video video = VideoFragment.mShareFilePathList.get(mPosition);
		// Direction 0 is a swipe to the next video (new image from the right), 1 to the previous
		// one (from the left).
		if (direction == 0) {
			enterAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_from_right);
			exitAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_to_left);
		} else if (direction == 1) {
			enterAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_from_left);
			exitAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_to_right);
		}
		enterAnim.setAnimationListener(mVideoFlingAnimationListener);
		// The new video's thumbnail slides in over the video view as it slides out; the listener
		// stops playback when the animation starts.
		if (mIsNetPlay) {
			mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
		} else {
			Bitmap bitmap = getBitmap(video.getId());
			if (bitmap == null) {
				mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
			} else {
				mViewAlbumImage.setImageBitmap(bitmap);
			}
		}
		mViewAlbumImage.startAnimation(enterAnim);
		mVideoView.startAnimation(exitAnim);
	}

	private void showFlingAnimation(int direction) {
		Animation exitAnim = null;
		Animation enterAnim = null;
		Video video = VideoFragment.mShareFilePathList.get(mPosition);
		if (direction == 0) {
			enterAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_from_right);
			exitAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_to_left);
		} else if (direction == 1) {
			enterAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_from_left);
			exitAnim = AnimationUtils.loadAnimation(this,
					R.anim.player_fling_to_right);
		}
		// The temp view takes the old thumbnail so it can slide out while the new one slides in.
		mViewAlbumImageTemp.setImageDrawable(mViewAlbumImage.getDrawable());

		if(mIsNetPlay){
			mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
		}else{
			Bitmap bitmap = getBitmap(video.getId());
			if (bitmap == null) {
				mViewAlbumImage.setImageBitmap(mDefaultmBitmap);
			} else {
				mViewAlbumImage.setImageBitmap(bitmap);
			}
		}

		enterAnim.setAnimationListener(mFlingAnimationListener);
		mViewAlbumImage.startAnimation(enterAnim);
		mViewAlbumImageTemp.startAnimation(exitAnim);
	}

	private Bitmap getBitmap(int id) {
		// Asks MediaStore for the micro thumbnail of the video with this id; the result is null
		// when there is none, and callers fall back to the default.
		Options options = new Options();
		options.inDither = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = Thumbnails.getThumbnail(getContentResolver(), id,
				Thumbnails.MICRO_KIND, options);
		return bitmap;
	}

	private void Next() {
		// At the last index the swipe does nothing; mPosition is moved before the animation so it
		// shows the new video.
		if (mPosition < VideoFragment.mShareFilePathList.size() - 1) {
			mPosition++;
			// The animation depends on whether the video view or the thumbnail is on screen.
			if (mVideoView.getVisibility() == View.VISIBLE) {
				showVideoFlingAnimation(0);
			} else {
				showFlingAnimation(0);
			}
		}
	}

	private void Previous() {
		// At index 0 the swipe does nothing.
		if (mPosition > 0) {
			mPosition--;
			if (mVideoView.getVisibility() == View.VISIBLE) {
				showVideoFlingAnimation(1);
			} else {
				showFlingAnimation(1);
			}
		}
	}

	private AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Removes the button once the fade-out finishes.
			hide();
		}

	};

	private AnimationListener mVideoFlingAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			// Stops playback and zeroes the position, duration, bar and clock as the swipe starts,
			// so the old video does not keep running under the new thumbnail.
			mPlayPauseBtn.setVisibility(View.GONE);
			mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
			mViewAlbumImage.setVisibility(View.VISIBLE);
			mHandler.removeMessages(SHOW_PROGRESS);
			mCurrentpos = 0;
			mDuration = 0;
			mCurrentTime.setText(stringForTime(mCurrentpos));
			mEndTime.setText(stringForTime(mDuration));
			mSeekBar.setProgress(0);
			mSeekBar.setSecondaryProgress(0);
			mVideoView.stopPlayback();
			mVideoView.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Titles change only when the slide ends, when mPosition already points to the new
			// video.
			mPlayPauseBtn.setVisibility(View.VISIBLE);
			mTitleVideoName.setText(VideoFragment.mShareFilePathList.get(
					mPosition).getTitle());
			mTitleVideoPosition.setText(stringForPosition(mPosition,
					VideoFragment.mShareFilePathList.size()));
			mSeekBar.setProgress(0);
			mCurrentTime.setText(stringForTime(0));
		}

	};
	private AnimationListener mFlingAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			mViewAlbumImageTemp.setVisibility(View.VISIBLE);
			mPlayPauseBtn.setVisibility(View.GONE);
			mHandler.removeMessages(SHOW_PROGRESS);
			mCurrentpos = 0;
			mDuration = 0;
			mCurrentTime.setText(stringForTime(mCurrentpos));
			mEndTime.setText(stringForTime(mDuration));
			mSeekBar.setProgress(0);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// After the slide, tv_to_tv restores the TV's progress if the new index is the shared
			// video.
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			mPlayPauseBtn.setVisibility(View.VISIBLE);
			mViewAlbumImageTemp.setVisibility(View.INVISIBLE);
			mTitleVideoName.setText(VideoFragment.mShareFilePathList.get(
					mPosition).getTitle());
			mTitleVideoPosition.setText(stringForPosition(mPosition,
					VideoFragment.mShareFilePathList.size()));
			
			tv_to_tv();
		}

	};

	private void startHideAnimation(final View mView) {
		// Fades only a visible button, so an already hidden one is not animated again.
		if (mView.getVisibility() == View.VISIBLE) {
		    mView.startAnimation(hideAnimation);
		}
	}

	private void startHiding() {
		startHideAnimation(mPlayPauseBtn);
	}

	private void maybeStartHiding() {
		// Cancelling first leaves at most one fade pending; a fade is scheduled 2.5 s later only
		// while the local video plays.
		cancelHiding();
		if (mVideoView.isPlaying()) {
		    mHandler.postDelayed(startHidingRunnable,2500);
		}
	}

	private void cancelHiding() {
		mHandler.removeCallbacks(startHidingRunnable);
		// Clears any fade still attached to the button.
		mPlayPauseBtn.setAnimation(null);
	}

	public void hide() {
	    hidden = true;
	    mPlayPauseBtn.setVisibility(View.GONE);
	}

	public void show() {
	    hidden = false;
	    mPlayPauseBtn.setVisibility(View.VISIBLE);
	    updatePausePlay();
	    // Showing the button schedules its own fade, so it disappears again while the video plays.
	    maybeStartHiding();
	}


	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				// While sharing, the position comes from PlayTime and the duration from mDuration,
				// and a non-positive duration puts the bar at 0 instead of dividing by zero.
				if (mApp.bTvSharing) {
					mCurrentpos = mPlayTime.getCurrentpos();
					if (mDuration <= 0) {
						mDuration = 0;
						mSeekBar.setProgress(0);
					} else {
						long pos = 1000L * mCurrentpos / mDuration;
						mSeekBar.setProgress((int) pos);
					}
					mSeekBar.postInvalidate();
					mEndTime.setText(stringForTime(mDuration));
					mCurrentTime.setText(stringForTime(mCurrentpos));
					if (MediaCloudActivity.playing) {
						msg = obtainMessage(SHOW_PROGRESS);
						// The next refresh is aligned to the next whole second: at 12340 ms the
						// delay is 1000 - 340 = 660 ms. It runs only while
						// MediaCloudActivity.playing.
						sendMessageDelayed(msg, 1000 - (mCurrentpos % 1000));
					}

				} else {
					// Locally, setProgress draws the bar and its position is kept for resume; the
					// loop continues only while playing and not dragging.
					mCurrentpos = setProgress();
					if (!mDragging && mVideoView.isPlaying()) {
						msg = obtainMessage(SHOW_PROGRESS);
						sendMessageDelayed(msg, 1000 - (mCurrentpos % 1000));
					}
				}
				break;

			case SENSOR_SHAKE:
				if (mShakeDetector != null) {
					mShakeDetector.shootSound();
				}
				// Same switch as the share button, without its 1.5 s debounce; the shake listener
				// has its own one-second gap.
				switchPlayer();
				break;

			case 60:
				mHandler.removeMessages(SHOW_PROGRESS);	
				mSharingAnim.stop();	
				break;
				
			case 7:
				// arg1 carries the play state, arg2 the position and obj the URL.
				int playstate = msg.arg1;
				int pos = msg.arg2;
				String url = (String) msg.obj;
				UpdateState(playstate, pos, url);
				break;
			}
		}
	};

	
	private void UpdateState(int play_state,int currentpos,String url){
		Debug.debug(TAG,"play_state = "+play_state);
		Debug.debug(TAG,"currentpos = "+currentpos+" url ="+url);
		// Only the actions on each reported state are shown here: states 1, 4 and 8 reload
		// position and duration from PlayTime and restart the refresh loop; 2, 3 and 5 stop it; 0
		// and 5 also show a toast.
		switch (play_state) {
		case 0:
			mSharingAnim.stop();
			mViewAnim.setVisibility(View.INVISIBLE);
			mHandler.removeMessages(SHOW_PROGRESS);
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			Toast.makeText(this, getResources().getText(R.string.play_error), Toast.LENGTH_SHORT).show();
			break;

		case 1:
			mDuration = mPlayTime.getDuration();
			mCurrentpos = mPlayTime.getCurrentpos();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			mViewAnim.setVisibility(View.VISIBLE);
			// Stopping before starting restarts the animation even if it was already running.
			mSharingAnim.stop();
			mSharingAnim.start();

			break;
		case 2:
			// On devices at version 3 or lower the report is ignored while the phone plays
			// locally, so the local screen is not reset.
			if(mLocalPlay && MobileApplication.connectDeviceVersion <= 3) {
				break;
			}
			mHandler.removeMessages(SHOW_PROGRESS);
			initPlayerView();
			mSharingAnim.stop();
			mViewAnim.setVisibility(View.INVISIBLE);
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			break;

		case 3:
			mHandler.removeMessages(SHOW_PROGRESS);
			mSharingAnim.stop();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			break;

		case 4:
			mDuration = mPlayTime.getDuration();
			mCurrentpos = mPlayTime.getCurrentpos();
			mHandler.sendEmptyMessage(SHOW_PROGRESS);
			mViewAnim.setVisibility(View.VISIBLE);
			mSharingAnim.start();
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_pause);
			break;

		case 5:
			mHandler.removeMessages(SHOW_PROGRESS);
			initPlayerView();
			mSharingAnim.stop();
			mViewAnim.setVisibility(View.INVISIBLE);
			mPlayPauseBtn.setBackgroundResource(R.drawable.btn_control_play);
			Toast.makeText(this, getResources().getText(R.string.play_exit), Toast.LENGTH_SHORT).show();

			break;
		case 6:
			// Acts only when sharing is off, and resumes locally only when the reported URL and
			// this video's URL give the same path.
			if(!mApp.bTvSharing){
				mSharingAnim.stop();
				mViewAnim.setVisibility(View.INVISIBLE);
				MediaCloudActivity.playing = false;
				Video video = VideoFragment.mShareFilePathList.get(mPosition);
				// resume locally only when the TV was playing this same video
				if(MediaCloudActivity.getPath(url).equals(MediaCloudActivity.getPath(MediaProvider.getVideoUrl(mApp, video)))){
					// The TV's reported position becomes the local resume point, applied after
					// prepare because mIsToplay is set.
					mCurrentpos = currentpos;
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
			mPlayPauseBtn.setBackgroundResource(R.drawable.music_pause_btn);
			break;
		default:
			break;
		}

	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume;
		// Back leaves with the same result as in dispatchKeyEvent.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			mHandler.removeMessages(SHOW_PROGRESS);
			mIntent.putExtra("position", mSharePosition);
			this.setResult(MediaCloudActivity.VIDEO_PREVIEW_REQUEST_CODE,
					mIntent);
			finish();
			consume = true;
		} else {
			consume = super.onKeyDown(keyCode, event);
		}
		return consume;
	}
	
	private void toHelp() {
		// Opens the help screen when the stored preference reports it as not open.
		if (!GetIsOpen()) {
			Intent intent = new Intent();
			intent.setClass(VideoActivity.this, PreviewHelpActivity.class);
			startActivity(intent);
		}
	}
	  
	  
	@SuppressWarnings("deprecation")
	private boolean GetIsOpen() {
		return SharePreManager.GetHelpPreviewOpen(getApplicationContext());
	}       
}
