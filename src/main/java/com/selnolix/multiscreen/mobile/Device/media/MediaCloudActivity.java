/*
 * Presents shared media in three swipeable tabs (images, audio, video) and drives playback either
 * on the connected TV through HomeActivity.mediaControl or on the phone through the bound
 * IMusicPlaybackService. Files come from a local directory scan (MediaData, DirScan, getSetFile)
 * or, in net mode, from an HTTP fetch to the chosen device (GetDeviceFileTask). mHandler is
 * published as the application's mMediaHandler; play reports reach it as message 7, pass through
 * UpdateState, and are forwarded to the playing tab's static handler. Commands to the tabs go out
 * through sendPage, which routes them via the application object. Static fields such as
 * share_Local, playing, page_playing, mCurrentPage and the fragments' mShareFilePathList lists are
 * shared with the tabs.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Matrix;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.mobile.BesTV.data.Result;
import com.selnolix.multiscreen.mobile.Home.Debug;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MediaShare.DirListActivity;
import com.selnolix.multiscreen.mobile.MediaShare.MediaData;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;
import com.selnolix.multiscreen.service.DeviceInfo;
import com.selnolix.multiscreen.service.IMultiService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listens for clicks on its own views, for the local/net switch popup (onLocal, onNet) and for the
 * volume popup (onReduce, onAdd), so all three kinds of user input end up in this one class.
 */
public class MediaCloudActivity extends FragmentActivity implements View.OnClickListener,
        PopupWindowSwitch.OnPopClickListener, PopupWindowVol.OnPopVolClickListener {
    private final static String TAG = MediaCloudActivity.class.getSimpleName();

    /**
     * Number of pages in the pager; InitImageView also divides the screen width by it to size the
     * tab cursor.
     */
    private static final int TAB_INDEX_COUNT = 3;

    private static final int TAB_INDEX_IMAGE = 0;

    private static final int TAB_INDEX_AUDIO = 1;

    private static final int TAB_INDEX_VIDEO = 2;

    /**
     * Message codes that sendPage passes to the tab fragments as msg.what; ADD_DEVICE, STOP_PLAY,
     * RESET_DEFAULT and the MULTI_SELECT pair are also handled by mHandler itself, and TOMUSIC
     * matches the literal 50 in mHandler.
     */
    public static final int MAXIMIZATION = 1020;
    public static final int MULTI_SHARE = 1009;
    public static final int NEXT = 1010;
    public static final int PRE = 1011;
    public static final int INIT = 1120;
    public static final int PLAYING = 1101;
    public static final int STOP_PLAY = 1100;
    public static final int RESET_DEFAULT = 1140;
    public static final int TOMUSIC = 50;
    public static final int FRESH = 10;
    public static final int CHANGED_PAGE = 1080;
    public static final int INIT_PAGE = 1070;
    public static final int MULTI_SELECT_T = 1051;
    public static final int MULTI_SELECT_F = 1050;
    public static final int MULTI_SELECT_ALL_T = 1060;
    public static final int MULTI_SELECT_ALL_F = 1061;
    public static final int ADD_DEVICE = 1090;
    public static final int PLAYING_TO_MULTI = 1130;
    public static final int PLAYING_LOCAL_TO_TV = 1150;
    public static final int PLAYING_TV_TO_LOCAL = 1151;
    public static int image_num = 0;
    public static int audio_num = 0;
    public static int video_num = 0;

    /**
     * Handlers for the image, video and audio tabs; UpdateState and message 60 forward to them
     * only when they are non-null.
     */
    public static Handler mPhotoHandler = null;
    public static Handler mVideoHandler = null;
    public static Handler mMusicHandler = null;
    /**
     * Static, so the selected tab outlives a recreated activity; initView restores it and falls
     * back to the image tab for any value outside 0 to 2.
     */
    public static int mCurrentPage = 0;
    /**
     * True while files come from the phone's own directories, false while they come from
     * m_shareDev; MusicPlay and tv_to_local also use it to choose an item's local path over its
     * URL.
     */
    public static boolean share_Local = true;

    /**
     * Dialog ids for showDialog; CLOSE_ALERTDIALOG builds no dialog and only dismisses whatever
     * alertDialog currently points to.
     */
    private final static int DEVICE_LIST = 116;
    private final static int CLOSE_ALERTDIALOG = 117;
    private final static int NO_DEVICE_DATA = 118;
    private final static int NO_DEVICE = 119;
    private final static int LOADING = 1001;

    private View layout;
    private Button mBackHome;
    private TextView mTitleName;
    private TextView mButtonImage;
    private TextView mButtonVideo;
    private TextView mButtonAudio;
    private ListView mDeviceListView;
    private ImageButton mDeviceSetBtn;
    private Button mMultiSelectAll;
    private Button mMultiSelectShare;
    private DeviceListAdapter mListAdapter;
    private boolean mAllSelect;
    private boolean mIsToplay;
    private GetDeviceFileTask mGetDeviceFileTask;
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private ImageFragment mImageFragment;
    private VideoFragment mVideoFragment;
    private AudioFragment mAudioFragment;
    private ImageView mCursor;
    private int offset;
    private MobileApplication mApp;
    private Dialog alertDialog = null;
    /**
     * 1 while a bottom bar (player controls or multi-select) is shown, 0 otherwise; when the pager
     * lands on a page and this is non-zero, that page is sent PLAYING.
     */
    public int below = 0;
    private View mTitleSwitch;
    private PopupWindowSwitch mPopupWindowSwitch;
    private PopupWindowVol mPopupWindowVol;
    private IMultiService multiService;
    private List<DeviceInfo> otherDeviceInfos;
    /**
     * Index of the current item in AudioFragment or VideoFragment's list, chosen by page_playing;
     * it starts at -1 and must hold a valid index before MusicPlay, tv_to_local, setVideoText or
     * the playPrepared broadcast read it.
     */
    public int mPosition = -1;
    /**
     * Playback position stored by tv_to_local, applied with seek once the playPrepared broadcast
     * arrives while mIsToplay is true.
     */
    private int mCurrentpos = 0;
    public PlayTime mPlayTime;
    /**
     * Set when switch_player moves audio from a TV with connectDeviceVersion 3 or lower to the
     * phone; a state-2 report then ends without auto-advance, and a state-1 report clears it.
     */
    private boolean mLocalPlay=false;
    private View mMultiSelectView;
    public View mVideoControlView;
    private ImageButton mVideoQuit;
    private View mVideoMaximize;
    private ImageButton mVideoPlay;
    private ImageButton mVideoCloud;
    private TextView mVideoText;
    private ImageView mVideoImg;
    private TextView mVideoName;
    public boolean mItemOnclick;
    private MediaData mMediadata;
    /**
     * Tab whose media is playing, compared with the TAB_INDEX constants; UpdateState, next,
     * previous and the maximize button use it to pick the target tab.
     */
    public static int page_playing = 0;
    /**
     * Static flag for TV playback in progress; states 1, 4 and 8 set it, states 2, 5 and 6 clear
     * it, and initData and setViewGone reset it.
     */
    public static boolean playing = false;
    private boolean multi_select;
    public static int DIR_REQUEST_CODE = 0;
    public static int MUSIC_PREVIEW_REQUEST_CODE = 1;
    public static int VIDEO_PREVIEW_REQUEST_CODE = 2;
    /**
     * Remote device whose files are shown in net mode; static, so a recreated activity refetches
     * from the same device in onCreate.
     */
    private static DeviceInfo m_shareDev;
    /**
     * Set by message 50 and reset in onStart; while true the broadcast receiver ignores every
     * music broadcast.
     */
    public boolean mToMusic;
    public boolean mQuit;
    private AudioManager mAM;
    private MusicUtils.ServiceToken mToken;
    private Thread m_scanThread = null;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Sent by DirScan after a scan completes so later loads go straight to getSetFile.
                case 6:
                    mApp.isScanDir = true;
                    break;
                case 7:
                    // A play report carries state, position, duration and a file URL whose text
                    // after the last '&' is the type tag that UpdateState tests.
                    int play_state = msg.getData().getInt("play_state");
                    int currentpos = msg.getData().getInt("current_pos");
                    int duration = msg.getData().getInt("max_duration");
                    String fileurl = msg.getData().getString("file_url");

                    Debug.debug(TAG, "play_state = " + play_state);
                    Debug.debug(TAG, "currentpos = " + currentpos + " duration =" + duration);
                    MediaCloudActivity.this.UpdateState(play_state, currentpos, duration, fileurl);
                    break;
                case 50:
                    mToMusic = true;
                    break;
                case 60:
                    // Only while TV playback is active: cancels the progress timer and forwards 60
                    // to the audio or video tab, chosen by page_playing and skipped when that
                    // tab's handler is null.
                    if (playing) {
                        mPlayTime.setCancelTimer();
                        if ((mMusicHandler != null) && (page_playing == TAB_INDEX_AUDIO)) {
                            Message message = this.obtainMessage(60);
                            mMusicHandler.sendMessage(message);
                        } else if ((mVideoHandler != null) && (page_playing == TAB_INDEX_VIDEO)) {
                            Message message = this.obtainMessage(60);
                            mVideoHandler.sendMessage(message);
                        }

                    }
                    break;
                case MULTI_SELECT_T:
                    multi_select();
                    break;
                case MULTI_SELECT_F:
                    cancel_all_select();
                    break;
                case 83:
                    // Reloads local files, scanning directories only when no scan has completed
                    // yet.
                    if (!mApp.isScanDir) {
                        scanMediaDir();
                    } else {
                        getSetFile();
                    }
                    break;
                case ADD_DEVICE:
                    AddData(true);
                    break;
                case STOP_PLAY:
                    Quit();
                    break;
                case RESET_DEFAULT:
                    // arg1 carries the tab index that ResetDefault compares with page_playing.
                    ResetDefault(msg.arg1);
                    break;
                default:
                    Log.v(TAG, "msg.what = " + msg.what);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initView must run before init, which hides views found there, and mApp
        // must be set before init because sendPage routes through mApp.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);

        initView();

        mPlayTime = PlayTime.getInstance();
        mApp = (MobileApplication) getApplication();
        mApp.mMediaHandler = mHandler;
        multiService = MultiServiceManager.getInstance(getApplication()).getMultiService();
        otherDeviceInfos = MultiServiceManager.getInstance(getApplication()).getOtherDeviceInfos();

        init();

        // When the multi-screen service reports a connected device, sharing is started; otherwise
        // MediaProvider shows its not-connected prompt, and the tabs still load below.
        try {
            if (multiService != null && multiService.isDevConnect()) {
                if (HomeActivity.mediaControl != null) {
                    HomeActivity.mediaControl.startShare();
                }
            } else {
                MediaProvider.NoConnect(this);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // Local mode scans or reloads phone files; net mode fetches only when a device was chosen
        // earlier, otherwise the tabs stay empty until one is picked.
        if (share_Local) {
            initLocalData();
        } else {
            if (m_shareDev != null) {
                mGetDeviceFileTask = new GetDeviceFileTask();
                mGetDeviceFileTask.execute("http://" + m_shareDev.getIp());
                showDialog(LOADING);
            }
        }

        mIsToplay = false;
        mAM = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Empties all three tab lists, resets the tabs and bottom bars, exits TV playback if active,
     * then loads from the source share_Local now names; onLocal and onNet flip share_Local before
     * calling this.
     */
    private void switchDevice() {
        ImageFragment.mShareFilePathList.clear();
        AudioFragment.mShareFilePathList.clear();
        VideoFragment.mShareFilePathList.clear();

        init();

        if (playing) {
            HomeActivity.mediaControl.media_exit();
        }

        if (share_Local) {
            initLocalData();
        } else {
            if (m_shareDev != null) {
                mGetDeviceFileTask = new GetDeviceFileTask();
                mGetDeviceFileTask.execute("http://" + m_shareDev.getIp());
                showDialog(LOADING);
            }
        }
    }

    /**
     * Resets the static playback and selection flags to their idle values; mPosition and
     * mLocalPlay are left as they are.
     */
    private void initData() {
        mAllSelect = false;
        page_playing = 0;
        below = 0;
        playing = false;
        multi_select = false;
    }

    @Override
    protected void onStart() {
        Log.v(TAG, "onStart()");

        super.onStart();
        mToMusic = false;
        mItemOnclick = false;
        mQuit = false;

        // Sets a plug value of 22 on the shared media control while started; onDestroy sets it
        // back to 0.
        HomeActivity.mediaControl.setIsPlug(22);

        // Binding is asynchronous: mService stays null until osc.onServiceConnected runs, so code
        // using it checks for null first.
        mToken = MusicUtils.bindToService(this, osc);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.selnolix.multiscreen.mobile.music.playstatechanged");
        filter.addAction("com.selnolix.multiscreen.mobile.music.playPrepared");
        filter.addAction("com.selnolix.multiscreen.mobile.music.metachanged");
        // Receives the music service's state, prepared and metadata broadcasts; onStop unregisters
        // it, so each onStart registers it once.
        registerReceiver(mStatusListener, new IntentFilter(filter));

    }

    @Override
    protected void onResume() {
        // Lets the application know which activity is in front.
        mApp.setCurActivity(this);

        mItemOnclick = false;
        super.onResume();
    }

    @Override
    protected void onStop() {
        Log.v(TAG, "onStop()");
        // Unbinds only when a connection was made, and clears mService so later calls treat local
        // playback as unavailable.
        unregisterReceiver(mStatusListener);

        if (mService != null) {
            MusicUtils.unbindFromService(mToken);
            mService = null;
        }

        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Undoes the plug value set in onStart.
        HomeActivity.mediaControl.setIsPlug(0);
        super.onDestroy();
    }

    /**
     * InitImageView must run before the PageChangeListener is created, because that listener
     * copies offset into its fields when constructed.
     */
    private void initView() {

        InitImageView();

        mButtonImage = (TextView) findViewById(R.id.tab_image_text);
        mButtonImage.setOnClickListener(this);

        mButtonAudio = (TextView) findViewById(R.id.tab_audio_text);
        mButtonAudio.setOnClickListener(this);

        mButtonVideo = (TextView) findViewById(R.id.tab_video_text);
        mButtonVideo.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.device_media_title);

        mTitleSwitch = findViewById(R.id.device_media_title_ll);
        mTitleSwitch.setOnClickListener(this);

        mDeviceSetBtn = (ImageButton) findViewById(R.id.device_share_setting);
        mDeviceSetBtn.setOnClickListener(this);

        mBackHome = (Button) findViewById(R.id.device_media_home);
        mBackHome.setOnClickListener(this);

        initPlayView();

        // The three fragments are built once and handed back by ViewPagerAdapter.getItem.
        mImageFragment = new ImageFragment();
        mAudioFragment = new AudioFragment();
        mVideoFragment = new VideoFragment();

        mViewPager = (ViewPager) findViewById(R.id.tab_pager);

        mPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(new PageChangeListener());

        // Restores the last tab within range 0 to 2, otherwise resets both the pager and
        // mCurrentPage to the image tab.
        if (mCurrentPage >= 0 && mCurrentPage < TAB_INDEX_COUNT) {
            mViewPager.setCurrentItem(mCurrentPage);
        } else {
            mViewPager.setCurrentItem(TAB_INDEX_IMAGE);
            mCurrentPage = TAB_INDEX_IMAGE;
        }

        // Title suffix and settings-button look follow share_Local; onLocal and onNet repeat these
        // two steps when the source changes.
        if (share_Local) {
            mTitleName.setText(getResources().getText(R.string.cloud_media) + " - "
                    + getResources().getText(R.string.local));
            mDeviceSetBtn
                    .setBackgroundResource(R.drawable.share_dir_set_selector);

        } else {
            mTitleName.setText(getResources().getText(R.string.cloud_media) + " - "
                    + getResources().getText(R.string.net));
            mDeviceSetBtn.setBackgroundResource(R.drawable.btn_device_set);

        }
    }

    /**
     * The multi-select bar starts hidden; multi_select and setMultiSelectViewVisible show it.
     */
    private void initSelectView() {
        mMultiSelectView = findViewById(R.id.family_multi_select);
        mMultiSelectView.setVisibility(View.GONE);
        mMultiSelectView.setOnClickListener(this);

        mMultiSelectAll = (Button) mMultiSelectView.findViewById(R.id.multi_select_all);
        mMultiSelectAll.setOnClickListener(this);
        mMultiSelectShare = (Button) mMultiSelectView.findViewById(R.id.multi_select_share);
        mMultiSelectShare.setOnClickListener(this);
    }

    private void initPlayView() {
        initVideo();
        initSelectView();
    }

    /**
     * The player control bar starts hidden; UpdateState and setVideoControlViewVisible show it,
     * and it carries the cloud button used by switch_player.
     */
    private void initVideo() {
        mVideoControlView = findViewById(R.id.family_video_control);
        mVideoControlView.setVisibility(View.GONE);
        mVideoControlView.setOnClickListener(this);

        mVideoMaximize = mVideoControlView.findViewById(R.id.tab_controller_relativeLayout);
        mVideoMaximize.setOnClickListener(this);

        mVideoCloud = (ImageButton) mVideoControlView.findViewById(R.id.tab_controller_cloud);
        mVideoCloud.setOnClickListener(this);

        mVideoQuit = (ImageButton) mVideoControlView.findViewById(R.id.tab_controller_quit);
        mVideoQuit.setOnClickListener(this);

        mVideoImg = (ImageView) mVideoControlView.findViewById(R.id.tab_controller_image);
        mVideoName = (TextView) mVideoControlView.findViewById(R.id.tab_controller_name);
        mVideoText = (TextView) mVideoControlView.findViewById(R.id.tab_controller_text);
    }

    /**
     * Each tab slot is a third of the screen width; for a 1080-pixel display, offset is 360, and
     * the cursor's width is fixed to that slot.
     */
    private void InitImageView() {
        mCursor = (ImageView) findViewById(R.id.cursor);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        offset = screenW / TAB_INDEX_COUNT;

        Matrix matrix = new Matrix();
        matrix.postTranslate(offset, 0);
        mCursor.setMinimumWidth(offset);
        mCursor.setMaxWidth(offset);
        mCursor.setImageMatrix(matrix);
    }

    /**
     * Returns the listener for the device list dialog; picking a device tears down the current
     * content and playback before fetching the new device's files.
     */
    public AdapterView.OnItemClickListener setListViewItemClickListener() {
        AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "onItemClick paramInt = " + position);

                // Dismisses the device list before any other work so the loading dialog shown at
                // the end does not stack on it.
                showDialog(CLOSE_ALERTDIALOG);
                MusicStop();
                // Each list is emptied and its tab refreshed so old device files vanish before the
                // new fetch returns.
                ImageFragment.mShareFilePathList.clear();
                sendPage(TAB_INDEX_IMAGE, FRESH, null);

                AudioFragment.mShareFilePathList.clear();
                sendPage(TAB_INDEX_AUDIO, FRESH, null);
                VideoFragment.mShareFilePathList.clear();
                sendPage(TAB_INDEX_VIDEO, FRESH, null);

                if (playing) {
                    HomeActivity.mediaControl.media_exit();
                }

                init();

                initData();

                // position is used directly as an index into otherDeviceInfos, the list
                // searchDevices marked; the choice is stored in the static m_shareDev.
                m_shareDev = otherDeviceInfos.get(position);
                otherDeviceInfos.get(position).setSelect(true);
                mGetDeviceFileTask = new GetDeviceFileTask();
                mGetDeviceFileTask.execute("http://" + m_shareDev.getIp());
                showDialog(LOADING);
            }
        };

        return listener;
    }

    /**
     * Managed dialogs are created once per id and reused on later showDialog calls;
     * CLOSE_ALERTDIALOG returns null, so nothing is cached for it and each request runs this
     * method again to dismiss.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            case DEVICE_LIST:
                builder.setTitle(getResources().getText(R.string.share_list));

                LayoutInflater inflater = getLayoutInflater();
                // The list view and adapter are built once with the dialog; the adapter's contents
                // are not rebuilt here on later shows.
                layout = inflater.inflate(R.layout.listview_device,
                        (ViewGroup) findViewById(R.id.listView_layout_device));
                mDeviceListView = (ListView) layout.findViewById(R.id.list_device);
                mListAdapter = new DeviceListAdapter(this);
                mDeviceListView.setOnItemClickListener(setListViewItemClickListener());
                mDeviceListView.setAdapter(mListAdapter);
                builder.setView(layout);
                break;
            case CLOSE_ALERTDIALOG:
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                return null;
            case NO_DEVICE_DATA:
                builder.setTitle(this.getResources().getText(R.string.wifi_prompt_title));
                builder.setMessage(this.getResources().getString(R.string.fail_to_getfile));
                builder.setPositiveButton(this.getResources().getText(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                break;
            case NO_DEVICE:
                builder.setTitle(this.getResources().getText(R.string.wifi_prompt_title));
                builder.setMessage(this.getResources().getText(R.string.no_find_device));
                builder.setPositiveButton(this.getResources().getText(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                break;
            case LOADING:
                // Non-cancelable spinner shown while files load; returned directly, not through
                // the builder, and closed by CLOSE_ALERTDIALOG once loading finishes.
                alertDialog = new ProgressDialog(this);
                alertDialog.setCancelable(false);
                ((ProgressDialog) alertDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                ((ProgressDialog) alertDialog)
                        .setMessage(getResources().getString(R.string.now_toget_data));
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        alertDialog.dismiss();
                    }
                });
                return alertDialog;
            default:

                break;
        }

        // Stores the new dialog so CLOSE_ALERTDIALOG can dismiss it.
        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        this.alertDialog = dialog;
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_media_home:
                quit();
                break;
            case R.id.device_media_title_ll:
                if (mPopupWindowSwitch == null) {
                    mPopupWindowSwitch = new PopupWindowSwitch(this, this);
                }
                mPopupWindowSwitch.show(v, 120, 0);
                mPopupWindowSwitch.show(v, 120, 0);
                break;
            case R.id.device_share_setting:
                // false opens the media settings in local mode, or the device search in net mode.
                AddData(false);
                break;
            case R.id.tab_image_text:
                // The pager's listener also handles the tab switch; mCurrentPage is set here as
                // well so it matches the target page.
                mViewPager.setCurrentItem(TAB_INDEX_IMAGE);
                mCurrentPage = TAB_INDEX_IMAGE;
                break;
            case R.id.tab_audio_text:
                mViewPager.setCurrentItem(TAB_INDEX_AUDIO);
                mCurrentPage = TAB_INDEX_AUDIO;
                break;
            case R.id.tab_video_text:
                mViewPager.setCurrentItem(TAB_INDEX_VIDEO);
                mCurrentPage = TAB_INDEX_VIDEO;
                break;
            case R.id.multi_select_all:
                // Toggles between select-all and deselect-all on the current tab, keeping the
                // button text and mAllSelect in step.
                if (mAllSelect) {
                    mMultiSelectAll.setText(R.string.all_choose);
                    sendPage(mCurrentPage, MULTI_SELECT_ALL_F, null);
                    mAllSelect = false;
                } else {
                    sendPage(mCurrentPage, MULTI_SELECT_ALL_T, null);
                    mMultiSelectAll.setText(R.string.cancel_all_choose);
                    mAllSelect = true;
                }
                break;
            case R.id.multi_select_share:
                // The current tab performs the share of its selected items.
                sendPage(mCurrentPage, MULTI_SHARE, null);
                break;
            case R.id.tab_controller_quit:
                Quit();
                break;
            case R.id.tab_controller_cloud:
                switch_player();
                break;
            case R.id.tab_controller_relativeLayout:
                // Tells the playing tab to open its full player at the current progress position
                // from PlayTime.
                sendPage(page_playing, MAXIMIZATION, mPlayTime.getCurrentpos());
                break;
            case R.id.video_previous:
                previous();
                break;
            case R.id.video_play:
                play();
                break;
            case R.id.video_next:
                next();
                break;
            case R.id.video_vol:
                if (mPopupWindowVol == null) {
                    mPopupWindowVol = new PopupWindowVol(this, this);
                }
                mPopupWindowVol.show(v, -100, -150);
                mPopupWindowVol.show(v, -100, -150);
                break;
            default:

                break;
        }
    }

    /**
     * Hides the multi-select bar and resets its button text and flag without sending anything to
     * the tabs.
     */
    public void UpdateMultiView() {
        mMultiSelectView.setVisibility(View.GONE);
        mMultiSelectAll.setText(R.string.all_choose);
        multi_select = false;
    }

    // Reacts to a play-state report from the TV and forwards it to the playing tab.
    private void UpdateState(int play_state, int currentpos, int duration, String fileurl) {
        // Branches that end with break reach the forwarding step below; those that return do not,
        // for example state 0 forwards only while not in multi-select and TV playback is active.
        switch (play_state) {
            case 0:
                if (!multi_select && playing) {
                    HomeActivity.mediaControl.setPlayState(0);
                    break;
                }
                return;
            case 1:
                if (!multi_select && playing) {
                    playing = true;
                    // Reports whose tag is MP or mp skip the UI updates in most states but are
                    // still considered by the forwarding step.
                    if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                        Debug.debug(TAG, "MediaControl.PLAY_START");
                        setMsg(play_state, currentpos, duration, fileurl);

                        // On the audio tab an MA or ma tag shows the control bar once and tells
                        // the tab PLAYING; any other tag hides it and sends STOP_PLAY; the video
                        // tab does the same with MV or mv.
                        if (page_playing == TAB_INDEX_AUDIO) {
                            if (getType(fileurl).equals("MA")||getType(fileurl).equals("ma")) {
                                if (mVideoControlView.getVisibility() != View.VISIBLE) {
                                    mVideoControlView.setVisibility(View.VISIBLE);
                                    sendPage(page_playing, PLAYING, null);
                                }
                            } else {
                                mVideoControlView.setVisibility(View.GONE);
                                sendPage(page_playing, STOP_PLAY, null);
                            }
                        } else if (page_playing == TAB_INDEX_VIDEO) {
                            if (getType(fileurl).equals("MV")||getType(fileurl).equals("mv")) {
                                if (mVideoControlView.getVisibility() != View.VISIBLE) {
                                    mVideoControlView.setVisibility(View.VISIBLE);
                                    sendPage(page_playing, PLAYING, null);
                                }
                            } else {
                                mVideoControlView.setVisibility(View.GONE);
                                sendPage(page_playing, STOP_PLAY, null);
                            }
                        }
                        mLocalPlay=false;
                        HomeActivity.mediaControl.setPlayState(1);
                    }
                    break;
                }
                return;
            case 2:
                // The image tab has no progress timer to cancel; other tabs stop theirs because
                // playback ended.
                if (page_playing != TAB_INDEX_IMAGE) {
                    mPlayTime.setCancelTimer();
                }
                playing = false;
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    if (multi_select) {
                        Toast.makeText(getApplicationContext(),
                                this.getResources().getText(R.string.play_stop), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (page_playing == TAB_INDEX_AUDIO) {
                        // Audio just moved to the phone from a TV with connectDeviceVersion 3 or
                        // lower, so the TV's end report must not advance or hide anything.
                        if (mLocalPlay && MobileApplication.connectDeviceVersion <= 3) {
                            HomeActivity.mediaControl.setPlayState(2);
                            return;
                        }
                        // Auto-advance happens only when a later track exists and the TV reports
                        // version above 3: with 5 tracks, mPosition 3 moves on to 4, while
                        // mPosition 4 hides the bars.
                        if (mPosition < AudioFragment.mShareFilePathList.size() - 1) {
                            if (MobileApplication.connectDeviceVersion > 3) {
                                next();
                            } else {
                                setViewGone();
                            }
                        } else {
                            setViewGone();
                        }
                    } else {
                        setViewGone();
                    }
                    HomeActivity.mediaControl.setPlayState(2);
                }
                break;
            case 3:
                // Updates the stored progress so later readers such as the maximize button see the
                // reported position and duration.
                if (page_playing != TAB_INDEX_IMAGE) {
                    mPlayTime.setCancelTimer();
                }
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    mPlayTime.setCurrentpos(currentpos);
                    mPlayTime.setDuration(duration);
                    HomeActivity.mediaControl.setPlayState(3);
                }
                break;
            case 4:
                Debug.debug(TAG, "MediaControl.PLAY_PRE");
                // In multi-select the report is dropped entirely; otherwise playback is marked
                // active, the timer restarted, and the control bar matched to the tag as in state
                // 1 but without messaging the tab.
                if (!multi_select) {
                    playing = true;

                    setMsg(play_state, currentpos, duration, fileurl);

                    if (page_playing == TAB_INDEX_AUDIO) {
                        if (getType(fileurl).equals("MA")||getType(fileurl).equals("ma")) {
                            if (mVideoControlView.getVisibility() != View.VISIBLE)
                            {
                                mVideoControlView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mVideoControlView.setVisibility(View.GONE);
                        }
                    } else if (page_playing == TAB_INDEX_VIDEO) {

                        if (getType(fileurl).equals("MV")||getType(fileurl).equals("mv")) {
                            if (mVideoControlView.getVisibility() != View.VISIBLE)
                            {
                                mVideoControlView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mVideoControlView.setVisibility(View.GONE);
                        }

                    }
                    HomeActivity.mediaControl.setPlayState(4);
                    break;
                }
                return;
            case 5:
                // Marks TV playback as over; during multi-select only a toast is shown, otherwise
                // the bars are hidden when the tag matches the playing tab, and on the audio tab a
                // toast is shown regardless of tag.
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    Debug.debug(TAG, "MediaControl.PLAY_EXIT");
                    if (page_playing != TAB_INDEX_IMAGE) {
                        Debug.debug(TAG, "MediaControl.PLAY_EXIT");
                        mPlayTime.setCancelTimer();
                    }
                    playing = false;

                    if (multi_select) {
                        Toast.makeText(getApplicationContext(),
                                this.getResources().getText(R.string.play_stop), Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }
                    if (page_playing == TAB_INDEX_AUDIO) {
                        if (getType(fileurl).equals("MA")||getType(fileurl).equals("ma")) {
                            setViewGone();
                            Toast.makeText(getApplicationContext(),
                                    this.getResources().getText(R.string.play_stop),
                                    Toast.LENGTH_SHORT).show();
                        }
                        Toast.makeText(getApplicationContext(),
                                this.getResources().getText(R.string.play_stop),
                                Toast.LENGTH_SHORT).show();
                    } else if (page_playing == TAB_INDEX_VIDEO) {
                        if (getType(fileurl).equals("MV")||getType(fileurl).equals("mv")) {
                            setViewGone();
                            Toast.makeText(getApplicationContext(),
                                    this.getResources().getText(R.string.play_stop),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    HomeActivity.mediaControl.setPlayState(5);
                }
                break;
            case 6:
                // The TV returns playback to the phone: when the matching tab has no handler,
                // tv_to_local resumes it here at the reported position.
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    if (page_playing != TAB_INDEX_IMAGE) {
                        mPlayTime.setCancelTimer();
                    }
                    playing = false;
                    if (getType(fileurl).equals("MA")||getType(fileurl).equals("ma")) {
                        if (mMusicHandler == null)
                        {
                            tv_to_local(currentpos, fileurl);
                        }
                    } else if (getType(fileurl).equals("MV")||getType(fileurl).equals("mv")) {
                        if (mVideoHandler == null)
                        {
                            tv_to_local(currentpos, fileurl);
                        }
                        // For video reports the bars are also hidden and the image and audio tabs
                        // told STOP_PLAY; the video tab still gets the forwarded report below.
                        below = 0;
                        playing = false;

                        if (mPopupWindowVol != null && mPopupWindowVol.isShowing()) {
                            mPopupWindowVol.dismiss();
                        }

                        mMultiSelectView.setVisibility(View.GONE);
                        mVideoControlView.setVisibility(View.GONE);
                        sendPage(TAB_INDEX_IMAGE, STOP_PLAY, null);
                        sendPage(TAB_INDEX_AUDIO, STOP_PLAY, null);
                    }
                    HomeActivity.mediaControl.setPlayState(5);
                }
                break;
            case 7:
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    // Progress updates are stored only while the media control's state is 4 or 1.
                    if (HomeActivity.mediaControl.getPlayState() == 4
                            || HomeActivity.mediaControl.getPlayState() == 1) {
                        mPlayTime.setCurrentpos(currentpos);
                        mPlayTime.setDuration(duration);
                    }
                }
                break;
            case 8:
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    Debug.debug(TAG, "MediaControl.PLAY_RESUMSE_PLAY");
                    // Resumed playback restarts the timer through setMsg and records state 4 on
                    // the media control.
                    playing = true;
                    setMsg(play_state, currentpos, duration, fileurl);
                    HomeActivity.mediaControl.setPlayState(4);
                }
                break;
            case 9:
                if (!getType(fileurl).equals("MP")&&!getType(fileurl).equals("mp")){
                    Debug.debug(TAG, "MediaControl.PLAY_SWITCH_PLAYER");
                    // Zeroes progress and stops the timer before playback changes player.
                    mPlayTime.setCurrentpos(0);
                    mPlayTime.setDuration(0);
                    mPlayTime.setCancelTimer();
                }
                break;
            default:
                break;
        }

        // Every report that was not returned early is passed on as message 7, state in arg1,
        // position in arg2 and URL in obj; the image tab gets all of them, while audio and video
        // reports go only to the matching playing tab.
        Message msg = new Message();
        msg.what = 7;
        msg.arg1 = play_state;
        msg.arg2 = currentpos;
        msg.obj = fileurl;
        Log.v(TAG, "page_playing = " + page_playing);

        if (page_playing == TAB_INDEX_IMAGE) {
            if (mPhotoHandler != null) {
                mPhotoHandler.sendMessage(msg);

            }
        } else {
            if (getType(fileurl).equals("MA")||getType(fileurl).equals("ma")) {
                if ((mMusicHandler != null) && (page_playing == TAB_INDEX_AUDIO)) {
                    mMusicHandler.sendMessage(msg);
                }

            } else if (getType(fileurl).equals("MV")||getType(fileurl).equals("mv")) {
                if ((mVideoHandler != null) && (page_playing == TAB_INDEX_VIDEO)) {
                    mVideoHandler.sendMessage(msg);
                }
            }
        }
    }

    /**
     * Stores position and duration and restarts PlayTime's timer only for MA/ma or MV/mv tags;
     * other tags leave PlayTime untouched.
     */
    private void setMsg(int play_state, int currentpos, int duration, String fileurl) {
        if (getType(fileurl).equals("MA")||getType(fileurl).equals("ma")) {
            Log.v(TAG, "this.mPlayTime.setTimer(state, url)");
            mPlayTime.setCurrentpos(currentpos);
            mPlayTime.setDuration(duration);
            mPlayTime.setTimer(play_state, fileurl);
        } else if (getType(fileurl).equals("MV")||getType(fileurl).equals("mv")) {
            mPlayTime.setCurrentpos(currentpos);
            mPlayTime.setDuration(duration);
            mPlayTime.setTimer(play_state, fileurl);
        }
    }

    /**
     * Returns the text after the last '&', for example "x/song.mp3&MA" gives "MA"; a null argument
     * throws NullPointerException.
     */
    public static String getType(String temp) {
        int start = 0;
        int end = 0;
        start = (temp.lastIndexOf('&') == -1) ? 0 : temp.lastIndexOf('&');
        end = temp.length();
        return temp.substring(start + 1, end);
    }

    /**
     * Returns the text before the last '&', for example "x/song.mp3&MA" gives "x/song.mp3".
     */
    public static String getPath(String temp) {
        int end = 0;
        end = (temp.lastIndexOf('&') == -1) ? 0 : temp.lastIndexOf('&');
        return temp.substring(0, end);
    }

    /**
     * Fetches a device's file list off the UI thread; onPostExecute runs on the UI thread, so it
     * can close dialogs and fill the tabs.
     */
    class GetDeviceFileTask extends AsyncTask<String, Void, Result<?>> {

        @Override
        protected Result<?> doInBackground(String... params) {
            MediaProvider mediaProvider = new MediaProvider(MediaCloudActivity.this);
            return mediaProvider.GetDeviceFile(params[0]);

        }

        @Override
        protected void onPostExecute(Result<?> result) {
            // Failure closes the loading dialog before showing the error dialog, so both are not
            // left on screen together.
            if (result.mResult != Result.TYPE.OK) {
                Debug.debug(TAG, "获取失败！");
                showDialog(CLOSE_ALERTDIALOG);
                showDialog(NO_DEVICE_DATA);
            } else {
                showDialog(CLOSE_ALERTDIALOG);
                @SuppressWarnings("unchecked")
                HashMap<String, Object> xmlMap = (HashMap<String, Object>) result.mData;
                ImageFragment.add((ArrayList<Image>) xmlMap.get("image"));
                VideoFragment.add((ArrayList<Video>) xmlMap.get("video"));
                AudioFragment.add((ArrayList<Audio>) xmlMap.get("audio"));

                sendPage(TAB_INDEX_IMAGE, FRESH, null);
                sendPage(TAB_INDEX_AUDIO, FRESH, null);
                sendPage(TAB_INDEX_VIDEO, FRESH, null);
            }
        }
    }

    /**
     * Moves the tab cursor from the previous page's slot to the new one and keeps multi-select and
     * the player bar consistent across page changes; slot x positions are 0, one and two.
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        private int mCurrentPosition = -1;

        private int mNextPosition = -1;

        /**
         * Copied from offset when the listener is constructed, so InitImageView must have run
         * first; with offset 360, one is 360 and two is 720.
         */
        int one = offset;
        int two = one * 2;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // mCurrentPosition is only committed when scrolling goes idle, so a repeat of the same
            // page is logged but not ignored.
            if (mCurrentPosition == position) {
                Log.w(TAG,
                        "Previous position and next position became same (" + position + ")");
            }

            mNextPosition = position;
            Animation animation = null;

            // Each case animates from the old slot to the new: leaving video (2) for audio (1)
            // with offset 360 slides from 720 to 360; reselecting the image page builds no
            // animation.
            switch (position) {
                case TAB_INDEX_IMAGE:
                    if (mCurrentPage == TAB_INDEX_AUDIO) {
                        animation = new TranslateAnimation(one, 0, 0, 0);
                    } else if (mCurrentPage == TAB_INDEX_VIDEO) {
                        animation = new TranslateAnimation(two, 0, 0, 0);
                    } else if (mCurrentPage == TAB_INDEX_IMAGE) {
                    }
                    // Called before mCurrentPage changes, so CHANGED_PAGE goes to the page being
                    // left.
                    changed_page(mCurrentPage);
                    mCurrentPage = position;

                    // changed_page may already have set below to 0, in which case the new page is
                    // not told PLAYING.
                    if (below != 0) {
                        sendPage(mCurrentPage, PLAYING, null);
                    }
                    break;
                case TAB_INDEX_AUDIO:
                    if (mCurrentPage == TAB_INDEX_IMAGE) {
                        animation = new TranslateAnimation(0, one, 0, 0);
                    } else if (mCurrentPage == TAB_INDEX_VIDEO) {
                        animation = new TranslateAnimation(two, one, 0, 0);
                    } else if (mCurrentPage == TAB_INDEX_AUDIO) {
                        animation = new TranslateAnimation(one, one, 0, 0);
                        mCursor.setAnimation(animation);
                    }
                    changed_page(mCurrentPage);
                    mCurrentPage = position;
                    if (below != 0) {
                        sendPage(mCurrentPage, PLAYING, null);
                    }

                    break;
                case TAB_INDEX_VIDEO:
                    if (mCurrentPage == TAB_INDEX_IMAGE) {
                        animation = new TranslateAnimation(0, two, 0, 0);
                    } else if (mCurrentPage == TAB_INDEX_AUDIO) {
                        animation = new TranslateAnimation(one, two, 0, 0);
                    } else if (mCurrentPage == TAB_INDEX_VIDEO) {
                        animation = new TranslateAnimation(two, two, 0, 0);
                        mCursor.setAnimation(animation);
                    }
                    changed_page(mCurrentPage);
                    mCurrentPage = position;
                    if (below != 0) {
                        sendPage(mCurrentPage, PLAYING, null);
                    }

                    break;
            }

            if (animation != null) {
                // setFillAfter keeps the cursor at its end position once the 300 ms slide
                // finishes.
                animation.setFillAfter(true);
                animation.setDuration(300);
                mCursor.startAnimation(animation);
            }
        }

        public void setCurrentPosition(int position) {
            mCurrentPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                // Commits the selected page as current only when the pager settles.
                case ViewPager.SCROLL_STATE_IDLE:
                    if (mCurrentPosition >= 0) {
                    }
                    if (mNextPosition >= 0) {
                    }
                    mCurrentPosition = mNextPosition;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Returns the three fragments built in initView; positions outside 0 to 2 throw
     * IllegalStateException.
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {
        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case TAB_INDEX_IMAGE:
                    fragment = mImageFragment;
                    break;
                case TAB_INDEX_AUDIO:
                    fragment = mAudioFragment;
                    break;
                case TAB_INDEX_VIDEO:
                    fragment = mVideoFragment;
                    break;
                default:
                    throw new IllegalStateException("No fragment at position " + position);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the three TAB_INDEX constants.
            return TAB_INDEX_COUNT;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While mItemOnclick is true, every key press is consumed without action, including Back.
        boolean handled=true;
        if (!mItemOnclick) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                	// Back first closes an open multi-select bar and tells the current tab
                	// MULTI_SELECT_F; only a second Back leaves the activity.
                	if(mMultiSelectView.getVisibility() == View.VISIBLE){
        				mMultiSelectView.setVisibility(View.GONE);
                		multi_select = false;
        				below = 0;
        				sendPage(mCurrentPage, MULTI_SELECT_F, null);
        			}else{
	                	mQuit = true;
	                    quit();
        			}
                    break;
                default:
                    handled=super.onKeyDown(keyCode, event);
                    break;
            }
        }
        return handled;
    }

    /**
     * Stops TV playback with media_exit when the device reports version above 3, otherwise
     * media_quit; then stops local music, resets the static flags, detaches mHandler from the
     * application and unbinds before finishing.
     */
    private void quit() {
        Log.v(TAG, "quit()");
        if (HomeActivity.mediaControl != null) {
            if (playing) {
                mPlayTime.setCancelTimer();
            	if (MobileApplication.connectDeviceVersion > 3) {
    	            HomeActivity.mediaControl.media_exit();
	            } else {
	                HomeActivity.mediaControl.media_quit();
	            }
            }
        }

        MusicStop();

        initData();
        mApp.mMediaHandler = null;
        if (mService != null) {
            MusicUtils.unbindFromService(mToken, true);
            mService = null;
        }

        finish();
    }

    private void clearData() {
        ImageFragment.mShareFilePathList.clear();
        AudioFragment.mShareFilePathList.clear();
        VideoFragment.mShareFilePathList.clear();
    }

    /**
     * Enters multi-select: TV playback is exited, the image tab is sent PLAYING_TO_MULTI, and the
     * multi-select bar replaces the player bar with below set to 1.
     */
    private void multi_select() {
        page_playing = 0;
        mAllSelect = false;
        multi_select = true;
        below = 1;
        HomeActivity.mediaControl.media_exit();
        sendPage(TAB_INDEX_IMAGE, PLAYING_TO_MULTI, null);
        if ((mPopupWindowVol != null) && mPopupWindowVol.isShowing()) {
            mPopupWindowVol.dismiss();
        }

        mVideoControlView.setVisibility(View.GONE);
        mMultiSelectView.setVisibility(View.VISIBLE);
    }

    /**
     * The parameter shadows the field and holds the page being left, which receives CHANGED_PAGE
     * when the multi-select bar was open.
     */
    private void changed_page(int mCurrentPage) {
        if (mMultiSelectView != null && mMultiSelectView.getVisibility() == View.VISIBLE) {
            mMultiSelectView.setVisibility(View.GONE);
            below = 0;
            sendPage(mCurrentPage, CHANGED_PAGE, null);
            mMultiSelectAll.setText(R.string.all_choose);
        }

        mAllSelect = false;
        multi_select = false;
    }

    /**
     * Clears selection state and hides the bar but sends nothing to the tabs, since this runs in
     * response to a tab's own MULTI_SELECT_F message.
     */
    private void cancel_all_select() {
        if (mMultiSelectView.getVisibility() == View.VISIBLE) {
            mMultiSelectView.setVisibility(View.GONE);
            mMultiSelectAll.setText(R.string.all_choose);
        }
        mAllSelect = false;
        multi_select = false;
        below = 0;
    }

    /**
     * Hides both bottom bars, clears below and playing, and tells all three tabs STOP_PLAY; the
     * volume popup is closed first when showing.
     */
    private void setViewGone() {
        Log.v(TAG, "MusicStop()");
        below = 0;
        playing = false;

        if (mPopupWindowVol != null && mPopupWindowVol.isShowing()) {
            mPopupWindowVol.dismiss();
        }

        mMultiSelectView.setVisibility(View.GONE);
        mVideoControlView.setVisibility(View.GONE);
        sendPage(TAB_INDEX_IMAGE, STOP_PLAY, null);
        sendPage(TAB_INDEX_AUDIO, STOP_PLAY, null);
        sendPage(TAB_INDEX_VIDEO, STOP_PLAY, null);
    }

    /**
     * Resets the bars and sends INIT to every tab; it reads views from initView and routes through
     * mApp, so both must be set first.
     */
    private void init() {
        if ((mPopupWindowVol != null) && mPopupWindowVol.isShowing()) {
            mPopupWindowVol.dismiss();
        }

        mMultiSelectView.setVisibility(View.GONE);
        mVideoControlView.setVisibility(View.GONE);
        sendPage(TAB_INDEX_IMAGE, INIT, null);
        sendPage(TAB_INDEX_AUDIO, INIT, null);
        sendPage(TAB_INDEX_VIDEO, INIT, null);
    }

    /**
     * On the TV it toggles play and pause; on the phone only the audio tab can toggle, through
     * doPauseResume.
     */
    private void play() {
        if (mApp.bTvSharing) {
            HomeActivity.mediaControl.playAndpause();
        } else {
            if (page_playing==TAB_INDEX_AUDIO)
            {
            	doPauseResume();
            }
        }
    }

    /**
     * Stops playback but keeps the activity open, unlike quit: media_exit while sharing to the TV,
     * MusicStop otherwise.
     */
    private void Quit() {
        Log.v(TAG, "Quit()");
        setViewGone();
        if (mApp.bTvSharing) {
            HomeActivity.mediaControl.media_exit();
        } else {
            MusicStop();
        }
    }

    private void next() {
        // The playing tab moves its own selection; this class only forwards NEXT or PRE.
        sendPage(page_playing, NEXT, null);
    }

    private void previous() {
        sendPage(page_playing, PRE, null);
    }

    /**
     * Starts a device search, then marks only the entry matching m_shareDev by IP, model, version
     * and type as selected; an empty list shows NO_DEVICE instead of the device list.
     */
    private void searchDevices() {
        MultiServiceManager.getInstance(getApplication()).searchDevices();
        for (int i = 0; i < otherDeviceInfos.size(); i++) {
            otherDeviceInfos.get(i).setSelect(false);
            if (m_shareDev != null) {
                if (otherDeviceInfos.get(i).getIp().equals(m_shareDev.getIp())
                        && otherDeviceInfos.get(i).getModel().equals(m_shareDev.getModel())
                        && otherDeviceInfos.get(i).getVersion() == m_shareDev.getVersion()
                        && otherDeviceInfos.get(i).getType() == m_shareDev.getType()) {
                    otherDeviceInfos.get(i).setSelect(true);
                }
            }
        }

        if (otherDeviceInfos.size() == 0) {
            showDialog(NO_DEVICE);
        } else {
            showDialog(DEVICE_LIST);
        }
    }

    /**
     * Routes a command to one tab through the application; page values other than 0 to 2 are
     * ignored.
     */
    public void sendPage(int page, int what, Object obj) {
        Log.v(TAG, "what = " + what);
        switch (page) {
            case TAB_INDEX_IMAGE:
                mApp.sendTabImageMsg(what, obj);
                break;
            case TAB_INDEX_AUDIO:
                mApp.sendTabAudioMsg(what, obj);
                break;
            case TAB_INDEX_VIDEO:
                mApp.sendTabVideoMsg(what, obj);
                break;
        }
    }

    /**
     * MediaData must exist before scanning; the loading dialog shown here is closed at the end of
     * getSetFile.
     */
    private void initLocalData() {
        mMediadata = new MediaData(mApp, this);
        showDialog(LOADING);
        if (!mApp.isScanDir) {
            scanMediaDir();
        } else {
            getSetFile();
        }
    }

    /**
     * Scans on a separate thread so the UI thread stays responsive; DirScan posts the results
     * back.
     */
    private void scanMediaDir() {
        DirScan dirScan = new DirScan();
        m_scanThread = new Thread(dirScan);
        m_scanThread.start();
    }

    protected class DirScan implements Runnable {

        public DirScan() {
        }

        @Override
        public void run() {
            mMediadata.scanDir();
            // Post the file refresh to the UI thread straight after the scan so the tabs fill
            // once; message 6 then sets isScanDir so later loads skip the scan.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    getSetFile();
                }
            });
            Message msg = new Message();
            msg.what = 6;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * For each media type, MediaData fills the application's shared list, which is then copied
     * into the fragment's list before the tab is refreshed.
     */
    private void getSetFile() {
        mMediadata.getImageShareFile();
        // Each list is cleared before refilling so repeated scans do not duplicate entries; this
        // always runs on the UI thread, DirScan posts it there.
        ImageFragment.mShareFilePathList.clear();
        for (int i = 0; i < MobileApplication.photoShareFileList.size(); i++) {
            ImageFragment.mShareFilePathList.add(MobileApplication.photoShareFileList.get(i));
        }
        // Refreshes each tab as soon as its own list is filled, before the next type loads.
        sendPage(TAB_INDEX_IMAGE, FRESH, null);

        mMediadata.getAudioShareFile();
        AudioFragment.mShareFilePathList.clear();
        for (int i = 0; i < MobileApplication.musicShareFileList.size(); i++) {
            AudioFragment.mShareFilePathList.add(MobileApplication.musicShareFileList.get(i));
        }
        sendPage(TAB_INDEX_AUDIO, FRESH, null);

        mMediadata.getVideoShareFile();
        VideoFragment.mShareFilePathList.clear();
        for (int i = 0; i < MobileApplication.videoShareFileList.size(); i++) {
            VideoFragment.mShareFilePathList.add(MobileApplication.videoShareFileList.get(i));
        }
        sendPage(TAB_INDEX_VIDEO, FRESH, null);

        // Ends the loading dialog opened by initLocalData or onActivityResult.
        showDialog(CLOSE_ALERTDIALOG);
    }

    /**
     * Handles three request codes: the directory chooser reloads one media type, and the music and
     * video previews report which item was played.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == DIR_REQUEST_CODE && data != null) {
            // Only a chooser that actually changed directories triggers a reload.
            Boolean getFile = data.getExtras().getBoolean("data_get");
            if (getFile) {
                showDialog(LOADING);
                int type = data.getExtras().getInt("data_type");

                // A directory change that touches the playing tab, or any change during
                // multi-select, stops TV playback and resets the bars and tabs first.
                if (multi_select || (playing && (page_playing == type))) {
                    HomeActivity.mediaControl.media_exit();
                    if ((mPopupWindowVol != null) && mPopupWindowVol.isShowing()) {
                        mPopupWindowVol.dismiss();
                    }

                    mMultiSelectView.setVisibility(View.GONE);
                    mVideoControlView.setVisibility(View.GONE);
                    sendPage(mCurrentPage, INIT, null);
                    initData();
                }
                switch (type) {
                    case TAB_INDEX_IMAGE:
                        // The list is emptied and the current page refreshed before reloading, so
                        // the tab shows no stale entries while MediaData rebuilds the shared list.
                        ImageFragment.mShareFilePathList.clear();
                        sendPage(mCurrentPage, FRESH, null);
                        mMediadata.getImageShareFile();
                        ImageFragment.mShareFilePathList.clear();
                        for (int i = 0; i < MobileApplication.photoShareFileList.size(); i++) {
                            ImageFragment.mShareFilePathList
                                    .add(MobileApplication.photoShareFileList.get(i));
                        }
                        sendPage(TAB_INDEX_IMAGE, FRESH, null);
                        break;
                    case TAB_INDEX_AUDIO:
                        AudioFragment.mShareFilePathList.clear();
                        sendPage(mCurrentPage, FRESH, null);
                        mMediadata.getAudioShareFile();
                        for (int i = 0; i < MobileApplication.musicShareFileList.size(); i++) {
                            AudioFragment.mShareFilePathList
                                    .add(MobileApplication.musicShareFileList.get(i));
                        }
                        sendPage(TAB_INDEX_AUDIO, FRESH, null);
                        break;
                    case TAB_INDEX_VIDEO:
                        VideoFragment.mShareFilePathList.clear();
                        sendPage(mCurrentPage, FRESH, null);
                        mMediadata.getVideoShareFile();
                        for (int i = 0; i < MobileApplication.videoShareFileList.size(); i++) {
                            VideoFragment.mShareFilePathList
                                    .add(MobileApplication.videoShareFileList.get(i));
                        }
                        sendPage(TAB_INDEX_VIDEO, FRESH, null);
                        break;
                }
                showDialog(CLOSE_ALERTDIALOG);
            }
        } else if (requestCode == MUSIC_PREVIEW_REQUEST_CODE && data != null) {
            // Shows the player bar for the track chosen in the preview; page_playing becomes audio
            // unless the TV is sharing without active playback.
            setVideoControlViewVisible();
            mPosition = data.getExtras().getInt("position");
            setVideoText();
            if (mApp.bTvSharing) {
                if (playing) {
                    page_playing = TAB_INDEX_AUDIO;
                }
            } else {
                page_playing = TAB_INDEX_AUDIO;
            }

        } else if (requestCode == VIDEO_PREVIEW_REQUEST_CODE && data != null) {
            // Returning from video preview keeps the bar only while the TV is sharing and playing;
            // otherwise the bar is hidden and the volume popup closed.
            if (page_playing == TAB_INDEX_VIDEO) {
                if (mApp.bTvSharing && playing) {
                    setVideoControlViewVisible();
                    mPosition = data.getExtras().getInt("position");
                    setVideoText();
                } else {
                    if ((mPopupWindowVol != null) && mPopupWindowVol.isShowing()) {
                        mPopupWindowVol.dismiss();
                    }

                    mVideoControlView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * isDir true comes from the ADD_DEVICE message and opens the directory chooser for the current
     * tab type; false opens media settings; in net mode both cases search for devices.
     */
    private void AddData(boolean isDir) {
        if (share_Local) {
            if (isDir) {
                Intent intent = new Intent();
                intent.setClass(this, DirListActivity.class);
                intent.putExtra("data_type", mCurrentPage);
                intent.putExtra("data_get", false);
                startActivityForResult(intent, DIR_REQUEST_CODE);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MediaSettingActivity.class);
                startActivity(intent);
            }
        } else {
            searchDevices();
        }
    }

    @Override
    public void onLocal() {
        Log.v(TAG, " onNet onLocal()");
        if (!share_Local) {
            share_Local = true;
            mTitleName.setText(getResources().getText(R.string.cloud_media) + " - "
                    + getResources().getText(R.string.local));
            mDeviceSetBtn.setBackgroundResource(R.drawable.share_dir_set_selector);
            switchDevice();
            MusicStop();
        }
    }

    @Override
    public void onNet() {
        Log.v(TAG, " onNet MusicStop()");
        if (share_Local) {
            share_Local = false;
            mTitleName.setText(getResources().getText(R.string.cloud_media) + " - "
                    + getResources().getText(R.string.net));
            mDeviceSetBtn.setBackgroundResource(R.drawable.btn_device_set);
            switchDevice();
            MusicStop();
        }
    }

    /**
     * Resets playback when the page whose files changed is the one playing, or while multi-select
     * is active; otherwise nothing is touched.
     */
    private void ResetDefault(int page) {
        if (multi_select || (playing && (page_playing == page))) {
            HomeActivity.mediaControl.media_exit();
            if ((mPopupWindowVol != null) && mPopupWindowVol.isShowing()) {
                mPopupWindowVol.dismiss();
            }

            mMultiSelectView.setVisibility(View.GONE);
            mVideoControlView.setVisibility(View.GONE);
            sendPage(mCurrentPage, INIT, null);
            initData();
        }
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Opens the file only; playback begins when the playPrepared broadcast reaches
     * mStatusListener. Without a bound service nothing happens beyond storing the position.
     */
    public synchronized void MusicPlay(int position) {
        mIsToplay = false;
        mPosition = position;

        if (mService != null) {
            Audio audio = AudioFragment.mShareFilePathList.get(mPosition);
            try {
                if (share_Local) {
                    mService.openFile(audio.getPath());
                } else {
                    mService.openFile(audio.getUrl());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Everything here depends on a bound service: without one, the bars stay visible and the tabs
     * receive no STOP_PLAY.
     */
    public void MusicStop() {
        Log.v(TAG, "MusicStop()");

        if (mService != null) {
            try {
                below = 0;
                mService.stop();
                sendPage(TAB_INDEX_IMAGE, STOP_PLAY, null);
                sendPage(TAB_INDEX_AUDIO, STOP_PLAY, null);
                sendPage(TAB_INDEX_VIDEO, STOP_PLAY, null);

                if ((mPopupWindowVol != null) && mPopupWindowVol.isShowing()) {
                    mPopupWindowVol.dismiss();
                }

                mVideoControlView.setVisibility(View.GONE);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Pauses when playing, resumes when a file is loaded, and otherwise opens the track at
     * mPosition; exceptions from the service are discarded.
     */
    public void doPauseResume() {
        try {
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pause();
                } else {
                    if (mService.isInitialized()) {
                        mService.play();
                    } else {
                        MusicPlay(mPosition);
                    }
                }
                updatePausePlay();
            }
        } catch (RemoteException ex) {
        }
    }

    /**
     * Only shows the bar and refreshes its text while the service plays; it never hides the bar.
     */
    private void updatePausePlay() {
        try {
            if (mService != null && mService.isPlaying()) {
                mVideoControlView.setVisibility(View.VISIBLE);
                setVideoText();
            }
        } catch (RemoteException ex) {
        }

    }

    /**
     * The cloud button's image reflects whether output goes to the TV; below becomes 1 so page
     * changes tell the new tab PLAYING.
     */
    public void setVideoControlViewVisible() {
        mVideoControlView.setVisibility(View.VISIBLE);

        if (mApp.bTvSharing) {
            mVideoCloud.setBackgroundResource(R.drawable.btn_media_cloud_selector);

            if (HomeActivity.mediaControl.getPlayState() != 1 && HomeActivity.mediaControl.getPlayState() == 4) {
            }
        } else {
            mVideoCloud.setBackgroundResource(R.drawable.btn_media_uncloud_selector);
            if (mService != null) {
                try {
                    mService.isPlaying();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        below = 1;
    }

    public void setMultiSelectViewVisible() {
        mMultiSelectView.setVisibility(View.VISIBLE);
        below = 1;
    }

    /**
     * Moves playback between TV and phone and then flips bTvSharing; a disconnected service
     * returns before flipping. For example, TV audio with connectDeviceVersion 3 quits the TV,
     * sets mLocalPlay, replays mPosition locally and leaves bTvSharing false.
     */
    private void switch_player() {
        try {
            if (!multiService.isDevConnect()) {
                MediaProvider.NoConnect(this);
                return;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        // From the TV, version above 3 asks the device to hand playback back with
        // requestPlayResume; older devices quit (audio) or have the video tab maximized at the
        // current position.
        if (mApp.bTvSharing) {
            mPlayTime.setCancelTimer();
            if (page_playing == TAB_INDEX_AUDIO) {
				if (MobileApplication.connectDeviceVersion > 3) {
					HomeActivity.mediaControl.requestPlayResume();
				} else{
					HomeActivity.mediaControl.media_quit();
                    mLocalPlay=true;
					MusicPlay(mPosition);
				}
            } else if (page_playing == TAB_INDEX_VIDEO) {
				if (MobileApplication.connectDeviceVersion > 3) {
					HomeActivity.mediaControl.requestPlayResume();
				} else{
	                sendPage(page_playing, MAXIMIZATION, mPlayTime.getCurrentpos());
				}
            }
            mVideoCloud.setBackgroundResource(R.drawable.btn_media_uncloud_selector);
        } else {

            // From the phone, only audio is handed to the TV, through the audio tab's
            // PLAYING_LOCAL_TO_TV.
            if (page_playing == TAB_INDEX_AUDIO) {
                local_to_Tv();
            }

            mVideoCloud.setBackgroundResource(R.drawable.btn_media_cloud_selector);
        }

        mApp.bTvSharing = mApp.bTvSharing ? false : true;
    }

    private void local_to_Tv() {
        sendPage(page_playing, PLAYING_LOCAL_TO_TV, null);
    }

    /**
     * Audio reopens the current track locally and sets mIsToplay so the playPrepared broadcast
     * seeks to currentpos; video opens the tab's full player at PlayTime's position instead.
     */
    private void tv_to_local(int currentpos, String fileurl) {
        if (page_playing == TAB_INDEX_AUDIO) {
            if (mService != null) {
                Audio audio;
                try {
                    audio = AudioFragment.mShareFilePathList.get(mPosition);

                    if (share_Local) {
                        mService.openFile(audio.getPath());
                        Log.v(TAG, "url = " + audio.getPath());
                    } else {
                        mService.openFile(audio.getUrl());
                        Log.v(TAG, "url = " + audio.getUrl());
                    }
                    mIsToplay = true;
                    mCurrentpos = currentpos;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }

            }
        } else if (page_playing == TAB_INDEX_VIDEO) {
            sendPage(page_playing, MAXIMIZATION, mPlayTime.getCurrentpos());
        }
    }

    public void setVideoPlayerico(boolean ifplay) {
        if (ifplay) {
            mVideoPlay.setBackgroundResource(R.drawable.share_pause_selector);
        } else {
            mVideoPlay.setBackgroundResource(R.drawable.share_play_selector);
        }
    }

    /**
     * Artist text is shown only for audio; when an item has no title, the previous name stays in
     * place.
     */
    public void setVideoText() {
        String name = null;
        String text = null;
        if (page_playing == TAB_INDEX_AUDIO) {
            if (AudioFragment.mShareFilePathList.get(mPosition) != null) {
                name = AudioFragment.mShareFilePathList.get(mPosition).getTitle();
                text = AudioFragment.mShareFilePathList.get(mPosition).getArtist();
            }
            mVideoImg.setBackgroundResource(R.drawable.default_music_thum);
        } else if (page_playing == TAB_INDEX_VIDEO) {
            if (VideoFragment.mShareFilePathList.get(mPosition) != null) {
                name = VideoFragment.mShareFilePathList.get(mPosition).getTitle();
            }
            mVideoImg.setBackgroundResource(R.drawable.default_video_thum);
        }

        if (name != null) {
            mVideoName.setText(name);
        }

        if (text != null) {
            mVideoText.setText(text);
        } else {
            mVideoText.setText("");
        }

    }

    @Override
    public void onReduce() {
        // TV volume goes through media control; phone volume changes the music stream and shows
        // the system volume UI.
        if (mApp.bTvSharing) {
            HomeActivity.mediaControl.volReduce();
        } else {
            mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC ,AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
        }
    }

    @Override
    public void onAdd() {
        if (mApp.bTvSharing) {
            HomeActivity.mediaControl.volAdd();
        } else {
            mAM.adjustStreamVolume(AudioManager.STREAM_MUSIC ,AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
        }
    }

    /**
     * Set by osc when the music service binds and cleared on disconnect, onStop and quit; every
     * user checks it for null.
     */
    public IMusicPlaybackService mService = null;
    private ServiceConnection osc = new ServiceConnection() {
        public void onServiceConnected(ComponentName classname, IBinder obj) {
            mService = IMusicPlaybackService.Stub.asInterface(obj);
            // Refreshes the bar only when playing on the phone, since TV state comes from
            // UpdateState instead.
            if (!mApp.bTvSharing) {
                updatePausePlay();
            }
        }

        public void onServiceDisconnected(ComponentName classname) {
            mService = null;
        }
    };
    /**
     * Handles the music service's broadcasts only while mToMusic is false and playback is on the
     * phone.
     */
    private BroadcastReceiver mStatusListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.v(TAG, "action = " + action);

            if (!mToMusic) {
                if (action.equals("com.selnolix.multiscreen.mobile.music.metachanged")) {
                    if (!mApp.bTvSharing) {
                        // A completed track moves to the next one through the playing tab's NEXT
                        // handling.
                        boolean complete = intent.getBooleanExtra("completed", false);
                        if (complete) {
                            updatePausePlay();
                            next();
                        }
                    }
                } else if (action.equals("com.selnolix.multiscreen.mobile.music.playstatechanged")) {
                    if (!mApp.bTvSharing) {
                        try {
                            if (mService != null && mService.isPrepared()) {
                                updatePausePlay();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    }
                } else if (action.equals("com.selnolix.multiscreen.mobile.music.playPrepared")) {
                    if (!mApp.bTvSharing) {
                        try {
                            if (mService != null && mService.isPrepared()) {
                                // The prepared file must match the current item's path or URL, so
                                // a prepare for some other file does not start playback or apply
                                // the saved seek.
                                Audio audio = AudioFragment.mShareFilePathList.get(mPosition);
                                if (TextUtils.equals(mService.getPath(), audio.getPath())
                                        || TextUtils.equals(mService.getPath(), audio.getUrl())) {
                                    if (mIsToplay) {
                                        // The stored position is applied once and the flag
                                        // cleared, so later prepares start from the beginning.
                                        mService.seek(mCurrentpos);
                                        mIsToplay = false;
                                    }
                                    mService.play();
                                    mPlayTime.setDuration((int) mService.duration());
                                    updatePausePlay();
                                }
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

}
