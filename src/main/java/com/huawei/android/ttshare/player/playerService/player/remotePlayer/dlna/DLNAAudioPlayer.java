/*
 * Sends audio to a DLNA renderer through mAVTransportImpl and picks the request by input. Caller
 * metadata is passed through unchanged, an http path is re-encoded and given generated DIDL-Lite
 * metadata, and any other path goes to the transport, which returns the URL it will serve. Each
 * success records the played URL in mSyncManager, and every failure returns false.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DLNAAudioPlayer extends DLNAPlayer {

    @Override
    public int play(int deviceId, String path, String metaData) {
        return super.play(deviceId, path, metaData);
    }

    @Override
    protected boolean realPlay(int deviceId, String videopath, String metadata, String currentUri) {
        String requestUrl;
        if (metadata != null) {
            Log.d("DLNAAudioPlayer", " ----->realPlay--->DMS audio = " + metadata);
            boolean result = mAVTransportImpl.play(deviceId, videopath, metadata, currentUri, false);
            if (result) {
                mSyncManager.setCurrentMedia(videopath);
                return true;
            }
        } else if (videopath.startsWith("http")) {
            // 先找到/sd的位置
            int length = videopath.length();
            // With no "/sd" in the URL, the http branch gives up before sending any request.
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
                    requestUrl = requestUrl + "/";
                    requestUrl = requestUrl + URLEncoder.encode(str, "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return false;
            }
            // URLEncoder把空格编码成+，这里改为%20
            requestUrl = requestUrl.replace("+", "%20");
            // The title comes from the unencoded path, so it reads "My Song.mp3", and it is
            // HTML-escaped for the XML.
            String titleName = TextUtils.htmlEncode(videopath.substring(videopath.lastIndexOf("/") + 1));
            String newMetada = "<DIDL-Lite><item><dc:title>" + titleName
                    + "</dc:title><upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>";
            boolean result = mAVTransportImpl.play(deviceId, requestUrl, newMetada, currentUri, false);
            if (result) {
                mSyncManager.setCurrentMedia(requestUrl);
                return true;
            }
        } else {
            requestUrl = mAVTransportImpl.play(deviceId, videopath, currentUri, false);
            if (!TextUtils.isEmpty(requestUrl)) {
                mSyncManager.setCurrentMedia(requestUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the DIDL item fields (title, class and res) without the DIDL-Lite and item wrappers;
     * the size attribute is a fixed value and is not read from the file.
     */
    public String getMetaDataMagicBoxAudio(String audioURLPath) {
        String metaData = null;
        StringBuffer sb = new StringBuffer();

        sb.append("<dc:title>" + TextUtils.htmlEncode(audioURLPath.substring(audioURLPath.lastIndexOf("/") + 1))
                + "</dc:title>");
        sb.append("<upnp:class>object.item.audioItem.musicTrack</upnp:class>");
        sb.append("<res size=\"4433059\" protocolInfo=\"http-get:*:audio/mpeg:*\">"
                + TextUtils.htmlEncode(audioURLPath) + "</res>");

        metaData = sb.toString();

        return metaData;

    }

}
