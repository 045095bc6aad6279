/*
 * Shows a dropdown list of string resources under an anchor view. Tapping row 0 opens
 * SettingActivity, and row 1 opens UserGuideActivity with the help flag set. Every tap dismisses
 * the popup, whichever row it hits.
 */
package com.selnolix.multiscreen.mobile.Home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;

public class PopupWindowSetting {

	public static final String TAG = "PopupWindowSetting";
	private ListView mListView;
	private MyAdapter mMyAdapter;
	private int[] mTextIds;

	private Context mContext;
	private PopupWindow mPopupWindow;
	private View view = null;

	/**
	 * Fixes the width at 100 pixels and lets the height wrap. The list and its listener are built
	 * once here, but the content view is attached only in show. Making the popup focusable lets it
	 * take input while it is shown.
	 */
	public PopupWindowSetting(Context context, int[] textIds) {
		mContext = context;

		mPopupWindow = new PopupWindow(context);
		mTextIds = textIds;
		mPopupWindow.setWidth(100);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		view = LayoutInflater.from(context).inflate(R.layout.view_pop_listview,	null);
		mListView = (ListView) view.findViewById(R.id.pop_listview);
		mMyAdapter = new MyAdapter(context);
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(setListViewItemClickListener());

		mPopupWindow.setFocusable(true);

	}

	private void initView(View view) {
		mPopupWindow.setContentView(view);
		mPopupWindow.setOutsideTouchable(true);
	}

	/**
	 * Sets the background on every call, before the content is attached and the popup is shown
	 * below the anchor at offset 0, 0.
	 */
	public void show(View anchor) {
		ColorDrawable colorDrawable = new ColorDrawable(mContext.getResources().getColor(R.color.home_pop_bg));
		mPopupWindow.setBackgroundDrawable(colorDrawable);
		// The content is set first, in initView: a PopupWindow without one is not shown.
		initView(view);
		mPopupWindow.showAsDropDown(anchor, 0, 0);
		Log.v(TAG, "show()");
	}

	/**
	 * One row per entry in mTextIds; getItem returns the text resource id, and the row id is the
	 * position.
	 */
	class MyAdapter extends BaseAdapter {

		private Context mContext;

		public MyAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mTextIds.length;
		}

		@Override
		public Object getItem(int position) {
			return mTextIds[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are inflated once; recycled rows reuse the TextView found earlier through their
			// ViewHolder tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop_listview, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.pop_list_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(mTextIds[position]);
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}

	}

	/**
	 * Set list view item click event
	 */
	public AdapterView.OnItemClickListener setListViewItemClickListener() {
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {

				Log.v(TAG, "position = " + position);
				Intent intent = null;
				switch (position) {
				case 0:
					intent = new Intent();
					intent.setClass(mContext, SettingActivity.class);
					mContext.startActivity(intent);
					break;

				case 1:
					intent = new Intent();
					intent.setClass(mContext, UserGuideActivity.class);
					intent.putExtra("help", true);
					mContext.startActivity(intent);
					break;
				}
				// Runs after every tap, including rows beyond 1.
				mPopupWindow.dismiss();
			}
		};
		return listener;
	}

}
