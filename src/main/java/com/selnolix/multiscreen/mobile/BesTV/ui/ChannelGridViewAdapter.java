/*
 * Adapts a list of Program items to a grid, with one cell per program showing its title, rating,
 * duration and a thumbnail. Cells are recycled through a ViewHolder stored as the view tag. Each
 * thumbnail view is tagged with its full image URL before AsyncImageLoader is asked to download
 * that URL. When the download finishes, the callback looks the view up by that tag, so the image
 * reaches only a cell still showing that URL. Until then, and on failure or a blank image path,
 * the default_video drawable is shown.
 */
package com.selnolix.multiscreen.mobile.BesTV.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.multiscreen.mobile.BesTV.data.Program;
import com.selnolix.multiscreen.mobile.BesTV.http.Utils;

import java.util.ArrayList;

public class ChannelGridViewAdapter extends BaseAdapter
{
    private static final String TAG = ChannelGridViewAdapter.class.getSimpleName();

    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<Program> programlist;
    private GridView mGridView;

    /**
     * Each adapter gets its own loader, but the loader's cache and in-flight maps are static and
     * shared with every other loader.
     */
    private AsyncImageLoader asyncImageLoader;

    private int layoutId;

    /**
     * With no list, getCount reports zero until setData is called.
     */
    public ChannelGridViewAdapter(Context context, GridView gridView) {
        this(context, gridView, null);
    }

    public ChannelGridViewAdapter(Context context, GridView gridView, ArrayList<Program> programlist) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        mGridView = gridView;
        if (asyncImageLoader == null) {
            asyncImageLoader = new AsyncImageLoader();
        }

        layoutId = R.layout.view_film_item;
        this.programlist = programlist;
    }

    public void clearImage()
    {
    }

    @Override
    public int getCount() {
        return programlist != null ? programlist.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return programlist.get(position);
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
            convertView = mInflater.inflate(layoutId, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.bestv_grid_item_title);
            holder.rateView = (RatingBar) convertView.findViewById(R.id.ratingbar);
            holder.durationView = (TextView) convertView.findViewById(R.id.duration);
            holder.imageView = (ImageView) convertView.findViewById(R.id.bestv_grid_item_icon);
            holder.rootViewGroup = (RelativeLayout) convertView.findViewById(R.id.film_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Program program = programlist.get(position);

        // A null entry clears only the backgrounds and the title; rating, duration and image keep
        // what the recycled view last showed.
        if (program == null) {

            holder.rootViewGroup.setBackgroundDrawable(null);
            holder.imageView.setBackgroundDrawable(null);

            holder.titleView.setText("");
        } else {
            holder.rateView.setRating(program.getRatingLevel());
            holder.titleView.setText(program.getName());
            holder.durationView.setText(program.getDuration());

            // A null or blank image path shows the placeholder without starting a download.
            if (program.getSmallImage1() == null || program.getSmallImage1().trim().length() == 0) {
                holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_video));
            } else {
                // The tag must equal the URL passed to loadDrawable, because the callback finds
                // the view with findViewWithTag using that exact string.
                holder.imageView.setTag(Utils.BaseUrl.IMG_HOST + program.getSmallImage1());

                Drawable drawable = asyncImageLoader.loadDrawable(Utils.BaseUrl.IMG_HOST
                        + program.getSmallImage1(), new AsyncImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable drawable, String imageUrl)
                    {
                        // Returns null when the cell has since been recycled for a different URL,
                        // and the image is then dropped.
                        ImageView imageViewByTag = (ImageView) mGridView.findViewWithTag(imageUrl);
                        if (imageViewByTag != null) {
                            if (drawable == null) {
                                if (mContext != null)
                                    imageViewByTag.setImageDrawable(mContext.getResources().getDrawable(
                                            R.drawable.default_video));
                            } else {
                                imageViewByTag.setImageDrawable(drawable);
                            }
                        }
                    }
                });
                // loadDrawable always returns null, so the placeholder is set here and the
                // callback replaces it later. If a download of the same URL is already running, no
                // callback is registered for this cell.
                if (drawable == null) {
                    holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.default_video));
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
            }
        }

        return convertView;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged must be called for the grid to redraw.
     */
    public void setData(ArrayList<Program> filmlist) {
        this.programlist = filmlist;
    }

    /**
     * Affects only views inflated after the change, and the new layout must contain every id that
     * getView looks up.
     */
    public void setLayoutID(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public boolean isEmpty() {
        return getCount() < 1;
    }

    /**
     * Caches the child views of one cell, so getView does not repeat its findViewById calls.
     */
    class ViewHolder {
        TextView durationView;
        ImageView imageView;
        RatingBar rateView;
        RelativeLayout rootViewGroup;
        TextView titleView;
    }
}
