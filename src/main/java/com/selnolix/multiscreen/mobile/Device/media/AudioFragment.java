/*
 * Shows the shared audio list, marks the row being played, and reacts to messages the application
 * posts for refresh, next/previous track, full screen, and moving playback between the phone and a
 * TV. onActivityCreated finds the views, sets up the adapter and registers mHandler with
 * MobileApplication, so messages reach the handler only after that call. mPosition holds the
 * current track, or -1 for none; resume, row clicks, next/previous and the handler change it, and
 * the adapter reads it with MediaCloudActivity.page_playing to draw the playing icon. TV playback
 * goes through HomeActivity.mediaControl and local playback through the activity's mService.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.content.Intent;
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
import com.selnolix.multiscreen.service.IMultiService;

import java.util.ArrayList;

public class AudioFragment extends Fragment
{
	private static final String TAG = AudioFragment.class.getSimpleName();
	private MediaCloudActivity mActivity;
	private MobileApplication mApp;
	private ListView mListview;
	private Button mAddDevice;
	private View mFootView;
	private View mFootViewLong;
	private View mFootViewShort;
	/**
	 * Static, so every instance shares it; add() swaps in the caller's list instead of copying it,
	 * and the adapter always reads whichever list was set last.
	 */
	public static ArrayList<Audio> mShareFilePathList = new ArrayList<Audio>();
	private ViewAdapter mViewAdapter;
	/**
	 * One past the last visible row, recomputed on every scroll callback and compared with the
	 * list size to detect that the end is on screen.
	 */
	private int lastPositon = 0;
	IMultiService multiService;
	
	/**
	 * Index into mShareFilePathList of the current track, or -1 when no row should show the
	 * playing icon.
	 */
	private int mPosition;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched here, before onActivityCreated runs, so OnClickTV and sharePlaying can check the
		// device connection.
		multiService = MultiServiceManager.getInstance(getActivity().getApplication()).getMultiService();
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
		// The highlight is kept only when audio is the playing page and the activity's control
		// view is visible; otherwise mPosition becomes -1 and the refresh below clears the icon.
		if (1 == MediaCloudActivity.page_playing  && mActivity.mVideoControlView.getVisibility() == View.VISIBLE)
		{
				mPosition = mActivity.getPosition();
		} 
		else 
		{
			mPosition = -1;
		}
		mViewAdapter.notifyDataSetChanged();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_audio, container, false);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mActivity = (MediaCloudActivity) getActivity();
        // Views are found through the activity rather than the fragment's root view, so these ids
        // must be reachable in the activity's view tree.
        mListview = (ListView) mActivity.findViewById(R.id.listview_audio);
        mFootView = mActivity.findViewById(R.id.foot_view_audio);
        mFootViewLong = mFootView.findViewById(R.id.foot_long);
        mFootViewShort = mFootView.findViewById(R.id.foot_short);
        mAddDevice = (Button) mActivity.findViewById(R.id.audio_add_device);
        mAddDevice.setOnClickListener(setOnClickListener());
        mListview.setOnItemClickListener(setListViewItemClickListener());
        mListview.setOnScrollListener(setOnScrollListener());
        mViewAdapter = new ViewAdapter(mActivity);
        mListview.setAdapter(mViewAdapter);
        
        mApp = (MobileApplication)mActivity.getApplication();
        // From here on, messages the application routes to the audio tab arrive at mHandler.
        mApp.mTabAudioHandler = mHandler;
        mPosition = -1;
        setBtnAddState();
        // The footer starts hidden; showView brings it back on messages 1101 and 1120, or after
        // scrolling to the end.
        hideView();
        mViewAdapter.notifyDataSetChanged();
    }
    
	private Handler mHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			Log.v(TAG, "msg.what = " + msg.what);
			switch(msg.what)
			{
			case 10:        //刷新列表
				fresh();
				break;
			case 1010:         //下一首
				next();  
				break;
			case 1011:		  //上一首
				previous();  
				break; 
			case 1020:          //全屏
				Maximization(); 
				break; 
			case 1150:           //本地转TV
				// Devices reporting a version above 3 resume at the local playback position
				// through sharePlaying; older ones restart the track through OnClickTV.
				if (MobileApplication.connectDeviceVersion > 3)
				{
					Local_to_Tv(); 
				}
				else
				{
					Local_to_Tv3();   
				}

				break; 
			case 1151:            //TV转本地
				// msg.obj must be an Integer playback position; it is widened to long for the seek
				// in tv_to_local.
				int pos = (Integer)msg.obj;
				tv_to_local(pos);   
				break;
			case 1120:   //播放关闭事件
			{
				mPosition = -1;
				showView();
				mViewAdapter.notifyDataSetChanged();
				setBtnAddState();
				break;
			}
			case 1101:      //音频能用
				showView();
				mViewAdapter.notifyDataSetChanged();
				break;
			case 1100:    //音频不能用
			{
				mPosition = -1;
				hideView();
				mViewAdapter.notifyDataSetChanged();
				break;
			}
			default:
				break;
			}
		}
	};
    
    public void showShort()
    {
    	mFootViewShort.setVisibility(View.VISIBLE);
    	mFootViewLong.setVisibility(View.GONE);
    }
    
    public void showLong()
    {
    	mFootViewLong.setVisibility(View.VISIBLE);
    	mFootViewShort.setVisibility(View.GONE);
    }
    
    public void hideView()
    {
    	mFootViewLong.setVisibility(View.GONE);
    	mFootViewShort.setVisibility(View.GONE);
    }
    
    /**
     * Chooses the footer from the activity's below value: 0 hides both footers, 1 shows the short
     * one, and 2 or any other value leaves visibility as it is.
     */
    public void showView()
    {
    	switch(mActivity.below)
    	{
    	case 0:
    		hideView();
    		break;
    	case 1:
    		showShort();
    		break;
    	case 2:
    		break;
    	default:
    		break;
    	}
    }
    
	/**
	 * Views are not refreshed here; the new list shows up at the next notifyDataSetChanged.
	 */
	public static void add(ArrayList<Audio> list)
	{
		mShareFilePathList = list;
	}
	
    private AbsListView.OnScrollListener setOnScrollListener()
    {
        return new AbsListView.OnScrollListener() 
        {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
                // The footer shows only when scrolling stops with the last row on screen, the list
                // has more than five items, and below is non-zero; e.g. 8 items, first visible 3
                // and 5 visible give lastPositon 8, which passes.
                if (lastPositon >= mShareFilePathList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
                		&& mShareFilePathList.size() > 5 && mActivity.below != 0)
                {
    				Log.v(TAG, "MediaCloudActivity.below = " + mActivity.below);
                	showView();
                } 
				
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
                lastPositon = firstVisibleItem + visibleItemCount;
				
			}
        	
        };
    }
    
    private View.OnClickListener setOnClickListener()
    {
    	return new View.OnClickListener() 
    	{
			
			@Override
			public void onClick(View v) 
			{
					// The button's action is left to whatever handles tab message 1090 in the
					// application.
					mApp.sendTabMsg(1090);
			}
		};
    }

	private void OnClickTV(int position) 
	{
		// The activity's play timer is cancelled first, whether or not a device turns out to be
		// connected.
		mActivity.mPlayTime.setCancelTimer();
		try 
		{
			if(multiService.isDevConnect()) 
			{
				Audio audio = mShareFilePathList.get(position);
				String fileUrl = MediaProvider.getAudioUrl(mApp, audio);
				long fileSize = mShareFilePathList.get(position).getSize();
				if (null != HomeActivity.mediaControl) 
				{		
					// The third playFile argument is 1 while mPosition, still the old index before
					// it is set to position, is before the last index, and 0 otherwise; with 4
					// tracks and mPosition 3 it sends 0.
					if(mPosition < mShareFilePathList.size() - 1)
					{
						HomeActivity.mediaControl.playFile(fileUrl, (int)fileSize, 1, NetworkManagerUtil.getWiFiIpAddress(getActivity()));
					}
					else
					{
						HomeActivity.mediaControl.playFile(fileUrl, (int)fileSize, 0, NetworkManagerUtil.getWiFiIpAddress(getActivity()));
					}
					
					mPosition = position;
					mViewAdapter.notifyDataSetChanged();
				}
				// Set whenever a device is connected, even if mediaControl is null and nothing was
				// sent.
				MediaCloudActivity.page_playing = 1;
			}
			else 
			{
				MediaProvider.NoConnect(mActivity);
			}
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}

	public AdapterView.OnItemClickListener setListViewItemClickListener()
	{
		return new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
					Log.v(TAG, "setListViewItemClickListener()");
					// Row clicks are ignored while the activity's mQuit flag is set.
					if(!mActivity.mQuit)
					{
						mActivity.mItemOnclick = true;
						Intent intent = new Intent();
						intent.setClass(mActivity, MusicActivity.class);
						// net_play is the inverse of share_Local.
						if(MediaCloudActivity.share_Local)
						{
							intent.putExtra("net_play", false);
						}
						else
						{
							intent.putExtra("net_play",true);
						}
						intent.putExtra("position", position);
						// Tapping the row that is already current opens MusicActivity maximized;
						// tapping any other row first makes it current and opens it non-maximized.
						if(mPosition == position)
						{
							intent.putExtra("maximization", true);
						}
						else
						{
							mPosition = position;
							intent.putExtra("maximization", false);
						}
						mActivity.startActivityForResult(intent, MediaCloudActivity.MUSIC_PREVIEW_REQUEST_CODE);
					}
			}
		};
	}
	
	/**
	 * Reopens MusicActivity on the current mPosition with the same extras as a row click, but with
	 * maximization always true.
	 */
	private void Maximization()
	{
		Intent intent = new Intent();
		intent.setClass(mActivity, MusicActivity.class);
		if(MediaCloudActivity.share_Local)
		{
			intent.putExtra("net_play", false);
		}
		else
		{
			intent.putExtra("net_play",true);
		}
		intent.putExtra("position", mPosition);
		intent.putExtra("maximization", true);
		mActivity.startActivityForResult(intent, MediaCloudActivity.MUSIC_PREVIEW_REQUEST_CODE);
	}

	
	private void fresh()
	{
		mViewAdapter.notifyDataSetChanged();
	}

	/**
	 * The add button shows only when the list is empty, labelled for choosing a media folder when
	 * sharing locally and for adding a device otherwise; the adapter's notifyDataSetChanged calls
	 * this on every refresh.
	 */
	private void setBtnAddState() 
    {
        if (mShareFilePathList.size() > 0) 
        {
            mAddDevice.setVisibility(View.GONE);
        }
        else 
        {
            mAddDevice.setVisibility(View.VISIBLE);
            if (MediaCloudActivity.share_Local) 
            {
                mAddDevice.setText(R.string.set_media_dir);
            }
    		else 
    		{
    			mAddDevice.setText(R.string.add_device);
    		}
        }
    }
	
	private void next()
	{
		// The last index is the limit; with 5 tracks and mPosition 4 nothing happens. The
		// activity's mPosition is updated before setVideoText and MusicPlay run.
		if(mPosition < mShareFilePathList.size() - 1)
		{
			mPosition++;
			mActivity.mPosition = mPosition;
			mActivity.setVideoText();
			// While sharing to a TV, OnClickTV sends the track and refreshes the list itself;
			// otherwise only the list needs a refresh.
			if (mApp.bTvSharing)
			{
				OnClickTV(mPosition);
			}
			else
			{
				mViewAdapter.notifyDataSetChanged();
			}
			mActivity.MusicPlay(mPosition);
		}
	}
	
	private void previous()
	{
		// With mPosition 0 or -1 nothing changes.
		if(mPosition >= 1)
		{
			mPosition--;
			mActivity.mPosition = mPosition;
			mActivity.setVideoText();
			if (mApp.bTvSharing)
			{
				OnClickTV(mPosition);
			}
			else
			{
				mViewAdapter.notifyDataSetChanged();
			}
			mActivity.MusicPlay(mPosition);
		}
	}

	private void Local_to_Tv()
	{
		// The TV resumes at the local position first, and then local playback is stopped so the
		// two do not play at once.
		sharePlaying();
		if (null != mActivity.mService) 
		{
			try 
			{
				if (mActivity.mService.isPlaying()) 
				{
					mActivity.mService.stop();
				}
			}
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	private void Local_to_Tv3()
	{
		// Older devices restart the current track on the TV instead of resuming it.
		OnClickTV(mPosition);
        if (null != mActivity.mService) 
        {
    		try 
    		{
                if (mActivity.mService.isPlaying()) 
                {
                	mActivity.mService.stop();
                }
    		}
    		catch (RemoteException e) 
    		{
    			e.printStackTrace();
    		}
        }
        
	}
	
	/**
	 * Reopens the current track locally, from its file path for local shares or its URL otherwise,
	 * seeks to pos and plays; nothing happens while mService is null.
	 */
	private void tv_to_local(long pos)
	{
		if (mActivity.mService != null) 
		{
			// The track comes from mPosition; pos is only a playback offset.
			Audio audio = mShareFilePathList.get(mPosition);
			try 
			{
				if (MediaCloudActivity.share_Local)
				{
					mActivity.mService.openFile(audio.getPath());
				}
				else
				{
					mActivity.mService.openFile(audio.getUrl());
				}
				mActivity.mService.seek(pos);
				mActivity.mService.play();
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	}

	// Resumes the current track on the TV from the local playback position
	private void sharePlaying()
	{
		try 
		{
			if(multiService.isDevConnect()) 
			{
				if (null != HomeActivity.mediaControl) 
				{
					Audio audio = mShareFilePathList.get(mPosition);
					String fileUrl = MediaProvider.getAudioUrl(mApp, audio);
					// Set before the remote call, so it stays true even if that call throws.
					MediaCloudActivity.playing = true;
					if(mPosition < mShareFilePathList.size() - 1)
					{
						// The last-track flag follows the same rule as in OnClickTV; the local
						// position from mService.position() and the file size are both cast to
						// int.
						HomeActivity.mediaControl.playResume((int)audio.getSize(), 1, (int)mActivity.mService.position(), fileUrl, NetworkManagerUtil.getWiFiIpAddress(getActivity()));
					}
					else
					{
						HomeActivity.mediaControl.playResume((int)audio.getSize(), 0, (int)mActivity.mService.position(), fileUrl, NetworkManagerUtil.getWiFiIpAddress(getActivity()));
					}
				}
			}
			else 
			{
				MediaProvider.NoConnect(mActivity);
			}
		}
		catch (NumberFormatException e) 
		{
			e.printStackTrace();
		}
		catch (RemoteException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * The adapter has no data of its own; it reads mShareFilePathList and mPosition from the
	 * enclosing fragment.
	 */
	class ViewAdapter extends BaseAdapter
	{
		private Context mContext;
		
		public ViewAdapter(Context context)
		{
			super();
			mContext = context;
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Every refresh also updates the add button, so it tracks changes in list size.
			setBtnAddState();
			super.notifyDataSetChanged();
		}
		@Override
		public int getCount()
		{
			return mShareFilePathList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mShareFilePathList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewholder;
			// Recycled rows carry their ViewHolder as the tag, so findViewById runs only when a
			// row is first inflated.
			if (convertView == null) 
			{
				viewholder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.file_item_templete, null);
				viewholder.itemImg = (ImageView) convertView.findViewById(R.id.file_thumb);
				viewholder.itemName = (TextView) convertView.findViewById(R.id.file_name);
				viewholder.itemplaying = (ImageView) convertView.findViewById(R.id.file_share_playing);
				convertView.setTag(viewholder);
			} 
			else
			{
				viewholder = (ViewHolder) convertView.getTag();
			}

			viewholder.itemName.setText(mShareFilePathList.get(position).getTitle());
			viewholder.itemImg.setBackgroundResource(R.drawable.default_music_thum);
			// The playing icon shows on row mPosition only while page_playing is 1; every other
			// row hides it, which also clears the icon on recycled views.
			if (mPosition == position && MediaCloudActivity.page_playing == 1)
			{
				viewholder.itemplaying.setVisibility(View.VISIBLE);
			} 
			else
			{
				viewholder.itemplaying.setVisibility(View.GONE);
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			ImageView itemImg;
			TextView itemName;
			ImageView itemplaying;
		}
	}
}
