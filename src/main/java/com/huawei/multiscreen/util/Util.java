/*
 * Groups static helpers for the camera and notifications. loadingCamera filters the DLNA renderers
 * held by DeviceManager and opens the still-image camera only when at least one of them is a PC;
 * when there are several, it first lets the user pick one in a popup. startCamera prepares
 * DCIM/Camera on external storage and reserves a timestamped file. It records that file's path in
 * currentPhoPath, then asks a camera app to write there and reply under
 * Constance.REQUSETCODE_FOR_CAMERA. cancelNotification removes the notification posted under
 * Constance.NOTIFACTION_AUDIO_ID.
 */
package com.huawei.multiscreen.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.huawei.android.ttshare.base.GlobalVariables;
import com.huawei.android.ttshare.device.Device;
import com.huawei.android.ttshare.device.DeviceManager;
import com.huawei.android.ttshare.ui.popup.DMRListPopupWindow;
import com.huawei.multiscreen.bean.Constance;
import com.huawei.mytime.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 各种工具
 * 
 * 
 */
public class Util {

	// 照片文件路径 DCIM/Camera
	public static final String PHO_DIR = Environment
			.getExternalStorageDirectory() + "/DCIM/Camera";

	//当前照片文件路径
	public static String currentPhoPath = null;

	/*
	 * 加载照相功能。必须有PC类型的DMR，要不然提示
	 */
	public static void loadingCamera(View view, final Context context) {
		List<Device> list = new ArrayList<Device>();
		List<Device> imgDMRlist = new ArrayList<Device>();
		list.addAll(DeviceManager.getInstance().getDeviceDMRMap().values());
		for (Device device : list) {
			// Only PC renderers qualify: with two TVs and one PC the list holds one entry, and the
			// camera opens directly with no choice offered.
			if (device.getDeviceDlnaType().equals(Device.DeviceDLNAType.PC)) {
				imgDMRlist.add(device);
			}
		}

		if (imgDMRlist.size() == 0) {
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.common_no_pc_renderer_exist),
					Toast.LENGTH_SHORT).show();
		} else if (imgDMRlist.size() == 1) {
			Intent i = new Intent("android.media.action.STILL_IMAGE_CAMERA");
			context.startActivity(i);
		} else if (imgDMRlist.size() > 1) {
			DMRListPopupWindow menu 
				= new DMRListPopupWindow(context, imgDMRlist);
			menu.setDMRListPopupWidowListener(
					new DMRListPopupWindow.DMRListPopupWidowListener() {
						@Override
						public void onSelected(Device device) {
							try {
								// The camera opens one second after a selection; an interruption
								// only prints the trace, and the launch still goes ahead.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Intent i = new Intent(
									"android.media.action.STILL_IMAGE_CAMERA");
							context.startActivity(i);
						}
					});
			menu.showAtLocation(view, Gravity.CENTER, 0, 0);
		}
	}

	public static void startCameraWithPush(Context context) {
		Intent i = new Intent("android.media.action.STILL_IMAGE_CAMERA");
		// Sets the camera origin flag in GlobalVariables to camera_from_video before the camera
		// launches.
		GlobalVariables.setCameraFromMediaContent("camera_from_video");
		context.startActivity(i);
	}

	/**
	 * 启动照相机
	 * 
	 */
	public static void startCamera(Activity activity) {
		// Without mounted external storage no directory or file is created, and only the no_sdcard
		// toast is shown.
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File dcim = new File(Environment.getExternalStorageDirectory(),
					"DCIM");
			// mkdir creates a single level, so DCIM must exist before Camera; if either step
			// fails, createNewFile below throws and the IOException branch shows the toast.
			if (!dcim.exists()) {
				dcim.mkdir();
			}
			File camera = new File(dcim.getAbsolutePath(), "Camera");
			if (!camera.exists()) {
				camera.mkdir();
			}

			File file_pro = new File(PHO_DIR, getPhotoFileName());
			// The path is stored before the file is created. It is cleared again if createNewFile
			// throws.
			currentPhoPath = file_pro.getAbsolutePath();
			try {
				file_pro.createNewFile();
				// 跳转到照相机
				Intent intent_pho = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera app write the full image to this file instead of
				// returning a small bitmap in the result.
				intent_pho.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(file_pro));
				activity.startActivityForResult(intent_pho,
						Constance.REQUSETCODE_FOR_CAMERA);

			} catch (IOException e) {
				e.printStackTrace();
				currentPhoPath = null;
				Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(activity, R.string.no_sdcard, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 获取本地照片文件名
	 * 
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	private static String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"'IMG'_yyyyMMdd_HHmmss");
		// The name has the form IMG_yyyyMMdd_HHmmss_1.jpg, where the quoted IMG is literal text;
		// two calls within the same second produce the same name.
		return dateFormat.format(date) + "_1" + ".jpg";
	}

	/**
	 * 取消通知栏
	 * 
	 * @param context
	 */
	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification with this id is cancelled; other notifications from the app stay.
		notificationManager.cancel(Constance.NOTIFACTION_AUDIO_ID);
	}
}
