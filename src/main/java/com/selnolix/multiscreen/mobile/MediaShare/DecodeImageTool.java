/*
 * Reads the picture's bounds first without decoding pixels, picks a power-of-two sample size from
 * those bounds and the screen size, then decodes for real at that size. For an http URL the whole
 * body is downloaded once into memory, so both passes decode the same bytes. Any other path is
 * read as a file twice.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes a picture no larger than the screen needs: a file path, or an http URL of a shared
 * picture.
 */
public class DecodeImageTool {

    public static Bitmap decodeBitmap(String path) {
        byte[] data = null;
        if (path.startsWith("http://")) {
            data = readUrl(path);
            if (data == null) {
                // A failed download returns null rather than throwing.
                return null;
            }
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(path, data, opts);
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // Halves the picture while it stays at least as large as the screen, e.g. 4000x3000 on
        // a 720x1280 screen is read at 1/2.
        int sampleSize = 1;
        // If reading the bounds failed, outWidth and outHeight are -1, so the loop never runs and
        // the sample size stays 1.
        while (opts.outWidth / (sampleSize * 2) >= screenWidth
                && opts.outHeight / (sampleSize * 2) >= screenHeight) {
            sampleSize *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sampleSize;
        return decode(path, data, opts);
    }

    private static Bitmap decode(String path, byte[] data, BitmapFactory.Options opts) {
        if (data != null) {
            return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        }
        return BitmapFactory.decodeFile(path, opts);
    }

    private static byte[] readUrl(String url) {
        InputStream in = null;
        // Reads the stream to its end in 8 KB chunks. Any IOException, including one from opening,
        // is logged and gives null, and the stream is closed either way.
        try {
            in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
