/*
 * Pushes a selected playlist to a media renderer as soon as an instance is constructed. The
 * constructor stores the context, list and anchor view, then calls pushMultiMediaToDMR. That
 * method loads the list into MediaPlayerManager from index 0 and picks a target from the
 * DeviceManager renderer map. With one renderer, or a remembered last target, it pushes at once;
 * with several and none remembered it opens a popup and pushes whichever device the user selects.
 */
package com.huawei.android.ttshare.DMR;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow.DMRListPopupWidowListener;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class PushToDMR {
    private static final String TAG = "IShare.Cloud."
            + PushToDMR.class.getSimpleName();

    private Context mContext = null;
    private ArrayList<PlayListItemInfo> selectedInfoList = null;
    private ViewGroup view = null;

    public PushToDMR(Context context,
            ArrayList<PlayListItemInfo> selectedInfoList, ViewGroup view) {
        mContext = context;
        this.selectedInfoList = selectedInfoList;
        this.view = view;
        // Construction triggers the push, so the fields must be assigned before this call because
        // pushMultiMediaToDMR reads them.
        pushMultiMediaToDMR();
    }

    private boolean pushMultiMediaToDMR() {
        // Returns false without touching the player for a null or empty list, or when the first
        // item is null.
        if (selectedInfoList == null || selectedInfoList.size() == 0) {
            return false;
        }

        PlayListItemInfo playItem = selectedInfoList.get(0);
        if (playItem == null) {
            return false;
        }

        // The playlist is installed before any renderer check, so it is set even when no renderer
        // exists.
        MediaPlayerManager.getInstance().setPlayList(selectedInfoList, 0);

        // get dmr list
        Map<Integer, Device> DMRlist = DeviceManager.getInstance()
                .getDeviceDMRMap();
        // Looks up the remembered renderer by the key kept in GlobalVariables; null when that key
        // is no longer in the map.
        Device lastPushDMR = DMRlist.get(GlobalVariables.getLastPushDMR());

        if (DMRlist.size() == 0) {
            Toast.makeText(mContext, R.string.common_no_renderer_exist,
                    Toast.LENGTH_SHORT).show();
            return false;
        } else if (DMRlist.size() == 1 || lastPushDMR != null) {
            List<Device> devices = new ArrayList<Device>();
            devices.addAll(DMRlist.values());

            if (lastPushDMR != null) {
                devices.remove(lastPushDMR);
                devices.add(0, lastPushDMR);
            } else {
                Set<Map.Entry<Integer, Device>> set = DMRlist.entrySet();
                Iterator<Entry<Integer, Device>> it = set.iterator();

                while (it.hasNext()) {
                    Entry<Integer, Device> entry = it.next();
                    devices.add(entry.getValue());
                }
            }
            MediaPlayerManager.getInstance().pushToDMR(
                    devices.get(0).getDeviceID());

        } else {
            if (DMRlist.size() > 1) {
                DebugLog.i(TAG, "device size > 1");
                // Two or more renderers and none remembered, so the user chooses.
                showDMRPopupWindow();
            }
        }
        return true;
    }

    /**
     * show DMR POPUP Window
     */
    private void showDMRPopupWindow() {
        // get DMRList
        Map<Integer, Device> DMRlist = DeviceManager.getInstance()
                .getDeviceDMRMap();
        // Re-reads the map rather than reusing the caller's; an empty map repeats the no-renderer
        // toast.
        if (null != DMRlist) {// DMR List is not null
            if (DMRlist.size() == 0) {
                // show Toast
                Toast.makeText(mContext, R.string.common_no_renderer_exist,
                        Toast.LENGTH_SHORT).show();
                DebugLog.d(TAG, "NO DMR IN LAN,SHOW ERROR TOAST~2");
            } else {
                // show DMRListPopupWindow
                DebugLog.d(TAG, "HAS DMR IN LAN,SHOW DMR WINDOW~");
                List<Device> devices = new ArrayList<Device>();
                devices.addAll(DMRlist.values());
				DMRListPopupWindow dmrListPopupWindow = new DMRListPopupWindow(mContext, devices);
				dmrListPopupWindow
						.setDMRListPopupWidowListener(new DMRListPopupWidowListener() {
							@Override
							public void onSelected(Device device) {
								// Pushes only to the picked device; a null selection does nothing.
								if (device != null) {
									MediaPlayerManager.getInstance()
											.pushToDMR(device.getDeviceID());
								}
							};
						});
				// Anchored at the bottom of the view passed to the constructor.
				dmrListPopupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }
    }
}
