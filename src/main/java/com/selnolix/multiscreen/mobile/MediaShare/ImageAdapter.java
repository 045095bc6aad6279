/*
 * Supplies bitmaps to a Gallery of Image entries. For the showing item and its two neighbours it
 * first tries decoded images held as soft references in PhotoActivity's shared cache. Otherwise it
 * falls back to a MediaStore mini thumbnail or a placeholder drawable. The context must be a
 * PhotoActivity, because getView casts it to read mIsNetPlay, which decides whether cache keys are
 * file paths or URLs.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Device.media.Image;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

class ImageAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Image> m_imageList;
    private int m_pos = 0; // 传进来的需要显示的图片索引
    private int showingIndex = 0; // 现在显示的图片索引

    public ImageAdapter(Context context) {
        this.context = context;
    }

    public void setList(ArrayList<Image> list) {
        m_imageList = list;
    }

    /**
     * Sets m_pos and showingIndex to the same value. getView fetches cached bitmaps by m_pos but
     * compares positions against showingIndex.
     */
    public void setPosition(int positon) {
        m_pos = positon;
        showingIndex = positon;

    }

    @Override
    public int getCount() {
        // A null list reports zero items, so the Gallery draws nothing until setList supplies one.
        return m_imageList == null ? 0 : m_imageList.size();
    }

    @Override
    public Object getItem(int pos) {
        return m_imageList == null ? null : m_imageList.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    public int getShowingIndex() {
        return showingIndex;
    }

    public void setShowingIndex(int showingIndex) {
        this.showingIndex = showingIndex;
    }

    public View getView(int pos, View arg1, ViewGroup arg2) {
        Bitmap bmp = null;
        int imageID;
        SoftReference<Bitmap> imageSoftReference = null;

        // Only the showing slot and its neighbours look in the cache. For example, with
        // showingIndex 5, positions 4, 5 and 6 read entries m_pos-1, m_pos and m_pos+1, and every
        // other position goes straight to a thumbnail.
        if (pos == showingIndex) {
            if (!((PhotoActivity) context).mIsNetPlay) {
                imageSoftReference = PhotoActivity.m_imagesCache.get(m_imageList
                        .get(m_pos).getPath());
            } else {
                imageSoftReference = PhotoActivity.m_imagesCache.get(m_imageList
                        .get(m_pos).getUrl());
            }
        }
        if (pos == showingIndex - 1) {
            if (m_pos - 1 >= 0) {
                if (!((PhotoActivity) context).mIsNetPlay) {
                    imageSoftReference = PhotoActivity.m_imagesCache
                            .get(m_imageList.get(m_pos - 1).getPath());
                } else {
                    imageSoftReference = PhotoActivity.m_imagesCache
                            .get(m_imageList.get(m_pos - 1).getUrl());
                }

            }

        }
        if (pos == showingIndex + 1) {
            if (m_pos + 1 <= m_imageList.size() - 1) {
                if (!((PhotoActivity) context).mIsNetPlay) {
                    imageSoftReference = PhotoActivity.m_imagesCache
                            .get(m_imageList.get(m_pos + 1).getPath());
                } else {
                    imageSoftReference = PhotoActivity.m_imagesCache
                            .get(m_imageList.get(m_pos + 1).getUrl());
                }

            }

        }
        // The garbage collector may have cleared the soft reference, which leaves bmp null and
        // sends the code to the fallback below.
        if (imageSoftReference != null) {
            bmp = (Bitmap) imageSoftReference.get();
        }
        if (bmp == null) {
            // 快速浏览的时候使用小图片
            if (((PhotoActivity) context).mIsNetPlay) {
                bmp = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.photo_thumbail);
            } else {
                // Local images use the MediaStore id at this position to fetch a mini thumbnail,
                // and a null result falls back to the placeholder.
                imageID = m_imageList.get(pos).getId();
                bmp = MediaStore.Images.Thumbnails.getThumbnail(
                        context.getContentResolver(), imageID,
                        MediaStore.Images.Thumbnails.MINI_KIND, null);
                if (bmp == null) {
                    bmp = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.photo_thumbail);
                }
            }

        }
        // A new MyImageView is built only when no recycled view is passed in, and it takes the
        // size of the bitmap from that first use. Reused views keep their original size and only
        // swap the bitmap.
        if (arg1 == null) {
            arg1 = new MyImageView(this.context, bmp.getWidth(), bmp.getHeight());
            arg1.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
                    Gallery.LayoutParams.FILL_PARENT));
        }
        ((MyImageView) arg1).setImageBitmap(bmp);
        return arg1;
    }
}
