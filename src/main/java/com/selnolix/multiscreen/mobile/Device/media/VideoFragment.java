/*
 * Shows the shared video list as a tappable list, opens the preview activity for a tapped item,
 * and marks which row is being played on a connected TV. mPosition is the shared cursor: it holds
 * the selected or playing row, with -1 meaning none, and the item click, the next/previous steps,
 * TV playback and the adapter's playing marker all read or write it. The application keeps a
 * reference to mHandler, which receives integer message codes to step, refresh or reopen the
 * player. onActivityCreated must run before onResume and before any handler message, because it
 * sets mApp, the views and mViewAdapter that those paths use.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.MultiScreenAbroad.util.NetworkManagerUtil;
import com.selnolix.multiscreen.mobile.Home.HomeActivity;
import com.selnolix.multiscreen.mobile.MediaShare.AsyncThumbLoader;
import com.selnolix.multiscreen.service.IMultiService;

import java.util.ArrayList;

public class VideoFragment extends Fragment {

    /*------------------------------------------------------------------
     *                      Variables
     *-----------------------------------------------------------------*/

    private static final String TAG = VideoFragment.class.getSimpleName();
    private ListView mListview;
    private View mFootView, mFootViewLong, mFootViewShort;
    private MediaCloudActivity mActivity;
    private ViewAdapter mViewAdapter;
    /**
     * Index just past the last visible row, updated on every scroll; compared with the list size
     * to tell when the end of the list is on screen.
     */
    private int lastPositon = 0;
    private Button mAddDevice;
    private IMultiService multiService;
    private MobileApplication mApp;
    /**
     * Static, so every instance of this fragment and the adapter read the same list; the adapter
     * reads this field on each call, so a replaced list shows after notifyDataSetChanged.
     */
    public static ArrayList<Video> mShareFilePathList = new ArrayList<Video>();
    /**
     * Index of the selected or TV-playing row, or -1 when none is marked; used by the adapter to
     * draw the playing indicator.
     */
    private int mPosition;
    /**
     * Reacts to codes sent through the application object; each branch ends in
     * notifyDataSetChanged or a method that does, so the playing marker redraws.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "msg.what = " + msg.what);
            switch (msg.what) {
                // Maximization runs before mPosition is cleared, so the intent still carries the
                // old row index while msg.obj, an Integer, goes out as "currentpos".
                case 1020:
                    int pos = (Integer) msg.obj;
                    Maximization(pos);
                    mPosition = -1;
                    showView();
                    mViewAdapter.notifyDataSetChanged();
                    break;

                case 1010:
                    next();
                    break;

                case 1011:
                    previous();
                    break;

                // 1100 clears the marker and 1101 keeps it; both re-evaluate the footer from the
                // activity's below value.
                case 1100:
                    mPosition = -1;
                    showView();
                    mViewAdapter.notifyDataSetChanged();
                    break;

                case 1101:
                    showView();
                    mViewAdapter.notifyDataSetChanged();
                    break;

                // Like 1100, but also re-evaluates the add-device button, since the list may have
                // become empty or filled.
                case 1120:
                    mPosition = -1;
                    showView();
                    setBtnAddState();
                    mViewAdapter.notifyDataSetChanged();
                    break;

                case 10:
                    fresh();
                    break;

                default:
                    break;
            }
        };
    };

    /*------------------------------------------------------------------
     *                      Initiation
     *-----------------------------------------------------------------*/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the multi-screen service
        multiService = MultiServiceManager
                .getInstance(getActivity().getApplication()).getMultiService();
    }

    /**
     * Restores the marker from the activity only while the video page is the one playing and TV
     * sharing is active; otherwise no row is marked.
     */
    @Override
    public void onResume() {
        Log.v(TAG, "onResume()");
        super.onResume();
        setBtnAddState();
        if (MediaCloudActivity.page_playing == 2 && mApp.bTvSharing) {
            mPosition = mActivity.getPosition();
        } else {
            mPosition = -1;
        }
        mViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.v(TAG, "onStart()");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        /** Inflate the layout for this fragment **/
        return inflater.inflate(R.layout.fragment_video, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MediaCloudActivity) getActivity();
        mListview = (ListView) mActivity.findViewById(R.id.listview_video);
        mFootView = mActivity.findViewById(R.id.foot_view_video);
        mFootViewLong = mFootView.findViewById(R.id.foot_long);
        mFootViewShort = mFootView.findViewById(R.id.foot_short);
        hideView();
        mAddDevice = (Button) mActivity.findViewById(R.id.video_add_device);
        mAddDevice.setOnClickListener(setOnClickListener());
        mListview.setOnItemClickListener(setListViewItemClickListener());
        mListview.setOnScrollListener(setOnScrollListener());
        mViewAdapter = new ViewAdapter(mActivity);
        mListview.setAdapter(mViewAdapter);
        mApp = (MobileApplication) mActivity.getApplication();
        // Registers this fragment's handler with the application so code elsewhere can send it the
        // message codes handled above.
        mApp.mTabVideoHandler = mHandler;
        mPosition = -1;
        mViewAdapter.notifyDataSetChanged();
    }

    /*------------------------------------------------------------------
     *                      GUI operation
     *-----------------------------------------------------------------*/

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

    /**
     * below 0 hides both footers and 1 shows the short one; any other value leaves the footer as
     * it is.
     */
    public void showView() {
        switch (mActivity.below) {
            case 0:
                Log.v(TAG, "hideView()");
                hideView();
                break;

            case 1:
                showShort();
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the shared list reference rather than copying, whereas addAll appends to the
     * current list.
     */
    public static void add(ArrayList<Video> filePathList) {
        mShareFilePathList = filePathList;
    }

    public static void addAll(ArrayList<Video> filePathList) {
        mShareFilePathList.addAll(filePathList);
    }

    /*------------------------------------------------------------------
     *                      Listener
     *-----------------------------------------------------------------*/

    /**
     * Setup when list index scroll listener
     */
    private AbsListView.OnScrollListener setOnScrollListener() {
        return new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Shows the footer only once the last row is visible, scrolling has stopped, the
                // list has more than five items and below is nonzero. Example: 8 items with first
                // visible 3 and 5 visible gives lastPositon 8, which is at least 8, so the footer
                // shows.
                if (lastPositon >= mShareFilePathList.size()) {
                    if (scrollState == SCROLL_STATE_IDLE) {
                        if (mShareFilePathList.size() > 5) {
                            if (mActivity.below != 0) {
                                Log.v(TAG, "MediaCloudActivity.below = "
                                        + mActivity.below);
                                showView();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                lastPositon = firstVisibleItem + visibleItemCount;
            }
        };
    }

    /**
     * Setup when add device button click listener
     */
    private View.OnClickListener setOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Code 1090 is sent through the application, not handled by this fragment's
                // handler.
                mApp.sendTabMsg(1090);
            }
        };
    }

    /**
     * Stops the activity's play timer and zeroes its position and duration before starting a new
     * file on the TV, so stale progress is not shown.
     */
    private void OnClickTV(int pos) {
        mActivity.mPlayTime.setCancelTimer();
        mActivity.mPlayTime.setCurrentpos(0);
        mActivity.mPlayTime.setDuration(0);
        String videoUrl;
        long videoSize;
        int position = pos;
        try {
            // When no device is connected, MediaProvider.NoConnect is called and nothing is played
            // or marked.
            if (multiService.isDevConnect()) {
                videoUrl = MediaProvider.getVideoUrl(mApp, mShareFilePathList.get(position));
                // The cast to int keeps only the low 32 bits, so sizes above 2,147,483,647 bytes
                // are passed as wrapped values.
                videoSize = mShareFilePathList.get(position).getSize();
                if (HomeActivity.mediaControl != null) {
                    HomeActivity.mediaControl.playFile(videoUrl, (int) videoSize, 0,
                            NetworkManagerUtil.getWiFiIpAddress(getActivity()));
                    // The row is marked only when a media control exists, but page_playing is set
                    // to 2 whenever a device is connected.
                    mPosition = position;
                    mViewAdapter.notifyDataSetChanged();
                }
                MediaCloudActivity.page_playing = 2;
            } else {
                MediaProvider.NoConnect(mActivity);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup when list view item click listener
     */

    public AdapterView.OnItemClickListener setListViewItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Log.v(TAG, "setListViewItemClickListener()");
                // Taps are ignored while the activity is quitting; otherwise any playing music is
                // stopped and its control view hidden before the video preview opens.
                if (!mActivity.mQuit) {
                    mActivity.mItemOnclick = true;
                    try {
                        if (mActivity.mService != null
                                && mActivity.mService.isPlaying()) {
                            mActivity.MusicStop();
                            mActivity.mVideoControlView.setVisibility(View.GONE);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    intent.setClass(mActivity, VideoActivity.class);
                    // net_play is the inverse of share_Local: local sharing sends false, device
                    // sharing sends true.
                    if (MediaCloudActivity.share_Local) {
                        intent.putExtra("net_play", false);
                    } else {
                        intent.putExtra("net_play", true);
                    }
                    // A second tap on the already marked row asks for the maximized player.
                    // Example: mPosition 3, tapping row 3 adds maximization; tapping row 5 sets
                    // mPosition to 5 with no maximization extra.
                    if (mPosition == position) {
                        intent.putExtra("maximization", true);
                    } else {
                        mPosition = position;
                    }
                    intent.putExtra("position", mPosition);
                    mActivity.startActivityForResult(intent,
                            MediaCloudActivity.VIDEO_PREVIEW_REQUEST_CODE);
                }
            }
        };
    }

    /**
     * Builds the same preview intent as an item tap but always maximized, passing the marked row
     * and the playback position received in the handler message.
     */
    private void Maximization(int pos) {
        Intent intent = new Intent();
        intent.setClass(mActivity, VideoActivity.class);
        if (MediaCloudActivity.share_Local) {
            intent.putExtra("net_play", false);
        } else {
            intent.putExtra("net_play", true);
        }
        intent.putExtra("position", mPosition);
        intent.putExtra("maximization", true);
        intent.putExtra("currentpos", pos);
        mActivity.startActivityForResult(intent,
                MediaCloudActivity.VIDEO_PREVIEW_REQUEST_CODE);
    }

    private void fresh() {
        mPosition = -1;
        setBtnAddState();
        mViewAdapter.notifyDataSetChanged();
    }

    /**
     * The add button is shown only when the shared list is empty; its label depends on whether
     * sharing is local.
     */
    private void setBtnAddState() {
        if (mShareFilePathList.size() > 0) {
            mAddDevice.setVisibility(View.GONE);
        } else {
            mAddDevice.setVisibility(View.VISIBLE);
            if (MediaCloudActivity.share_Local)
                mAddDevice.setText(R.string.set_media_dir);
            else
                mAddDevice.setText(R.string.add_device);
        }
    }

    /*------------------------------------------------------------------
     *                      Class
     *-----------------------------------------------------------------*/

    /**
     * The video adapter in video list page
     */
    class ViewAdapter extends BaseAdapter {
        private final Context mContext;
        private AsyncThumbLoader asyncThumbLoader;

        /**
         * Constructor
         */
        public ViewAdapter(Context context) {
            mContext = context;
            if (asyncThumbLoader == null)
                asyncThumbLoader = new AsyncThumbLoader(mActivity);
        }

        @Override
        public int getCount() {
            // Reads the static list on every call, so counts follow add and addAll once the
            // adapter is notified.
            return mShareFilePathList.size();
        }

        @Override
        public Object getItem(int position) {
            return mShareFilePathList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            // Rows are recycled: a new row caches its child views in a ViewHolder stored as the
            // view tag, and a reused row reads them back.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.file_item_templete, null);
                viewHolder.itemImg = (ImageView) convertView
                        .findViewById(R.id.file_thumb);
                viewHolder.itemName = (TextView) convertView
                        .findViewById(R.id.file_name);
                viewHolder.itemplaying = (ImageView) convertView
                        .findViewById(R.id.file_share_playing);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            Video shareFilePath = mShareFilePathList.get(position);

            if (viewHolder.itemName == null) {
                Log.v(TAG, "holder.itemName == null");
                convertView = null;
            } else {
                viewHolder.itemName.setText(shareFilePath.getTitle());
                // Thumbnails are loaded only for local sharing on page 2; every other case shows
                // the default video thumbnail.
                if (MediaCloudActivity.share_Local && MediaCloudActivity.mCurrentPage == 2) {
                    Bitmap bitmap = null;
                    String ImageurlThumb = null;
                    // The key "MV" plus the video id is set as the image view's tag, so the load
                    // callback can find the row by tag; a recycled row carries a new tag, so a
                    // late result for the old key finds no view.
                    ImageurlThumb = "MV" + shareFilePath.getId();
                    viewHolder.itemImg.setTag(ImageurlThumb);
                    bitmap = asyncThumbLoader.loadBitmap(ImageurlThumb,
                            new AsyncThumbLoader.ImageCallback() {
                                @Override
                                public void imageLoaded(Bitmap bitmap, String imageUrl) {
                                    // Runs when loading finishes; a null bitmap falls back to the
                                    // default thumbnail, and nothing is set when no row still
                                    // carries this key.
                                    ImageView imageViewByTag = (ImageView) mListview
                                            .findViewWithTag(imageUrl);
                                    if (imageViewByTag != null) {
                                        if (bitmap == null) {
                                            if (mContext != null) {
                                                bitmap = BitmapFactory.decodeResource(
                                                        mActivity.getResources(),
                                                        R.drawable.default_video_thum);
                                                imageViewByTag.setImageBitmap(bitmap);
                                            }
                                        } else
                                            imageViewByTag.setImageBitmap(bitmap);
                                    }
                                }
                            });
                    // A non-null return is shown at once; a null return shows the default
                    // thumbnail until the callback supplies the image.
                    if (bitmap == null)
                        viewHolder.itemImg.setImageBitmap(BitmapFactory
                                .decodeResource(mActivity.getResources(),
                                        R.drawable.default_video_thum));
                    else
                        viewHolder.itemImg.setImageBitmap(bitmap);
                } else {
                    viewHolder.itemImg.setImageBitmap(BitmapFactory.decodeResource(
                            mActivity.getResources(), R.drawable.default_video_thum));

                }

                // The indicator needs both the marked row and the video page as the one playing;
                // either alone leaves it hidden.
                if (mPosition == position && MediaCloudActivity.page_playing == 2) {
                    viewHolder.itemplaying.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.itemplaying.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        private class ViewHolder {
            ImageView itemImg;
            TextView itemName;
            ImageView itemplaying;
        }
    }

    /**
     * Steps forward only while a next row exists. Example: 4 items with mPosition 3 does nothing,
     * while mPosition -1 moves to 0. The new index is copied to the activity, its title refreshed,
     * and the file replayed on the TV when sharing.
     */
    private void next() {
        if (mPosition < mShareFilePathList.size() - 1) {
            mPosition = mPosition + 1;
            mActivity.mPosition = mPosition;
            mActivity.setVideoText();
            if (mApp.bTvSharing) {
                OnClickTV(mPosition);
            }
        }
    }

    /**
     * Steps back only from index 1 or higher, so row 0 and the unmarked -1 stay as they are;
     * otherwise it mirrors next.
     */
    private void previous() {
        if (mPosition >= 1) {
            mPosition = mPosition - 1;
            mActivity.mPosition = mPosition;
            mActivity.setVideoText();
            if (mApp.bTvSharing) {
                OnClickTV(mPosition);
            }
        }
    }
}
