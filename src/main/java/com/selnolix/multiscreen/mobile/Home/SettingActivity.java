/*
 * Settings screen that toggles auto-connect, wipes stored preferences, opens the help guide and
 * shows version and update dialogs. onCreate binds the views, then initData takes the application
 * object, registers the handler as mApp.mSettingHandler and syncs the auto-connect box, so code
 * elsewhere can post update results to this screen. The handler turns those results into a
 * download screen, a toast or a failure dialog. onCreateDialog builds each dialog requested
 * through showDialog by id. After each change made here, the checkbox mirrors mApp.bIsAutoConnect.
 */
package com.selnolix.multiscreen.mobile.Home;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.InitClient;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.BesTV.data.SharePreManager;
import com.selnolix.multiscreen.mobile.alertdialog.AlertDialog;
import com.selnolix.multiscreen.mobile.update.AppInfo;
import com.selnolix.multiscreen.mobile.update.Config;
import com.selnolix.multiscreen.mobile.update.DownLoadActivity;
import com.selnolix.multiscreen.mobile.update.Update;

public class SettingActivity extends Activity implements View.OnClickListener {
    public static final String TAG = SettingActivity.class.getSimpleName();
    private MobileApplication mApp;
    private Button mBack;
    private CheckBox mAutoCBox;
    private CheckBox mWiFiCBox;
    private View mAutoView;
    private View mWiFiView;
    private View mAboutView;
    private View mResetView;
    private View mHelpView;
    private TextView mAutoName;
    private TextView mWiFiName;

    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog; they must stay distinct
     * from each other.
     */
    private final int CLOSE_ALERTDIALOG = 0;
    private final int NO_UPDATE = 1;
    private final int UPDATE_FAIL = 2;
    private final int UPDATEING = 3;
    private final int ABOUT = 4;

    /**
     * Holds the most recently built dialog so CLOSE_ALERTDIALOG knows what to dismiss; each build
     * in onCreateDialog overwrites it.
     */
    private Dialog alertDialog = null;
    private Update mUpdate;
    private InitClient initClient;
    private int version;

    /**
     * Created with the activity on the main thread, so messages posted through
     * mApp.mSettingHandler are handled on that thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // update check succeeded
            case 106:
                // The pending dialog is closed first, so whatever alertDialog holds, such as the
                // UPDATEING spinner, doesn't stay over the result.
                showDialog(CLOSE_ALERTDIALOG);
                // Config.getUpdate decides from the AppInfo in msg.obj whether to offer an update;
                // if it does, the same object goes to DownLoadActivity under the extra key obj,
                // otherwise a toast says the app is current.
                if (Config.getUpdate(SettingActivity.this, ((AppInfo) msg.obj))) {
                    Debug.debug(TAG, "HomeActivity.UPDATE_SUCCEED");
                    Intent intent = new Intent(SettingActivity.this, DownLoadActivity.class);
                    intent.putExtra("obj", (AppInfo) msg.obj);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.already_new_version),
                            Toast.LENGTH_LONG).show();
                }
                break;
            // update check failed
            case 107:
                showDialog(CLOSE_ALERTDIALOG);
                // Closing runs before the failure dialog is requested, so the dismissal only hits
                // the earlier dialog and not the one built next.
                showDialog(UPDATE_FAIL);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initView must run before initData, which sets the auto-connect box; mApp is only
        // assigned in initData, and onResume relies on it.
        initView();
        initData();
        initClient = new InitClient(this);
    }

    @Override
    protected void onResume() {
        // Registers this screen as the application's current activity each time it returns to the
        // foreground.
        mApp.setCurActivity(this);
        super.onResume();
    }

    private void initView() {
        mBack = (Button)findViewById(R.id.setting_back);
        mBack.setOnClickListener(this);

        mWiFiView = findViewById(R.id.wifi_direct_ll);
        mWiFiView.setOnClickListener(this);
        mWiFiName = (TextView)mWiFiView.findViewById(R.id.wifi_direct_name);
        mWiFiCBox = ((CheckBox) mWiFiView.findViewById(R.id.wifi_direct_box));
        mWiFiCBox.setOnClickListener(this);

        mAutoView = findViewById(R.id.auto_connect_ll);
        mAutoView.setOnClickListener(this);
        mAutoName = (TextView)mAutoView.findViewById(R.id.auto_connect_name);
        mAutoCBox = ((CheckBox) mAutoView.findViewById(R.id.auto_connect_box));
        mAutoCBox.setOnClickListener(this);

        mResetView = findViewById(R.id.reset_ll);
        mResetView.setOnClickListener(this);

        mAboutView = findViewById(R.id.about_ll);
        mAboutView.setOnClickListener(this);

        mHelpView = findViewById(R.id.help_ll);
        mHelpView.setOnClickListener(this);

    }

    private void initData() {
        // Registering the handler here lets other components post the update result codes handled
        // above while this activity exists.
        mApp = (MobileApplication) getApplication();
        mApp.mSettingHandler = handler;
        // Build.VERSION.SDK is a string, so it is parsed to get the API level as an int.
        version = Integer.valueOf(Build.VERSION.SDK).intValue();
        mAutoCBox.setChecked(mApp.bIsAutoConnect);
        // Update.getInstance supplies the object whose mCancelThread flag the progress dialog sets
        // on cancel.
        mUpdate = Update.getInstance(mApp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            // Both the row and the box itself toggle, so the two clicks share one path.
            case R.id.auto_connect_ll:
            case R.id.auto_connect_box:
                setAutoConnect();
                break;
            case R.id.reset_ll:
                // Reset clears cached files, empties each named preferences file, then turns
                // auto-connect back on and ticks the box to match.
                initClient.clearCacheFiles();
                clearSaveData("connIP");
                clearSaveData("PhotoDir");
                clearSaveData("MusicDir");
                clearSaveData("VideoDir");
                clearSaveData("BESTV_ID_Infos");
                mApp.bIsAutoConnect = true;
                mAutoCBox.setChecked(true);
                break;
            case R.id.help_ll:
                // The help extra set to true makes UserGuideActivity's final button just finish
                // and return here instead of starting HomeActivity.
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this, UserGuideActivity.class);
                intent.putExtra("help", true);
                startActivity(intent);
                break;
            case R.id.about_ll:
                showDialog(ABOUT);
                break;
            default:
                break;
        }
    }

    private void setAutoConnect() {
        // Flip, persist, then redraw: the box is set from the flag rather than trusting its own
        // toggle, so a click on the box and a click on the row end in the same state.
        mApp.bIsAutoConnect = !mApp.bIsAutoConnect;
        SharePreManager.SaveAutoConnect(mApp.bIsAutoConnect, this);
        mAutoCBox.setChecked(mApp.bIsAutoConnect);
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case CLOSE_ALERTDIALOG:
                // Returning null keeps no dialog for this id, so every
                // showDialog(CLOSE_ALERTDIALOG) reaches this dismissal again.
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                return null;
            case UPDATE_FAIL:
                builder.setTitle(getResources().getString(R.string.update_info));
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.fail_toget_newversion));
                builder.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case NO_UPDATE:
                builder.setTitle(getResources().getString(R.string.update_info));
                builder.setCancelable(false);
                builder.setMessage(getResources().getString(R.string.already_new_version));
                builder.setNegativeButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                break;
            case UPDATEING:
                // The spinner is built and shown here directly and null is returned, so it is
                // recreated on every showDialog(UPDATEING) and alertDialog tracks the newest one.
                alertDialog = new ProgressDialog(this);
                ((ProgressDialog) alertDialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
                ((ProgressDialog) alertDialog).setMessage(getResources().getString(R.string.now_toget_data));
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface arg0) {
                        // Cancelling sets the flag on the shared Update object before dismissing.
                        mUpdate.mCancelThread = true;
                        alertDialog.dismiss();
                    }
                });
                (alertDialog).show();
                return null;
            case ABOUT:
                builder.setTitle(getResources().getText(R.string.version));
                // This local shadows the version field and falls back to 1.0.0 if the package
                // lookup fails; with versionName 2.3 and versionCode 15 the message reads the
                // version_cur text, a colon, two tabs, 2.3 15, a newline and version_text.
                String version = "1.0.0";
                try {
                    version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    version = version + " " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                builder.setMessage(getResources().getText(R.string.version_cur) + ":\t\t" + version + "\n"
                        + getResources().getText(R.string.version_text));
                builder.setPositiveButton(getResources().getText(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            // ABOUT falls through to this break, so its builder reaches create below like
            // UPDATE_FAIL and NO_UPDATE.
            default:
                break;
        }
        // Every builder-based case ends here, and alertDialog is pointed at the result so
        // CLOSE_ALERTDIALOG can dismiss it.
        alertDialog = builder.create();
        return (alertDialog);
    }

    private void clearSaveData(String name) {
        // Mode 0 opens the file privately; clear plus apply empties it in memory at once and
        // writes to disk in the background.
        SharedPreferences settings = getSharedPreferences(name, 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.clear();
            editor.apply();
        }
    }
}
