/*
 * Throttles key input from a remote-control client and forwards key, mouse, sensor and text events
 * to a LiveRoom. Clicks and key actions become messages on a dedicated handler thread, spaced at
 * least mEventIntervel ms apart by the shared timestamp mPreEventTime. A key down that carries a
 * true flag arms a long-press message tagged with the keycode; once it fires, it resends the key
 * every REPEAT_EVENT_INTERVAL ms until an up event for that keycode removes it. The other send
 * methods call LiveRoom directly on the caller's thread, and destroy() stops the handler thread.
 */
package com.huawei.remote.client.liveroom;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.huawei.remote.client.util.LogUtil;
import com.huawei.remote.liveroom.LiveRoom;

public class EventHelper {

    // 获取 action 和 keycode
    private static final int MASK_KEY_EVENT = 0xFF000000;
    private static final int MASK_KEY_ACTION = 0x00FF0000;
    /**
     * A long-press message's what is TAG_LONG_CLICK_EVENT plus the keycode, so the top byte
     * identifies the tag and the low 16 bits carry the keycode.
     */
    private static final int MASK_KEY_CODE = 0x0000FFFF;
    private static final int TAG_LONG_CLICK_EVENT = 0x11000000;
    private static final int LONG_PRESS_TIMEOUT = 500;
    private static final String TAG = "RemoteClient.EventHelper";
    private static final int MSG_SEND_KEY_EVENT = 0x01;

    private Handler mAsyncHandler;
    /**
     * Starts at construction time, so an event sent within one interval of construction is already
     * delayed.
     */
    private long mPreEventTime = System.currentTimeMillis();

    // 按下事件与弹起事件的间隔
    public static final int NORMAL_EVENT_INTERVAL = 100;
    // 长按键间隔
    public static final int REPEAT_EVENT_INTERVAL = 80;

    /**
     * Runs on event_thread, so every queued key event and long-press repeat reaches LiveRoom in
     * queue order on that one thread.
     */
    private Handler.Callback mAsyncCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {

            case MSG_SEND_KEY_EVENT:
                handKeyEventMessage(msg);
                break;

            default:
                // Any what whose top byte is 0x11 counts as a long-press tag, whatever keycode
                // sits in its low bits.
                if ((msg.what & MASK_KEY_EVENT) == TAG_LONG_CLICK_EVENT) {
                    handLongClickEventMessage(msg);
                } else {
                    LogUtil.v(TAG, "not hand message : " + msg.what);
                }
                break;
            }
            return true;
        }
    };

    private LiveRoomCtrl mLiveRoomCtrl;
    private LiveRoom mLiveRoom;
    /**
     * Serves as both the minimum gap between events and the gap between a click's down and up.
     */
    private int mEventIntervel = NORMAL_EVENT_INTERVAL;

    // mEventIntervel 默认事件间隔时长
    public void setEventIntervel(int intervel) {
        mEventIntervel = intervel;
    }

    /**
     * The LiveRoom is read once here, so later changes inside liveRoomCtrl are not picked up.
     */
    public EventHelper(Context context, LiveRoomCtrl liveRoomCtrl) {
        mLiveRoomCtrl = liveRoomCtrl;
        mLiveRoom = mLiveRoomCtrl.getLiveRoom();
        HandlerThread thread = new HandlerThread("event_thread");
        thread.start();
        mAsyncHandler = new Handler(thread.getLooper(), mAsyncCallback);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 事件处理
    ///////////////////////////////////////////////////////////////////////////

    public void handClickEvent(int keyCode) {
        // Example with an interval of 100: the last event was 30 ms ago, so delay is 70 and
        // down/up fire at 70 and 170 ms. mPreEventTime becomes now+170, so a click made right away
        // gets duration -170 and delay 270, with down/up at 270 and 370.
        long duration = System.currentTimeMillis() - mPreEventTime;
        long delay = 0;
        // 如果距离上次事件时间太短，则设置延时
        if (duration < mEventIntervel) {
            delay = mEventIntervel - duration;
        }

        // This stores the time the up event is scheduled to be sent.
        mPreEventTime = System.currentTimeMillis() + delay + mEventIntervel;

        Message downMessage = new Message();
        downMessage.what = MSG_SEND_KEY_EVENT;
        downMessage.arg1 = keyCode;
        downMessage.arg2 = 0;
        LogUtil.v(TAG, "sendKeyEvent down delay: " + delay);
        mAsyncHandler.sendMessageDelayed(downMessage, delay);

        // These down and up messages carry no obj, so clicks never arm long-press repeats.
        Message upMessage = new Message();
        upMessage.what = MSG_SEND_KEY_EVENT;
        upMessage.arg1 = keyCode;
        upMessage.arg2 = 1;
        LogUtil.v(TAG, "sendKeyEvent up delay: " + (mEventIntervel + delay));
        mAsyncHandler.sendMessageDelayed(upMessage, mEventIntervel + delay);
    }

    public void handKeyEvent(int keyCode, int keyAction) {
        long duration = System.currentTimeMillis() - mPreEventTime;
        long delay = 0;
        // 如果距离上次事件时间太短，则设置延时
        if (duration < mEventIntervel) {
            delay = mEventIntervel - duration;
        }

        // Unlike handClickEvent, this records the current time, not the scheduled send time, so a
        // burst of calls is throttled against each call's own time.
        mPreEventTime = System.currentTimeMillis();

        Message downMessage = new Message();
        downMessage.what = MSG_SEND_KEY_EVENT;
        downMessage.arg1 = keyCode;
        downMessage.arg2 = keyAction;
        // The true flag asks handKeyEventMessage to arm a long-press timer once this event is sent
        // with action 0.
        downMessage.obj = true;

        LogUtil.v(TAG, "sendKeyEvent > keycode: " + keyCode + ",action: "
                + keyAction + ", delay: " + delay);
        mAsyncHandler.sendMessageDelayed(downMessage, delay);
    }

    private void handKeyEventMessage(Message msg) {

        LogUtil.v(TAG, "handKeyEventMessage .... ");

        // While disconnected, the message is dropped and no long-press is armed.
        if (mLiveRoomCtrl.isConnected()) {

            LogUtil.v(TAG, "handkeyEvent,  send key: " + msg.arg1 + " ,   "
                    + msg.arg2);

            int keyCode = msg.arg1;
            int keyAction = msg.arg2;

            // 如果键值为 up, 移除该键值的长按事件
            if (keyAction == 1) {
                int tagLongKey = TAG_LONG_CLICK_EVENT + keyCode;
                // Cancelling before sending the up keeps a pending repeat from firing after the
                // key is released.
                mAsyncHandler.removeMessages(tagLongKey);
            }

            // 发送键值事件
            mLiveRoom.sendKeyEvent(keyCode, keyAction);

            // long clicks are only tracked for down events flagged with true
            if (keyAction == 0 && msg.obj != null && ((Boolean)msg.obj)) {
                // we wait for long_click
                int tagLongKey = TAG_LONG_CLICK_EVENT + keyCode;
                // Removing first leaves at most one pending long-press per keycode, even after
                // repeated downs.
                mAsyncHandler.removeMessages(tagLongKey);

                mAsyncHandler.sendEmptyMessageDelayed(tagLongKey,
                        LONG_PRESS_TIMEOUT);
            }
        }
    }

    private void handLongClickEventMessage(Message msg) {
        LogUtil.v(TAG, "handLongClickEvent........");

        if (mLiveRoomCtrl.isConnected()) {
            LogUtil.v(TAG, "handLongClickEvent + what: " + msg.what + " arg1: "
                    + msg.arg1 + " arg2: " + msg.arg2);

            int tagKeyCode = msg.what;
            // For keycode 23 the tag is 0x11000017, which gives keyCode 23 and action bits 0. Each
            // repeat is therefore sent as action 0 for keycodes up to 0xFFFF.
            int keyCode = tagKeyCode & MASK_KEY_CODE;
            int keyAction = tagKeyCode & MASK_KEY_ACTION;

            // A new Message is needed because msg is recycled by the Looper once handling returns.
            Message msgLongClick = new Message();
            msgLongClick.what = tagKeyCode;

            // 正常发送事件
            mLiveRoom.sendKeyEvent(keyCode, keyAction);

            // 事件完成后开始计时,计时完成继续发送事件
            mAsyncHandler.removeMessages(msgLongClick.what);

            // The message reschedules itself, so downs repeat every REPEAT_EVENT_INTERVAL ms until
            // an up removes the tag or the connection drops.
            mAsyncHandler.sendMessageDelayed(msgLongClick, REPEAT_EVENT_INTERVAL);

        }
    }

    public void sendKeyEvent(String string, int key) {
        // These direct senders skip the queue and the throttling. If the room is not connected or
        // mLiveRoom is null, the event is silently discarded.
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendKeyEvent > arg0 : " + string + ", arg1 : "
                    + key);
            mLiveRoom.sendKeyEvent(string, key);
        }
    }

    public void sendMouseEvent(int axisX, int axisY) {
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendMouseEvent > arg0 : " + axisX + ", arg1 : "
                    + axisY);
            mLiveRoom.sendMouseEvent(axisX, axisY);
        }
    }

    public void sendAbsMouseEvent(int axisX, int axisY, int button) {
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendAbsMouseEvent > arg0 : " + axisX + ", arg1 : "
                    + axisY + ", arg2 : " + button);
            mLiveRoom.sendAbsMouseEvent(axisX, axisY, button);
        }
    }

    public void sendSensorEvent(int axisX, int axisY, int axisZ) {
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendSensorEvent > xSensor : " + axisX
                    + ", ySensor : " + axisY + ", zSensor : " + axisZ);
            mLiveRoom.sendSensorEvent(axisX, axisY, axisZ);
        }
    }

    public void sendSensorEvent(int type, int axisX, int axisY, int axisZ) {
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendSensorEvent > arg0 : " + type + ", arg1 : "
                    + axisX + ", arg2 : " + axisY + ", arg3 : " + axisZ);
            mLiveRoom.sendSensorEvent(type, axisX, axisY, axisZ);
        }
    }

    /**
     * Passes two sets of x, y and z values in one call; their order is kept exactly as received.
     */
    public void sendSensorEvent(int axisXA, int axisYA, int axisZA, int axisXC,
            int axisYC, int axisZC) {
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendSensorEvent > arg0 : " + axisXA + ", arg1 : "
                    + axisYA + ", arg2 : " + axisZA + ", arg3 : " + axisXC
                    + ", arg4 : " + axisYC + ", arg5 : " + axisZC);
            mLiveRoom.sendSensorEvent(axisXA, axisYA, axisZA, axisXC, axisYC,
                    axisZC);
        }
    }

    public void sendRawString(String string) {
        if (mLiveRoomCtrl.isConnected() && mLiveRoom != null) {
            LogUtil.i(TAG, "sendRawString > " + string);
            mLiveRoom.sendRawString(string);
        }
    }

    public void destroy() {
        // Quitting the looper ends event_thread and discards queued messages, including pending
        // long-press repeats. The helper cannot be restarted, so a new EventHelper is needed.
        if (mAsyncHandler != null && mAsyncHandler.getLooper() != null) {
            mAsyncHandler.getLooper().quit();
        }
    }

}
