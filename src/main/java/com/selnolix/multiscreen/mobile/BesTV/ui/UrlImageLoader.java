/*
 * Puts a remote image into an ImageView through AsyncImageLoader: a drawable returned at once is
 * shown directly, otherwise an optional placeholder is shown and the callback later sets the
 * drawable.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.selnolix.multiscreen.mobile.BesTV.http.Utils;

public class UrlImageLoader {
    private AsyncImageLoader asyncImageLoader;

    public void loadPictureAsync(final ImageView imageView, String url, int defaultImg) {
        // Null or blank URLs leave the ImageView untouched.
        if (url == null || Utils.isEmptyOrBlank(url)) {
            return;
        }

        asyncImageLoader = new AsyncImageLoader();
        getImgCallBackCallback = new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable bitmap, String imageUrl) {
                imageView.setImageDrawable(bitmap);
            }
        };
        cachedBmiddleImage = asyncImageLoader.loadDrawable(url, getImgCallBackCallback);
        if (cachedBmiddleImage == null) {
            // A defaultImg of 0 or below means no placeholder.
            if (defaultImg > 0)
                imageView.setImageResource(defaultImg);
        } else {
            imageView.setImageDrawable(cachedBmiddleImage);
        }
    }

    /**
     * Overwritten by every load call, so only the latest call's objects stay here.
     */
    private AsyncImageLoader.ImageCallback getImgCallBackCallback;
    private Drawable cachedBmiddleImage;
}
