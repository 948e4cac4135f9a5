/*
 * Shows a full-height popup that lists DMR devices as buttons and reports the tapped one to a
 * DMRListPopupWidowListener. initContentView inflates the layout, binds a new DMRListAdapter over
 * the current device list, and wires both the cancel button and the translucent background to
 * dismiss. With the one-argument constructor no content view exists until setDevice is called, so
 * setDevice must come before showAtLocation. Each setDevice call rebuilds the whole content view
 * and adapter rather than refreshing the existing list.
 */
package com.huawei.android.ttshare.ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.device.Device;

import java.util.List;

/**
 *  投播推送DMR列表分页
 */
public class DMRListPopupWindow extends PopupWindow {


    /**
     * Optional listener. While it is null, tapping a device row does nothing at all, not even
     * dismissing the popup.
     */
    private DMRListPopupWidowListener mListener;
	//上下文
	private Context mContext;
	//列表数据，DMR设备列表
	private List<Device> mDMRDevices;
	//列表
	private ListView mListView;
	//取消按钮
	private Button buttonCancel;
	//半透明背景
	private LinearLayout alphaBG;
	private LayoutInflater mInflater;

	/**
	 * 构造函数
	 * @param context
	 * @param dmrDevices
	 */
	public DMRListPopupWindow(Context context, List<Device> dmrDevices){
		super(context);
		mContext = context;
		mDMRDevices = dmrDevices;
		initContentView();
	}

	/**
	 * 在外部手动修改需要显示的DMR设备列表时，已实例化PopupWindow
	 * 可通过修改此方法，保证能即时更新相应数据源
	 * @param dmrDevices
	 */
	public void setDevice(List<Device> dmrDevices) {
		mDMRDevices = dmrDevices;
		initContentView();
	}
	
	/**
	 * 构造函数
	 * @param context
	 */
	public DMRListPopupWindow(Context context){
		super(context);
		mContext = context;
	}
	
	/**
	 * 显示投播列表
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 隐藏投播操作列表
	 */
	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * 初始化
	 */
	@SuppressLint("InflateParams")
	private void initContentView(){
		// This reads mContext, so mContext must already be set. The inflater is kept in a field
		// because the adapter's getView also inflates each row with it.
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) mInflater.inflate(R.layout.play_to_other_device_list_view, null,true);
		buttonCancel = (Button) menuView.findViewById(R.id.button_cancel);
		alphaBG = (LinearLayout) menuView.findViewById(R.id.alpha_bg);
		mListView = (ListView) menuView.findViewById(R.id.dmr_list);
		mListView.setAdapter(new DMRListAdapter(mDMRDevices));
		
		// The cancel button and the translucent background share one listener, so tapping either
		// one closes the popup.
		buttonCancel.setOnClickListener(dismissClickListener);
		alphaBG.setOnClickListener(dismissClickListener);
		
		setContentView(menuView);
		//横屏只显示半屏Popup
		int width = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
				mContext.getResources().getDisplayMetrics().widthPixels/2 : LayoutParams.MATCH_PARENT;
		// In landscape the popup is half the screen width: a 1920 px wide display gives 960. In
		// portrait it fills the width. The height always fills the parent.
		setWidth(width);
		setHeight(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setTouchable(true);
		// Gives the window a non-null background. Outside touches are not dismissed, so the
		// translucent background inside the content is what closes the popup on a tap.
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(false);
		setAnimationStyle(R.style.PopupAnimation);
	}
	
	/**
	 * 取消 取消选择DMR设备
	 */
    private android.view.View.OnClickListener dismissClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	
	/**
	 * DMR设备列表
	 *  
	 */
	private final class DMRListAdapter extends BaseAdapter{
		private List<Device> dmrs;
		
		private DMRListAdapter(List<Device> devs) {
			dmrs = devs;
		}
		
		@Override
		public int getCount() {
			// A null device list shows as an empty list instead of failing.
			return dmrs == null ? 0 : dmrs.size();
		}

		@Override
		public Object getItem(int position) {
			return dmrs == null ? null : dmrs.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the device's ID as the row ID, or -1 when the list or that entry is null.
			return (dmrs != null && dmrs.get(position) != null) ? dmrs.get(position).getDeviceID() : -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call, with the parent passed only for layout
			// parameters.
			View localView = mInflater.inflate(R.layout.play_to_other_device_item_view, parent, false);
			Button bt = (Button) localView.findViewById(R.id.item_device);
			bt.setText(dmrs.get(position).getFriendlyName());
			// The Device itself is stored as the button's tag and read back in the click handler.
			// The callback therefore receives the device at this position when the row was built.
			bt.setTag(getItem(position));
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mListener != null){
						// The popup is dismissed before onSelected runs, so the listener can open
						// other UI without this popup on top.
						dismiss();
						mListener.onSelected((Device) v.getTag());
					}
				}
			});
			return localView;
		}
	}

    public void setDMRListPopupWidowListener(DMRListPopupWidowListener listener){
    	mListener = listener;
    	
    }
    
    public interface DMRListPopupWidowListener{
    	/**
    	 * 返回所选的DMR设备
    	 * @param dev
    	 */
    	public void onSelected(Device dev);
    }
}
