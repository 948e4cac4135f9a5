/*
 * Builds the music library lists shown to the user and converts them into DLNA playlist rows and
 * play-history entries, all through the one MusicDAO held by the singleton. Folder and album lists
 * are made by reading every track from the DAO and grouping the tracks in memory. Folders are
 * grouped by the directory part of each track path and albums by album id, then both are ordered
 * by the pinyin of their names. getDlnaListItemInfos turns any mix of those folder, album and
 * track objects into playlist rows. The history methods leave storage to the DAO and announce each
 * add or delete with a broadcast.
 */
package com.huawei.android.ttshare.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.ttshare.db.MusicDAO;
import com.huawei.android.ttshare.info.DLNAAVInfo;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAFolderInfo;
import com.huawei.android.ttshare.info.DLNAMediaInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.vo.AlbumVO;
import com.huawei.android.ttshare.ui.vo.ArtistVO;
import com.huawei.android.ttshare.ui.vo.MusicFolderVO;
import com.huawei.android.ttshare.ui.vo.MusicVO;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class MusicLogic {
	private static final String TAG = "IShare.Music.MusicLogic";
	private static MusicLogic instance;
	/**
	 * Orders folder paths by the pinyin of the text after the final slash, ignoring case; a path
	 * with no slash is compared whole, because lastIndexOf returns -1 and the substring then
	 * starts at 0.
	 */
	public static final Comparator<String> COMPARATOR_CHINESE_FOLDER = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			String lhPinYin = Utils.getPinYin(lhs.substring(lhs.lastIndexOf("/") + 1));
			String rhPinYin = Utils.getPinYin(rhs.substring(rhs.lastIndexOf("/") + 1));
			return lhPinYin.compareToIgnoreCase(rhPinYin);
		}
	};
	

	/**
	 * Orders albums by the pinyin of their album title, ignoring case; getAllAlbums sorts its
	 * result with it.
	 */
	public static final Comparator<AlbumVO> COMPARATOR_CHINESE_ALBUM = new Comparator<AlbumVO>() {

		@Override
		public int compare(AlbumVO lhs, AlbumVO rhs) {
			String lhPinYin = Utils.getPinYin(lhs.getAlbum());
			String rhPinYin = Utils.getPinYin(rhs.getAlbum());
			return lhPinYin.compareToIgnoreCase(rhPinYin);
		}
	};

	

	private MusicDAO mMusicDAO;
	private static byte[] sLock = new byte[0];
	private MusicLogic() {
		mMusicDAO = new MusicDAO();
	}

	/**
	 * Synchronized so that concurrent first calls create just one instance, and with it just one
	 * MusicDAO.
	 */
	public static synchronized MusicLogic getInstance() {
		if (null == instance) {
			instance = new MusicLogic();
		}
		return instance;
	}
	
	
	/**
	 * Turns the pinyin-ordered folder groups into view objects in the same order. For a track at
	 * /sdcard/Music/a.mp3 the folder path is /sdcard/Music, the name and display text are both
	 * Music, and the sub-file count is the number of tracks grouped there.
	 */
	public List<MusicFolderVO> getMusicFolderList(Context paramContext) {
		List<MusicFolderVO> musicFolders = new ArrayList<MusicFolderVO>();
		TreeMap<String, List<MusicVO>> folderGroups = getFolderGroups(paramContext);
		Iterator<Map.Entry<String, List<MusicVO>>> localIterator = folderGroups.entrySet().iterator();
		while (localIterator.hasNext()) {
			Map.Entry<String, List<MusicVO>> entry = (Map.Entry<String, List<MusicVO>>) localIterator.next();
			String path = entry.getKey();
			String name = path.substring(path.lastIndexOf("/") + 1);
			List<MusicVO> value = entry.getValue();
			MusicFolderVO folderVO = new MusicFolderVO();
			folderVO.setName(name);
			folderVO.setDisplay(name);
			folderVO.setPath(path);
			folderVO.setSubFileCount(value.size());
			folderVO.setMusicChilds(value);
			musicFolders.add(folderVO);
		}
		return musicFolders;
	}

	/**
	 * Counts tracks per folder from the DAO's list of paths without building track objects, using
	 * the same folder key and ordering as getFolderGroups.
	 */
	private TreeMap<String, Integer> getFolderGroupCounts(Context paramContext) {
		TreeMap<String, Integer> folderGroupMap = new TreeMap<String, Integer>(
				COMPARATOR_CHINESE_FOLDER);
		List<String> allMusicPaths = this.mMusicDAO
				.getAllMusicPaths(paramContext);
		DebugLog.d(TAG, "allMusicPaths-----$" + allMusicPaths);
		int size = allMusicPaths.size();
		for (int i = 0; i < size; i++) {
			String musicPath = (String) allMusicPaths.get(i);
			// Everything before the final slash is the folder; for a path without a slash
			// lastIndexOf returns -1 and substring throws StringIndexOutOfBoundsException.
			String folderPath = musicPath.substring(0,
					musicPath.lastIndexOf("/"));
			if (folderGroupMap.containsKey(folderPath)) {
				folderGroupMap.put(folderPath,
						folderGroupMap.get(folderPath) + 1);
			} else {
				folderGroupMap.put(folderPath, 1);
			}

		}

		return folderGroupMap;
	}

	/**
	 * Groups every track from the DAO under its directory, keeping the DAO's order inside each
	 * group; the folder comparator sets the order of the keys.
	 */
	private TreeMap<String, List<MusicVO>> getFolderGroups(
			Context paramContext) {
		TreeMap<String, List<MusicVO>> folderGroupMap = new TreeMap<String, List<MusicVO>>(
				COMPARATOR_CHINESE_FOLDER);
		List<MusicVO> allMusics = this.mMusicDAO.getAllMusic(paramContext);
		DebugLog.d(TAG, "allMusicPaths-----$" + allMusics);
		int size = allMusics.size();
		for (int i = 0; i < size; i++) {
			MusicVO localMusicVO = (MusicVO) allMusics.get(i);

			String musicPath = localMusicVO.getData();
			String folderPath = musicPath.substring(0,
					musicPath.lastIndexOf("/"));
			DebugLog.d(TAG, "folderPath-----$" + folderPath);
			// The first track seen in a folder creates that folder's list, and later tracks are
			// appended to it.
			if (folderGroupMap.containsKey(folderPath)) {
				((List<MusicVO>) folderGroupMap.get(folderPath))
						.add(localMusicVO);
			} else {

				ArrayList<MusicVO> musicList = new ArrayList<MusicVO>();
				musicList.add(localMusicVO);
				folderGroupMap.put(folderPath, musicList);
			}
		}
		return folderGroupMap;
	}

	/**
	 * Groups tracks by album id in a HashMap, so the key order is unspecified; callers that need
	 * an order must sort afterwards.
	 */
	private HashMap<Integer, List<MusicVO>> getAlbumGroups(
			Context paramContext) {
		HashMap<Integer, List<MusicVO>> albumGroupMap = new HashMap<Integer, List<MusicVO>>();
		List<MusicVO> allMusics = this.mMusicDAO.getAllMusic(paramContext);
		DebugLog.d(TAG, "allMusicPaths-----$" + allMusics);
		int size = allMusics.size();
		for (int i = 0; i < size; i++) {
			MusicVO localMusicVO = (MusicVO) allMusics.get(i);

			if (albumGroupMap.containsKey(localMusicVO.getAlbumId())) {
				((List<MusicVO>) albumGroupMap.get(localMusicVO.getAlbumId()))
						.add(localMusicVO);
			} else {

				ArrayList<MusicVO> musicList = new ArrayList<MusicVO>();
				musicList.add(localMusicVO);
				albumGroupMap.put(localMusicVO.getAlbumId(), musicList);
			}
		}
		return albumGroupMap;
	}

	/**
	 * Asks the DAO for one AlbumVO per distinct album id found among all tracks, then sorts them
	 * by pinyin title; because of that final sort, the HashMap's iteration order does not affect
	 * the result.
	 */
	public List<AlbumVO> getAllAlbums(Context paramContext) {
		List<AlbumVO> musicAlbums = new ArrayList<AlbumVO>();
		HashMap<Integer, List<MusicVO>> albumGroups = getAlbumGroups(paramContext);

		Iterator<Map.Entry<Integer, List<MusicVO>>> localIterator = albumGroups
				.entrySet().iterator();
		while (localIterator.hasNext()) {
			Map.Entry<Integer, List<MusicVO>> entry = localIterator.next();

			AlbumVO albumVO = this.mMusicDAO.getAlbumById(paramContext,
					entry.getKey());
			musicAlbums.add(albumVO);
		}
		Collections.sort(musicAlbums, COMPARATOR_CHINESE_ALBUM);
		return musicAlbums;
	}

	public List<ArtistVO> getALlArtists(Context paramContext) {

		return mMusicDAO.getALLArtists(paramContext);
	}

	public List<MusicVO> getMusicsByAlbum(Context paramContext, int albumId) {

		return mMusicDAO.getMusicsByAlbum(paramContext, albumId);

	}
	
	/**
	 * Clears the caller's list and refills it with one unchecked audio row for each recognised
	 * element of dataList, then returns that same list object. Elements that are not folder, album
	 * or track objects get no row.
	 */
	public List<PlayListItemInfo> getDlnaListItemInfos(
			List<PlayListItemInfo> listItemInfos, List<?> dataList){
		
		listItemInfos.clear();
		PlayListItemInfo listItemInfo = null;
		

		MusicVO musicVO = null;
		
		for (int i = 0; i < dataList.size(); i++) {
			Object object = dataList.get(i);
			listItemInfo = new PlayListItemInfo();
			
			// A folder becomes a container row whose node carries the folder path and whose child
			// count is the folder's track count.
			if(object instanceof MusicFolderVO){
				 MusicFolderVO musicFolderVO = (MusicFolderVO) object;
				 listItemInfo.setChecked(false);
				 listItemInfo.setChildCountOfContainer(musicFolderVO.getSubFileCount());
				 listItemInfo.setContainer(true);
				 listItemInfo.setItemMediaType("audio");

                DLNAFolderInfo folderInfo = new DLNAFolderInfo();
                folderInfo.setData(musicFolderVO.getPath());

				 listItemInfo.setFolderItemNode(folderInfo);
				 
				listItemInfo.setItemName(musicFolderVO.getName());
				listItemInfos.add(listItemInfo);
			}else if(object instanceof AlbumVO){
				
				// An album also becomes a container, but its node data is the album title rather
				// than a path, and no child count is set.
				listItemInfo.setChecked(false);
				listItemInfo.setContainer(true);
				listItemInfo.setItemMediaType("audio");
                DLNAFolderInfo folderInfo = new DLNAFolderInfo();
                folderInfo.setData(((AlbumVO)object).getAlbum());
				 listItemInfo.setFolderItemNode(folderInfo);
				listItemInfo.setItemName(((AlbumVO)object).getAlbum());
				listItemInfos.add(listItemInfo);
			}else if(object instanceof MusicVO){
				// A track becomes a leaf row: its media node holds the file path, title and
				// artist, and the row id is the track id.
				musicVO = (MusicVO) object;
				
				listItemInfo.setChecked(false);
				listItemInfo.setContainer(false);
				listItemInfo.setItemMediaType("audio");
				listItemInfo.setItemName(musicVO.getTitle());
				DLNAMediaInfo itemNode = DLNAMediaInfo.getInstance("audio");
				itemNode.setData(musicVO.getData());
				
				listItemInfo.setId(musicVO.getId());
				itemNode.setTitle(musicVO.getTitle());
				((DLNAAVInfo)itemNode).setArtist(musicVO.getArtist());
				listItemInfo.setItemNode(itemNode);
				listItemInfos.add(listItemInfo);
			}



		}
		
		
		
		return listItemInfos;
	}

	/**
	 * Stores the item through the DAO first, even when it is null. The add broadcast, carrying the
	 * item's data path, is sent only when the item, its node and non-empty data are all present.
	 */
	public void addMusicPlayHistory(Context context, PlayListItemInfo itemInfo) {
		mMusicDAO.addMusicPlayHistory(context, itemInfo);
		if (itemInfo != null && itemInfo.getItemNode() != null && !TextUtils.isEmpty(itemInfo.getItemNode().getData())) {
			Intent localIntent = new Intent("com.huawei.multiscreen.ACTION_ADD_MUSIC_HISTORY");
			localIntent.putExtra("Operate", "Add");
			localIntent.putExtra("data", itemInfo.getItemNode().getData());
			context.sendBroadcast(localIntent);
		}
	}

	/**
	 * Works like addMusicPlayHistory but sends a delete event; the DAO delete call takes no
	 * context.
	 */
	public void deleteMusicPlayHistory(Context context,
			PlayListItemInfo itemInfo) {
		mMusicDAO.deleteMusicPlayHistory(itemInfo);
		if (itemInfo != null && itemInfo.getItemNode() != null && !TextUtils.isEmpty(itemInfo.getItemNode().getData())) {
			Intent localIntent = new Intent("com.huawei.multiscreen.ACTION_DELETE_MUSIC_HISTORY");
			localIntent.putExtra("Operate", "Delete");
			localIntent.putExtra("data", itemInfo.getItemNode().getData());
			context.sendBroadcast(localIntent);
		}
	}

	public List<PlayListItemInfo> getALLMusicPlayHistory(Context paramContext) {
		DebugLog.d(TAG, "getALLMusicPlayHistory");
		return mMusicDAO.getALLMusicPlayHistory(paramContext);
	}

	/**
	 * Rebuilds MusicVO tracks from stored history rows; each row's node must be a DLNAAudioInfo,
	 * or the cast throws ClassCastException.
	 */
	public List<MusicVO> getAllHistoryMusicVOs(
			List<PlayListItemInfo> musicHistoryInfos) {
		List<MusicVO> musicVOs = new ArrayList<MusicVO>();
		for (int i = 0; i < musicHistoryInfos.size(); i++) {

			PlayListItemInfo itemInfo = musicHistoryInfos.get(i);
			MusicVO musicVO = new MusicVO();
			DLNAAudioInfo audioInfo = (DLNAAudioInfo) itemInfo.getItemNode();
			musicVO.setId(audioInfo.getId());
			musicVO.setAlbum(audioInfo.getAlbum());
			musicVO.setArtist(audioInfo.getArtist());
			musicVO.setArtistId(audioInfo.getArtistId());
			musicVO.setData(audioInfo.getData());
			// An empty duration or the literal text null becomes 0; any other non-numeric text
			// makes Integer.valueOf throw NumberFormatException.
			musicVO.setDuration(Integer.valueOf((TextUtils.isEmpty(audioInfo
					.getDuration()) || audioInfo.getDuration().equals("null")) ? "0" : audioInfo.getDuration()));
			musicVO.setTitle(audioInfo.getTitle());
			musicVOs.add(musicVO);

		}

		return musicVOs;
	}

}
