/*
 * Hands the chosen list to the ImageGallery and reacts to buttons, shakes and handler messages.
 * The current index is the static mPosition, which the gallery's selection listener moves.
 * loadImage decodes on a background thread into the static soft-reference cache and then signals
 * the gallery's handler. While bTvSharing is on, pictures go to the TV through
 * HomeActivity.mediaControl, and the rotate and zoom buttons drive the TV instead of the local
 * gallery. MyHandler carries the slide-show timer, shake events and TV play states.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.Device.media.Image;
import com.selnolix.multiscreen.mobile.Device.media.ImageFragment;
import com.selnolix.multiscreen.mobile.Device.media.MediaCloudActivity;
import com.selnolix.multiscreen.mobile.Device.media.MediaProvider;
import com.selnolix.multiscreen.mobile.Device.media.MyCheckBox;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Photo viewer of the media cloud: one picture at a time in an ImageGallery, with rotation and
 * stepped zoom, a slide show over the pictures chosen in multi-select, and sharing to the TV
 * (0x2001 with an "&MP" URL).
 */
public class PhotoActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "PhotoActivity";
    /**
     * These are handler message codes; the handler also takes message 7, the TV play state.
     */
    private static final int SENSOR_SHAKE = 0x4;
    private static final int SLIDE_NEXT = 0x5;
    // 幻灯片每张图片停留的时间
    private static final int SLIDE_TIME = 3000;

    public MobileApplication mApp = null;
    /**
     * The list the fragment showed: the selected pictures for a slide show, else all of them.
     */
    private ArrayList<Image> mImageList;
    /**
     * Static, so the gallery and this activity read and move the same index; it is an index into
     * mImageList only.
     */
    public static int mPosition;
    /**
     * Filled in onCreate from the window's default display.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    /**
     * Decoded bitmaps keyed by file path, or by URL for pictures of another device.
     */
    public static HashMap<String, SoftReference<Bitmap>> m_imagesCache = new HashMap<String, SoftReference<Bitmap>>();

    public boolean mIsNetPlay; // 播放其他设备的图片
    public boolean mIsSlide; // 幻灯片正在播放
    public boolean mIsPause; // 幻灯片已暂停
    public boolean mIsCloseSlide; // 不在幻灯片中，切换图片时直接投到电视
    public View mPlayOrPauseBtn;

    private ImageGallery mGallery;
    private TextView m_tv;
    private MyCheckBox mShareBtn;
    private View mControllerView;
    private View mSlideControllerView;
    private ShakeDetector mShakeDetector;
    /**
     * Times of the last shake and the last share tap, used for the 1500 ms debounces.
     */
    private long mShakePreTime = 0L;
    private long mClickShareTime = 0L;
    private MyHandler myHandler = new MyHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.local_photo_layout);

        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        // The cast requires the application class to be MobileApplication.
        mApp = (MobileApplication) getApplication();
        // TV play states of shared pictures arrive here as message 7; cleared in onDestroy.
        MediaCloudActivity.mPhotoHandler = myHandler;

        Intent intent = getIntent();
        // Extras: net_play selects URLs over local paths, is_slide starts a slide show, position
        // gives the first picture, and name gives the title.
        mIsNetPlay = intent.getBooleanExtra("net_play", false);
        mIsSlide = intent.getBooleanExtra("is_slide", false);
        mPosition = intent.getIntExtra("position", 0);
        // Outside a slide show the gallery sends each picture the user turns to, so mIsCloseSlide
        // starts true; a slide show sends its own pictures.
        mIsCloseSlide = !mIsSlide;
        mIsPause = false;
        // The fragment's list is used as the same object, not copied.
        if (mIsSlide) {
            mImageList = ImageFragment.mSelectFilePathList;
        } else {
            mImageList = ImageFragment.mShareFilePathList;
        }

        findViewById(R.id.share_back).setOnClickListener(this);
        m_tv = (TextView) findViewById(R.id.photo_name);
        m_tv.setText(intent.getStringExtra("name"));
        mShareBtn = (MyCheckBox) findViewById(R.id.photo_btn_share_bottom);
        // The button starts from the application-wide flag, so sharing switched on elsewhere shows
        // as checked here.
        mShareBtn.setChecked(mApp.bTvSharing);
        mGallery = (ImageGallery) findViewById(R.id.myGallery);

        mControllerView = findViewById(R.id.local_photo_bottom_bar);
        ((Button) mControllerView.findViewById(R.id.right_rotation_photo)).setOnClickListener(this);
        ((Button) mControllerView.findViewById(R.id.left_rotation_photo)).setOnClickListener(this);
        ((Button) mControllerView.findViewById(R.id.zoomout_photo)).setOnClickListener(this);
        ((Button) mControllerView.findViewById(R.id.zoomin_photo)).setOnClickListener(this);

        mSlideControllerView = findViewById(R.id.local_photo_bottom_multiselect_bar);
        mSlideControllerView.findViewById(R.id.preview_pre_photo).setOnClickListener(this);
        mPlayOrPauseBtn = mSlideControllerView.findViewById(R.id.preview_pause_photo);
        mPlayOrPauseBtn.setOnClickListener(this);
        mSlideControllerView.findViewById(R.id.preview_next_photo).setOnClickListener(this);
        // Only one control bar shows: the slide buttons in a slide show, and the rotate and zoom
        // buttons otherwise.
        if (mIsSlide) {
            mControllerView.setVisibility(View.GONE);
            mSlideControllerView.setVisibility(View.VISIBLE);
        } else {
            mControllerView.setVisibility(View.VISIBLE);
            mSlideControllerView.setVisibility(View.GONE);
        }

        mShakeDetector = new ShakeDetector(this);
        mShakeDetector.registerOnShakeListener(new ShakeDetector.OnShakeListener() {
            @Override
            public void onShake() {
                // Shakes closer than 1500 ms to the previous one are ignored.
                if (System.currentTimeMillis() - mShakePreTime > 1500) {
                    // Handed to MyHandler, so switchPlayer runs on the thread that created this
                    // activity.
                    myHandler.sendEmptyMessage(SENSOR_SHAKE);
                }
                // The time is updated on every shake, even an ignored one, so continuous shaking
                // stays ignored until a pause of 1500 ms.
                mShakePreTime = System.currentTimeMillis();
            }
        });
        mShareBtn.setOnViewClickListener(new MyCheckBox.OnViewClickListener() {
            @Override
            public void onClick() {
                // Taps use the same debounce, but an ignored tap shows a wait message, and it too
                // restarts the 1500 ms window.
                if (System.currentTimeMillis() - mClickShareTime > 1500) {
                    switchPlayer();
                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.hold_on), Toast.LENGTH_SHORT).show();
                }
                mClickShareTime = System.currentTimeMillis();
            }
        });

        // Runs after mImageList is chosen, so the gallery gets the same list that mPosition
        // indexes.
        mGallery.InitAdapter(this, mImageList);
        if (mIsSlide) {
            // The gallery pushes a picture only outside a slide show, so the slide show pushes
            // its first one itself.
            if (mApp.bTvSharing) {
                shareImage(mPosition);
            }
            openSlide();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The shake sensor is listened to only between onStart and onStop.
        mShakeDetector.start();
    }

    @Override
    protected void onStop() {
        mShakeDetector.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending slide steps are dropped so that none runs after the activity is gone.
        myHandler.removeMessages(SLIDE_NEXT);
        MediaCloudActivity.mPhotoHandler = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_back:
                finish();
                break;
            case R.id.right_rotation_photo:
                // While sharing, rotation and zoom act on the TV's picture.
                if (mApp.bTvSharing) {
                    if (HomeActivity.mediaControl != null) {
                        HomeActivity.mediaControl.rightRotation();
                    }
                } else {
                    // Argument 0 belongs to the right rotation button and 1 to the left; zoom
                    // likewise passes 0 for zoom-out and 1 for zoom-in.
                    mGallery.rotation(0);
                }
                break;
            case R.id.left_rotation_photo:
                if (mApp.bTvSharing) {
                    if (HomeActivity.mediaControl != null) {
                        HomeActivity.mediaControl.leftRotation();
                    }
                } else {
                    mGallery.rotation(1);
                }
                break;
            case R.id.zoomout_photo:
                if (mApp.bTvSharing) {
                    if (HomeActivity.mediaControl != null) {
                        HomeActivity.mediaControl.zoomOut();
                    }
                } else {
                    mGallery.zoom(0);
                }
                break;
            case R.id.zoomin_photo:
                if (mApp.bTvSharing) {
                    if (HomeActivity.mediaControl != null) {
                        HomeActivity.mediaControl.zoomIn();
                    }
                } else {
                    mGallery.zoom(1);
                }
                break;
            case R.id.preview_pre_photo:
                // Previous and next stop at the ends of the list rather than wrapping around.
                if (mPosition > 0) {
                    showImage(mPosition - 1);
                }
                break;
            case R.id.preview_next_photo:
                if (mPosition < mImageList.size() - 1) {
                    showImage(mPosition + 1);
                }
                break;
            case R.id.preview_pause_photo:
                // The same button pauses a running slide show, and restarts one from the current
                // picture when it is paused or closed.
                if (mIsSlide) {
                    closeSlide();
                    // Set after closeSlide, which leaves mIsPause alone, so the state reads as a
                    // paused slide show.
                    mIsPause = true;
                    mPlayOrPauseBtn.setBackgroundResource(R.drawable.btn_preview_play_selector);
                } else {
                    openSlide();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Selects the picture at pos; the gallery's selection listener then moves mPosition one step
     * and loads it. Inside a slide show the picture is pushed to the TV from here.
     */
    private void showImage(int pos) {
        mGallery.setSelection(pos);
        // mIsCloseSlide is false only while a slide show runs, the one case in which the gallery
        // does not send the picture itself.
        if (mApp.bTvSharing && !mIsCloseSlide) {
            shareImage(pos);
        }
    }

    private void openSlide() {
        mIsSlide = true;
        mIsCloseSlide = false;
        mIsPause = false;
        mPlayOrPauseBtn.setBackgroundResource(R.drawable.btn_preview_pause_selector);
        // Any pending step is removed first, so repeated opens keep a single 3000 ms timer.
        myHandler.removeMessages(SLIDE_NEXT);
        myHandler.sendEmptyMessageDelayed(SLIDE_NEXT, SLIDE_TIME);
    }

    /**
     * Stops the slide show; from now on each picture the user turns to goes to the TV.
     */
    public void closeSlide() {
        // mIsPause is left as it is; callers that mean a pause set it themselves.
        mIsSlide = false;
        mIsCloseSlide = true;
        myHandler.removeMessages(SLIDE_NEXT);
    }

    private void switchPlayer() {
        try {
            // Connected: toggles sharing, keeping the button in step with bTvSharing. Not
            // connected: sharing is switched off.
            if (MultiServiceManager.multiService.isDevConnect()) {
                if (mApp.bTvSharing) {
                    mShareBtn.setChecked(false);
                    mApp.bTvSharing = false;
                    if (HomeActivity.mediaControl != null) {
                        HomeActivity.mediaControl.media_quit();
                    }
                } else {
                    mShareBtn.setChecked(true);
                    mApp.bTvSharing = true;
                    // Turning sharing on sends the current picture at once.
                    shareImage(mPosition);
                }
                mShareBtn.invalidate();
            } else {
                MediaProvider.NoConnect(this);
                // Without a connection, a checked button is cleared so that it never shows sharing
                // to a TV that is not there.
                if (mApp.bTvSharing) {
                    mShareBtn.setChecked(false);
                    mApp.bTvSharing = false;
                    mShareBtn.invalidate();
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void shareImage(int pos) {
        // Local pictures are sent by path and pictures of another device by URL; the size is
        // narrowed to int.
        Image image = mImageList.get(pos);
        if (!mIsNetPlay) {
            shareToTV(image.getPath(), (int) image.getSize());
        } else {
            shareToTV(image.getUrl(), (int) image.getSize());
        }
    }

    /**
     * url is a local path, served to the TV by the phone's file server, or the URL of a picture
     * on another device. The gallery gives no size (0): its picture is the one at mPosition.
     */
    public void shareToTV(String url, int size) {
        // A size of 0 or less is taken from the picture at mPosition.
        if (size <= 0) {
            size = (int) mImageList.get(mPosition).getSize();
        }
        if (HomeActivity.mediaControl != null) {
            String fileUrl;
            if (!mIsNetPlay) {
                fileUrl = "http://" + NetworkManagerUtil.getWiFiIpAddress(mApp) + ":8085" + url + "&MP";
            } else {
                fileUrl = url + "&MP";
            }
            HomeActivity.mediaControl.playFile(fileUrl, size, 0, NetworkManagerUtil.getWiFiIpAddress(mApp));
            // Play state 1 and the flags below are set right after the request, before the TV has
            // answered.
            HomeActivity.mediaControl.setPlayState(1);
            // The media cloud hands the TV's answers for the image tab on to mPhotoHandler.
            MediaCloudActivity.page_playing = 0;
            MediaCloudActivity.playing = true;
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.no_share),
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void setImageName(int pos) {
        // The title gets a 1-based counter, e.g. pos 2 of 5 pictures shows "(3/5)".
        m_tv.setText(mImageList.get(pos).getTitle() + "(" + (pos + 1) + "/" + mImageList.size() + ")");
    }

    public void loadImage(int pos) {
        LoadImageTask task = new LoadImageTask();
        // The string passed to the task, path or URL, is also the key the task uses in
        // m_imagesCache.
        if (!mIsNetPlay) {
            task.execute(mImageList.get(pos).getPath());
        } else {
            task.execute(mImageList.get(pos).getUrl());
        }
    }

    // 解码图片
    protected Bitmap getBitmap(String path) {
        Bitmap bitmap = null;
        // On OutOfMemoryError the decode is tried once more; if that fails too, null is returned.
        try {
            bitmap = DecodeImageTool.decodeBitmap(path);
        } catch (OutOfMemoryError error) {
            System.err.println(error);
            try {
                bitmap = DecodeImageTool.decodeBitmap(path);
            } catch (OutOfMemoryError e1) {
                System.err.println(e1);
            }
        }
        return bitmap;
    }

    class LoadImageTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected Bitmap doInBackground(String... params) {
            String path = params[0];
            // Runs on the background thread; a null bitmap is not cached, but the gallery is still
            // told to redraw.
            Bitmap image = getBitmap(path);
            if (image != null) {
                m_imagesCache.put(path, new SoftReference<Bitmap>(image));
            }
            // The gallery redraws through its own handler, on the main thread.
            Message m = new Message();
            m.what = 0;
            mGallery.myHandler.sendMessage(m);
            return image;
        }
    }

    /**
     * Created with the activity on the main thread, so every case here runs on it and may touch
     * views.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SENSOR_SHAKE:
                    // A shake plays the detector's sound and then toggles TV sharing, just as the
                    // share button does.
                    mShakeDetector.shootSound();
                    switchPlayer();
                    break;
                case SLIDE_NEXT:
                    // Each step schedules the next, so a pause or a close ends the chain because
                    // no further message is posted.
                    if (mIsSlide && !mIsPause) {
                        if (mPosition < mImageList.size() - 1) {
                            // Example: with 4 pictures and the show at index 2, this shows index 3
                            // and schedules one more step, which then closes the slide show.
                            showImage(mPosition + 1);
                            sendEmptyMessageDelayed(SLIDE_NEXT, SLIDE_TIME);
                        } else {
                            // The slide show stops at the last picture.
                            closeSlide();
                            mIsPause = true;
                            mPlayOrPauseBtn.setBackgroundResource(R.drawable.btn_preview_play_selector);
                        }
                    }
                    break;
                case 7:
                    // TV play state: arg1 state, arg2 position, obj url
                    Log.v(TAG, "play state " + msg.arg1 + " " + msg.obj);
                    // Only states 0 and 5 produce a toast; every other state is only logged.
                    if (msg.arg1 == 0) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.play_error),
                                Toast.LENGTH_SHORT).show();
                    } else if (msg.arg1 == 5) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.play_exit),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
