/*
 * Shows the images held in the static mShareFilePathList as a list. A long press toggles a
 * multi-select mode, and the fragment then opens PhotoActivity either for one image or as a slide
 * show of the selection. ViewAdapter draws rows from the shared list and keeps a
 * position-to-boolean selection map. The click listeners, the select-all and cancel helpers and
 * share_select all read and write that map. Other components drive the fragment by sending numeric
 * codes to mHandler, which onActivityCreated stores on the application as mTabImageHandler, and
 * the fragment reports its own mode changes through mApp.sendTabMsg.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.MediaShare.AsyncThumbLoader;
import com.selnolix.multiscreen.mobile.MediaShare.PhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ImageFragment extends Fragment {
    private static final String TAG = ImageFragment.class.getSimpleName();
    /**
     * Static, so every instance shares it; it is filled from outside through add or addAll, and
     * getCount, getView, the selection map and previewAndShare all index into it.
     */
    public static ArrayList<Image> mShareFilePathList = new ArrayList<Image>();
    /**
     * Rebuilt by initSelectlist from the selection map, in the order of mShareFilePathList;
     * previewAndShare reads it by position when a slide show is started.
     */
    public static ArrayList<Image> mSelectFilePathList = new ArrayList<Image>();
    private MediaCloudActivity mActivity;
    /**
     * While true, rows show checkboxes and a tap toggles that row's selection instead of opening
     * the viewer.
     */
    private boolean multiple_choice;
    private ListView mListview;
    private View mFootView;
    private View mFootViewLong;
    private View mFootViewShort;
    private Button mAddDevice;
    private MobileApplication mApp = null;
    /**
     * Position just past the last visible row, updated on every scroll; it is compared with the
     * list size to tell that the end of the list is on screen.
     */
    private int lastPositon = 0;
    private ViewAdapter mViewAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        Log.v(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        setBtnAddState();
        // mViewAdapter is created in onActivityCreated, which the fragment lifecycle runs before
        // onResume, so it is set by the time this line runs.
        mViewAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_image, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MediaCloudActivity) getActivity();
        // Views are looked up through the activity rather than the inflated root, which works
        // because by onActivityCreated the fragment layout is attached to the activity.
        mListview = (ListView) mActivity.findViewById(R.id.listview_image);

        mFootView = (View) mActivity.findViewById(R.id.foot_view_image);
        mFootViewLong = mFootView.findViewById(R.id.foot_long);
        mFootViewShort = mFootView.findViewById(R.id.foot_short);
        
        mAddDevice = (Button) mActivity.findViewById(R.id.image_add_device);
        mAddDevice.setOnClickListener(setOnClickListener());

        mListview.setOnItemClickListener(setListViewItemClickListener());
        mListview.setOnItemLongClickListener(setOnItemLongClickListener());
        mListview.setOnScrollListener(setOnScrollListener());

        mViewAdapter = new ViewAdapter(mActivity);
        mListview.setAdapter(mViewAdapter);

        multiple_choice = false;

        mApp = (MobileApplication) mActivity.getApplication();
        // Storing the handler on the application lets code that holds the application send the
        // codes handled in mHandler to this fragment.
        mApp.mTabImageHandler = mHandler;
        
        setBtnAddState();
        
        hideView();
        
        // The constructor already ran init; running it again leaves one false entry for each item
        // now in the shared list before the first draw.
        mViewAdapter.init();
        mViewAdapter.notifyDataSetChanged();
    }

    public void showShort() {
        mFootViewShort.setVisibility(View.VISIBLE);
        mFootViewLong.setVisibility(View.GONE);
    }

    public void showLong() {
        mFootViewLong.setVisibility(View.VISIBLE);
        mFootViewShort.setVisibility(View.GONE);
    }

    public void hideView() {
        mFootViewLong.setVisibility(View.GONE);
        mFootViewShort.setVisibility(View.GONE);
    }

    public void showView() {
        // Only below values 0 and 1 change the footer; any other value leaves it as it is, and the
        // long footer is never shown from here.
        switch (mActivity.below) {
        case 0:
            Log.v(TAG, "hideView()");
            hideView();
            break;
        case 1:
            showShort();
            break;
        }
    }

    public static void add(ArrayList<Image> list) {
        // Keeps the caller's list object itself, so later changes made by the caller show up here;
        // the selection map keeps its old size until init or fresh runs.
        mShareFilePathList = list;
    }

    public static void addAll(ArrayList<Image> list) {
        mShareFilePathList.addAll(list);
    }

    public AdapterView.OnItemLongClickListener setOnItemLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The long press acts only when share_Local is set; returning false otherwise
                // leaves the event unconsumed.
                if (MediaCloudActivity.share_Local) {
                    // Each long press flips the mode. Entering sets below to 1 and shows the short
                    // footer; leaving sets below to 0 and clears every selection. Both cases
                    // report the new mode to the application, with 1051 on entering and 1050 on
                    // leaving.
                    multiple_choice = !multiple_choice;
                    if (multiple_choice) {
                        mActivity.below = 1;
                        showView();
                        mApp.sendTabMsg(1051);
                    } else {
                        mActivity.below = 0;
                        cancel_all_select();
                        mApp.sendTabMsg(1050);
                    }
                    mViewAdapter.notifyDataSetChanged();
                    return true;
                }
                return false;
            }
        };
    }

    private void initSelectlist() {
        mSelectFilePathList.clear();
        for (int index = 0; index < mShareFilePathList.size(); index++) {
            // Unboxes each entry, so the map needs an entry for every index below the list size,
            // as init, all_select and cancel_all_select provide.
            if (mViewAdapter.isSelected.get(index)) {
                mSelectFilePathList.add(mShareFilePathList.get(index));
            }
        }
    }

    private AbsListView.OnScrollListener setOnScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // The footer comes back only when the last row is visible, scrolling has stopped
                // and the list holds more than five items. For example, with 8 items, first
                // visible 3 and 5 visible, lastPositon is 8 and showView runs.
                if (lastPositon >= mShareFilePathList.size()
                        && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mShareFilePathList.size() > 5) {
                    if (mActivity.below != 0) {
                        Log.v(TAG, "MediaCloudActivity.below = " + mActivity.below);
                        showView();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                lastPositon = firstVisibleItem + visibleItemCount;
            }
        };
    }

    private View.OnClickListener setOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mApp.sendTabMsg(1090);
            }
        };
    }

    public AdapterView.OnItemClickListener setListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In multi-select mode a tap flips the map entry and sets the tapped row's
                // checkbox through its holder, without redrawing the whole list.
                if (multiple_choice) {
                    if (mViewAdapter.isSelected.get(position)) {
                        mViewAdapter.isSelected.put(position, false);
                    } else {
                        mViewAdapter.isSelected.put(position, true);
                    }
                    ViewAdapter.ViewHolder holder = (ViewAdapter.ViewHolder) view.getTag();
                    holder.checkbox.setChecked(mViewAdapter.isSelected.get(position));
                } else if (!mActivity.mQuit) {
                    mActivity.mItemOnclick = true;
                    // While TV sharing is on, code 1100 goes to pages 0, 1 and 2 and the video
                    // control is hidden before the viewer opens.
                    if (mApp.bTvSharing) {
                        mActivity.below = 0;
                        mActivity.sendPage(0, 1100, null);
                        mActivity.sendPage(1, 1100, null);
                        mActivity.sendPage(2, 1100, null);
                        mActivity.mVideoControlView.setVisibility(View.GONE);
                    }
                    previewAndShare(position, false);
                }
            }
        };
    }

    class ViewAdapter extends BaseAdapter {

        /**
         * Keyed by row position rather than by image, so entries only match the list while its
         * order is unchanged; init replaces the whole map.
         */
        public Map<Integer, Boolean> isSelected;

        private final Context mContext;
        private AsyncThumbLoader asyncThumbLoader;

        public ViewAdapter(Context context) {
            mContext = context;
            // A new adapter's field always starts null, so each adapter creates its own thumbnail
            // loader here.
            if (asyncThumbLoader == null) {
                asyncThumbLoader = new AsyncThumbLoader(mActivity);
            }
            init();
        }

        public class ViewHolder {
            ImageView itemImg;
            TextView itemName;
            CheckBox checkbox;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        public void init() {
            // A fresh map replaces the old one, so every earlier selection is dropped.
            isSelected = new HashMap<Integer, Boolean>();
            for (int i = 0; i < mShareFilePathList.size(); i++) {
                isSelected.put(Integer.valueOf(i), Boolean.valueOf(false));
            }
        }

        public int getCount() {
            return mShareFilePathList.size();
        }

        public Object getItem(int position) {
            return mShareFilePathList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.file_item_templete, null);
                holder.itemImg = (ImageView) convertView.findViewById(R.id.file_thumb);
                holder.itemName = (TextView) convertView.findViewById(R.id.file_name);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.tv_share_checkbox);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is set again on each bind because recycled rows move between positions,
            // and the captured final position ties it to the row now shown; it changes only the
            // map, since the checkbox shows its own checked state.
            holder.checkbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v(TAG, "onClick position = " + position);
                    if (isSelected.get(position) == null) {
                        isSelected.put(position, true);
                    } else {
                        if (isSelected.get(position)) {
                            isSelected.put(position, false);
                        } else {
                            isSelected.put(position, true);
                        }
                    }
                }
            });
            if (multiple_choice) {
                holder.checkbox.setVisibility(View.VISIBLE);
                // Adds a false entry for rows that have no entry yet, for example items added
                // after the last init, so setChecked never unboxes null.
                if (isSelected.get(position) == null) {
                    isSelected.put(position, false);
                }
                holder.checkbox.setChecked(isSelected.get(position));
            } else {
                holder.checkbox.setVisibility(View.GONE);
            }
            Image image = mShareFilePathList.get(position);
            if (holder.itemName == null) {
                Log.v(TAG, "holder.itemName == null");
                return null;
            }
            holder.itemName.setText(mShareFilePathList.get(position).getTitle());
            // Real thumbnails load only for local sharing on page 0; every other case shows the
            // default picture.
            if (MediaCloudActivity.share_Local && MediaCloudActivity.mCurrentPage == 0) {
                // The tag ("MP" plus the image id) lets the callback find the view still showing
                // this image through findViewWithTag. If the row was recycled for another image,
                // the tag differs, the lookup returns null and the late bitmap is dropped.
                final String thumbFlag = "MP" + image.getId();
                holder.itemImg.setTag(thumbFlag);
                Bitmap bmp = asyncThumbLoader.loadBitmap(thumbFlag, new AsyncThumbLoader.ImageCallback() {

                    @Override
                    public void imageLoaded(Bitmap bmp, String imageUrl) {
                        ImageView imageView = (ImageView) mListview.findViewWithTag(imageUrl);
                        if (imageView != null) {
                            if (bmp == null) {
                                if (mContext != null) {
                                    imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                                            R.drawable.default_photo_thum));
                                }
                            } else {
                                imageView.setImageBitmap(bmp);
                            }
                        }
                    }
                });
                // A null result shows the default picture; the callback above may replace it
                // later.
                if (null == bmp) {
                    holder.itemImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.default_photo_thum));
                } else {
                    holder.itemImg.setImageBitmap(bmp);
                }
            } else {
                holder.itemImg.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        R.drawable.default_photo_thum));
            }

            convertView.setBackgroundResource(R.drawable.file_item_selector);
            return convertView;
        }
    }

    /**
     * Codes 1050 and 1080 leave multi-select and clear all selections. 1060 selects everything and
     * 1061 clears everything without changing the mode. 1100 and 1130 rebuild the map, 1101 only
     * redraws, and 1120 also leaves multi-select and updates the add button. 10 runs fresh and
     * 1009 runs share_select; any other code is ignored.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(Message paramMessage) {
            Log.v(TAG, "msg.what = " + paramMessage.what);
            switch (paramMessage.what) {
            case 10:
                fresh();
                break;
            case 1009:
                share_select();
                break;
            case 1050:
                multiple_choice = false;
                cancel_all_select();
                break;
            case 1060:
                all_select();
                break;
            case 1061:
                cancel_all_select();
                break;
            case 1080:
                multiple_choice = false;
                cancel_all_select();
                break;
            case 1100:
                showView();
                mViewAdapter.init();
                mViewAdapter.notifyDataSetChanged();
                break;
            case 1101:
                showView();
                mViewAdapter.notifyDataSetChanged();
                break;
            case 1120:
                multiple_choice = false;
                showView();
                mViewAdapter.init();
                mViewAdapter.notifyDataSetChanged();
                setBtnAddState();
                break;
            case 1130:
                mViewAdapter.init();
                mViewAdapter.notifyDataSetChanged();
                break;
            default:
                break;
            }
        }
    };

    private void share_select() {
        initSelectlist();
        int num = mSelectFilePathList.size();
        // With nothing selected only a toast appears, and multi-select mode stays on.
        if (num == 0) {
            Toast.makeText(mActivity, getResources().getString(R.string.share_nofile), Toast.LENGTH_SHORT).show();
            return;
        } else if (num == 1) {
            // A single selection opens the viewer (isSlide false) on that image, so its index is
            // the one in mShareFilePathList; several start the slide show at the first selected.
            previewAndShare(mShareFilePathList.indexOf(mSelectFilePathList.get(0)), false);
        } else {
            previewAndShare(0, true);
        }
        // After the viewer opens, multi-select ends and the footer hides, but the map entries keep
        // their values, so the same items show as checked if the mode is entered again.
        multiple_choice = false;
        mActivity.below = 0;
        hideView();
        mActivity.UpdateMultiView();
        mViewAdapter.notifyDataSetChanged();
    }

    private void all_select() {
        // Clears first, then puts true at every index, so the map ends with exactly one entry per
        // item.
        mViewAdapter.isSelected.clear();
        for (int index = 0; index < mShareFilePathList.size(); index++) {
            mViewAdapter.isSelected.put(index, true);
        }
        mViewAdapter.notifyDataSetChanged();
    }

    private void cancel_all_select() {
        // showView runs before the clear, so the footer follows whatever below holds at that
        // moment.
        showView();
        mViewAdapter.isSelected.clear();
        for (int index = 0; index < mShareFilePathList.size(); index++) {
            mViewAdapter.isSelected.put(index, false);
        }
        mViewAdapter.notifyDataSetChanged();
    }

    private void fresh() {
        setBtnAddState();
        // Pads the map with false entries up to the list size, for example after addAll has grown
        // the list; nothing happens when the map is larger than the list.
        if (mViewAdapter.isSelected.size() <= mShareFilePathList.size()) {
            for (int i = mViewAdapter.isSelected.size() - 1; i < mShareFilePathList.size(); i++) {
                mViewAdapter.isSelected.put(i, false);
            }
        }
        mViewAdapter.notifyDataSetChanged();
    }

    private void setBtnAddState(){
    	// The button shows only when the list is empty; its text depends on share_Local.
    	if (mShareFilePathList.size() > 0) {
            mAddDevice.setVisibility(View.GONE);
        } else {
            mAddDevice.setVisibility(View.VISIBLE);
            if (MediaCloudActivity.share_Local) {
                mAddDevice.setText(R.string.set_media_dir);
            } else {
                mAddDevice.setText(R.string.add_device);
            }
        }
    }
    
    /**
     * net_play is always the opposite of share_Local. pos indexes mSelectFilePathList for a slide
     * show and mShareFilePathList otherwise, and the same pos is also sent as "position". The size
     * is cast to int before it is sent.
     */
    private void previewAndShare(int pos, boolean isSlide) {
        Intent intent = new Intent();
        intent.setClass(mActivity, PhotoActivity.class);
        if (isSlide) {
            if (MediaCloudActivity.share_Local) {
                intent.putExtra("net_play", false);
            } else {
                intent.putExtra("net_play", true);
            }
            intent.putExtra("is_slide", true);
            intent.putExtra("path", mSelectFilePathList.get(pos).getPath());
            intent.putExtra("name", mSelectFilePathList.get(pos).getTitle());
            intent.putExtra("size", ((int) mSelectFilePathList.get(pos).getSize()));
        } else {
            if (MediaCloudActivity.share_Local) {
                intent.putExtra("net_play", false);
            } else {
                intent.putExtra("net_play", true);
            }
            intent.putExtra("is_slide", false);
            intent.putExtra("path", mShareFilePathList.get(pos).getPath());
            intent.putExtra("name", mShareFilePathList.get(pos).getTitle());
            intent.putExtra("size", ((int) mShareFilePathList.get(pos).getSize()));
        }
        intent.putExtra("position", pos);
        startActivity(intent);
    }
}
