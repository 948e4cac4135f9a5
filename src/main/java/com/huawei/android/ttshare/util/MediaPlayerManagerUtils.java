/*
 * Decides where audio and video playback goes and reports the outcome through callbacks.
 * getPlayingDevice reads the player manager's playing entries to find the device for a media type,
 * and getOpenType classifies how the player screen was launched from its Intent. The push and pull
 * paths read the renderer map from DeviceManager and the last-pushed id from GlobalVariables. They
 * either call back at once or show a device list popup, and the choice made there drives
 * PushCallBack or PullCallBack. getErrorMessageRes turns negative error codes into string resource
 * ids.
 */
package com.huawei.android.ttshare.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.PopupWindow;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaPlayerManagerUtils {

	/**
	 * Shared by the push and pull popups. It is set true just before a list is shown and reset
	 * only in that popup's dismiss listener, so a second request while a list is up does nothing
	 * and no callback fires.
	 */
	private static boolean isPopWindowShow = false;
	
	public static final String DEVICE_ID_NONE = "-2";
	/**
	 * Used by the three-argument stopPushToOtherDevice, so that overload stops straight to the
	 * local device without showing a list.
	 */
	private static final boolean DEFAULT_PULL_LOCALE = true;
	
	//打开音频界面的方式
	public static final int OPEN_TYPE_NORMAL = 1; // 正常打开
	public static final int OPEN_TYPE_PLAYING = 2; // 从正在播放界面打开
	public static final int OPEN_TYPE_AUTOPUSH = 3; // 点击具体音频后自动推送
	public static final int OPEN_TYPE_EXPLORER = 4; // 通过文件管理器或者其他第三方文件管理器打开音频文件
	public static final int OPEN_TYPE_LOCALE = 5; //拉取音频到本地
	
    /**
     * 通过播放音频、视频、图片返回正在播放的设备id,
     * 其中如果正在推送到本地返回值为-1，推到其他设备返回设备id
     * 只有存在一个正在播放，设备为null时返回-1
     */
    public static String getPlayingDevice(String mediaType) {
        // "-1" is the local device id. It is also returned when no entry matches mediaType, so a
        // caller cannot tell "nothing playing" from "playing locally".
        String resultDevice = "-1";

        //音频
        List<PlayingInfo> playingInfos = MediaPlayerManager.getInstance().getPlayingInfo();
        // mediaType must be non-null once an entry has a list item, because equals is called on
        // it.
        if(playingInfos != null) {
            if(!playingInfos.isEmpty()) {
                //存在两种播放状态
                if(playingInfos.size() == 1) {
                    PlayingInfo tempPlayingInfo = playingInfos.get(0);
                    if(tempPlayingInfo.getPlayListItemInfo()!=null
                            && mediaType.equals(tempPlayingInfo.getPlayListItemInfo().getItemMediaType())) {
                        resultDevice = tempPlayingInfo.getDeviceId();
                    }
                }else {
                    // With two or more entries only indexes 0 and 1 are checked, and a match at
                    // index 1 overrides index 0. For example, audio on "5" and then audio on "-1"
                    // gives "-1" for an audio request.
                    PlayingInfo tempPlayingInfo = playingInfos.get(0);
                    if(tempPlayingInfo.getPlayListItemInfo()!=null 
                            && mediaType.equals(tempPlayingInfo.getPlayListItemInfo().getItemMediaType())) {
                        resultDevice = tempPlayingInfo.getDeviceId();
                    }
                    tempPlayingInfo = playingInfos.get(1);
                    if(tempPlayingInfo.getPlayListItemInfo()!=null 
                            && mediaType.equals(tempPlayingInfo.getPlayListItemInfo().getItemMediaType())) {
                        resultDevice = tempPlayingInfo.getDeviceId();
                    }
                }
            }
        }
        return resultDevice;
    }
    
    /**
     * 通过Intent判断是以哪种方式打开的音频文件，
     * 只可能是五种，正常默认的（包括由file:///开头的）、
     * 正在播放界面、第三方文件管理器、自动推送到有选中的设备、拉取到本地
     */
    public static int getOpenType(Intent intent) {
        // Checks run in priority order: the playing flag, then any data URI, then the chosen
        // device id. A CHOICED_DEVICE_ID of "7" gives AUTOPUSH, "-1" gives LOCALE, and a missing
        // or empty value leaves NORMAL.
        int openType = OPEN_TYPE_NORMAL;
        //先判断是不是从正在播放界面进来的
        if(intent.getBooleanExtra("IS_FROM_PLAYING", false)) {
            openType = OPEN_TYPE_PLAYING;
        }else if(intent.getDataString() != null) {
            //其次判断是不是从file:///开头的路径打开的
            openType = OPEN_TYPE_EXPLORER;
        }else {
            String choicedDevice = intent.getStringExtra("CHOICED_DEVICE_ID");
            if(!TextUtils.isEmpty(choicedDevice)) {
                if(!choicedDevice.equals("-1")) {
                    openType = OPEN_TYPE_AUTOPUSH;
                }else {
                    openType = OPEN_TYPE_LOCALE;
                }
            }
        }
        return openType;
    }
    
    /**
     * 直接推送到其他设备或选择具体设备，默认不强制选择设备
     */
    public static void pushToOtherDevice(Activity activity, boolean isFlingUp, final PushCallBack callBack) {
        // Passes isForceShowList false, so a lone renderer can be pushed to without showing the
        // list.
        pushToOtherDevice(activity, isFlingUp, false, callBack);
    }
	
	/**
	 * 直接推送到其他设备或选择具体设备
	 */
	public static void pushToOtherDevice(final Activity activity, boolean isFlingUp, boolean isForceShowList, final PushCallBack callBack) {
		// Renderers are looked up by device id, both for the last-pushed id and again when a list
		// item is picked.
		Map<Integer, Device> deviceMap = DeviceManager.getInstance().getDeviceDMRMap();
		//当前如果没有设备则不推送
		if(deviceMap == null || deviceMap.size() == 0) {
		    if(callBack!=null) {
		        callBack.onDMRInvalid();
		    }
		}else {
			//如果只有一个设备并且没有上一次推送的设备（或上一次推送的设备仍存在）则直接推送该设备
			if(deviceMap.size() == 1 && !isForceShowList
					&& (GlobalVariables.getLastPushDMR() < 0 
                    || (GlobalVariables.getLastPushDMR() >= 0 && deviceMap.get(GlobalVariables.getLastPushDMR()) != null))) {
				//直接推送过去，同时保存该次推送设备作为最后一次推送设备
				if(callBack!=null) {
				    // Reached only with exactly one renderer, no forced list, and a last-pushed id
				    // that is either negative or still in the map. With one renderer id 3 and a
				    // last push of 5 that has gone, the list is shown instead. The last push is
				    // saved only when a callback exists.
				    Device device = deviceMap.values().iterator().next();
				    callBack.onSelectedDevice(device);
				    GlobalVariables.setLastPushDMR(device.getDeviceID());
				}
			}else {
				//但列表有多个，有设置或者有上一次推送的设备（但该设备不存在）
				//一个按钮弹出DMR列表供用户选择（列表中上次推送的设备排第一）；
			    List<Device> devices = new ArrayList<Device>();
			    // Copies the values so the last-pushed device can be moved to the front without
			    // touching the map. For example, [2, 3, 5] with a last push of 5 becomes [5, 2,
			    // 3].
			    devices.addAll(deviceMap.values());
			    if(GlobalVariables.getLastPushDMR() >= 0) {
		            Device mDevice = deviceMap.get(GlobalVariables.getLastPushDMR());
		            if(mDevice != null) {
		                devices.remove(mDevice);
		                devices.add(0, mDevice);
		            }
                }
				// The list-building above still runs, but nothing is shown while another popup is
				// open.
				if(!isPopWindowShow) {
					isPopWindowShow = true;
					DMRListPopupWindow dmrPopup = null;
					// A BaseActivity hands out a held popup that is refilled with the new list.
					// Other activities get a fresh one. The listeners are set again on every show,
					// so the latest callBack replaces earlier ones.
					if(activity instanceof BaseActivity) {
						dmrPopup = ((BaseActivity)activity).getHoldPopupWindow();
						dmrPopup.setDevice(devices);
					}else {
						dmrPopup = new DMRListPopupWindow(activity, devices); 
					}
					dmrPopup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {
                        
                        @Override
                        public void onSelected(Device device) {
                            if(callBack!=null && device!=null) {
                                // Re-reads the map at selection time because a renderer can drop
                                // off while the list is open. A missing id goes to
                                // onSelectInvalidDevice and leaves the last-pushed id unchanged.
                                Device mDevice = DeviceManager.getInstance().getDeviceDMRMap().get(device.getDeviceID());
                                if(mDevice == null) {
                                    callBack.onSelectInvalidDevice(device);
                                }else {
                                    callBack.onSelectedDevice(device);
                                    // 保存最后一次推送的设备
                                    GlobalVariables.setLastPushDMR(device.getDeviceID());
                                }
                            }
                        }
                    });
					dmrPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        
                        @Override
                        public void onDismiss() {
                            // Clearing the flag here is what lets the next push or pull show a
                            // list.
                            isPopWindowShow = false;
                            
                        }
                    });
					//显示popup窗口
					dmrPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			}
		}
	}
	
	public static void stopPushToOtherDevice(final Activity activity, boolean isFlingDown, final PullCallBack callBack) {
	    // DEFAULT_PULL_LOCALE is true, so this overload always stops to the local device.
	    stopPushToOtherDevice(activity, isFlingDown, DEFAULT_PULL_LOCALE, callBack);
	}
	
	/**
	 * 拉取当前音视频到本地或其他设备
	 */
	public static void stopPushToOtherDevice(final Activity activity, boolean isFlingDown, boolean pullLocale, final PullCallBack callBack) {
        //本机设备
	    Device mDevice = new Device("-1", activity.getResources().getString(R.string.main_mydevice));
	    // The local device is built with id "-1", the same id getPlayingDevice and getOpenType
	    // treat as local.
	    if(pullLocale) {
		    if(callBack!=null) {
		        callBack.onStopToDevice(mDevice);
            }
	    }else {
            Map<Integer, Device> deviceMap = DeviceManager.getInstance().getDeviceDMRMap();
            //当前列表中没有设备或者只有一个设备，且是上次推送的，就停止播放回到本地，回到本地设备
            if(deviceMap == null || deviceMap.size() == 0) {
                if(callBack!=null) {
                    callBack.onStopToDevice(mDevice);
                }
            }else if(deviceMap.size() == 1 && GlobalVariables.getLastPushDMR() >= 0 
                    && deviceMap.values().iterator().next().getDeviceID() == GlobalVariables.getLastPushDMR()) {
                // The shortcut applies only when the single renderer is the one last pushed to, so
                // local is the only other target. With one renderer id 4: a last push of 4 stops
                // locally, and a last push of 7 shows a list of the local device plus 4.
                if(callBack!=null) {
                    callBack.onStopToDevice(mDevice);
                }
            }else {
                //弹出DMR列表供用户选择（列表头固定是“本机”，列表项中不显示上次推送的设备），
                List<Device> devices = new ArrayList<Device>();
                //本地设备
                devices.add(mDevice);
                // The local entry stays first. The last-pushed renderer is then removed so the
                // list offers only other targets.
                devices.addAll(deviceMap.values());
                if(GlobalVariables.getLastPushDMR() >= 0) {
                    // Reuses mDevice. The local Device already in the list is unaffected because
                    // the list keeps its own reference.
                    mDevice = deviceMap.get(GlobalVariables.getLastPushDMR());
                    if(mDevice != null) {
                        devices.remove(mDevice);
                    }
                }
                if(!isPopWindowShow) {
                    isPopWindowShow = true;
                    DMRListPopupWindow dmrPopup = null;
                    if(activity instanceof BaseActivity) {
                        dmrPopup = ((BaseActivity)activity).getHoldPopupWindow();
                        dmrPopup.setDevice(devices);
                    }else {
                        dmrPopup = new DMRListPopupWindow(activity, devices); 
                    }
                    dmrPopup.setDMRListPopupWidowListener(new DMRListPopupWindow.DMRListPopupWidowListener() {
                    
                        @Override
                        public void onSelected(Device device) {
                            if(callBack!=null && device!=null) {
                                // Unlike the push path, the pick is not checked against the map
                                // again, and the last-pushed id is not changed.
                                callBack.onStopToDevice(device);
                            }
                        }
                    });
                    dmrPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            isPopWindowShow = false;
                            
                        }
                    });
                    dmrPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                }
            }
        }
	}
	
	/**
	 * -5, -7 and -50 pick their message by isLocal. For example, (-5, false) gives
	 * common_sync_dmr_stop. Any unlisted code returns -1, which is not a resource id, so callers
	 * must check for it.
	 */
	public static int getErrorMessageRes(int errorCode, int mediaType, boolean isLocal) {
        int messageResId = -1;
            switch (errorCode) {
            case -1:
                messageResId = R.string.already_lose_dms_msg;
                break;
            case -2:
                messageResId = R.string.common_sync_dmr_down;
                break;
            case -3:
                messageResId = R.string.common_sync_sdcard_out;
                break;
            case -4:
                messageResId = R.string.common_sync_wifi_down;
                break;
            case -5:
                // 区分本地与远程播放错误
                if (isLocal) {
                    messageResId = R.string.play_error_dlg_msg;
                }else {
                    messageResId = R.string.common_sync_dmr_stop;
                }
                break;
            case -6:
                messageResId = R.string.audioPlayer_unsupport_type;
                break;
            case -7:
                if (isLocal) {
                    messageResId = R.string.common_sync_dmr_sync_unknown_error;
                }else {
                    messageResId = R.string.common_sync_dmr_syncerror;
                }
                break;
            case -50:
                if (isLocal) {
                    messageResId = R.string.common_sync_play_failed;
                }else {
                    messageResId = R.string.common_sync_play_failed_remote;
                }
                break;
            default:
                break;
            }

        return messageResId;
    }
	
	/**
	 * onDMRInvalid fires when there are no renderers. onSelectInvalidDevice fires when a listed
	 * device left before it was picked. onSelectedDevice receives the push target.
	 */
	public interface PushCallBack {
	    void onSelectedDevice(Device device);
        void onDMRInvalid();
        void onSelectInvalidDevice(Device device);
    }
	
	/**
	 * Receives either the local device with id "-1" or a renderer picked from the list.
	 */
	public interface PullCallBack {
        void onStopToDevice(Device device);
    }
}
