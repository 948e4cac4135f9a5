/*
 * Stand-in (stubs/) for the maker's native player engine com.huawei.PEPlayerInterface (JNI, not
 * available). Members called by PEMediaPlayer / PEVideoPlayer only; neither is reached by the app.
 */
package com.huawei.PEPlayerInterface;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * An engine without a decoder: it keeps the URL, the parameters, the state (3 buffering,
 * 4 playing, 5 paused, 6 stopped, 8 error) and a position that advances while it plays, and
 * sends the prepared / seek-done events. The duration is unknown (0).
 */
public class PEPlayer {
    private static final int EVENT_PREPARED = 443610766;
    private static final int EVENT_SEEK_DONE = 205587672;
    private static final int EVENT_ERROR = 259114588;
    private static final int INFO_DURATION = 243122910;
    private static final int INFO_POSITION = 442120087;
    private static final int INFO_BUFFER = 209520535;

    private final OnPEPlayerEventListener eventListener;
    private final Map<Integer, Object> params = new HashMap<Integer, Object>();
    private String url;
    private int state = 0;
    private long positionMs;
    private long playStartedAt;
    private final PEError lastError = new PEError();

    private PEPlayer(OnPEPlayerEventListener listener) {
        eventListener = listener;
    }

    public static PEPlayer PEPlayer_Init(OnPEPlayerEventListener eventListener, OnPEPlayerSubtitleListener subtitleListener) {
        return new PEPlayer(eventListener);
    }

    public void PEPlayer_SetUrl(String url) {
        this.url = url;
        positionMs = 0;
    }

    public void PEPlayer_SetParam(int key, Object value) {
        params.put(key, value);
    }

    public void PEPlayer_Start() {
        if (url == null || url.length() == 0) {
            state = 8;
            lastError.code = -1;
            event(EVENT_ERROR);
            return;
        }
        state = 3;
        event(EVENT_PREPARED);
    }

    public int PEPlayer_Play() {
        if (url == null || state == 8) {
            return -1;
        }
        if (state != 4) {
            state = 4;
            playStartedAt = SystemClock.elapsedRealtime();
        }
        return 0;
    }

    public int PEPlayer_Pause() {
        if (state != 4) {
            return -1;
        }
        positionMs = position();
        state = 5;
        return 0;
    }

    public void PEPlayer_Stop() {
        positionMs = 0;
        state = 6;
    }

    public int PEPlayer_SeekTo(int ms) {
        if (url == null || ms < 0) {
            return -1;
        }
        positionMs = ms;
        playStartedAt = SystemClock.elapsedRealtime();
        event(EVENT_SEEK_DONE);
        return 0;
    }

    public void PEPlayer_Release() {
        url = null;
        state = 0;
        params.clear();
    }

    public Object PEPlayer_GetInfo(int key) {
        if (key == INFO_POSITION) {
            return Integer.valueOf((int) position());
        } else if (key == INFO_BUFFER) {
            return Integer.valueOf(url == null ? 0 : 100);
        } else if (key == INFO_DURATION) {
            return Integer.valueOf(0);
        }
        return Integer.valueOf(0);
    }

    public int PEPlayer_GetState() {
        return state;
    }

    public Object PEPlayer_GetLastError() {
        return lastError;
    }

    private long position() {
        return state == 4 ? positionMs + SystemClock.elapsedRealtime() - playStartedAt : positionMs;
    }

    private void event(int id) {
        if (eventListener != null) {
            eventListener.OnPEPlayerEvent(id);
        }
    }
}
