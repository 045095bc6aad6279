/*
 * Runs the app's home screen: a five-item feature grid, a settings button and a connection bar
 * that shows whether the remote multi-service reports a linked device. On creation it builds the
 * grid and, when the application asks for auto-connect, reconnects on a worker thread to the
 * address saved last time; it then starts the update check. Each resume searches for devices on a
 * worker thread and posts the bar refresh back through mHandler, which the application also uses
 * to deliver connection and update messages. Tapping the bar runs FindingTask behind a progress
 * dialog, guarded by jumpFlag and a two-second click interval. The mirror item either plays an
 * RTSP stream through LibVLC and hands off to TVScreenActivity once a video output appears, or
 * opens the older tvScreen activity.
 */
package com.selnolix.multiscreen.mobile.Home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.SensorMainActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.CLog;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.Device.media.MediaCloudActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.RemoteIRActivity;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvInput;
import com.selnolix.multiscreen.mobile.IntelligentControl.activity.tvSensor;
import com.selnolix.multiscreen.mobile.MultiScreen.DeviceActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.MediaControl;
import com.selnolix.multiscreen.mobile.MultiScreen.NoConnectActivity;
import com.selnolix.multiscreen.mobile.MultiScreen.SetNetActivity;
import com.selnolix.multiscreen.mobile.TvScreenTouch.TVScreenActivity;
import com.selnolix.multiscreen.mobile.TvScreenTouch.tvScreen;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;
import com.selnolix.multiscreen.mobile.alertdialog.ProgressDialog;
import com.selnolix.multiscreen.mobile.update.AppInfo;
import com.selnolix.multiscreen.mobile.update.Config;
import com.selnolix.multiscreen.mobile.update.DownLoadActivity;
import com.selnolix.multiscreen.service.IMultiService;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Util;
import org.videolan.vlc.LibVlcException;
import org.videolan.vlc.WeakHandler;

public class HomeActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "HomeActivity";

    private MobileApplication mobileApplication;

    private GridView mGridView;

    private ImageButton mMoreBtn;

    private View connectView;

    private IMultiService multiService;

    private TextView connectTextView;

    private GridViewAdapter mGridViewAdapter;

    /**
     * Static and replaced by a new instance on every onCreate; used to request the device's
     * capabilities and to send a grid position to the service.
     */
    public static MediaControl mediaControl;

    private ProgressDialog progressDialog;

    private Dialog dialog;

    public static int setId = -1;

    /**
     * Set true at the end of onCreate and never reset in this class.
     */
    public static boolean isHomeFlag = false;

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog.
     */
    private final int CLOSE_DIALOG = 0;

    private final int QUIT_APP = 2;

    /**
     * Time of the last accepted connect-bar click. Because it starts at 0, the first click always
     * passes the two-second check in onClick.
     */
    private long jumpTime = 0;

    /**
     * True while no FindingTask is running. It is cleared in startToFindNewDeviceList and set
     * again in onPostExecute, so a second search can't start on top of the first.
     */
    private boolean jumpFlag = true;

    private LibVLC libVLC;

    private EventHandler eventHandler;

    /**
     * Registered with the LibVLC EventHandler in playMRL and removed in handleVout.
     */
    private final Handler mVlcEventHandler = new AudioServiceEventHandler(
            HomeActivity.this);

    /**
     * Parallel to gridTitelStrings: index i gives the icon and title of grid cell i, and that
     * index is the position the TVREMOTE_IR to TV_MIRROR constants below match.
     */
    private int[] gridIcons = new int[] { R.drawable.menu_controller, R.drawable.menu_media,
            R.drawable.menu_game, R.drawable.menu_help, R.drawable.menu_tv };

    private int[] gridTitelStrings = new int[] { R.string.control, R.string.cloud_media,
            R.string.game_controller, R.string.menu_more, R.string.multiscreen, };

    /**
     * Grid positions switched on in the item listener; they also index
     * mobileApplication.sendServer.
     */
    private final int TVREMOTE_IR = 0;

    private final int MEDIA_CLOUD = 1;

    private final int GAME_CTRL = 2;

    private final int HELP = 3;

    private final int TV_MIRROR = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.d(TAG, "--onCreate--");
        setContentView(R.layout.home);

        // Created before checkDeviceConnectState, which may call requestBusiness on it.
        mediaControl = new MediaControl();

        mobileApplication = (MobileApplication) getApplication();
        // Fetched once and reused by every method and worker thread in this activity.
        multiService = MultiServiceManager.getInstance(mobileApplication).getMultiService();

        // initialize
        mMoreBtn = (ImageButton) findViewById(R.id.home_more);
        mMoreBtn.setOnClickListener(this);

        connectView = (View) findViewById(R.id.home_connect);
        connectView.setOnClickListener(this);
        connectTextView = (TextView) connectView.findViewById(R.id.home_connect_text);

        mGridView = (GridView) findViewById(R.id.home_gridview);

        mGridView.setOnItemClickListener(setGridViewItemClickListener());

        mGridViewAdapter = new GridViewAdapter(this, gridIcons, gridTitelStrings);

        mGridView.setAdapter(mGridViewAdapter);

        // Runs after the views exist, because the worker it may start posts updateConnectView,
        // which writes to connectView and connectTextView.
        checkDeviceConnectState();

        com.selnolix.multiscreen.mobile.update.Update.getInstance(mobileApplication).start();
        isHomeFlag = true;
    }

    /**
     * Two independent checks. If auto-connect is on and no device is linked, FindDeviceConnected
     * reconnects on a new thread. Then, if a device is linked at this moment, capabilities are
     * requested. Example: auto-connect is on and nothing is linked. The worker starts, the second
     * check most likely still sees no link and requests nothing, and setDeviceConnect makes the
     * request itself once the link comes up.
     */
    private void checkDeviceConnectState() {
        if (mobileApplication.bIsAutoConnect) {

            try {
                if (multiService.isDevConnect()) {
                    CLog.d(TAG, "---Device is connected---");
                } else {
                    CLog.d(TAG, "---Device is not connected, to find---");
                    new Thread(new FindDeviceConnected()).start();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Request capabilities if it is connected.
        try {
            if (multiService.isDevConnect()) {
                mediaControl.requestBusiness();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Re-registered on every start, so the application delivers connection and update messages
        // to this instance's handler.
        mobileApplication.setHomeHandler(mHandler);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mobileApplication.setCurActivity(this);
        // Search device-list
        searchDevicesList();
    };

    /**
     * A show request builds a dialog only when none is tracked, so repeated calls don't stack
     * dialogs. A hide request dismisses the dialog and drops it, so the next show builds a fresh
     * one. Dismissing with the back key leaves the field set; only a hide call clears it.
     */
    private void showProgressDialog(boolean show) {
        CLog.d(TAG, "---showProgressDialog:show = " + show);
        if (show) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(0);
                progressDialog.setMessage(getResources().getText(R.string.dev_finding));
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });

                progressDialog.show();
            }
        } else {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * The search blocks, so it runs on a new thread. If it leaves the shared device list empty,
     * the open connection is closed. Either way the bar refresh is posted to the UI thread through
     * mHandler.
     */
    private void searchDevicesList() {
        // Search device-list
        new Thread(new Runnable() {
            @Override
            public void run() {
                CLog.d(TAG, "---start searchDevices---");
                MultiServiceManager.getInstance(getApplication()).searchDevices();
                if (MultiServiceManager.deviceInfos.isEmpty()) {
                    CLog.d(TAG, "---start searchDevices:device is empty---");
                    try {
                        multiService.closeDevConnect();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                // Update UI
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectView();
                    }
                });
            }
        }).start();
    }

    /**
     * Touches views, so every caller here runs it on the UI thread. The connected label reads two
     * spaces, the "connected to" text, two spaces, then the server name from the service.
     */
    private void updateConnectView() {

        try {
            if (multiService.isDevConnect()) {
                CLog.d(TAG, "---One device has connected---");
                connectView.setBackgroundResource(R.drawable.home_connect_on_btn_selector);
                connectTextView.setText(new StringBuilder().append("  ")
                        .append(getResources().getText(R.string.connected_to)).append("  ")
                        .append(multiService.getConnSvrName()).toString());
            } else {
                connectView.setBackgroundResource(R.drawable.home_connect_off_btn_selector);
                connectTextView.setText(R.string.not_connected);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * LibVLC and the EventHandler singleton are created lazily, once. The activity's handler is
     * added on every call, before playback starts, so the video-output event that drives
     * handleVout is received.
     */
    private void playMRL(String address) {
        CLog.d(TAG, "---address = " + address);
        // create LibVLC
        if (libVLC == null) {
            try {
                libVLC = Util.getLibVlcInstance(mobileApplication);
            } catch (LibVlcException e) {
                e.printStackTrace();
            }
        }

        // create eventHandler
        if (eventHandler == null) {
            eventHandler = EventHandler.getInstance();
        }

        // add eventHandler
        eventHandler.addHandler(mVlcEventHandler);

        // play mrl
        libVLC.playMRL(address);
    }

    /**
     * Holds the activity through a WeakHandler and dispatches on the "event" int in the message
     * bundle. Of the codes below, only the one logged as "handle vout" acts; the others only log
     * or read a value.
     */
    @SuppressLint("HandlerLeak")
    private class AudioServiceEventHandler extends WeakHandler<Context> {

        AudioServiceEventHandler(Context activity) {
            super(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            Bundle b = msg.getData();

            switch (b.getInt("event")) {
                case 3:
                    Log.i(TAG, "MediaParsedChanged");
                    break;

                case 265:
                    Log.i(TAG, "MediaPlayerEndReached");
                    break;

                case 266:
                    break;

                case 260:
                    Log.i(TAG, "MediaPlayerPlaying");
                    break;

                case 261:
                    Log.i(TAG, "MediaPlayerPaused");
                    break;

                case 262:
                    Log.i(TAG, "MediaPlayerStopped");
                    break;

                case 268:
                    b.getFloat("data");
                    break;

                case 274:
                    Log.d(TAG, "handle vout");
                    int voutNum = b.getInt("data");
                    // Opens the playback screen only when the event reports at least one video
                    // output.
                    if (voutNum > 0) {
                        handleVout();
                    }
                    break;

                default:
                    Log.e(TAG, "Event not handled");
                    break;
            }
        }
    }

    /**
     * Takes the MRL at index 0 of LibVLC's media list and unregisters the event handler first, so
     * later video-output events don't open the screen again. Then it starts TVScreenActivity with
     * an empty path, position 0 and true.
     */
    private void handleVout() {
        CLog.d(TAG, "---Obtained video track");

        // play video
        String MRL = "";
        String path = "";
        int position = 0;
        MRL = libVLC.getMediaList().getMRL(position);
        eventHandler.removeHandler(mVlcEventHandler);
        // to tvScreen activity to play media resource
        TVScreenActivity.start(this.getApplicationContext(), MRL, path, position,
                Boolean.valueOf(true));
    }

    public AdapterView.OnItemClickListener setGridViewItemClickListener() {

        AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Sends position + 1 to the service, for example position 1 sends 2. It is sent
                // only while sendServer[position] is false, and the flag is set only while a
                // device is linked, so taps made while disconnected keep sending.
                if (mobileApplication.sendServer[position] == false)
                    mediaControl.sendService(position + 1);

                try {
                    if (multiService.isDevConnect()) {
                        mobileApplication.sendServer[position] = true;
                    }
                } catch (RemoteException e) {
                    // A failed service call restarts the services; navigation below still
                    // proceeds.
                    CLog.d(TAG, "---service exception restart multi-service :" + e.getMessage());
                    MultiServiceManager.getInstance(getApplication()).toStartSerives();
                }

                Intent jumpIntent = null;

                switch (position) {
                    case TVREMOTE_IR:
                        jumpIntent = new Intent(HomeActivity.this, RemoteIRActivity.class);
                        startActivity(jumpIntent);
                        break;

                    case MEDIA_CLOUD:
                        jumpIntent = new Intent(HomeActivity.this, MediaCloudActivity.class);
                        startActivity(jumpIntent);
                        break;

                    case GAME_CTRL:
                        jumpIntent = new Intent(HomeActivity.this, SensorMainActivity.class);
                        // Passed unchanged as CONNECT_IP when no device is linked or when reading
                        // the IP fails.
                        String ip = "##";
                        try {
                            if (multiService.isDevConnect()) {
                                ip = multiService.getConnSvrIP();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        CLog.d(TAG, "---Send connected IP to sensor activity: ip = " + ip);
                        jumpIntent.putExtra("CONNECT_IP", ip);
                        startActivity(jumpIntent);
                        break;

                    case HELP:
                        Intent intent = new Intent();
                        intent.setClass(HomeActivity.this, UserGuideActivity.class);
                        intent.putExtra("help", true);
                        startActivity(intent);
                        break;

                    case TV_MIRROR: // TvScreen
                        try {
                            // Both the shared device list must be non-empty and the service must
                            // report a link; otherwise NoConnectActivity opens.
                            if (!(MultiServiceManager.deviceInfos.isEmpty())
                                    && multiService.isDevConnect()) {
                                // On API levels above 17 the stream is played in-process through
                                // playMRL; on 17 and below the tvScreen activity opens instead.
                                if (Build.VERSION.SDK_INT > 17) {
                                    // play RTSP stream;
                                    String mMediaUrl = "rtsp://" + multiService.getConnSvrIP()
                                            + ":8554/720x400.live";
                                    CLog.d(TAG, "---API larger than 17----Play mediaURL: "
                                            + mMediaUrl);
                                    playMRL(mMediaUrl);
                                } else {
                                    jumpIntent = new Intent(HomeActivity.this, tvScreen.class);
                                    startActivity(jumpIntent);
                                    CLog.d(TAG, "---smaller than 17, start tvScreen Activity---");
                                }
                            } else {
                                jumpIntent = new Intent(HomeActivity.this, NoConnectActivity.class);
                                startActivity(jumpIntent);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        return mItemClickListener;
    }

    /**
     * Reads the address and name from the "connIP" preferences. An empty address means nothing was
     * saved, and nothing is done. It runs on the FindDeviceConnected worker, so the polling below
     * may block.
     */
    private void setDeviceConnect() {
        final SharedPreferences devSettings = this.getSharedPreferences(
                "connIP", 0);
        String lastConnectIp = "";
        String saveName = "";
        lastConnectIp = devSettings.getString("connect_ip", "");
        saveName = devSettings.getString("connect_name", "");

        CLog.d(TAG, "---saveIp:" + lastConnectIp + ", saveName:" + saveName);
        if (lastConnectIp.length() != 0) { // reconnect to the last time device
                                           // connected.
            try {
                // Stored before openDevConnect so the saved name is available while the link comes
                // up.
                mobileApplication.deviceNameSaved = saveName;
                multiService.openDevConnect(lastConnectIp, saveName);
                CLog.d(TAG, "---Connect to saveIp:" + lastConnectIp + ", saveName:" + saveName);
                // openDevConnect links on the service's own thread: wait for it on this worker thread.
                for (int i = 0; i < 30 && !multiService.isDevConnect(); i++) {
                    SystemClock.sleep(100);
                }
                if (multiService.isDevConnect()) {
                    CLog.d(TAG, "---Connect successfule to saveIp:" + lastConnectIp
                            + ", saveName:" + saveName);
                    mediaControl.requestBusiness();
                }
                // Posted through mHandler, as this runs on the FindDeviceConnected worker thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateConnectView();
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reconnects when the application's WiFi flag is set; otherwise it opens the network settings
     * screen.
     */
    protected class FindDeviceConnected implements Runnable {

        @Override
        public void run() {
            if (mobileApplication.bIsWiFiOpen == true) {
                setDeviceConnect();
            } else {
                jumpToNetWorkSetting();
            }
        }
    }

    private void jumpToNetWorkSetting() {
        Intent intent = new Intent();
        intent.setClass(this, SetNetActivity.class);
        startActivity(intent);
    }

    private void jumpToDeviceListActivity() {
        Intent intent = new Intent();
        intent.setClass(this, DeviceActivity.class);
        startActivity(intent);
    }

    /**
     * Searches for remote devices and opens the device list or the network settings.
     */
    @SuppressLint("StaticFieldLeak")
    class FindingTask extends AsyncTask<Integer, Void, Void> {

        /**
         * Times the device search and logs its duration. An empty result opens the network
         * settings. A list whose string form is not "|" opens the device list. A list whose string
         * form is exactly "|" opens neither.
         */
        @Override
        protected Void doInBackground(Integer... params) {

            if (mobileApplication != null) {
                long start = System.currentTimeMillis();

                MultiServiceManager.getInstance(mobileApplication).searchDevices();

                long end = System.currentTimeMillis();
                CLog.d(TAG, "---searchDevices() duration time = " + (end - start));
            }
            if (MultiServiceManager.deviceInfos.isEmpty()) {
                CLog.d(TAG, "---No device found, start net set activity ---");
                jumpToNetWorkSetting();
            } else if (!(MultiServiceManager.deviceInfos.toString().equals("|"))) {
                jumpToDeviceListActivity();
            }

            return null;
        }

        /**
         * Runs on the UI thread after doInBackground and closes the progress dialog that
         * startToFindNewDeviceList opened.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Restores the guards set in startToFindNewDeviceList, on the UI thread that owns the bar.
            connectView.setClickable(true);
            jumpFlag = true;

            CLog.d(TAG, "--- onPostExecute close dialog---");

            showProgressDialog(false);
        }

    }

    /**
     * Called from the connect bar and from mHandler's failed-connect message. While jumpFlag is
     * false, calls are dropped, so only one search and one progress dialog exist at a time.
     */
    private void startToFindNewDeviceList() {

        if (jumpFlag) {
            jumpFlag = false;
            connectView.setClickable(false);
            showProgressDialog(true);
            new FindingTask().execute(new Integer[] { 0 });
        }

    }

    @Override
    public void onClick(View view) {
        Intent showIntent = null;
        switch (view.getId()) {
            case R.id.home_more:
                showIntent = new Intent();
                showIntent.setClass(this, SettingActivity.class);
                startActivity(showIntent);
                break;
            case R.id.home_connect:
                // Measured from the last accepted click, because a rejected click returns before
                // jumpTime is updated. Example: accepted at t = 10000 ms, tapped again at 11500
                // ms; the difference is 1500, below 2000, so a toast shows and nothing runs.
                if ((System.currentTimeMillis() - jumpTime) < 2000) {
                    Toast.makeText(this, getResources().getString(R.string.hold_on), 0).show();
                    return;
                }
                startToFindNewDeviceList();
                jumpTime = System.currentTimeMillis();
                break;

            default:
                break;
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
            // CLOSE_DIALOG dismisses the tracked dialog and creates none.
            case CLOSE_DIALOG:
                if (dialog != null && dialog.isShowing()) {
                    CLog.d(TAG, "---onCreateDialog: hide---");
                    dialog.dismiss();
                    dialog = null;
                }
                return null;
            case QUIT_APP:
                builder.setTitle(getResources().getText(R.string.wifi_prompt_title));
                builder.setMessage(getResources().getText(R.string.exit_or_not));
                builder.setPositiveButton(getResources().getText(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The other control screens are closed first. The TCP client is
                                // closed and the services stopped next, and the sharing switch is
                                // saved. All of this comes before killProcess, which ends the
                                // process.
                                tvInput.quitActivity();
                                RemoteIRActivity.quitActivity();
                                tvSensor.quitActivity();

                            // Close the connection and stop the services before killing the process
                                MultiServiceManager.getInstance(getApplication()).closeTcpClient();
                                MultiServiceManager.getInstance(getApplication()).toStopServices();

                                // Cleared before exit so the application no longer reports a home
                                // screen.
                                mobileApplication.hasHome = false;

                                SharePreManager.getInstance().setShareSwitch(mobileApplication,
                                        mobileApplication.bTvSharing);
                                finish();
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        });
                builder.setNegativeButton(getResources().getText(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
        // create the AlertDialog object and return it
        dialog = builder.create();
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key shows the exit prompt and is consumed here.
            showDialog(QUIT_APP);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @SuppressLint("HandlerLeak")
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            CLog.d(TAG, "---handleMessage, msg.what = " + msg.what);
            switch (msg.what) {
                case 60:
                    CLog.d(TAG, "---handleMessage, msg.what = CONNECT_CLOSE_CODE");
                    updateConnectView();
                    break;
                case 61:
                    CLog.d(TAG, "---handleMessage, msg.what = CONNECT_OPEN_CODE");
                    updateConnectView();
                    break;
                case 62:
                    CLog.d(TAG, "---handleMessage, msg.what = CONNECT_FAILED_CODE, start to find new device list");
                    startToFindNewDeviceList();
                    break;
                case 106: {
                    CLog.d(TAG, "---handleMessage, msg.what = UPDATE_SUCCEED---");
                    // Closes any dialog still tracked before deciding on the update.
                    showDialog(CLOSE_DIALOG);
                    // Opens DownLoadActivity with the AppInfo from msg.obj only when
                    // Config.getUpdate accepts it.
                    if (Config.getUpdate(HomeActivity.this, (AppInfo) msg.obj)) {
                        Intent intent = new Intent(HomeActivity.this, DownLoadActivity.class);
                        intent.putExtra("obj", (AppInfo) msg.obj);
                        startActivity(intent);
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };
}
