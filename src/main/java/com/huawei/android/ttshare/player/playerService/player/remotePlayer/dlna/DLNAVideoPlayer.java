/*
 * Video variant of the DLNA player that builds its own request for http urls that arrive without
 * metadata. Each path segment from the first "/sd" onward is URL-encoded, spaces become %20, and a
 * minimal DIDL-Lite video item titled with the escaped file name is sent along. Requests that
 * carry metadata, and urls that are not http, follow the base class logic.
 */
package com.huawei.android.ttshare.player.playerService.player.remotePlayer.dlna;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class DLNAVideoPlayer extends DLNAPlayer {
    @Override
    public int play(int position, String playUrl, String description) {
        return super.play(position, playUrl, description);
    }

    @Override
    protected boolean realPlay(int device, String playUrl, String description, String timeStr) {
        boolean playFrameOK = false;

        // String类型的description判断非空使用观察字符串是否为null，而不是使用trim等方法
        if (description != null) {
            Log.d("DLNAImagePlayer", " ----->realPlay--->DMS video = " + description);
            playFrameOK = mAVTransportImpl.play(device, playUrl, description, timeStr, false);

            if (playFrameOK) {
                // 设定当前播放Url
                mSyncManager.setCurrentMedia(playUrl);
                playFrameOK = true;
            }
        } else {
            // An http url without a "/sd" segment is rejected before the renderer is contacted.
            if (playUrl.startsWith("http")) {
                //特殊字符url编码
                int sd_index = playUrl.indexOf("/sd");
                if (-1 == sd_index) {
                    return false;
                }
                String urlPrefix = playUrl.substring(0, sd_index);
                String urlEncode = playUrl.substring(sd_index + 1, playUrl.length());
                String[] encodeArray = urlEncode.split("/");
                try {
                    for (String str : encodeArray) {
                        urlPrefix += "/";
                        urlPrefix += URLEncoder.encode(str, "UTF-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return playFrameOK;
                }

                // URLEncoder turns spaces into '+', which are rewritten as %20. A literal plus was
                // already encoded as %2B and is left alone.
                String requestUrl = urlPrefix.replace("+", "%20");

                // 标题取自原始Url的文件名，需做XML转义
                String value = "<DIDL-Lite>" + "<item>" + "<dc:title>"
                        + TextUtils.htmlEncode(playUrl.substring(playUrl.lastIndexOf("/") + 1)) + "</dc:title>"
                        + "<upnp:class>object.item.videoItem</upnp:class>" + "</item>"
                        + "</DIDL-Lite>";
                // The registered media is the encoded url, so later sync comparisons use the same
                // string the renderer received.
                playFrameOK = mAVTransportImpl.play(device, requestUrl, value, timeStr, false);
                if (playFrameOK) {
                    mSyncManager.setCurrentMedia(requestUrl);
                    playFrameOK = true;
                }
            } else {
                String getUrl = mAVTransportImpl.play(device, playUrl, timeStr, false);
                if (!TextUtils.isEmpty(getUrl)) {
                    // 设定当前播放Url
                    mSyncManager.setCurrentMedia(getUrl);
                    playFrameOK = true;
                }
            }
        }
        return playFrameOK;
    }
}
