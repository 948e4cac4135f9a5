/*
 * Shows a full-screen-width popup list of DeviceInfo entries, marks one as selected with a check
 * icon and reports taps to a registered listener. The popup owns a private copy of the device list
 * that its adapter reads directly, and setDevices refills that same list in place. Every change of
 * selection goes through getSelectedPosition, which matches devices by IP. The adapter is then
 * told to redraw.
 */
package com.huawei.remote.client.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huawei.remote.client.R;
import com.huawei.remote.liveroom.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DMRListPopupWindow extends PopupWindow {
	private Context mContext;
	private ListView mListView;
	private LayoutInflater mInflater;
	private DMRListAdapter mAdapter;
	/**
	 * Created in initContentView and shared by reference with the adapter, so it must be refilled
	 * in place rather than replaced.
	 */
	private List<DeviceInfo> mDMRDevices;
	private DeviceInfo mSelectedDevice;
	private DMRListPopupWidowListener mListener;

	public DMRListPopupWindow(Context context) {
		this(context, null);
	}

	public DMRListPopupWindow(Context context, List<DeviceInfo> devices) {
		super(context);
		mContext = context;
		// Held only until initContentView copies it, so later changes to the caller's list do not
		// show in the popup.
		mDMRDevices = devices;
		initContentView();
	}

	public void setDevices(List<DeviceInfo> devices, DeviceInfo selectedDevice) {
		// Clearing before adding means a null devices argument leaves an empty list.
		mDMRDevices.clear();
		if (devices != null) {
			mDMRDevices.addAll(devices);
		}
		mSelectedDevice = selectedDevice;
		// The position is computed after the refill, so it indexes the new contents; it is -1 if
		// the selected device's IP is not in the list.
		mAdapter.setSelectedPosition(getSelectedPosition(mSelectedDevice));
		mAdapter.notifyDataSetChanged();
	}

	public void setSelectedDevices(DeviceInfo deviceInfo) {
		mSelectedDevice = deviceInfo;
		mAdapter.setSelectedPosition(getSelectedPosition(mSelectedDevice));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private void initContentView() {
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup viewGroup = (ViewGroup) mInflater.inflate(R.layout.remote_gateway_list, null, true);
		setContentView(viewGroup);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		setWidth(dm.widthPixels);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setTouchable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);

		mListView = (ListView) viewGroup.findViewById(R.id.remote_dmr_list);
		// The caller's list is swapped for a fresh copy so that clearing it in setDevices never
		// empties the caller's list.
		List<DeviceInfo> initialDevices = mDMRDevices;
		mDMRDevices = new ArrayList<DeviceInfo>();
		if (initialDevices != null) {
			mDMRDevices.addAll(initialDevices);
		}
		mAdapter = new DMRListAdapter(mContext, mDMRDevices);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mDMRDevices directly because the adapter shows that same list.
				// The check mark then moves to the first entry with the same IP, so if rows 1 and
				// 2 share an IP, tapping row 2 checks row 1.
				mSelectedDevice = mDMRDevices.get(position);
				mAdapter.setSelectedPosition(getSelectedPosition(mSelectedDevice));
				mAdapter.notifyDataSetChanged();
				if (mListener != null) {
					mListener.onSelected(mSelectedDevice);
				}
			}
		});

	}

	private static final class DMRListAdapter extends BaseAdapter {
		private Context mContext;
		private List<DeviceInfo> data;
		/**
		 * -1 matches no row, so nothing is checked until a position is set.
		 */
		private int selectedPosition = -1;

		private DMRListAdapter(Context context, List<DeviceInfo> data) {
			mContext = context;
			this.data = data;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		class ViewHolder {
			TextView tvDevice;
			ImageView ivCheck;
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public Object getItem(int position) {
			return data == null ? null : data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return data == null ? -1 : data.get(position).hashCode();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.remote_gateway_list_item, parent, false);
				holder = new ViewHolder();
				holder.tvDevice = (TextView) convertView.findViewById(R.id.remote_gateway_tv_device);
				holder.ivCheck = (ImageView) convertView.findViewById(R.id.remote_gateway_iv_check);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			DeviceInfo deviceInfo = data.get(position);
			if (deviceInfo != null) {
				String name = deviceInfo.getName();
				// 匹配ip
				String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";
				Pattern pattern = Pattern.compile(regex);
				Matcher matcher = pattern.matcher(name);
				if (matcher.find()) {
					holder.tvDevice.setText(name);
				} else {
					holder.tvDevice.setText(name);
				}

				// INVISIBLE rather than GONE keeps the icon's space, so rows keep the same layout
				// whether checked or not.
				if (position == selectedPosition) {
					holder.ivCheck.setVisibility(View.VISIBLE);
				} else {
					holder.ivCheck.setVisibility(View.INVISIBLE);
				}
			}
			return convertView;
		}
	}

	/**
	 * Linear scan returning the index of the first non-null entry whose getIp equals the given
	 * device's IP, or -1 for a null device or no match.
	 */
	public int getSelectedPosition(DeviceInfo deviceInfo) {
		if (deviceInfo == null || mDMRDevices == null) {
			return -1;
		}
		int len = mDMRDevices.size();
		for (int i = 0; i < len; i++) {
			DeviceInfo dev = mDMRDevices.get(i);
			if (dev != null && dev.getIp().equals(deviceInfo.getIp())) {
				return i;
			}
		}
		return -1;
	}

	public void setDMRListPopupWidowListener(DMRListPopupWidowListener listener) {
		this.mListener = listener;
	}

	/**
	 * Called by the item click handler after the check mark is updated, with the tapped device.
	 */
	public interface DMRListPopupWidowListener {
		void onSelected(DeviceInfo deviceInfo);
	}
}
