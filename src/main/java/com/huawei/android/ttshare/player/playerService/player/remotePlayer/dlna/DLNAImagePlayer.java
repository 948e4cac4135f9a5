/*
 * Image version of the audio DLNA player. realPlay uses the same three branches but calls the
 * transport's image methods and tags generated metadata as a photo, and a stop from the renderer
 * is turned into an error callback.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DLNAImagePlayer extends DLNAPlayer {

    @Override
    public int play(int deviceId, String path, String metaData) {
        return super.play(deviceId, path, metaData);
    }

    @Override
    protected boolean realPlay(int deviceId, String videopath, String metadata, String currentUri) {
        String requestUrl;
        if (metadata != null) {
            Log.d("DLNAImagePlayer", " ----->realPlay--->DMS photo = " + metadata);
            // Caller metadata is sent as is, and the path is recorded only if playImage succeeds.
            boolean result = mAVTransportImpl.playImage(deviceId, videopath, metadata);
            if (result) {
                mSyncManager.setCurrentMedia(videopath);
                return true;
            }
        } else if (videopath.startsWith("http")) {
            // 先找到/sd的位置
            int length = videopath.length();
            // Same "/sd" split as the audio player: only the segments from "sd..." onward are
            // URL-encoded, while the scheme, host and port stay as given.
            int index = videopath.indexOf("/sd");
            if (-1 == index) {
                return false;
            }
            // URL编码
            String startUrl = videopath.substring(0, index);
            String encodeUrl = videopath.substring(index + 1, length);

            String[] mString = encodeUrl.split("/");
            try {
                requestUrl = startUrl;
                for (String str : mString) {
                    requestUrl += "/";
                    requestUrl += URLEncoder.encode(str, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
            // URLEncoder把空格编码成+，这里改为%20
            requestUrl = requestUrl.replace("+", "%20");
            String titleName = TextUtils.htmlEncode(videopath.substring(videopath.lastIndexOf("/") + 1));
            String newMetada = "<DIDL-Lite><item><dc:title>" + titleName
                    + "</dc:title><upnp:class>object.item.imageItem.photo</upnp:class></item></DIDL-Lite>";

            // Unlike the audio branch, playImage is not given currentUri.
            boolean result = mAVTransportImpl.playImage(deviceId, requestUrl, newMetada);

            if (result) {

                mSyncManager.setCurrentMedia(requestUrl);
                return true;
            }
        } else {
            // Local paths go to playLocalImage, and a non-empty returned URL counts as success.
            requestUrl = mAVTransportImpl.playLocalImage(deviceId, videopath);
            if (!TextUtils.isEmpty(requestUrl)) {
                mSyncManager.setCurrentMedia(requestUrl);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void doDMRStateStop() {
        if (mIPlayErrorListener != null) {
            mIPlayErrorListener.onPlayError(0, -5, this);
        }
    }

}
