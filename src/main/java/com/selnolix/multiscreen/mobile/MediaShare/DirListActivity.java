/*
 * Shows the photo, music or video directories from the shared MobileApplication lists, chosen by
 * the data_type extra, as a checkable list for choosing what to share. The adapter pre-checks
 * directories named in the saved sh_dir preference and seeds listStr with them. Row clicks then
 * add or remove names in listStr and in the adapter's isSelected map. Confirm joins listStr into a
 * comma-terminated string, saves it to the type's preferences file, sets the result and finishes.
 * An empty selection only shows a prompt, and cancel finishes without saving.
 */
package com.selnolix.multiscreen.mobile.MediaShare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MobileApplication;
import com.selnolix.multiscreen.mobile.Device.media.MediaCloudActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DirListActivity extends Activity 
{
	private static final String TAG = "DirListActivity";
	/**
	 * Media type from the launching intent: 0 is photo, 1 is music, 2 is video. It picks the
	 * title, the directory list, the preferences file and the count label.
	 */
	private int m_iType = 0;
	private Button btnConfirm = null;
	private Button btnCancel = null;
	private TextView dirMsg = null;
	private ListView listView;
	/**
	 * Refers to one of the shared MobileApplication directory lists rather than a copy. Its
	 * entries carry dir_name and dir_file_count.
	 */
	List<HashMap<String,Object>> m_dirList = null;
    private DirListAdapter adapter;

    private Intent m_intent = null;
	/**
	 * Names of the checked directories, in the order they were added; confirm joins them into the
	 * saved string.
	 */
	ArrayList<String> listStr = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		m_intent = getIntent();	
		// The launching intent must carry extras containing data_type, since getExtras returns
		// null when there are none.
		m_iType = this.m_intent.getExtras().getInt("data_type");
		Init();
	}

	public void Init()
	{
		// listStr must exist before the adapter is built below, because the adapter constructor
		// adds the saved directory names to it.
		listStr = new ArrayList<String>();
		TextView title = (TextView)findViewById(R.id.tv_path_name);
		if(this.m_iType==0)
	   	{
	   		title.setText(this.getResources().getString(R.string.add_dir_title_1));
	   		m_dirList = MobileApplication.photoDirList;
	   	}
	   	else if(1 == m_iType)
	   	{
	   		title.setText(this.getResources().getString(R.string.add_dir_title_2));
	   		m_dirList= MobileApplication.musicDirList;
	   	}
	   	else if(2 == m_iType)
	   	{
	   		title.setText(this.getResources().getString(R.string.add_dir_title_3));
	   		m_dirList = MobileApplication.videoDirList;
	   	}
		
	   	listView = (ListView)findViewById(R.id.lv_dir_list);
	   	LinearLayout lay = (LinearLayout) findViewById(R.id.dir_ctr_lay);
		btnConfirm = (Button)findViewById(R.id.btn_confirm);
		btnCancel = (Button)findViewById(R.id.btn_cancel);
		dirMsg = (TextView)findViewById(R.id.tv_path_msg);
	
		//set listeners
		this.setListeners();
		// add and fill data
    	this.adapter = new DirListAdapter(this);
    	listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		/*set dirMsg and listView show or hide*/
		if(!m_dirList.isEmpty()){
			// With no directories, the message, list and button row keep the visibility set in the
			// layout.
			dirMsg.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			lay.setVisibility(View.VISIBLE);
		}
	}

	private void setListeners() {
		// setListeners>>listView
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				Log.v(TAG, "---pos--"+arg2+"---"+arg3);
				// The row tag is the ViewHolder set in getView. The toggled state is also written
				// to isSelected so getView can restore it when the row is recycled.
				ViewHolder vHollder = (ViewHolder) arg1.getTag();
				//change check box state
				vHollder.check.toggle();
				adapter.isSelected.put(arg2, vHollder.check.isChecked());		
				
				if(vHollder.check.isChecked()){
					String name = (String)((HashMap)listView.getItemAtPosition(arg2)).get("dir_name");
					if(listStr.isEmpty())
						listStr.add(name);
					else{
						// num counts the stored names that differ from this one, and the name is
						// added only if all of them differ. For example, with listStr [A, B],
						// clicking B gives num 1 of 2, so nothing is added; clicking C gives 2 of
						// 2, so C is appended.
						int num = 0;
						for(int i=0;i<listStr.size();i++){
							if(name.equals(listStr.get(i)))
							;
							else
								num++;
						}
						if(num==listStr.size())
							listStr.add(name);
					}
					Log.v(TAG, ((TextView)arg1.findViewById(R.id.tv_dir_name)).getText().toString());
				}
				else{
					// Unchecking removes the matching name from listStr.
					String name = (String)((HashMap)listView.getItemAtPosition(arg2)).get("dir_name");
					if(!listStr.isEmpty()){
						for(int i=0;i<listStr.size();i++){
							if(name.equals(listStr.get(i)))
								listStr.remove(i);
							}
						}
					Log.v(TAG, ((TextView)arg1.findViewById(R.id.tv_dir_name)).getText().toString());
				}
			}
		});

		// setListeners>>btnConfirm
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each name is followed by a comma, so [A, B] gives "A,B,". String.split drops the
				// trailing empty piece when the value is read back.
				String strDirs = "";
				for(int i =0; i< listStr.size(); i++)
				{
					strDirs+=listStr.get(i);
					strDirs+=",";
				}
				adapter.notifyDataSetChanged();
				Log.i(TAG, "--Dirs --"+strDirs);
				// An empty string means nothing is checked, so nothing is saved and the activity
				// stays open with a prompt.
				if(!strDirs.equals("")){
					setShareDir(strDirs);
					m_intent.putExtra("data_get", true);
					// The result code is DIR_REQUEST_CODE, and the returned intent carries
					// data_get set to true.
					DirListActivity.this.setResult(MediaCloudActivity.DIR_REQUEST_CODE,m_intent);
					if(m_iType==1){
						// For music, a sticky broadcast sends the exit command on the music
						// service command action.
						Intent sendintent = new Intent("com.selnolix.multiscreen.mobile.music.musicservicecommand");
						sendintent.putExtra("command", "exit");
						DirListActivity.this.sendStickyBroadcast(sendintent);
					}
					DirListActivity.this.finish();
				}
				else{
					Toast.makeText(getApplicationContext(), DirListActivity.this.getResources().getString(R.string.add_dir_prompt), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DirListActivity.this.finish();
			}
		});
	}

	/**
	 * Writes the comma list under sh_dir in the same per-type preferences file that the adapter
	 * constructor reads. commit writes synchronously, so the value is stored before finish runs.
	 */
	public void setShareDir(String strDirs)
	{
		SharedPreferences sRtDirs = null;
		if(this.m_iType==0)
		{
	        sRtDirs = getSharedPreferences("PhotoDir", Context.MODE_PRIVATE);
		}
		else if(1 == m_iType)
		{
			sRtDirs = getSharedPreferences("MusicDir", Context.MODE_PRIVATE);
		}
		else if(2 == m_iType)
		{
			sRtDirs = getSharedPreferences("VideoDir", Context.MODE_PRIVATE);
		}
		if(sRtDirs != null)
		{
			SharedPreferences.Editor ed = sRtDirs.edit();
	 		ed.putString("sh_dir", strDirs);
	 		ed.commit();
		}
	}
	
	static class ViewHolder {
		CheckBox check;
		ImageView image;
		TextView dirname;
		TextView filecount;
	}
	
	public class DirListAdapter extends BaseAdapter
	{
		private LayoutInflater m_inflate;
		/**
		 * Maps each row position to its checked state. The constructor fills it and row clicks
		 * update it.
		 */
		public Map<Integer,Boolean> isSelected;	
		/**
		 * Marks each row whose dir_name appears in the saved sh_dir list and adds that name to
		 * listStr. For example, the saved value "DCIM,Camera," splits into DCIM and Camera, so a
		 * row named Camera at position 2 gets true and Camera joins listStr; all other rows get
		 * false.
		 */
		public DirListAdapter(Context context)
		{
			m_inflate = LayoutInflater.from(context);
			String strDir = "";
			SharedPreferences sRtDirs = null;
			if(DirListActivity.this.m_iType==0)
		   	{
		   		sRtDirs = context.getSharedPreferences("PhotoDir", Context.MODE_PRIVATE);
		   	}
		   	else if(1 == m_iType)
		   	{
		   		sRtDirs = context.getSharedPreferences("MusicDir", Context.MODE_PRIVATE);
		   	}
		   	else if(2 == m_iType)
		   	{
		   		sRtDirs = context.getSharedPreferences("VideoDir", Context.MODE_PRIVATE);
		   	}
			  strDir = sRtDirs.getString("sh_dir", "");	  		
		  	isSelected= new HashMap<Integer,Boolean>();					
			  if(strDir.equals(""))
			  {								
  					for (int i = 0; i < m_dirList.size(); i++) 
						{
							isSelected.put(i, false);
						}
			  }
			  else
			  {
			  	String [] strTmp = strDir.split(",");		
					for (int i = 0; i < m_dirList.size(); i++) 
					{
							isSelected.put(i, false);
							if(strTmp!=null)
								for (String str : strTmp) {
									if (str.equals(m_dirList.get(i).get(
											"dir_name"))) {
										isSelected.put(i, true);
										listStr.add(str);
									}
								}
						}
			  }
		}
		@Override
		public int getCount() 
		{
	        return (m_dirList == null) ? 0 : m_dirList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return (m_dirList == null) ? null : m_dirList.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
		   return (m_dirList == null) ? 0 : position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder viewHolder;
				// A new row is inflated only when no recycled view is offered; otherwise the
				// recycled view's cached ViewHolder is reused.
				if (convertView == null) {
					convertView = m_inflate.inflate(R.layout.dir_item_templete, null);
					viewHolder = new ViewHolder();
					viewHolder.check = (CheckBox) convertView.findViewById(R.id.cb_item_check);
					viewHolder.image = (ImageView) convertView.findViewById(R.id.img_item_folder);
					viewHolder.dirname = (TextView) convertView.findViewById(R.id.tv_dir_name);
					viewHolder.filecount = (TextView) convertView.findViewById(R.id.tv_file_count);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}

				HashMap<String,Object> dirList= new HashMap<String, Object>();
				dirList = m_dirList.get(position);

				viewHolder.dirname.setText((String)dirList.get("dir_name"));

				// The count label is total_list, then the directory's file count, then the type's
				// suffix string.
				if (DirListActivity.this.m_iType == 0) {// photo
					String str = DirListActivity.this.getResources().getString(R.string.total_list) +
					dirList.get("dir_file_count").toString() + 
					DirListActivity.this.getResources().getString(R.string.photo_total);
					viewHolder.filecount.setText(str);		
				}
				else if (1 == DirListActivity.this.m_iType) {// music
					String str = DirListActivity.this.getResources().getString(R.string.total_list) +
					dirList.get("dir_file_count").toString() + 
					DirListActivity.this.getResources().getString(R.string.music_total);
					viewHolder.filecount.setText(str);				
				} else if (2 == DirListActivity.this.m_iType) {// video
					String str = DirListActivity.this.getResources().getString(R.string.total_list) +
					dirList.get("dir_file_count").toString() + 
					DirListActivity.this.getResources().getString(R.string.vedio_total);
					viewHolder.filecount.setText(str);					
				}

				// This is set on every call, because a recycled row would otherwise still show the
				// previous position's checkbox state.
				viewHolder.check.setChecked(isSelected.get(position));

			return convertView;
		}
	}
}
