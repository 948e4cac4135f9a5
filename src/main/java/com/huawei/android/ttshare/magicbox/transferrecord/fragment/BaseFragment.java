package com.huawei.android.ttshare.magicbox.transferrecord.fragment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.info.DLNAAudioInfo;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.DLNAVideoInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.player.PlayingInfo;
import com.huawei.android.ttshare.ui.ImagePlayerActivity;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.ui.NativePlayerActivity;
import com.huawei.android.ttshare.util.DLNAInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseFragment extends Fragment {

    /**
     * Value sent under the "extra" key, and only to ImagePlayerActivity.
     */
    public static final String ISFROMTRANSLATE = "isfromtranslate";

    /**
     * @param type
     *            file type: 4 or 20 --> video, 5 --> audio, 6 --> image
     */
    protected String getMediaType(int type) {
        // Any type other than 4, 5, 6 or 20 falls through to this empty string.
        String mediaType = "";

        switch (type) {
            case 5:
                mediaType = "audio";
                break;
            case 6:
                mediaType = "image";
                break;
            case 4:
                mediaType = "video";
                break;
            case 20:
                mediaType = "video";
                break;
            default:
                break;
        }

        return mediaType;
    }

    /**
     * Scans every playing entry and keeps the last one whose item media type equals mediaType, so
     * with two matches the later entry wins. Returns null when the manager gives no list or
     * nothing matches.
     */
    protected PlayListItemInfo getCurrentPlayListItem(String mediaType) {
        PlayListItemInfo currentItemInfo = null;
        List<PlayingInfo> infos = MediaPlayerManager.getInstance()
                .getPlayingInfo();

        if (infos == null) {
            return currentItemInfo;
        }

        for (PlayingInfo info : infos) {
            if ((info.getPlayListItemInfo() != null)) {
                if (mediaType.equals(info.getPlayListItemInfo()
                        .getItemMediaType())) {
                    currentItemInfo = info.getPlayListItemInfo();
                }
            }
        }
        return currentItemInfo;

    }

    /**
     * Builds a list with at most one converted item: type 6 gives an image entry, 5 an audio entry
     * (name is also used as its title), 4 or 20 a video entry, and any other type an empty list.
     * Each entry carries path as its data and is marked as not DLNA.
     */
    protected List<PlayListItemInfo> getPlayListItemInfo(String path, int type,
            String name) {
        List<PlayListItemInfo> playListItemInfoList = new ArrayList<PlayListItemInfo>();
        PlayListItemInfo itemInfo = null;
        if (type == 6) {
            List<DLNAImageInfo> imageInfoList = new ArrayList<DLNAImageInfo>();
            DLNAImageInfo info = new DLNAImageInfo();
            info.setData(path);
            info.setName(name);
            info.setDlna(false);
            imageInfoList.add(info);
            for (DLNAImageInfo dlnaImageInfo : imageInfoList) {
                itemInfo = DLNAInfoUtil.convert(dlnaImageInfo);
                playListItemInfoList.add(itemInfo);
            }
        } else if (type == 5) {
            List<DLNAAudioInfo> audioInfoList = new ArrayList<DLNAAudioInfo>();
            DLNAAudioInfo info = new DLNAAudioInfo();
            info.setData(path);
            info.setName(name);
            info.setTitle(name);
            info.setDlna(false);
            audioInfoList.add(info);
            for (DLNAAudioInfo dlnaAudioInfo : audioInfoList) {
                itemInfo = DLNAInfoUtil.convert(dlnaAudioInfo);
                playListItemInfoList.add(itemInfo);
            }
        } else if (type == 4 || type == 20) {
            List<DLNAVideoInfo> videoInfoList = new ArrayList<DLNAVideoInfo>();
            DLNAVideoInfo info = new DLNAVideoInfo();
            info.setData(path);
            info.setName(name);
            info.setDlna(false);
            videoInfoList.add(info);
            for (DLNAVideoInfo dlnaVideoInfo : videoInfoList) {
                itemInfo = DLNAInfoUtil.convert(dlnaVideoInfo);
                playListItemInfoList.add(itemInfo);
            }
        }
        return playListItemInfoList;
    }

    /**
     * Returns null for any type other than 4, 5, 6 or 20.
     */
    protected Intent getIntentFromMediaType(int type) {
        Intent intent = null;

        if (type == 6) {
            intent = new Intent(getActivity(), ImagePlayerActivity.class);
            intent.putExtra("extra", ISFROMTRANSLATE);
        } else if (type == 4 || type == 20) {
            intent = new Intent(getActivity(), NativePlayerActivity.class);
        } else if (type == 5) {
            intent = new Intent(getActivity(), MusicPlayerActivity.class);
        }

        return intent;
    }

    /**
     * Casts the host to BaseActivity. It saves the animation flag, disables it for this one
     * launch, then restores it, so later transitions keep the earlier setting.
     */
    protected void startToActivity(Intent intent) {
        boolean animationEnable = ((BaseActivity) getActivity())
                .getActivityAnimationEnabled();
        ((BaseActivity) getActivity()).setActivityAnimationEnabled(false);
        getActivity().startActivity(intent);
        ((BaseActivity) getActivity())
                .setActivityAnimationEnabled(animationEnable);
    }

    protected void onitemclick(String path, int type, String name ) {

        // Videos are handed to an external viewer
        if (type == 4 || type == 20) {
        	
            // A null or empty path does nothing for videos.
            if(null != path && !"".equals(path)){
            	
            	Uri uri = Uri.fromFile(new File(path));   
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Setting the MIME type lets the system offer apps that handle video for this file
                // URI.
                intent.setDataAndType(uri, "video/*");   
                startActivity(intent); 
            }
            
        } else {
        	
            List<PlayListItemInfo> tmpPlayList = getPlayListItemInfo(path, type,
                    name);
            // Only types 5 and 6 reach this branch, and any other type returns here with an empty
            // list, so the intent obtained below is never null.
            if (tmpPlayList.isEmpty()) {
                return;
            }

            // The playlist always holds exactly one item, so it starts at index 0.
            int playIndex = 0;

            // The same "-1" device id goes both to the manager and, as CHOICED_DEVICE_ID, to the
            // player.
            String dlnaDeviceId = "-1";

            PlayListItemInfo currentItemInfo = getCurrentPlayListItem(getMediaType(type));
            Intent intent = getIntentFromMediaType(type);
            
            // If the new item's data and the playing item's data are both "/sdcard/a.mp3", the
            // player gets IS_FROM_PLAYING set to true. A different path leaves the extra unset.
            String tmpMediaPath = tmpPlayList.get(playIndex).getItemNode()
                    .getData();
            if (currentItemInfo != null) {
                String existMediaPath = currentItemInfo.getItemNode().getData();
                if (tmpMediaPath.equals(existMediaPath)) {
                    intent.putExtra("IS_FROM_PLAYING", true);

                }
            }

            // setPlayList
            MediaPlayerManager.getInstance().setPlaylist(
                    1, dlnaDeviceId, playIndex,
                    tmpPlayList);
            intent.putExtra("PLAY_INDEX", playIndex);
            intent.putExtra("CHOICED_DEVICE_ID", dlnaDeviceId);

            startToActivity(intent);
        }
    }
}
