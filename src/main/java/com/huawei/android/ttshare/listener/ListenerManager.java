/*
 * Keeps one shared registry of event listeners, with a separate list for each event kind, and
 * passes each event to the listeners of that kind. Callers get the shared object from getInstance,
 * register with the matching add or register method, and remove the listener later. An event
 * source calls a notify method, which walks the list in registration order and calls each listener
 * synchronously on the notifying thread. Each list is its own lock: add, remove and most notify
 * methods synchronize on it, so a callback runs while that list is held. The iterator-based notify
 * loops drop null entries when they reach them.
 */
package com.huawei.android.ttshare.listener;

import android.util.Log;

import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaMuteInfoEventValue;
import com.huawei.android.multiscreen.dlna.sdk.jni.DlnaVolumeInfoEventValue;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.ui.fragment.BaseFragment;
import com.huawei.android.ttshare.util.share.ILocalFileListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListenerManager {
	private static final String TAG = "IShare.Listener";
	/**
	 * Every list is a plain ArrayList guarded only by synchronizing on the list object itself. A
	 * listener can appear more than once in a list unless its add method checks contains first.
	 */
	private List<DeviceChangeListener> deviceChangeListenerList = new ArrayList<DeviceChangeListener>();
	private List<BrowseResponseListener> browseResponseListenerList = new ArrayList<BrowseResponseListener>();
	/**
	 * notifyLocalFileListeners reads this list and passes the changed file path to each entry.
	 */
	private List<ILocalFileListener> localFileListenerList = new ArrayList<ILocalFileListener>();
	private List<VolumeAndMuteListener> volumeAndMuteListenerList = new ArrayList<VolumeAndMuteListener>();
	private List<WifiStateListener> wifiStateListenerList = new ArrayList<WifiStateListener>();
	private List<AudioChangedListener> audioChangedListenerList = new ArrayList<AudioChangedListener>();
	private List<NewMediaChangeListener> newMediaChangeListenersList = new ArrayList<NewMediaChangeListener>();
	private List<ShareOperationListener> shareOperationListenerList = new ArrayList<ShareOperationListener>();
	private List<DLNAServiceStateListener> dlnaServiceStateListenerList = new ArrayList<DLNAServiceStateListener>();
	private List<OnOpenShareListener> onOpenShareListenerList = new ArrayList<OnOpenShareListener>();
	private List<BaseFragment.OnSetDeviceChangedListener> onSetDeviceChangedListeners = new ArrayList<BaseFragment.OnSetDeviceChangedListener>();
	private List<MediaServiceListener> mMediaServiceListenerList = new ArrayList<MediaServiceListener>();
	
	/**
	 * getInstance creates this lazily. Because it is static, it and every listener still
	 * registered stay reachable until that listener is removed.
	 */
	private static ListenerManager instance;
	
	/**
	 * 添加分享操作监听器
	 */
	public void addShareOperationListener(ShareOperationListener listener) {		
		// The contains check makes a repeated add do nothing, so one remove call fully unregisters
		// the listener.
		synchronized(shareOperationListenerList) {
			if (!shareOperationListenerList.contains(listener)) {
				shareOperationListenerList.add(listener);
			}
		}
	}
	public void removeShareOperationListener(ShareOperationListener listener) {
		synchronized(shareOperationListenerList) {
			// ArrayList.remove drops only the first equal entry, and it does nothing when the
			// listener is absent.
			shareOperationListenerList.remove(listener);
		}
	}
	
	
	/**
	 * 添加设备发生变化监听器
	 * @param listener
	 */
	public void addDeviceChangeListener(DeviceChangeListener listener){
		synchronized(deviceChangeListenerList){
			// There is no contains check here. A listener added twice receives each device event
			// twice, and it takes two removes to drop it.
			deviceChangeListenerList.add(listener);
		}
	}
	
	public void removeDeviceChangeListener(DeviceChangeListener listener){
		synchronized(deviceChangeListenerList){
			deviceChangeListenerList.remove(listener);
		}
	}
	
	  /**
	 * 添加Audio监听器的方法
	 * @param listener
	 */
	public void addAudioChangeListener( AudioChangedListener listener){
        synchronized(audioChangedListenerList){
            audioChangedListenerList.add(listener);
        }
    }
    
	/**
	 * 移除Audio监听器
	 * @param listener
	 */
    public void removeAudioChangeListener(AudioChangedListener listener){
        synchronized(audioChangedListenerList){
           audioChangedListenerList.remove(listener);
       }
    }
    /**
	 * 添加BrowseResponseListener监听器
	 * @param listener
	 */
	public void registerBrowseResponseListener(BrowseResponseListener listener) {
		synchronized (browseResponseListenerList) {
			// Deduplicated like share-operation listeners. Each listener also filters the events
			// it gets through the mask it returns from getInterestedEvents.
			if (!browseResponseListenerList.contains(listener)) {
				browseResponseListenerList.add(listener);
			}
		}
	}
	
	public void removeBrowseResponseListener(BrowseResponseListener listener) {
		synchronized (browseResponseListenerList) {
			browseResponseListenerList.remove(listener);
		}
	}
	
	public void addDLNAServiceStateListener(DLNAServiceStateListener listener) {
		synchronized (dlnaServiceStateListenerList) {
			dlnaServiceStateListenerList.add(listener);
		}
	}
	
	public void removeDLNAServiceStateListener(DLNAServiceStateListener listener) {
		synchronized (dlnaServiceStateListenerList) {
			dlnaServiceStateListenerList.remove(listener);
		}
	}
	
	
	public void addOnOpenShareListener(OnOpenShareListener listener){
		synchronized (onOpenShareListenerList) {
			if (!onOpenShareListenerList.contains(listener)) {
				onOpenShareListenerList.add(listener);
				}
			}
	}
	
	public void removeOnOpenShareListener(OnOpenShareListener listener){
		synchronized (onOpenShareListenerList) {
			onOpenShareListenerList.remove(listener);
			}
	}

	public void addMediaServiceListener(MediaServiceListener listener) {
		synchronized (mMediaServiceListenerList) {
			if (!mMediaServiceListenerList.contains(listener)) {
				mMediaServiceListenerList.add(listener);
			}
			
		}
	}
	
	public void removeMediaServiceListener(MediaServiceListener listener) {
		synchronized (mMediaServiceListenerList) {
			mMediaServiceListenerList.remove(listener);
		}
	}
	
	/**
	 * 通知关注该事件的浏览响应监听器
	 * @param deviceId
	 * @param rootContent
	 * @param incomingEvent
	 */
	public void notifyBrowseResponseListeners(int deviceId, boolean rootContent,byte incomingEvent) {
		// The listener's interest mask is read again on every call, so a listener can change what
		// it wants while it stays registered. Listeners whose mask shares no bit with
		// incomingEvent are skipped but kept in the list.
		synchronized (browseResponseListenerList) {
			Iterator<BrowseResponseListener> itor = browseResponseListenerList.iterator();
			BrowseResponseListener listener;
			byte interestedEvents;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null) {
					interestedEvents = listener.getInterestedEvents();
					if(isInterestedEventsHappened(interestedEvents, incomingEvent)) {
						// onBrowseResponse runs with the list locked. The lock is reentrant, so if
						// the callback adds or removes a browse listener on this thread, the next
						// itor.next() throws ConcurrentModificationException.
						listener.onBrowseResponse(deviceId, rootContent);
					}
				} else {
					// Removing through the iterator keeps the loop valid; calling
					// browseResponseListenerList.remove here would make the next itor.next() throw
					// ConcurrentModificationException.
					itor.remove();
				}
			}
		}
	}
	
	public void notifyLocalFileListeners(String filePath) {
		synchronized (localFileListenerList) {
			Iterator<ILocalFileListener> itor = localFileListenerList.iterator();
			ILocalFileListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null) {
					listener.onLocalFileChange(filePath);
				} else {
					itor.remove();
				}
			}
		}
	}

	public void addVolumeAndMuteListener(VolumeAndMuteListener listener){
		synchronized(volumeAndMuteListenerList){
			volumeAndMuteListenerList.add(listener);
		}
	}
	
	public void removeVolumeAndMuteListener(VolumeAndMuteListener listener){
		synchronized(volumeAndMuteListenerList){
			volumeAndMuteListenerList.remove(listener);
		}
	}
	
	/**
	 * Volume and mute events share one list, so every VolumeAndMuteListener receives both kinds.
	 * This method calls only volumeChanged.
	 */
	public void notifyVolumeListener(DlnaVolumeInfoEventValue volume) {
		synchronized (volumeAndMuteListenerList) {
			Iterator<VolumeAndMuteListener> itor = volumeAndMuteListenerList
					.iterator();
			VolumeAndMuteListener listener;
			while (itor.hasNext()) {
				listener = itor.next();
				if (listener != null) {
					listener.volumeChanged(volume);
				} else {
					itor.remove();
				}
			}
		}
	}
	
	/**
	 * Walks the same list as notifyVolumeListener but calls muteChanged.
	 */
	public void notifyMuteListener(DlnaMuteInfoEventValue mute) {
		synchronized (volumeAndMuteListenerList) {
			Iterator<VolumeAndMuteListener> itor = volumeAndMuteListenerList
					.iterator();
			VolumeAndMuteListener listener;
			while (itor.hasNext()) {
				listener = itor.next();
				if (listener != null) {
					listener.muteChanged(mute);
				} else {
					itor.remove();
				}
			}
		}
	}
	
	
	/**
	 * 单实例模式
	 * @return
	 */
	public static synchronized ListenerManager getInstance(){
		// The static synchronized method locks the class, so two threads that call it at the same
		// moment still create only one instance. The lists belong to the instance, so a
		// notification sent through this object never reaches listeners registered on any other
		// ListenerManager object.
		if(instance == null){
			instance = new ListenerManager();
		}
		return instance;
	}
	
	private boolean isInterestedEventsHappened(byte interestedEvents, byte incomingEvent) {
		// Bitwise test of the two masks. With interested 0x03 and incoming 0x02, the AND gives
		// 0x02, which is above 0, so the listener is called; incoming 0x04 gives 0 and the
		// listener is skipped. A zero mask on either side never matches.
		return (interestedEvents & incomingEvent) > 0;
	}
	
	/**
	 * 方法描述：有设备删除后，通知监听器
	 * @param dev
	 */
	public void nofityDeviceDown(Device dev){
		Log.d(TAG,"listener.deviceRemoved" + dev);
		// The log line above runs first, so a null device is still logged but reaches no listener.
		if(dev != null){	
			synchronized(deviceChangeListenerList){
				Iterator<DeviceChangeListener> itor = deviceChangeListenerList.iterator();
				DeviceChangeListener listener;
				while(itor.hasNext()) {
					listener = itor.next();
					if(listener != null) {
						listener.deviceRemoved(dev);	
					} else {
						itor.remove();
					}
				}					
			}
		}
	}	
	
	/**
	 * 方法描述：无提示框下的设备删除通知接口
	 * @param dev
	 */
	public void nofityDeviceDownWithoutPopup(Device dev){
		// Walks the list the same way nofityDeviceDown does but calls deviceRemovedWithoutPopup.
		// The log text is identical, so the log cannot tell the two calls apart.
		Log.d(TAG,"listener.deviceRemoved" + dev);
		if(dev != null){	
			synchronized(deviceChangeListenerList){
				Iterator<DeviceChangeListener> itor = deviceChangeListenerList.iterator();
				DeviceChangeListener listener;
				while(itor.hasNext()) {
					listener = itor.next();
					if(listener != null) {
						listener.deviceRemovedWithoutPopup(dev);	
					} else {
						itor.remove();
					}
				}					
			}
		}
	}	

	/**
	 * 方法描述：当有设备增加后，通知监听器
	 * @param dev
	 */
	public void nofityDeviceAdd(Device dev){
		Log.d(TAG,"listener.deviceAdd" + dev);
		if(dev != null){
			synchronized(deviceChangeListenerList){
				Iterator<DeviceChangeListener> itor = deviceChangeListenerList.iterator();
				DeviceChangeListener listener;
				while(itor.hasNext()) {
					listener = itor.next();
					if(listener != null){
						listener.deviceAdded(dev);
					} else {
						itor.remove();
					}
				}				
			}
		}
	}
	public void nofityAudioChange() {
	      synchronized(audioChangedListenerList) {
	            Iterator<AudioChangedListener> itor = audioChangedListenerList.iterator();
	            AudioChangedListener listener;
	            while(itor.hasNext()) {
	                listener = itor.next();
	                if(listener != null) {
	                    listener.onAudioChanged();
	                } else {
	                    itor.remove();
	                }
	            }
	        }
	    }

	
	public void addWifiStateListener(WifiStateListener listener){
		synchronized(wifiStateListenerList){
			wifiStateListenerList.add(listener);
		}
	}
	
	public void removeWifiStateListener(WifiStateListener listener){
		synchronized(wifiStateListenerList){
			wifiStateListenerList.remove(listener);
		}
	}
	
	/**
	 * Connect, lost and changed events all walk the same list, and each method calls one
	 * WifiStateListener method.
	 */
	public void notifyWifiStateConnect(){
		synchronized(wifiStateListenerList){
			Iterator<WifiStateListener> itor = wifiStateListenerList.iterator();
			WifiStateListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null){
					listener.wifiConnected();
				} else {
					itor.remove();
				}
			}			
		}
	}
	
	public void notifyWifiStateLost(){
		synchronized(wifiStateListenerList){
			Iterator<WifiStateListener> itor = wifiStateListenerList.iterator();
			WifiStateListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null){
					listener.wifiLost();
				} else {
					itor.remove();
				}
			}
		}
	}
	
	public List<WifiStateListener> getWifiStateListenerList()
	{
		// Returns the live list, not a copy. Code that iterates or changes it should synchronize
		// on the list, as the methods here do.
		return wifiStateListenerList;
	}
	
	public void notifyWifiStateChanged(){
		synchronized(wifiStateListenerList){
			Iterator<WifiStateListener> itor = wifiStateListenerList.iterator();
			WifiStateListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null){
					listener.wifiChanged();
				} else {
					itor.remove();
				}
			}
		}
	}
	
	public void addNewMediaChangeListener( NewMediaChangeListener listener){
        synchronized(newMediaChangeListenersList){
        	newMediaChangeListenersList.add(listener);
        }
    }
    
	public void removeNewMediaChangeListener(NewMediaChangeListener listener){
        synchronized(newMediaChangeListenersList){
        	newMediaChangeListenersList.remove(listener);
       }
    }
	
	public void addOnSetDeviceChangedListener(BaseFragment.OnSetDeviceChangedListener listener){
        synchronized(onSetDeviceChangedListeners){
        	onSetDeviceChangedListeners.add(listener);
        }
    }
    
	public void removeOnSetDeviceChangedListener(BaseFragment.OnSetDeviceChangedListener listener){
		synchronized(onSetDeviceChangedListeners){
			onSetDeviceChangedListeners.remove(listener);
		}
    }
	
	/**
	 * Calls only onNewMediaCreateByCamera, passing filePath and mediaType as given. This method
	 * never triggers onNewMediaChange.
	 */
	public void notifyLocalMediaFileChange(String filePath , String mediaType) {

		synchronized(newMediaChangeListenersList){
			Iterator<NewMediaChangeListener> itor = newMediaChangeListenersList.iterator();
			NewMediaChangeListener mMediaChangeListener;
			while(itor.hasNext()) {
				mMediaChangeListener = itor.next();
				if(mMediaChangeListener != null) {
					mMediaChangeListener.onNewMediaCreateByCamera(filePath,mediaType);
				} else {
					itor.remove();
				}
			}
	    }		
	}
	
	public void notifyShareOperationStarted() {
		synchronized(shareOperationListenerList){
			Iterator<ShareOperationListener> itor = shareOperationListenerList.iterator();
			ShareOperationListener mShareOperationListener;
			while(itor.hasNext()) {
				mShareOperationListener = itor.next();
				if(mShareOperationListener != null) {
					mShareOperationListener.ShareOperationStarted();
				} else {
					itor.remove();
				}
			}
		}
	}
	
	public void notifyShareOperationFinished() {
		synchronized(shareOperationListenerList){
			Iterator<ShareOperationListener> itor = shareOperationListenerList.iterator();
			ShareOperationListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null) {
					listener.ShareOperationFinished();
				} else {
					itor.remove();
				}
			}
		}
	}
	
	/**
	 * The changing, started and stopped events share one list, and each method calls its own
	 * callback.
	 */
	public void notifyDLNAServiceChanging(){
		synchronized(dlnaServiceStateListenerList){
			Iterator<DLNAServiceStateListener> itor = dlnaServiceStateListenerList.iterator();
			DLNAServiceStateListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null) {
					listener.onDLNAServiceChanging();
				} else {
					itor.remove();
				}
			}
		}
	};
	
	public void notifyDLNAServiceStarted(){
		synchronized(dlnaServiceStateListenerList){
			Iterator<DLNAServiceStateListener> itor = dlnaServiceStateListenerList.iterator();
			DLNAServiceStateListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null) {
					listener.onDLNAServiceStarted();
				} else {
					itor.remove();
				}
			}
		}
	};
	
	public void notifyDLNAServiceStopped(){
		synchronized(dlnaServiceStateListenerList){
			Iterator<DLNAServiceStateListener> itor = dlnaServiceStateListenerList.iterator();
			DLNAServiceStateListener listener;
			while(itor.hasNext()) {
				listener = itor.next();
				if(listener != null) {
					listener.onDLNAServiceStopped();
				} else {
					itor.remove();
				}
			}
		}
	};
	
	public void notifyOnOpenShareOpen(){
		// This loop holds the list lock but skips no nulls. A null entry throws
		// NullPointerException.
		synchronized (onOpenShareListenerList) {
			for(OnOpenShareListener l : onOpenShareListenerList){
				l.onOpen();
			}
		}
	}
	
	/**
	 * Uses the same locked for-each loop as notifyOnOpenShareOpen but calls onClose.
	 */
	public void notifyOnOpenShareClose(){
		synchronized (onOpenShareListenerList) {
			for(OnOpenShareListener l : onOpenShareListenerList){
				l.onClose();
			}
		}
	}
	
	public void notifyOnSetDeviceChangedListener(int position){
		// No lock, no null check. position is passed through unchanged.
		for(BaseFragment.OnSetDeviceChangedListener l : onSetDeviceChangedListeners){
			l.onSetDevice(position);
		}
	};
	
	public void notifyMediaServiceChanged(boolean isVideo, String videoName){
		// The list lock is held here too. Each listener receives the name and flag exactly as given.
		synchronized (mMediaServiceListenerList) {
			for(MediaServiceListener l : mMediaServiceListenerList){
				l.onMediaChanged(isVideo, videoName);
			}
		}
	}
	
	/**
	 * Uses the same list as notifyMediaServiceChanged, so each MediaServiceListener gets both
	 * media changes and state changes. mState is forwarded unchanged.
	 */
	public void notifyMediaServiceStateChanged(int mState){
		synchronized (mMediaServiceListenerList) {
			for(MediaServiceListener l : mMediaServiceListenerList){
				l.onMediaStateChanged(mState);
			}
		}
	}
}
