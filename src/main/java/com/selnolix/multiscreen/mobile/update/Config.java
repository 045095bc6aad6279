/*
 * A single check decides whether an update is offered: the installed package's versionCode is read
 * from the package manager and compared with the server's value, which is trimmed and parsed as an
 * int.
 */
package com.selnolix.multiscreen.mobile.update;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

import com.selnolix.multiscreen.mobile.Home.Debug;

/**
 * Compares the version server's answer with the installed package.
 */
public class Config {
    private static final String TAG = "Config";

    /**
     * @return true when the server's versionCode is newer than the versionCode of the installed
     *         package; false when either cannot be read
     */
    public static boolean getUpdate(Context context, AppInfo appinfo) {
        try {
            int current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            int server = Integer.parseInt(appinfo.getVersionCode().trim());
            Debug.debug(TAG, "current versionCode = " + current + ", server versionCode = " + server);
            // The comparison is strict: server 13 against installed 12 offers an update, while 12
            // against 12 does not.
            return server > current;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return false;
    }
}
