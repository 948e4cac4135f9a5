/*
 * Reads media and folder data for one DLNA device from the local database through DBManager and
 * hands it to callers. The video, audio and image list methods, paged or not, convert each DLNA
 * record one by one with DLNAInfoUtil.convert into PlayListItemInfo items, in the order DBManager
 * returns them. The count, folder, search and per-folder methods pass their arguments straight
 * through and return DBManager's result unchanged. The class keeps no state, so its methods can be
 * called in any order.
 */
package com.huawei.android.ttshare.db;

import android.database.Cursor;

import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAFolderInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.util.DLNAInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class RemoteDBDataProvider {
    
    /**
     * Builds a play list of every video on the device. The loop expects a non-null list from
     * DBManager; an empty list gives an empty ArrayList rather than null.
     */
    public ArrayList<PlayListItemInfo> getVideoInfoByDeviceId(int deviceId) {
        ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
        List<DLNAVideoInfo> dlnaList = DBManager.getVideoByDeviceId(deviceId);
        for (DLNAVideoInfo videoInfo : dlnaList) {
            PlayListItemInfo info = DLNAInfoUtil.convert(videoInfo);
            list.add(info);
        }
        return list;
    }

    /**
     * The count is returned as DBManager gives it. No records are fetched or converted in this
     * class to produce it.
     */
    public int getTotalVideoByDeviceId(int deviceId) {   
        return DBManager.getTotalVideoByDeviceId(deviceId);
    }

    public ArrayList<PlayListItemInfo> getAudioInfoByDeviceId(int deviceId) {
        ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
        List<DLNAAudioInfo> dlnaList = DBManager.getAudioByDeviceId(deviceId);
        for (DLNAAudioInfo audioInfo : dlnaList) {
            PlayListItemInfo info = DLNAInfoUtil.convert(audioInfo);
            list.add(info);
        }
        return list;
    }

    public int getTotalAudioByDeviceId(int deviceId) {   
        return DBManager.getTotalAudioByDeviceId(deviceId);
    }
    

    /**
     * Same one-to-one conversion as the video and audio lists. An image record becomes a
     * PlayListItemInfo just like a video or audio record, so callers can treat all three kinds
     * alike.
     */
    public ArrayList<PlayListItemInfo> getImagesInfoByDeviceId(int deviceId) {
        ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
        List<DLNAImageInfo> dlnaList = DBManager.getImagesByDeviceId(deviceId);
        for (DLNAImageInfo imageInfo : dlnaList) {
            PlayListItemInfo info = DLNAInfoUtil.convert(imageInfo);
            list.add(info);
        }

        return list;
    }

    public int getTotalImageByDeviceId(int deviceId) {   
        return DBManager.getTotalImageByDeviceId(deviceId);
    }

    /**
     * Folder lookups return DBManager's DLNAFolderInfo lists as they are, with no conversion in
     * this class.
     */
    public List<DLNAFolderInfo> getRootFoldersByDeviceId(int deviceId) {
        return DBManager.getRootFoldersByDeviceId(deviceId);
    }

    public List<DLNAFolderInfo> getFolderChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        return DBManager.getFolderChildrenByDeviceIdAndFolderId(deviceId, folderId);
    }

    public List<DLNAImageInfo> getImageChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        return DBManager.getImageChildrenByDeviceIdAndFolderId(deviceId, folderId);
    }

    public List<DLNAAudioInfo> getAudioChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        return DBManager.getAudioChildrenByDeviceIdAndFolderId(deviceId, folderId);
    }

    public List<DLNAVideoInfo> getVideoChildrenByDeviceIdAndFolderId(int deviceId, String folderId) {
        return DBManager.getVideoChildrenByDeviceIdAndFolderId(deviceId, folderId);
    }

    public int getTotalFolderByDeviceIdAndFolderId(int deviceId, String folderId) {
        return DBManager.getTotalFolderByDeviceIdAndFolderId(deviceId, folderId);
    }

    public String getParentIdByDeviceIdAndFolderId(int deviceId, String folderId) {
        return DBManager.getParentIdByDeviceIdAndFolderId(deviceId, folderId);
    }

    /**
     * Unlike the typed search methods below, this returns a raw Cursor, and the caller must close
     * it.
     */
    public Cursor getMediasBySearchQuery(int deviceID, String mType, String mQuery) {
        return DBManager.getMediasBySearchQuery(deviceID, mType, mQuery);
    }

    /**
     * Typed search results stay as DLNAVideoInfo, DLNAAudioInfo or DLNAImageInfo lists and are not
     * converted to PlayListItemInfo.
     */
    public List<DLNAVideoInfo> getVedioBySearchQuery(int deviceID, String mQuery) {
        return DBManager.getVedioBySearchQuery(deviceID, mQuery);
    }

    public List<DLNAAudioInfo> getAudioBySearchQuery(int deviceID, String mQuery) {
        return DBManager.getAudioBySearchQuery(deviceID, mQuery);
    }

    public List<DLNAImageInfo> getImageBySearchQuery(int deviceID, String mQuery) {
        return DBManager.getImageBySearchQuery(deviceID, mQuery);
    }

    /**
     * Takes a device id and returns DBManager's DLNAImageInfo list unconverted, unlike
     * getImagesInfoByDeviceId, which converts each record.
     */
    public List<DLNAImageInfo> getImagesById(int deviceId) {
        return DBManager.getImagesById(deviceId);
    }

	/**
	 * The page size is fixed at 100 here. start is passed to DBManager unchanged, so its meaning
	 * is whatever DBManager's pagination gives it.
	 */
	public ArrayList<PlayListItemInfo> getAudioInfoByDeviceIdWithPagination(int deviceId, int start) {
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		List<DLNAAudioInfo> dlnaList = DBManager.getAudioByDeviceIdWithPagination(deviceId, start, 100);
		for (DLNAAudioInfo audioInfo : dlnaList) {
			PlayListItemInfo info = DLNAInfoUtil.convert(audioInfo);
			list.add(info);
		}
		return list;
	}

	/**
	 * Same fixed page size of 100 as the audio variant, with the image records converted one by
	 * one.
	 */
	public ArrayList<PlayListItemInfo> getImagesInfoByDeviceIdWithPagination(int deviceId, int start) {
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		List<DLNAImageInfo> dlnaList = DBManager.getImagesByDeviceIdWithPagination(deviceId, start, 100);
		for (DLNAImageInfo imageInfo : dlnaList) {
			PlayListItemInfo info = DLNAInfoUtil.convert(imageInfo);
			list.add(info);
		}
		return list;
	}

	/**
	 * Same fixed page size of 100, applied to video records.
	 */
	public ArrayList<PlayListItemInfo> getVideoInfoByDeviceIdWithPagination(int deviceId, int start) {
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		List<DLNAVideoInfo> dlnaList = DBManager.getVideoByDeviceIdWithPagination(deviceId, start, 100);
		for (DLNAVideoInfo videoInfo : dlnaList) {
			PlayListItemInfo info = DLNAInfoUtil.convert(videoInfo);
			list.add(info);
		}
		return list;
	}

	/**
	 * Same as the fixed-page method but the caller chooses the limit. With limit 100 it makes the
	 * same DBManager call as getAudioInfoByDeviceIdWithPagination for the same start.
	 */
	public ArrayList<PlayListItemInfo> getAudioInfoByDeviceIdWithStartAndLimit(int deviceId, int start, int limit) {
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		List<DLNAAudioInfo> dlnaList = DBManager.getAudioByDeviceIdWithPagination(deviceId, start, limit);
		for (DLNAAudioInfo audioInfo : dlnaList) {
			PlayListItemInfo info = DLNAInfoUtil.convert(audioInfo);
			list.add(info);
		}
		return list;
	}

	public ArrayList<PlayListItemInfo> getImagesInfoByDeviceIdWithStartAndLimit(int deviceId, int start, int limit) {
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		List<DLNAImageInfo> dlnaList = DBManager.getImagesByDeviceIdWithPagination(deviceId, start, limit);
		for (DLNAImageInfo imageInfo : dlnaList) {
			PlayListItemInfo info = DLNAInfoUtil.convert(imageInfo);
			list.add(info);
		}
		return list;
	}

	/**
	 * Video counterpart of the caller-sized pages. It calls the same DBManager pagination method
	 * as getVideoInfoByDeviceIdWithPagination, with limit in place of 100.
	 */
	public ArrayList<PlayListItemInfo> getVideoInfoByDeviceIdWithStartAndLimit(int deviceId, int start, int limit) {
		ArrayList<PlayListItemInfo> list = new ArrayList<PlayListItemInfo>();
		List<DLNAVideoInfo> dlnaList = DBManager.getVideoByDeviceIdWithPagination(deviceId, start, limit);
		for (DLNAVideoInfo videoInfo : dlnaList) {
			PlayListItemInfo info = DLNAInfoUtil.convert(videoInfo);
			list.add(info);
		}
		return list;
	}

}
