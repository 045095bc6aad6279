/*
 * Adapts two parallel arrays of resource ids to a grid: entry i of mIcons and entry i of mTitles
 * make item i, inflated from item_app_gridview and reused through a ViewHolder tag.
 */
package com.selnolix.multiscreen.mobile.Home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

/**
 * Home grid items: an icon (drawable id) over a title (string id), one per position.
 */
public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private int[] mIcons;
	private int[] mTitles;

	public GridViewAdapter(Context context, int[] icons, int[] titles) {
		mContext = context;
		mIcons = icons;
		mTitles = titles;
	}

	@Override
	public int getCount() {
		// The count comes from mIcons alone, so mTitles must be at least as long for getView to
		// find a title at every position.
		return mIcons.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the title's string resource id, boxed, not the text.
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already carries its ViewHolder tag, so findViewById runs only once for
		// each inflated view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_app_gridview, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.app_img);
			holder.name = (TextView) convertView.findViewById(R.id.app_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.icon.setImageResource(mIcons[position]);
		holder.name.setText(mTitles[position]);
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
