/*
 * Runs media backups as an Android service: automatic backups on a two-hour countdown, and manual
 * backups that can be started or cancelled on request. onStartCommand reads an int "backup_key"
 * extra and posts messages to mHandler, which calls startBackUp, the stop methods or
 * firstAutoBackUp in order. startBackUp asks BackUpUtil whether a backup may run. Automatic runs
 * first go through CheckSNByATP, whose reply on mCheckByATPHandler either starts BackUpUtil or
 * turns off the upload switches. When BackUpUtil finishes, mBackUpCallBack uses mState,
 * mDonextCountDown and mDonextAutoNow to restart the countdown, run another automatic backup at
 * once, or start a manual one.
 */
package com.huawei.android.ttshare.util.magicbox;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CheckSNByATP;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.ui.fragment.DoBackUpCallback;
import com.huawei.android.ttshare.util.magicbox.util.BackUpUtil;

import java.text.SimpleDateFormat;

public class BackupService extends Service
{
	private static final String TAG = "BackupService";

	/**
	 * Serves as a message code, as the type passed to canBackUp, and as the mState value for a
	 * running manual backup.
	 */
	public static final int START_HANDERBACKUP = 2;

	/**
	 * Serves as a message code and as the automatic backup type; mState is never set to 4, because
	 * startBackUp stores START_COUNTDOWN for an automatic run.
	 */
	public static final int START_AUTOBACKUP = 4;

	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms, the two hours between the start of a countdown and the
	 * automatic backup; this fits in an int.
	 */
	private static final int BACKUP_DELAY_TIME = 2 * 60 * 60 * 1000;

	/**
	 * A zero delay, so a switch change (type 3) posts FIRST_START_AUTO_COUNTDOWN for immediate
	 * handling.
	 */
	private static final int BACKUP_AUTO_SWITCH_TIME = 0;

	private static final int STOP_AUTO_BACKUP = 3;

	private static final int STOP_HANDER_BACKUP = 5;

	private static final int START_COUNTDOWN = 1;

	private static final int FIRST_START_AUTO_COUNTDOWN = 6;

	/**
	 * mState is 0 while the countdown runs and 1 during an automatic backup. It is 2 during a
	 * manual backup and 3 after a backup ends or at first start. firstAutoBackUp and
	 * onStartCommand branch on these values.
	 */
	private int mState;

	private SimpleDateFormat dateFormat;

	/**
	 * Makes the first-start setup in onStartCommand run only once for each service instance.
	 */
	private boolean mIsActive = false;

	/**
	 * When false, onEndBackUp starts a manual backup instead of a new countdown; only
	 * stopAutoBackUp sets it false.
	 */
	private boolean mDonextCountDown = true;

	/**
	 * When true, onEndBackUp starts another automatic backup at once and then clears the flag;
	 * stopAndReStartAuto sets it.
	 */
	private boolean mDonextAutoNow = false;

	private long serviceStartTime;

	/**
	 * Reset to true on every start command and set false only for type 4, so only a user click on
	 * the switch skips the serial check.
	 */
	private boolean mNeedChechSN = true;

	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case START_COUNTDOWN:
			{
				// Resetting to 0 lets later requests see the countdown state. The delayed
				// START_AUTOBACKUP fires after two hours unless updateState or a new request
				// removes it.
				mState = 0;
				long startCountDown = System.currentTimeMillis();
				Log.d("backup", "BackupService.....start count down time is " + dateFormat.format(startCountDown));
				mHandler.sendEmptyMessageDelayed(START_AUTOBACKUP, BACKUP_DELAY_TIME);
				break;
			}
			case START_HANDERBACKUP:
			{
				long startHanderBackupTime = System.currentTimeMillis();
				Log.d("backup", "BackupService.....start hander backup time is " + dateFormat.format(startHanderBackupTime));
				startBackUp(START_HANDERBACKUP);
				break;
			}
			case STOP_AUTO_BACKUP:
			{
				Log.d("backup", "BackupService.....stop auto backup.....");
				// This only asks BackUpUtil to stop; the manual backup that follows is queued by
				// onEndBackUp, because stopAutoBackUp sets mDonextCountDown false.
				stopAutoBackUp();
				break;
			}
			case START_AUTOBACKUP:
			{
				long startAutoBackupTime = System.currentTimeMillis();
				Log.d("backup", "BackupService.....start auto backup time is " + dateFormat.format(startAutoBackupTime));
				startBackUp(START_AUTOBACKUP);
				break;
			}
			case STOP_HANDER_BACKUP:
			{
				Log.d("backup", "BackupService.....stop hander backup.....");
				stopHanderBackUp();
				break;
			}

			case FIRST_START_AUTO_COUNTDOWN:
			{
				long firstStartTime = System.currentTimeMillis();
				Log.d("backup", "BackupService.....first start auto backup time is " + dateFormat.format(firstStartTime));
				firstAutoBackUp();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Receives the result of CheckSNByATP: message 1010 is the error reply, and message 1011
	 * carries the device serial in msg.obj.
	 */
	private Handler mCheckByATPHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1010:
				Log.d(TAG, ".....CheckSNByATP ERROR");
				// When the check is required, a failed check turns off all three upload switches,
				// ends the run, restarts the countdown, clears the stored serial and broadcasts 7.
				// Otherwise the failure is ignored and the backup goes ahead.
				if (mNeedChechSN)
				{
					// 禁用开关
					closeAllSwitch();
					// 结束本次备份
					doEndWork();
					// 重新开始倒计时
					updateState();
					SharedPreferenceManager.getInstance().putString("device_sn", "");

					sendBackUpCheckBroadCast(7);
				}
				else
				{
					BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
					mBackUpUtil.setDoneCallBack(mBackUpCallBack, BackupService.this);
					mBackUpUtil.startDoBackUp();
				}
				break;
			case 1011:
			{
				if (mNeedChechSN)
				{
					// isNewDevice also stores the new serial, so the next check compares against
					// this one.
					if (isNewDevice(msg.obj.toString()))
					{
						// 禁用开关
						closeAllSwitch();
						// 结束本次备份
						doEndWork();
						// 重新开始倒计时
						updateState();
						SharedPreferenceManager.getInstance().putString("device_sn", "");
						sendBackUpCheckBroadCast(7);
						return;
					}
					else
					{
						BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
						mBackUpUtil.setDoneCallBack(mBackUpCallBack, BackupService.this);
						mBackUpUtil.startDoBackUp();
					}
				}
				else
				{
					// With the check skipped, the reported serial becomes the stored reference and
					// the backup starts straight away.
					SharedPreferenceManager.getInstance().putString("device_sn", msg.obj.toString());
					BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
					mBackUpUtil.setDoneCallBack(mBackUpCallBack, BackupService.this);
					mBackUpUtil.startDoBackUp();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void closeAllSwitch()
	{
		// 设置为关闭状态
		SharedPreferenceManager.getInstance().putBoolean("wifi_upload_photo", false);
		SharedPreferenceManager.getInstance().putBoolean("wifi_upload_music", false);
		SharedPreferenceManager.getInstance().putBoolean("wifi_upload_video", false);
	}

	/**
	 * Writes the new serial before returning, so every call replaces the stored value. The
	 * comparison ignores case: stored "ab12" and new "AB12" give false.
	 */
	private boolean isNewDevice(String nwesn)
	{
		String oldSN = SharedPreferenceManager.getInstance().getString("device_sn", "");
		Log.d("backup", "BackupService.....oldSN = " + oldSN);
		SharedPreferenceManager.getInstance().putString("device_sn", nwesn);
		Log.d("backup", "BackupService.....newSN = " + nwesn);
		if (oldSN.equalsIgnoreCase(nwesn))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	private DoBackUpCallback mBackUpCallBack = new DoBackUpCallback()
	{

		@Override
		public void onEndBackUp(final int actualNum, final int failNum, final int selectNum)
		{
			// A toast is shown only when items were selected or the run was manual, and
			// showToastByRunnable also requires actualNum > 0.
			if (selectNum != 0 || mState == START_HANDERBACKUP)
			{
				showToastByRunnable(actualNum, failNum, selectNum);
			}
			
			// Broadcasts -1 when nothing was selected or nothing failed.
			if ((selectNum == 0) || failNum == 0)
			{
				// 发送广播通知上传状态
				int backup_notify_status = -1;
				Intent intent = new Intent("com.huawei.multiscreen.RECEIVER");
				intent.putExtra("backup_broadcast", backup_notify_status);
				sendBroadcast(intent);
			}

			// doEndWork must run before the branches below, because it reads mState for the manual
			// bookkeeping and then sets it to 3.
			doEndWork();

			Log.d("backup", "BackupService.....backup end ");
			if (mDonextCountDown)
			{
				if (mDonextAutoNow)
				{
					mDonextAutoNow = false;
					Log.d("backup", "BackupService.....do next auto backup");
					startBackUp(START_AUTOBACKUP);
				}
				else
				{
					updateState();
				}
			}
			else
			{
				// This is reached after stopAutoBackUp. The flag is restored, pending countdown
				// and backup messages are dropped, and a manual backup is queued.
				mDonextCountDown = true;
				mHandler.removeMessages(START_COUNTDOWN);
				mHandler.removeMessages(START_HANDERBACKUP);
				mHandler.removeMessages(STOP_AUTO_BACKUP);
				mHandler.removeMessages(START_AUTOBACKUP);
				mHandler.sendEmptyMessage(START_HANDERBACKUP);
			}

		}

	};

	private void showToastByRunnable(final int actualNum, final int failNum, final int selectNum)
	{
		// Posting to the main looper shows the toast on the main thread, whichever thread calls
		// onEndBackUp.
		Handler handle = new Handler(Looper.getMainLooper());
		handle.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (actualNum > 0)
				{
					// The format string takes the count of uploaded items as its argument.
					String uploadresultmsg = String.format(getString(R.string.backup_result_notice), actualNum);
					DlnaApplication.showToast(uploadresultmsg, Toast.LENGTH_LONG);
				}
			}
		});
	}

	private void doEndWork()
	{
		Log.d("backup", "BackupService.....doEndWork()...." + "mState = " + mState);
		// Only a manual run clears the "once_cancel_backup" flag and broadcasts 0.
		if (START_HANDERBACKUP == mState)
		{
			editOnceBackUp(0);
			sendBackUpCheckBroadCast(0);
		}
		mState = 3;
	}

	/**
	 * Sets mState from the type, and for a manual run marks "once_cancel_backup" as 1 and
	 * broadcasts the canBackUp result. A result from 2 to 6 ends the run and restarts the
	 * countdown. A result of 1 sends an automatic run through the serial check and starts a manual
	 * run at once. Example: a manual run returning 3 sets state 2 and flag 1 and broadcasts 3;
	 * doEndWork then resets the flag to 0, broadcasts 0 and sets state 3, and the countdown
	 * restarts.
	 */
	private void startBackUp(int type)
	{
		mState = START_COUNTDOWN;
		BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
		int ret = mBackUpUtil.canBackUp(this, type);
		if (START_HANDERBACKUP == type)
		{
			mState = START_HANDERBACKUP;
		}
		else
		{
			mState = START_COUNTDOWN;
		}

		if (START_HANDERBACKUP == mState)
		{
			editOnceBackUp(1);
			sendBackUpCheckBroadCast(ret);
		}

		switch (ret)
		{
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		{
			doEndWork();
			updateState();
			break;
		}
		case 1:
		{
			if (START_AUTOBACKUP == type)
			{
				CheckSNByATP mCheckSNByATP = new CheckSNByATP(mCheckByATPHandler);

				mCheckSNByATP.setRequestUrl(NetworkIpUtil.getIPAddress(this));
				mCheckSNByATP.startCheckSN();

			}
			else
			{
				mBackUpUtil.setDoneCallBack(mBackUpCallBack, this);
				mBackUpUtil.startDoBackUp();

			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * A single Intent is reused, so each call overwrites its "backup_broadcast" extra before
	 * sending.
	 */
	private Intent intent = new Intent("com.huawei.multiscreen.RECEIVER");

	private void sendBackUpCheckBroadCast(int msg)
	{
		Log.d("backup", "BackupService.....sendBackUpCheckBroadCast()....");
		intent.putExtra("backup_broadcast", msg);
		// 发送广播，将被Receiver的 onReceive 方法接收到
		sendBroadcast(intent);
	}

	/**
	 * In states 0 and 3, pending messages are cancelled and an automatic backup runs now. In state
	 * 2, a manual run is left alone. In state 1, the current automatic run is stopped and
	 * restarted through mDonextAutoNow.
	 */
	private void firstAutoBackUp()
	{
		switch (mState)
		{
		case 0:
			Log.d("backup", "BackupService.....service mState is STATE_COUNTDOWN");
			mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
			mHandler.removeMessages(START_HANDERBACKUP);
			mHandler.removeMessages(START_AUTOBACKUP);
			mHandler.removeMessages(START_COUNTDOWN);
			startBackUp(START_AUTOBACKUP);
			break;
		case START_HANDERBACKUP:
		{
			Log.d("backup", "BackupService.....service mState is STATE_HANDER");
			break;
		}

		case 1:
		{
			Log.d("backup", "BackupService.....service mState is STATE_AUTO");
			mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
			mHandler.removeMessages(STOP_AUTO_BACKUP);
			mHandler.removeMessages(START_AUTOBACKUP);
			stopAndReStartAuto();
			break;
		}

		case 3:
		{
			Log.d("backup", "BackupService.....service mState is STATE_OTHER");
			mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
			mHandler.removeMessages(START_HANDERBACKUP);
			mHandler.removeMessages(START_AUTOBACKUP);
			mHandler.removeMessages(START_COUNTDOWN);
			startBackUp(START_AUTOBACKUP);
			break;
		}
		default:
		{
			Log.d("backup", "BackupService.....service state is default...");
			break;
		}
		}
	}

	private void stopAndReStartAuto()
	{
		Log.d("backup", "BackupService.....do stop autobackup");
		// Both flags set true make onEndBackUp start a new automatic backup once BackUpUtil
		// reports the stop.
		mDonextCountDown = true;
		mDonextAutoNow = true;
		BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
		mBackUpUtil.stopDOBackUP();
	}

	private void stopAutoBackUp()
	{
		Log.d("backup", "BackupService.....do stop autobackup");
		mDonextCountDown = false;
		BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
		mBackUpUtil.stopDOBackUP();
	}

	private void stopHanderBackUp()
	{
		Log.d("backup", "BackupService.....do stop handerbackup");
		// After a manual cancel, onEndBackUp restarts the countdown instead of running again.
		mDonextCountDown = true;
		mDonextAutoNow = false;
		BackUpUtil mBackUpUtil = BackUpUtil.getInstance();
		mBackUpUtil.stopDOBackUP();
	}

	private void updateState()
	{
		// 重新开始倒计时
		Log.d("backup", "BackupService.....backupservice end , send start count down message.......");

		// Removing these messages before posting START_COUNTDOWN leaves one countdown chain, not
		// several two-hour timers.
		mHandler.removeMessages(START_COUNTDOWN);
		mHandler.removeMessages(START_HANDERBACKUP);
		mHandler.removeMessages(STOP_AUTO_BACKUP);
		mHandler.removeMessages(START_AUTOBACKUP);

		mHandler.sendEmptyMessage(START_COUNTDOWN);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		Log.d("backup", "BackupService.....service onCreate.........");
		// Must be created before any handler message runs, since every handler branch that logs a
		// time formats with it.
		dateFormat = new SimpleDateFormat("HH-mm-ss");

		// 设置为未进行
		editOnceBackUp(0);

		super.onCreate();
	}

	/**
	 * super.onStartCommand at the end calls onStart, which does nothing here.
	 */
	@Override
	public void onStart(Intent intent, int startId)
	{

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		Log.d("backup", "BackupService.....service onStartCommand.........");
		// On first start, queued work is cleared, a first automatic run is queued and the state is
		// set to 3; type 0 below re-posts that message so only one stays queued.
		if (!mIsActive)
		{
			Log.d("backup", "BackupService.....the service is not active, start......");
			serviceStartTime = System.currentTimeMillis();
			Log.d("backup", "BackupService.....the service start time is " + dateFormat.format(serviceStartTime));
			mHandler.removeMessages(START_COUNTDOWN);
			mHandler.removeMessages(START_HANDERBACKUP);
			mHandler.removeMessages(STOP_AUTO_BACKUP);
			mHandler.removeMessages(START_AUTOBACKUP);
			mHandler.sendEmptyMessage(FIRST_START_AUTO_COUNTDOWN);
			mState = 3;
			mIsActive = true;
		}
		// A missing intent or missing extras gives type 0 and is handled like a first start.
		int current_type = 0;
		if (intent != null)
		{
			Bundle bundle = intent.getExtras();
			if (bundle != null)
			{
				current_type = bundle.getInt("backup_key", 0);
			}
		}

		mNeedChechSN = true;

		switch (current_type)
		{
		case 0:
			Log.d("backup", "BackupService.....service first start..............");
			mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
			mHandler.sendEmptyMessageDelayed(FIRST_START_AUTO_COUNTDOWN, 0);
			break;
		case 1:
		{
			Log.d("backup", "BackupService.....service hander backup.........");
			// In states 0 and 3, a manual backup is queued. In state 1, the automatic run is
			// stopped, and onEndBackUp then starts the manual one. A manual run already in
			// progress (state 2) is left as it is.
			switch (mState)
			{
			case 0:
				Log.d("backup", "BackupService.....service mState is STATE_COUNTDOWN");
				mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
				mHandler.removeMessages(START_HANDERBACKUP);
				mHandler.removeMessages(START_AUTOBACKUP);
				mHandler.removeMessages(START_COUNTDOWN);
				mHandler.sendEmptyMessage(START_HANDERBACKUP);
				break;
			case START_HANDERBACKUP:
			{
				Log.d("backup", "BackupService.....service mState is STATE_HANDER");
				break;
			}

			case 1:
			{
				Log.d("backup", "BackupService.....service mState is STATE_AUTO");
				mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
				mHandler.removeMessages(STOP_AUTO_BACKUP);
				mHandler.removeMessages(START_AUTOBACKUP);
				mHandler.sendEmptyMessage(STOP_AUTO_BACKUP);
				break;
			}

			case 3:
			{
				Log.d("backup", "BackupService.....service mState is STATE_OTHER");
				mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
				mHandler.removeMessages(START_HANDERBACKUP);
				mHandler.removeMessages(START_AUTOBACKUP);
				mHandler.sendEmptyMessage(START_HANDERBACKUP);
				break;
			}
			default:
			{
				Log.d("backup", "BackupService.....service state is default...");
				break;
			}
			}
			break;
		}

		// 手动取消备份
		case 2:
		{
			Log.d("backup", "BackupService.....service hander backup cancel.........");
			// Only a running backup (state 2 or 1) is stopped, and the countdown then restarts; in
			// every other state, only the "once_cancel_backup" flag is reset.
			switch (mState)
			{
			case 0:
				Log.d("backup", "BackupService.....service mState is STATE_COUNTDOWN");
				editOnceBackUp(0);
				break;
			case START_HANDERBACKUP:
			{
				Log.d("backup", "BackupService.....service mState is STATE_HANDER");
				mHandler.removeMessages(START_HANDERBACKUP);
				mHandler.removeMessages(STOP_HANDER_BACKUP);
				mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
				mHandler.sendEmptyMessage(STOP_HANDER_BACKUP);
				break;
			}

			case 1:
			{
				Log.d("backup", "BackupService.....service mState is STATE_AUTO");
				editOnceBackUp(0);
				mHandler.removeMessages(START_HANDERBACKUP);
				mHandler.removeMessages(STOP_HANDER_BACKUP);
				mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
				mHandler.sendEmptyMessage(STOP_HANDER_BACKUP);
				break;
			}

			case 3:
			{
				Log.d("backup", "BackupService.....service mState is STATE_OTHER");
				editOnceBackUp(0);
				break;
			}
			default:
			{
				Log.d("backup", "BackupService.....service state is default...");
				editOnceBackUp(0);
				break;
			}
			}
			break;
		}
		case 3:
		{
			Log.d("backup", "BackupService.....auto backup switch change..............");

			mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
			mHandler.sendEmptyMessageDelayed(FIRST_START_AUTO_COUNTDOWN, BACKUP_AUTO_SWITCH_TIME);
			break;
		}

		case 4:
		{
			Log.d("backup", "BackupService.....auto backup switch clicked..............");
			// Turns off the serial check for this request, so mCheckByATPHandler stores the
			// reported serial instead of comparing it.
			mNeedChechSN = false;

			mHandler.removeMessages(FIRST_START_AUTO_COUNTDOWN);
			mHandler.sendEmptyMessage(FIRST_START_AUTO_COUNTDOWN);
			break;
		}
		default:
			break;
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy()
	{
		Log.d("backup", "BackupService.....backup service destroyed.......");
		// A null token removes every pending message and callback on mHandler, so no countdown or
		// backup fires after destruction.
		mHandler.removeCallbacksAndMessages(null);

		editOnceBackUp(0);
		sendBackUpCheckBroadCast(0);

		super.onDestroy();
	}

	/**
	 * Writes 1 while a manual backup runs and 0 otherwise.
	 */
	private void editOnceBackUp(int state)
	{
		int newRlt = state;
		SharedPreferenceManager.getInstance().putInt("once_cancel_backup", newRlt);
	}
}
