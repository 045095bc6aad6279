/*
 * Loads image drawables off the main thread and hands them back through Handler messages, keeping
 * decoded drawables in a static soft-reference cache shared by every instance. Three entry points
 * start worker threads: network loads with no size checks, local-file loads that also fill the
 * cache, and network loads that decode a downsampled, shrunk bitmap. Static maps keyed by URL or
 * path record loads in flight, so a repeated request for the same key does not start a second
 * thread. Each worker removes its key when done, while holding a lock on that map. Static helpers
 * compute sample sizes, rescale and convert bitmaps, and close streams.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selnolix.multiscreen.mobile.Home.Debug;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class AsyncImageLoader
{
    private static final String TAG = AsyncImageLoader.class.getSimpleName();

    /**
     * Shared by every loader instance and keyed by the exact URL or path string. Soft references
     * let the garbage collector reclaim drawables under memory pressure, which leaves the key in
     * place with a cleared reference.
     */
    private static HashMap<String, SoftReference<Drawable>> sImageCache=new HashMap<String, SoftReference<Drawable>>();

    /**
     * Maps a URL to the handlers waiting on its network download. A key is present only while a
     * worker thread for it is running, and the worker removes it after notifying.
     */
    private static HashMap<String, HashSet<Handler>> sDownloadingMap=new HashMap<String, HashSet<Handler>>();
    /**
     * Holds the single waiting handler for each local path while the three-argument loadDrawable
     * is loading that path.
     */
    private static HashMap<String, Handler> sHandler=new HashMap<String, Handler>();

    /**
     * Last bitmap produced by loadImageWithSafe after resizing, kept so recycleBitmapMem can free
     * it.
     */
    private static Bitmap mBitmap;

    /**
     * Pixel-count limit of 4,194,304, compared against the width times the height of the decoded
     * bounds.
     */
    private static final int MAX_IMAGE_SIZE = 1024*1024*4;
    
    
    /**
     * Detaches each cached drawable from its callback so it stops referencing a view, clears every
     * soft reference, then empties the map.
     */
    public void clearImage()
	{
		
    	Iterator iter = sImageCache.keySet().iterator();
    	while(iter.hasNext()){
    		String key=(String) iter.next();
    		Drawable img=sImageCache.get(key).get();
    		if(img!=null) img.setCallback(null);
    		sImageCache.get(key).clear();
    	}
	    
    	sImageCache.clear();
	}
    /**
     * Does the same as clearImage() for a single key; a URL that is not in the cache is ignored.
     */
    public void clearImage(String imageUrl)
	{
    	if (sImageCache!=null) {

    		if (sImageCache.get(imageUrl)!=null) {
    			
    			
        		Drawable img=sImageCache.get(imageUrl).get();
        		if(img!=null) img.setCallback(null);
        		sImageCache.get(imageUrl).clear();
        	    sImageCache.remove(imageUrl);
			}

		}
	    
    	
	}

    /**
     * Starts a network download for imageUrl and always returns null. The drawable, or null on
     * failure, arrives later through imageCallback on the thread that created the handler, and
     * that thread needs a Looper. If a download for this URL is already running, the method
     * returns at once without registering the callback. Nothing is cached.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
        // Created on the calling thread, so the messages it receives run imageCallback on that
        // thread.
        final Handler h = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        if ((sDownloadingMap.containsKey(imageUrl))) {
            return null;
        } else {
            HashSet<Handler> set = sDownloadingMap.get(imageUrl);
            boolean b = false;
            if (set == null) {
                set = new HashSet<Handler>();
                sDownloadingMap.put(imageUrl, set);
                b = true;
            } else {
                Debug.debug("AsyncImageLoader", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0638\ufffd");
            }
            // The handler is added before the thread starts, so the worker's notification loop
            // sees it.
            set.add(h);
            if (b) {
                new Thread() {
                    public void run() {
                        Drawable drawable = loadImageFromUrl(imageUrl);
                        if (drawable == null) {
                            Debug.debug("AsyncImageLoader", "download image thread error");
                        }
                        // Notifies every registered handler with the same drawable, then clears
                        // the set and removes the key, so a later request starts a fresh download.
                        synchronized (sDownloadingMap) {
                            HashSet<Handler> set = sDownloadingMap.get(imageUrl);
                            Iterator<Handler> it = set.iterator();
                            while (it.hasNext()) {
                                Handler handler = it.next();
                                if (handler == null) {
                                    break;
                                }
                                // The message is obtained from h, but sendMessage on handler
                                // retargets it, so each handler's own callback runs.
                                Message msg = h.obtainMessage(0, drawable);
                                handler.sendMessage(msg);
                            }
                            set.clear();
                            sDownloadingMap.remove(imageUrl);
                        }
                    }
                }.start();
            }
        }
        return null;
    }

    /**
     * Treats imageUrl as a local file path, not a URL. A cached key returns its drawable directly,
     * which is null if the soft reference was cleared. Otherwise the file loads on a worker
     * thread, is cached on success, and is delivered through imageCallback while this call returns
     * null. Only one handler is kept per path, so a second request made during a load only logs
     * and gets no callback.
     */
    public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback, final boolean simple) {
        final Handler h = new Handler() {
            public void handleMessage(Message message) {
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };
        if ((sImageCache.containsKey(imageUrl))) {
            SoftReference<Drawable> softReference = sImageCache.get(imageUrl);
            return softReference.get();
        } else {
            Handler handler = sHandler.get(imageUrl);
            boolean b = false;
            if (handler == null) {
                sHandler.put(imageUrl, h);
                b = true;
            } else {
                Debug.debug("AsyncImageLoader", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0638\ufffd");
            }
            if (b) {
                new Thread() {
                    public void run() {
                        Drawable drawable = loadImageFromPath(imageUrl);
                        if (drawable == null) {
                            Debug.debug("AsyncImageLoader", "download image thread error");
                        } else {
                            // Only successful loads are cached, so a missing file is tried again
                            // on the next request.
                            sImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                        }
                        // The waiting handler is removed after delivery, so the next uncached
                        // request starts a new load.
                        synchronized (sHandler) {
                            Handler handler = sHandler.get(imageUrl);
                            if (handler != null) {
                                Message msg = h.obtainMessage(0, drawable);
                                handler.sendMessage(msg);
                            }
                            sHandler.remove(imageUrl);
                        }
                    }
                }.start();
            }
        }
        return null;
    }

    /**
     * Replaces any existing entry for the key.
     */
    public void putDrawableToHashMap(String imageUrl, Drawable drawable) {
        sImageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
    }

    /**
     * Returns null only when the file does not exist; otherwise it wraps the decoded file in a
     * BitmapDrawable with no size checks.
     */
    public static Drawable loadImageFromPath(String imagePath) {
        File f = new File(imagePath);
        if (!f.exists()) {
            return null;
        }
        BitmapDrawable bitmapDrawable = new BitmapDrawable(f.getPath());
        if (bitmapDrawable != null) {
            return bitmapDrawable;
        } else {
            return bitmapDrawable;
        }
    }

    /**
     * Fetches the URL content, expecting an InputStream, and decodes it at full size. Any
     * exception is logged and yields null, including a ClassCastException when the content is not
     * a stream.
     */
    public static Drawable loadImageFromUrl(String url) {
        URL m;
        InputStream i = null;
        try {
            m = new URL(url);
            i = (InputStream) m.getContent();
            Drawable d =  Drawable.createFromStream(i, "src");
            return d;
        } catch (MalformedURLException e) {
            Debug.debug("AsyncImageLoader", "MalformedURLException");
            e.printStackTrace();
        } catch (IOException e) {
            Debug.debug("AsyncImageLoader", "IOException");
            e.printStackTrace();
        } catch (Exception e) {
            Debug.debug("AsyncImageLoader", "unknown error!!");
            e.printStackTrace();
        } 
        return null;
    }

    /**
     * 从cache中获取Drawable
     * 
     * @param imageUrl String 图片的url
     * @return Drawable
     */
    public Drawable getImageFromCache(String imageUrl) {
        // Returns null both for a missing key and for a key whose drawable has been collected.
        if (sImageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = sImageCache.get(imageUrl);
            Drawable drawable = softReference.get();
            if (drawable != null) {
                return drawable;
            }
        }
        return null;
    }

    /**
     * Receives the loaded drawable, or null when loading failed, together with the key that was
     * requested.
     */
    public interface ImageCallback
    {
        public void imageLoaded(Drawable imageDrawable, String imageUrl);
    }

    /**
     * Joins callers for the same URL. The first caller creates the handler set and starts the
     * worker; later callers made while it runs only add their handler, and all of them receive the
     * same result. It always returns null and caches nothing, so any request after the download
     * finishes downloads again.
     */
    public Drawable loadDrawableWithSafe(final String imageUrl, final ImageCallback imageCallback)
    {
        final Handler thisHandle = new Handler() {
            public void handleMessage(Message msg) {
                imageCallback.imageLoaded((Drawable) msg.obj, imageUrl);
            }
        };

        HashSet<Handler> downloadingHandlerSet = sDownloadingMap.get(imageUrl);
        boolean isDownloadThreadStart = false;
        if (downloadingHandlerSet == null) {
            downloadingHandlerSet = new HashSet<Handler>();
            sDownloadingMap.put(imageUrl, downloadingHandlerSet);
            isDownloadThreadStart = true;
        } else {
            Debug.debug(TAG,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0623\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0638\ufffd");
        }
        downloadingHandlerSet.add(thisHandle);
        if (isDownloadThreadStart) {
            new Thread() {
                public void run() {
                    // loadImageWithSafe is synchronized on this loader, so workers started from
                    // one instance decode one at a time.
                    Drawable drawable = loadImageWithSafe(imageUrl);
                    if (null == drawable) {
                        Debug.debug(TAG,"download image thread error");
                    }
                    // Every waiting handler gets the drawable or null. Removing the key afterwards
                    // ends the joining window for this URL.
                    synchronized (sDownloadingMap) {
                        HashSet<Handler> handlers = sDownloadingMap.get(imageUrl);
                        Iterator<Handler> itr = handlers.iterator();
                        while (itr.hasNext()) {
                            Handler handler = itr.next();
                            if (null == handler) {
                                break;
                            }
                            Message msg = thisHandle.obtainMessage(0, drawable);
                            handler.sendMessage(msg);
                        }
                        handlers.clear();
                        sDownloadingMap.remove(imageUrl);
                    }
                }
            }.start();
        }
        return null;
    }

    /**
     * loadImageWithSafe 以线程安全的方式下载图片 生成Drawable
     */
    public synchronized Drawable loadImageWithSafe(String url) {
        final String TAG = "AsyncImageLoader";
        URL m;
        Drawable d = null;
        InputStream i = null;
        try {
            m = new URL(url);
            URLConnection conn = m.openConnection();
            conn.connect();
            i = conn.getInputStream();

            /**
             * 判断图片大小，防止OOM
             */
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills outWidth
            // and outHeight.
            options.inJustDecodeBounds = true;
            // This bounds-only pass consumes the stream, so a fresh stream is opened for the full
            // decode below.
            BitmapFactory.decodeStream(i, null, options);
            Log.d(TAG, "options.outWidth = " + options.outWidth + " options.outHeight = " + options.outHeight);
            // For example, 2048 by 2048 equals the limit and decodes at full resolution, while
            // 2049 by 2048 takes the subsampled path.
            if ((options.outWidth * options.outHeight) > MAX_IMAGE_SIZE) {
                options.inSampleSize = computeSampleSizeLarger(options.outWidth, options.outHeight, 1888);
                options.inSampleSize = 20;
                Log.d(TAG, "options.inSampleSize = " + options.inSampleSize);
            }
            // Clearing the flag makes the next decode produce pixels, using whatever inSampleSize
            // was set.
            options.inJustDecodeBounds = false;
            closeSilently(i);
            i = m.openConnection().getInputStream();
            Bitmap bits = BitmapFactory.decodeStream(i, null, options);
            // The result is null when the stream is not a decodable image, and d then stays null.
            if (bits == null) {
                Log.v(TAG, "bitmap == null");
            }
            // Shrinks the bitmap so its shorter side is about 100 px, recycling the original. A
            // null bits is skipped.
            if (bits != null) {
                bits = resizeDownIfTooBig(bits, 100, true);
            }
            mBitmap = bits;
            
            // ensureGLCompatibleBitmap replaces a bitmap that has no config with an ARGB_8888 copy
            // before it is wrapped.
            if (bits!=null) {
               	d=new BitmapDrawable(ensureGLCompatibleBitmap(bits));
            }
            else 
            	d = null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.d(TAG, "IOException");
            e.printStackTrace();
        }
        // Returns null on a malformed URL, a network failure or undecodable data.
        return d;
    }

    /**
     * 在关闭或者退出程序的时候，调好此函数清空位图资源
     */
    public static void recycleBitmapMem(){
        
        // Does nothing when no bitmap has been decoded or it is already recycled. If
        // ensureGLCompatibleBitmap did not copy it, this is the bitmap inside the last drawable
        // returned by loadImageWithSafe.
        if (mBitmap!=null && !mBitmap.isRecycled()) {
            
            mBitmap.recycle();
            System.gc();
        }
    }
    
    /**
     * computeSampleSizeLarger
     * 
     * @param width 图片宽度
     * @param height 图片高度
     * @param minSideLength 最小边长
     * @return sampleSize 剪切大小
     */
    public static int computeSampleSizeLarger(int width, int height, int minSideLength) {
        // Integer division rounds each side's ratio down. For example, 4000 by 3000 with 1888
        // gives max(2, 1) = 2, returned as 2. 12000 by 9000 gives 6, rounded to the power of two
        // 4. 40000 by 3000 gives 21, rounded down to the multiple of eight 16.
        int initialSize = Math.max(width / minSideLength, height / minSideLength);
        Log.d(TAG, "options initialSize = " + initialSize);
        int sampleSize = initialSize;
        if (sampleSize <= 1) {
            return 1;
        } else if (sampleSize <= 8) {
            return prevPowerOf2(sampleSize);
        }
        return (sampleSize / 8) * 8;
    }

    /**
     * Returns the largest power of two not greater than n.
     */
    public static int prevPowerOf2(int n) {
        // Accepts only a positive n; computeSampleSizeLarger calls it with values from 2 to 8, so
        // 6 gives 4 and 8 gives 8.
        if (n <= 0)
            throw new IllegalArgumentException();
        return Integer.highestOneBit(n);
    }

    /**
     * Copies a bitmap without config to ARGB_8888 and recycles the original.
     */
    public static Bitmap ensureGLCompatibleBitmap(Bitmap unsafeBitmap) {
        // A null bitmap, or one that already has a config, is returned unchanged and not recycled.
        // Otherwise the caller gets a new bitmap and must not use the argument again.
        if (unsafeBitmap == null || unsafeBitmap.getConfig() != null) {
            return unsafeBitmap;
        }
        Bitmap bitmap = unsafeBitmap.copy(Bitmap.Config.ARGB_8888, false);
        unsafeBitmap.recycle();
        System.gc();
        return bitmap;
    }

    /**
     * Resize the bitmap if each side is at least twice the targetSize.
     * 
     * @param bitmap The input bitmap.
     * @param targetSize The target size of the bitmap. The shorter side of the bitmap will be shrunk to the targetSize
     * @param recycle Whether to recycle the original bitmap.
     * @return The resized bitmap, or the original bitmap if no need to resize.
     */
    public static Bitmap resizeDownIfTooBig(Bitmap bitmap, int targetSize, boolean recycle) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The larger ratio belongs to the shorter side. With targetSize 100, 400 by 300 gives
        // max(0.25, 0.33) = 0.33 and shrinks to 133 by 100, while 150 by 300 gives 0.67 and is
        // returned as is. A bitmap is therefore resized only when its shorter side is at least
        // twice targetSize.
        float scale = Math.max((float) targetSize / width, (float) targetSize / height);
        if (scale > 0.5f)
            return bitmap;
        return resizeBitmapByScale(bitmap, scale, recycle);
    }

    /**
     * Scales the bitmap by the given factor.
     */
    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        // Sides are rounded to the nearest pixel. When both match the original, the bitmap is
        // returned unchanged and is not recycled, even if recycle is true.
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        // Draws the original into a new bitmap of the rounded size through a scaled canvas with
        // filtering and dithering; a null source config falls back to ARGB_8888.
        Bitmap target = Bitmap.createBitmap(width, height, getConfig(bitmap));
        Canvas canvas = new Canvas(target);
        canvas.scale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        if (recycle)
            bitmap.recycle();
        return target;
    }

    /**
     * Get config
     * 
     * @param bitmap
     * @return Config
     */
    private static Bitmap.Config getConfig(Bitmap bitmap) {
        Bitmap.Config config = bitmap.getConfig();
        if (config == null) {
            config = Bitmap.Config.ARGB_8888;
        }
        return config;
    }

    /**
     * Closes the specified stream.
     * 
     * @param stream The stream to close.
     */
    public static void closeSilently(Closeable stream) {
        // A null stream is allowed, and any Throwable thrown by close is swallowed.
        try {
            if (stream != null)
                stream.close();
        } catch (Throwable t) {
            // Do nothing
        }
    }
}
