package org.videolan.vlc;

import android.app.Application;

/**
 * Stand-in for the video player library's application class, which the app's own Application
 * (MobileApplication) extends. The player stand-in keeps no application-wide state, so this is a
 * plain android.app.Application.
 */
public class VLCApplication extends Application {
}
