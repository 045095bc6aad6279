/*
 * Backs a list widget with a list of Category entries and shows each entry's name in one TextView
 * per row. getView recycles rows through a ViewHolder stored in the view tag. It picks the row
 * background from two drawable ids by comparing the row position with the selected index. The
 * setters for data, backgrounds, row layout and selection only change fields, so the list redraws
 * only after the caller notifies it.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.Category;

import java.util.ArrayList;

public class TextListAdapter extends BaseAdapter {
	
	/**
	 * Keeps the row's TextView on the inflated view, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
        TextView textView;
    }
	
	private int resourceID;
	private Context mContext;
	private int bgimage1;
	private int bgimage2;
	
	private ArrayList<Category> categoryList;
	private LayoutInflater mInflater;
	/**
	 * Row position drawn with bgimage2; it is 0 until setSelected is called.
	 */
	private int selected;
	
	public TextListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		bgimage1 = R.drawable.channel_filter_selected_bg;
		resourceID = R.layout.list_menu_item;
	}
	
	public TextListAdapter(Context context, ArrayList<Category> catelist) {
		mInflater = LayoutInflater.from(context);
		categoryList = catelist;
		bgimage1 = R.drawable.channel_filter_selected_bg;
		resourceID = R.layout.list_menu_item;
	}
	
	public TextListAdapter(Context context, ArrayList<Category> catelist, int bgimage) {
		categoryList = catelist;
		mInflater = LayoutInflater.from(context);
		bgimage1 = bgimage;
		resourceID = R.layout.list_menu_item;
	}
	
	public TextListAdapter(Context context, int bgimage, int bgimage2) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		bgimage1 = bgimage;
		this.bgimage2 = bgimage2;
		resourceID = R.layout.list_menu_item;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows instead of an exception; getItem and getView have no such
		// guard and rely on the list widget asking only for positions below this count.
		int count = 0;
        if (null != categoryList) {
            count = categoryList.size();
        }
        return count;
	}

	@Override
	public Category getItem(int position) {
		return categoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
	    if (convertView == null) {
	    	holder = new ViewHolder();
	        // The inflated layout must hold a TextView with id showName, otherwise the holder's
	        // view is null and the setText calls below throw.
	        convertView = mInflater.inflate(resourceID, null);
	        holder.textView = (TextView) convertView.findViewById(R.id.showName);
	        convertView.setTag(holder);
	    } else {
	    	holder = (ViewHolder) convertView.getTag();
	    }
	        
        Category category = categoryList.get(position);
        // A null entry clears both text and background, because a recycled row would otherwise
        // keep the previous row's content.
        if(category == null){
        	holder.textView.setBackgroundDrawable(null);
        	holder.textView.setText("");
        } else {
        	String str = category.getName();
            holder.textView.setText(str);
            // Example: after setSelected(2), row 2 gets bgimage2 and rows 0, 1 and 3 get bgimage1;
            // every row is reset on each bind, so a recycled row does not carry an old highlight.
            if(position != selected){
            	holder.textView.setBackgroundResource(bgimage1);
            } else {
                holder.textView.setBackgroundResource(bgimage2);
            }
        }
	        
	    return convertView;
	}
	
	public void setBackgroundImage1(int bgImage1){
		bgimage1 = bgImage1;
	}
	
	public void setBackgroundImage2(int bgImage2){
		bgimage2 = bgImage2;
	}
	
	public void setData(ArrayList<Category> catelist){
		this.categoryList = catelist;
	}
	
	/**
	 * Affects only rows inflated afterwards; recycled rows keep the layout they were built with.
	 */
	public void setItemLayout(int resourceID){
		this.resourceID = resourceID;
	}
	
	public void setSelected(int position){
		selected = position;
	}

}
