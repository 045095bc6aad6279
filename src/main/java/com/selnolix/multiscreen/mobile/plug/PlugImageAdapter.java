/*
 * Supplies the cells of PlugImageGallery. Each cell gets a PlugImageView filled from
 * PlugPhotoActivity's soft-reference cache when that holds the picture, and from a MediaStore mini
 * thumbnail when it does not. setList must run before any view is requested. setPosition keeps
 * m_pos and showingIndex equal, so the current picture and its two neighbours are looked up in the
 * cache around the same index.
 */
package com.selnolix.multiscreen.mobile.plug;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.selnolix.multiscreen.mobile.Device.media.Image;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class PlugImageAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Image> m_imageList;
	//上次浏览图片的索引
	private int m_pos=0;
	//用于管理图片的索引问题
	private int showingIndex=0;

	public PlugImageAdapter(Context c) {
        context = c;
    }

	public void setList(ArrayList<Image> imageList) {
		m_imageList = imageList;
	}

	/**
	 * Sets both indices together; the gallery calls this after each one-step swipe, which
	 * re-centres the neighbour lookups on the new picture.
	 */
	public void setPosition(final int pos) {
		m_pos = pos;
		showingIndex = pos;
	}

	@Override
	public int getCount() {
		return null == m_imageList ? 0 : m_imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return null == m_imageList ? null : m_imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getShowingIndex() {
		return showingIndex;
	}

	public void setShowingIndex(int showingIndex) {
		this.showingIndex = showingIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Bitmap bmp = null;
		SoftReference<Bitmap> imageSoftReference = null;

		// Only the current cell and the cells directly beside it are looked up in the cache, keyed
		// by file path; the lookups index by m_pos, which matches position while it equals
		// showingIndex, and a neighbour past either end of the list is skipped.
		if (position == showingIndex) {
			imageSoftReference = PlugPhotoActivity.m_imagesCache
					.get(m_imageList.get(m_pos).getPath());
		}

		if (position == showingIndex - 1 && (m_pos - 1) >= 0) {
			imageSoftReference = PlugPhotoActivity.m_imagesCache
					.get(m_imageList.get(m_pos - 1).getPath());
		}

		if (position == showingIndex + 1 && (m_pos + 1) <= m_imageList.size() - 1) {
			imageSoftReference = PlugPhotoActivity.m_imagesCache
					.get(m_imageList.get(m_pos + 1).getPath());
		}

		if (imageSoftReference != null)
			bmp = imageSoftReference.get();
		
		// A missing cache entry, or a reference already cleared by the garbage collector, falls
		// back to the MINI_KIND thumbnail found by the item's MediaStore id.
		if (null == bmp) {
			int id = m_imageList.get(position).getId();
			bmp = MediaStore.Images.Thumbnails.getThumbnail(
					context.getContentResolver(), id,
					MediaStore.Images.Thumbnails.MINI_KIND, null);
		}

		// The bitmap's size goes to PlugImageView only when a new view is made; a recycled view
		// just receives the new bitmap.
		if( convertView == null)
		{
			convertView = new PlugImageView(context, null == bmp ? 0 : bmp.getWidth(), null == bmp ? 0 : bmp.getHeight());
			convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT,Gallery.LayoutParams.MATCH_PARENT));
		}

		((PlugImageView)convertView).setImageBitmap(bmp);
		return convertView;
	}
}
