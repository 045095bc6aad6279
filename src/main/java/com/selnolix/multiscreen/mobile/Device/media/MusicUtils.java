/*
 * Starts and binds the music playback service for a screen, and later unbinds it and can stop it.
 * bindToService returns a ServiceToken that holds the context and connection it bound with.
 * unbindFromService needs that same token, because unbinding needs both the same context and the
 * same ServiceConnection. A null token, which a failed bind returns, makes unbinding do nothing.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

/**
 * Binds screens to the music playback service (MediaPlaybackService).
 */
public class MusicUtils {

    /**
     * Handed back by bindToService; unbindFromService takes it again.
     */
    public static class ServiceToken {
        Context mContext;
        ServiceConnection mConnection;

        ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Starts the service, so it outlives the binding, and binds to it.
     *
     * @return the token, or null when the bind failed
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        Intent intent = new Intent();
        intent.setClass(context, MediaPlaybackService.class);
        // The service is started before binding, so it keeps running after the last binding goes
        // away, until unbindFromService is called with stop.
        context.startService(intent);
        if (context.bindService(intent, callback, Context.BIND_AUTO_CREATE)) {
            return new ServiceToken(context, callback);
        }
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        unbindFromService(token, false);
    }

    /**
     * Unbinds; with stop the service is stopped too.
     */
    public static void unbindFromService(ServiceToken token, boolean stop) {
        if (token == null) {
            return;
        }
        Context context = token.mContext;
        context.unbindService(token.mConnection);
        if (stop) {
            Intent intent = new Intent();
            intent.setClass(context, MediaPlaybackService.class);
            context.stopService(intent);
        }
    }
}
