/*
 * Polls the DLNA renderer's transport state through AVTransportImpl for the device the manager
 * names, and passes play-state changes or failures to the ISyncWorkerManager under
 * ESyncType.PlayState. runSync and the playback commands (the play variants, pause, sendStop)
 * share one ReentrantLock taken with tryLock, so a poll never overlaps a command. A call that
 * can't get the lock in time gives up and returns false, or returns without polling. Each accepted
 * play request stamps lastSetplaytime, and runSync uses that stamp to hide STOPPED reports for 6
 * seconds. lastPlayStateValue caches the last reported state, so only transitions reach the
 * manager.
 */
package com.huawei.android.ttshare.player.syncplayer;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStateEnum;
import com.huawei.android.multiscreen.dlna.sdk.jni.DLNATransportInfo.DlnaTransportStatusEnum;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PlayerStateSynWorker implements IPlayerStateWorker {

	/**
	 * 4.9 SECONDS
	 */
	private static final long TIME_OUT_LOCK = 4900;

	/**
	 * whether a sync failure has already been notified
	 */
	protected boolean isLastFailed = Boolean.FALSE;

	/**
	 * Holds the last state reported, or the last one absorbed as a repeat. It is also passed as
	 * the old value on a change and as the last value on a failure. When it is null, the next
	 * valid state is always reported.
	 */
	private DLNATransportInfo lastPlayStateValue;

	/**
	 * Shared by runSync and every command method, so device calls from this worker are serialized.
	 */
	private ReentrantLock lock = new ReentrantLock();

	/**
	 * Counts consecutive bad reads in runSync. It is zeroed by a good read and by newMediaReset.
	 */
	private int errorTimes = 0;

	/**
	 * time of the last successful play request
	 */
	private long lastSetplaytime;

	/**
	 * Supplies the target device id, records the current media URL and receives the change and
	 * failure callbacks.
	 */
	protected ISyncWorkerManager manager;

	/**
	 * @param manager
	 */
	public PlayerStateSynWorker(ISyncWorkerManager manager) {
		this.manager = manager;
	}

	@Override
	public String getName() {
		return "IShare.DLNA.PlayerStateSynWorker";
	}

	@Override
	public DlnaTransportStateEnum getPlayerState() {
		// Neither takes the lock nor touches cached state. Unlike runSync it does not check
		// getTranStatus, only the return code.
		DLNATransportInfo playerStatue = AVTransportImpl.getInstance()
				.getTransportInfo(manager.getDevice());
		if (null == playerStatue
				|| playerStatue.getReturnValue() != 0) {
			return DlnaTransportStateEnum.INVALID;
		}

		return playerStatue.getTranState();
	}

	/**
	 * 具体的同步方法
	 */
	@Override
	public void runSync() {
		boolean locked = false;
		try {
			// If the lock is busy, this poll is skipped. The locked flag makes finally unlock only
			// a lock this call actually took.
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return;
			}
			DLNATransportInfo playerStatue = AVTransportImpl.getInstance()
					.getTransportInfo(manager.getDevice());
			// 判断状态信息是否有效
			if (null == playerStatue
					|| playerStatue.getReturnValue() != 0
					|| playerStatue.getTranStatus() != DlnaTransportStatusEnum.OK) {
				{
					// For example, the 8th bad read in a row calls notifyFailed. The 9th and later
					// reads call it again, but isLastFailed keeps the failure from being sent
					// twice.
					errorTimes++;
					DebugLog.e(getName(), "获取播放状态出错");
					// As in ProgressSyncWorker, only 8 bad reads in a row count as a failure.
					if (errorTimes >= 8) {
						notifyFailed();
					}
				}
			} else {
				errorTimes = 0;
				// Clearing this lets a later run of failures notify the manager again.
				isLastFailed = Boolean.FALSE;
				// sync time check
				syncPlayStateCheck(playerStatue);
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, and the finally block still releases the lock.
			DebugLog.e(getName(), e.getMessage(), e);
		} finally {
			if (locked) {
				lock.unlock();
			}
		}

	}

	private void syncPlayStateCheck(DLNATransportInfo playState) {
		// States other than these three are neither reported nor cached.
		if (playState.getTranState().equals(DlnaTransportStateEnum.PLAYING)
				|| playState.getTranState().equals(
						DlnaTransportStateEnum.STOPPED)
				|| playState.getTranState().equals(
						DlnaTransportStateEnum.PAUSED_PLAYBACK)) {

			if (playState.getTranState().equals(DlnaTransportStateEnum.STOPPED)) {
				// Example: a play is accepted at t=10000 ms. A STOPPED read at t=14000 gives 4000
				// < 6000, so it is dropped without caching. A STOPPED read at t=17000 gives 7000
				// and is reported.
				long nowTime = System.currentTimeMillis();

				DebugLog.d(getName(),
						("stop between play time:" + (nowTime - lastSetplaytime)));

				// 播放请求后6秒内的STOP不通知
				if ((nowTime - lastSetplaytime) < 6000L) {
					return;
				}
			}
			nofityChanged(playState);
		}

	}

	private void notifyFailed() {
		if (!isLastFailed) {
			isLastFailed = Boolean.TRUE;
			SyncFaildMessage faildMess = new SyncFaildMessage();
			// The failure carries the last state that was reported, or null after a reset.
			faildMess.setLastValue(lastPlayStateValue);
			faildMess.setMessage("call JNI->getPlayStateInfo faild");
			manager.performFaild(ESyncType.PlayState, faildMess);
		}
	}

	/**
	 * @param nowState
	 */
	private void nofityChanged(DLNATransportInfo nowState) {
		DlnaTransportStateEnum newState = nowState.getTranState();
		if (null != lastPlayStateValue) {
			DlnaTransportStateEnum oldState = lastPlayStateValue.getTranState();
			if (null != oldState && oldState.equals(newState)) {
				// The same state is not reported again, but the cached info is replaced with the
				// newest read.
				lastPlayStateValue = nowState; // 更新lastValue
			} else {
				notifyChanged(nowState);
			}
		} else {
			notifyChanged(nowState);
		}

	}

	/**
	 * notify changed
	 * 
	 * @param entity
	 */
	private void notifyChanged(DLNATransportInfo entity) {
		StateChangedObject value = new StateChangedObject();
		value.setNewValue(entity);
		// The old value is read before the overwrite below, so it is null on the first report
		// after a reset.
		value.setOldValue(lastPlayStateValue);
		lastPlayStateValue = entity;
		manager.performStateChanged(ESyncType.PlayState, value);
	}

	@Override
	public void reset() {
		// Clears only the cached state; errorTimes and lastSetplaytime stay as they are, unlike in
		// newMediaReset.
		lastPlayStateValue = null;
	}

	@Override
	public Object getLastValue() {
		return lastPlayStateValue;
	}

	public boolean playLocalImage(String url) {

		boolean result = false;
		boolean locked = false;

		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return false;
			}

			// If the target device is not in DeviceManager's map, false is returned before any
			// transport call.
			Device playerDevice = DeviceManager.getInstance().getDeviceMap()
					.get(manager.getDevice());
			if (playerDevice == null) {
				return false;
			}
			String abstractUrl = AVTransportImpl.getInstance().playLocalImage(
					manager.getDevice(), url);
			DebugLog.d(getName(), "privatePlay:" + abstractUrl);
			// The returned URL is recorded even when it is empty, before the retry is tried.
			manager.setCurrentMedia(abstractUrl);
			result = !TextUtils.isEmpty(abstractUrl);

			// On an empty URL the request is sent once more. The retry's result is returned at
			// once, skipping the final log line.
			if (!result) {
				abstractUrl = AVTransportImpl.getInstance().playLocalImage(
						manager.getDevice(), url);
				DebugLog.d(getName(), "privatePlay:" + abstractUrl);
				result = !TextUtils.isEmpty(abstractUrl);
				if (result) {
					manager.setCurrentMedia(abstractUrl);
					lastSetplaytime = System.currentTimeMillis();
				}
				return result;
			}

			if (result) {
				lastSetplaytime = System.currentTimeMillis();
			}

		} catch (InterruptedException e) {

		} finally {
			if (locked) {
				lock.unlock();
			}
		}

		DebugLog.d(getName(), "play:" + url + "result:" + result);
		return result;
	}

	public boolean playImage(String url, String metaData) {
		boolean result = false;
		boolean locked = false;

		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return false;
			}

			Device playerDevice = DeviceManager.getInstance().getDeviceMap()
					.get(manager.getDevice());
			if (playerDevice == null) {
				return false;
			}
			// The call reports a boolean, and the given URL is recorded as current media only on
			// success.
			result = AVTransportImpl.getInstance().playImage(
					manager.getDevice(), url, metaData);
			if (result) {
				manager.setCurrentMedia(url);
			}

			if (result) {
				lastSetplaytime = System.currentTimeMillis();
			}

		} catch (Exception e) {
		} finally {
			if (locked) {
				lock.unlock();
			}
		}

		DebugLog.d(getName(), "play:" + url + ",result:" + result);
		return result;
	}

	@Override
	public boolean play(String contenturl, String metadatas,
			String localPositionTime, Boolean isAudio) {
		boolean result = false;
		boolean locked = false;

		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return false;
			}

			if (!checkPlayingState()) {
				return false;
			}

			Device playerDevice = DeviceManager.getInstance().getDeviceMap()
					.get(manager.getDevice());
			if (playerDevice == null) {
				return false;
			}
			// Sends the content URL with its metadata and start position. It succeeds only after
			// the lock, checkPlayingState and the device lookup pass.
			result = AVTransportImpl.getInstance().play(manager.getDevice(),
					contenturl, metadatas, localPositionTime, isAudio);
			if (result) {
				manager.setCurrentMedia(contenturl);
			}

			if (result) {
				lastSetplaytime = System.currentTimeMillis();
			}

		} catch (Exception e) {
		} finally {
			if (locked) {
				lock.unlock();
			}
		}

		DebugLog.d(getName(), "play:" + contenturl + ",," + localPositionTime
				+ "result:" + result);
		return result;
	}

	@Override
	public boolean privatePlay(String contenturl, String localPositionTime,Boolean isAudio) {
		
		boolean result = false;
		boolean locked = false;

		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return false;
			}

			if (!checkPlayingState()) {
				return false;
			}

			Device playerDevice = DeviceManager.getInstance().getDeviceMap()
					.get(manager.getDevice());
			if (playerDevice == null) {
				return false;
			}
			// Uses the same one-retry pattern as playLocalImage, with the empty-or-not URL from
			// the transport deciding success.
			String abstractUrl = AVTransportImpl.getInstance().play(
					manager.getDevice(), contenturl, localPositionTime, isAudio);
			DebugLog.d(getName(), "privatePlay:" + abstractUrl);
			manager.setCurrentMedia(abstractUrl);
			result = !TextUtils.isEmpty(abstractUrl);

			if (!result) {
				abstractUrl = AVTransportImpl.getInstance().play(
						manager.getDevice(), contenturl, localPositionTime, isAudio);
				DebugLog.d(getName(), "privatePlay:" + abstractUrl);
				result = !TextUtils.isEmpty(abstractUrl);

				if (result) {
					manager.setCurrentMedia(abstractUrl);
					lastSetplaytime = System.currentTimeMillis();
				}
				return result;
			}

			if (result) {
				lastSetplaytime = System.currentTimeMillis();
			}
		} catch (InterruptedException e) {
			
		} finally {
			if (locked) {
				lock.unlock();
			}
		}

		DebugLog.d(getName(), "play:" + contenturl + "," + localPositionTime
				+ "result:" + result);
		return result;
	}

	@Override
	public boolean play() {
		boolean result = false;
		boolean locked = false;

		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

			if (!locked) {
				return false;
			}

			// Unlike the other play methods, this lookup uses the DMR device map.
			Device playerDevice = DeviceManager.getInstance()
					.getDeviceDMRMap().get(manager.getDevice());
			if (playerDevice == null) {
				return false;
			}

			// Sends a plain play command with no URL. A success still stamps lastSetplaytime, so
			// the 6-second STOPPED suppression also follows a resume.
			result = AVTransportImpl.getInstance().play(manager.getDevice());

			DebugLog.d(getName(), "play:" + manager.getCurrentMedia());

			if (result) {
				lastSetplaytime = System.currentTimeMillis();
			}

		} catch (Exception e) {
		} finally {
			if (locked) {
				lock.unlock();
			}
		}
		DebugLog.d(getName(), "play:" + result);
		return result;
	}

	@Override
	public boolean sendStop() {
		boolean result = false;
		boolean locked = false;
		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return false;
			}

			// A stop does not stamp lastSetplaytime, so the STOPPED that follows is reported
			// unless a play was accepted within the last 6 seconds.
			result = AVTransportImpl.getInstance().stop(manager.getDevice());

		} catch (Exception e) {
		} finally {
			if (locked) {
				lock.unlock();
			}
		}
		DebugLog.d(getName(), "sendStop:" + result);
		return result;

	}

	@Override
	public void deviceReset() {
	}

	@Override
	public boolean pause() {
		boolean result = false;
		boolean locked = false;
		try {
			locked = lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
			if (!locked) {
				return false;
			}

			// Pause takes the same lock but skips the device-map check that the play methods make.
			result = AVTransportImpl.getInstance().pause(manager.getDevice());

		} catch (Exception e) {
		} finally {
			if (locked) {
				lock.unlock();
			}
		}
		DebugLog.d(getName(), "pause:" + result);
		return result;

	}
	
	private boolean checkPlayingState() {
		boolean canNewPlay = true;
		return canNewPlay;

	}

	private IProgressSyncWorker processWorker;

	@Override
	public void setProcessWorker(IProgressSyncWorker processWorker) {
		this.processWorker = processWorker;

	}

	@Override
	public void newMediaReset() {
		lastPlayStateValue = null;
		// Stamping the current time hides STOPPED reads for 6 seconds after switching media, even
		// before any play request is accepted.
		lastSetplaytime = System.currentTimeMillis();
		errorTimes = 0;
	}
}
