/*
 * List adapter that shows each sNode as one CFButton, with either the node's normal or its pressed
 * background drawable. A row gets the pressed drawable only when its position equals the selected
 * index. The list comes from a constructor or setData, and a null list counts as empty.
 * setItemLayout picks the row layout, which must contain a CFButton with id showButton. Changes
 * made through the setters do not redraw the list until the caller notifies the adapter.
 */
package com.selnolix.multiscreen.mobile.IntelligentControl.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnolix.MultiScreenAbroad.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Category 列表的适配器
 */
public class ButtontListAdapter extends BaseAdapter
{
    /**
     * Category 列表
     */
    private ArrayList<sNode> categoryList;

    /**
     * -1 matches no row because positions start at 0, so every row starts in its normal state.
     */
    private int selected=-1;
    private Context mContext;
    
    private int bgimage1;
    
    private int bgimage2;

    private LayoutInflater mInflater;

    private int resourceID;

    public ButtontListAdapter(Context context)
    {
        // The list stays null here, so getCount returns 0 until setData supplies one.
        mContext = context;
        mInflater = LayoutInflater.from(context);

        resourceID = R.layout.listbuttonbar_module;

    }

    public ButtontListAdapter(Context context, ArrayList<sNode> categories)
    {
    	this.mInflater = LayoutInflater.from(context);
    	this.categoryList = categories;
        
        resourceID = R.layout.listbuttonbar_module;
    }
    
    public ButtontListAdapter(Context context, ArrayList<sNode> categories, int bgImage)
    {
    	this.categoryList = categories;
    	this.mInflater = LayoutInflater.from(context);
    	this.bgimage1 = bgImage;
    	
        
        resourceID = R.layout.listbuttonbar_module;
    }

    /**
     * 设置列表的项资源布局
     * @param levelOnenID
     */
    public void setItemLayout(int levelOnenID)
    {
        // Only rows inflated after this call use the new layout; recycled rows keep the layout
        // they were built with.
        resourceID = levelOnenID;
    }

    /**
     * 设置所有项数据
     * @param categories
     */
    public void setData(ArrayList<sNode> categories)
    {
        this.categoryList = categories;
    }

    @Override
    public int getCount()
    {
        return (categoryList != null) ? categoryList.size() : 0;
    }

    @Override
    public sNode getItem(int position)
    {
        return categoryList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Keeps the button reference on the row view so that recycled rows skip findViewById.
     */
    public static class ViewHolder
    {

        CFButton imageBt;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	ViewHolder localViewHolder;

        if (null == convertView) {
            localViewHolder = new ViewHolder();
            convertView = mInflater.inflate(resourceID, null);
            localViewHolder.imageBt = (CFButton) convertView.findViewById(R.id.showButton);
            convertView.setTag(localViewHolder);
        }
        else {
            localViewHolder = (ViewHolder) convertView.getTag();
        }

        sNode localcategory = categoryList.get(position);
        // A null entry in the list clears the row's background instead of failing.
        if (null == localcategory)
        {
        	localViewHolder.imageBt.setBackgroundDrawable(null);
            
        }
        else
        {
        	// Example: with selected 2, row 2 gets getPress() and rows 0, 1 and 3 get getNormal().
        	if(position!=selected)
        		localViewHolder.imageBt.setBackgroundResource(localcategory.getNormal());       	
        	else
        		localViewHolder.imageBt.setBackgroundResource(localcategory.getPress());
        }
       
        return convertView;
    }
    
    
    public void setBackgroundImage1(int bg)
    {
    	this.bgimage1 = bg;
    }
    
    public void setBackgroundImage2(int bg)
    {
    	this.bgimage2 = bg;
    }
    
    /**
     * Only records the position; the change is drawn after the next data-changed notification.
     */
    public void setSelected(int pos)
    {
    	this.selected = pos;
    }
    
    /**
     * Holds a pair of drawable resource ids, normal and pressed, and is Serializable so it can
     * travel in an Intent or Bundle. Both ids default to 0, and setBackgroundResource(0) removes
     * the background.
     */
    public static class sNode implements Serializable
    {
		private static final long serialVersionUID = 3496761886718628879L;
		private int bgImageNormal = 0;
    	private int bgImagePress = 0;
    	
    	public sNode()
    	{
    		
    	}
    	
    	public sNode(int normal, int press)
    	{
    		this.bgImageNormal = normal;
    		this.bgImagePress = press;
    	}
    	
    	public void setPress(int code)
    	{    		
    		this.bgImagePress = code;
    	}
    	
    	public int getPress()
    	{
    		return this.bgImagePress;
    	}
    	
    	public void setNormal(int code)
    	{
    		this.bgImageNormal = code;
    	}
    	
    	public int getNormal()
    	{
    		return this.bgImageNormal;
    	}
    	
    }
}
