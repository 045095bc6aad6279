/*
 * Supplies the episode grid's cells, one TextView per list entry showing the integer as text. It
 * keeps a reference to the caller's list instead of a copy, so the count and labels follow that
 * list's current contents once the owner calls notifyDataSetChanged.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.Home.Debug;

import java.util.ArrayList;

public class SeriesGridAdapter extends BaseAdapter {

    private final static String TAG = SeriesGridAdapter.class.getSimpleName();

    private Context mContext;

    private LayoutInflater mInflater;

    private ArrayList<Integer> mnum;

    public SeriesGridAdapter(Context context, ArrayList<Integer> num) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mnum = num;
    }

    @Override
    public int getCount() {
        int i = mnum.size();
        return i;
    }

    @Override
    public Object getItem(int position) {
        return mnum.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after a refill the same id may stand for a different
        // episode.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Debug.debug(TAG, "getView");

        // Reuses a recycled cell when the grid offers one, otherwise inflates item_series_grid,
        // whose root must be a TextView because of the casts below.
        if (convertView == null) {
            convertView = this.mInflater.inflate(R.layout.item_series_grid, null);
        }
        // 位置超出列表范围时显示空文本
        if (position >= mnum.size()) {
            ((TextView) convertView).setText(String.valueOf(""));
        } else {
            // Example: the entry 7 becomes the label "7".
            int i = mnum.get(position);
            String localSeriesVideo = Integer.toString(i);
            Debug.debug(TAG, "localSeriesVideo = " + localSeriesVideo);
            ((TextView) convertView).setText(localSeriesVideo);
        }

        return convertView;
    }

}
