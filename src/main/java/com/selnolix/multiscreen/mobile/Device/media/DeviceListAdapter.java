/*
 * Lists the devices in the static MultiServiceManager.otherDeviceInfos, one row each with model
 * name and IP. Each call reads that list directly, so changes appear after notifyDataSetChanged.
 * Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.selnolix.multiscreen.mobile.Device.media;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnolix.MultiScreenAbroad.R;
import com.selnolix.MultiScreenAbroad.app.MultiServiceManager;
import com.selnolix.multiscreen.service.DeviceInfo;

public class DeviceListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater inflater;

	public DeviceListAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return MultiServiceManager.otherDeviceInfos.size();
	}
	@Override
	public Object getItem(int position) {
		return MultiServiceManager.otherDeviceInfos.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder localHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_device, null);
			localHolder = new ViewHolder();
			localHolder.image = (ImageView) convertView
					.findViewById(R.id.img_device);
			localHolder.name = (TextView) convertView
					.findViewById(R.id.name_device);
			localHolder.ip = (TextView) convertView
					.findViewById(R.id.ip_device);
			convertView.setTag(localHolder);
		} else {
			localHolder = (ViewHolder) convertView.getTag();
		}
		// The entry is read again by position on each bind, so the row matches the list as it is
		// now.
		DeviceInfo info = MultiServiceManager.otherDeviceInfos.get(position);
        // A null entry leaves whatever text the recycled row already had.
        if (info != null) {
            localHolder.name.setText(info.getModel());
            String StrIp = info.getIp();
            // The selected device gets the localized connected label in parentheses after its IP,
            // as in the IP followed by " (" + connected + ")".
            if(info.isSelect()){
                StrIp =StrIp + " ("+ mContext.getString(R.string.connected) +")";
            }
            localHolder.ip.setText(StrIp);
        }

		return convertView;
	}
	class ViewHolder {
		public ImageView image ;
		public TextView name;
		public TextView ip;
	}
}
