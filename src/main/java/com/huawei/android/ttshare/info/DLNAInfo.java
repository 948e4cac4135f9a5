/*
 * Base record for database rows that carry a row id and a device id, plus a dlna flag that only
 * its setter changes. getInfo copies both ids from the cursor's current row. The protected column
 * readers never throw: a failed read is logged under TAG and returns a fixed fallback value.
 */
package com.huawei.android.ttshare.info;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.huawei.android.ttshare.util.DebugLog;

public class DLNAInfo implements BaseColumns{
	public static final String DEVICE_ID = "device_id";

	protected int id;
	protected int deviceId;
	protected boolean dlna;
	
	private String TAG = "IShare.DB";
	
	public final int getId() {
		return id;
	}
	public final void setId(int id) {
		this.id = id;
	}
	public int getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}
	
	public final boolean isDlna() {
		return dlna;
	}
	public final void setDlna(boolean dlna) {
		this.dlna = dlna;
	}
	
	/**
	 * Returns -1 for a null or closed cursor, a missing column or a read that throws, so a cursor
	 * without a device_id column leaves deviceId at -1.
	 */
	protected int getIntColumn(String colName, Cursor cursor) {
		int result = -1;
		if (cursor != null) {
			if(cursor.isClosed()) {
				return result;
			}
		}
		try {
			if (cursor != null) {
				int idx = cursor.getColumnIndex(colName);
				if (idx >= 0) {
					result = cursor.getInt(idx);
				}
			}
		} catch (Exception e) {
			DebugLog.e(TAG,"",e);
		}

		return result;
	}
	
	protected String getStringColumn(String colName, Cursor cursor) {
		// Falls back to an empty string when the cursor is null, the column is absent or the read
		// throws.
		String result = "";
		try {
			if (cursor != null) {
				int idx = cursor.getColumnIndex(colName);
				if (idx >= 0) {
					result = cursor.getString(idx);
				}
			}
		} catch (Exception e) {
			DebugLog.e(TAG,"",e);
		}

		return result;
	}
	
	protected double getDoubleColumn(String colName, Cursor cursor){
		// Falls back to negative infinity in the same cases.
		double result = Double.NEGATIVE_INFINITY;
		
		try {
			if (cursor != null) {
				int idx = cursor.getColumnIndex(colName);
				if (idx >= 0) {
					result = cursor.getDouble(idx);
				}
			}
		} catch (Exception e) {
			DebugLog.e(TAG,"",e);
		}
		
		return result;
	}
	
	/**
	 * Reads the row the cursor is positioned on, so the caller must move it onto a row first. The
	 * dlna flag is not read here.
	 */
	protected void getInfo(Cursor cursor) {
		id = getIntColumn(_ID, cursor);
		deviceId = getIntColumn(DEVICE_ID, cursor);
	}
}
