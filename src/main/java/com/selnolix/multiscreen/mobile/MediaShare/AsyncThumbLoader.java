/*
 * Loads micro thumbnails for media-store photos and videos, keyed by a two-letter type prefix
 * followed by a numeric id, and keeps them in a soft-reference cache. loadBitmap returns a cached
 * bitmap when the cache still holds it. Otherwise it returns null, decodes on a new thread through
 * loadThumb, caches the result, and passes it to ImageCallback through a Handler on the calling
 * thread.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/*
 * Asynchronous loading data images and other related resources operation class.
 */
public class AsyncThumbLoader
{
    private static final String TAG = AsyncThumbLoader.class.getSimpleName();

    /**
     * Use SoftReference (soft reference) .Soft reference to a memory related, the JVM notification when memory is insufficient, the reclaimable
     * Implementation of the cache to load the image. 
     */
    private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

    /**
     * This is static so the static loadThumb can reach a content resolver. Each new instance
     * overwrites it, and loadThumb needs an instance to have been constructed first.
     */
    private static Activity ati;

    public AsyncThumbLoader(Activity activity)
    {
        this.ati = activity;
    }

    
    /**
     * Call this on a thread with a Looper, such as the UI thread, because the Handler below binds
     * to it and imageLoaded runs there. Two calls for the same key before the first load finishes
     * start two threads.
     */
    public Bitmap loadBitmap(final String thumbFlag, final ImageCallback imageCallback) {
        synchronized (imageCache) {
            if (imageCache.containsKey(thumbFlag)) {
                SoftReference<Bitmap> softReference = imageCache.get(thumbFlag);
                Bitmap bitmap = softReference.get();
                if (bitmap != null) {
                    return bitmap;
                }
            }
        }
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Bitmap) message.obj, thumbFlag);
            }
        };
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = loadThumb(thumbFlag);
                synchronized (imageCache) {
                    imageCache.put(thumbFlag, new SoftReference<Bitmap>(bitmap));
                }
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }

    /**
     * For example, "MP42" gives type MP and id 42, which loads an image micro thumbnail, and
     * "MV42" loads a video one. "MA" or any other prefix returns null. A suffix that is not an
     * integer makes Integer.valueOf throw NumberFormatException.
     */
    public static Bitmap loadThumb(String thumbflag)
    {
        Bitmap bitmap = null;
        //Parse the two-character media type prefix
        String type = thumbflag.trim().substring(0, 2);
        //Remove the initial first two characters with marked
        String str = thumbflag.trim().substring(2, thumbflag.length());
        //Convert ID
        int id = Integer.valueOf(str);
        if(type.equalsIgnoreCase("MP")) {
            bitmap = MediaStore.Images.Thumbnails.getThumbnail(ati.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
        }
        else if(type.equalsIgnoreCase("MA")) {
        }
        else if(type.equalsIgnoreCase("MV")) {
            BitmapFactory.Options options  = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(ati.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
        }
        return bitmap;
    }

    /*
     * Image loading completion asynchronous callbacks
     */
    public  interface ImageCallback 
    {
        public void imageLoaded(Bitmap imageBitmap, String imageFlagStr);
    }
}
