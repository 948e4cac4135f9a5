/*
 * Polls the DLNA renderer for its playback position and passes only meaningful changes to the
 * manager. The manager's progress thread calls runSync about once a second. Each call takes the
 * shared ReentrantLock and queries the device through AVTransportImpl. It then reports a failure,
 * drops the sample, or hands it to notifyChanged, which stores it as lastSucessValue and calls
 * performStateChanged. seek and the manager's play paths (through lockProcess and unlockProcess)
 * hold the same lock, so a poll cannot run in the middle of a set-and-play or seek command.
 * notifySeek, notifyPlay and newMediaReset seed the state that the filtering and preemption checks
 * compare against.
 */
package com.huawei.android.ttshare.player.syncplayer;

import android.text.TextUtils;

import com.huawei.android.multiscreen.dlna.sdk.jni.DLNAPositionInfo;
import com.huawei.android.ttshare.protocol.impl.AVTransportImpl;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.Util;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 获取播放进度
 */
public class ProgressSyncWorker implements IProgressSyncWorker
{

    /**
     * 上次seek的时间
     */
    private long lastSeekTime;

    /**
     * 上次seek的时间值
     */
    private int lastSeekValue;

    /**
     * 上次获取到的是成功值
     */
    private DLNAPositionInfo lastSucessValue;

    /**
     * 被其他设备抢占的最多次数
     */
    private static final int TIMES_MAX_PREEMPT = 3;

    /**
     * Supplies the device id and the expected media URI, and receives each change and failure
     * notice; a preemption or repeated-failure notice is followed by a call to its close().
     */
    protected ISyncWorkerManager manager;

    /**
     * 是否处于获取失败的状态
     */
    protected boolean isLastFailed = false;

    /**
     * 获取锁的超时时间
     */
    private static final long TIME_OUT_LOCK = 4900;

    /**
     * 可重入锁
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 控制是否有效
     */
    private boolean processFlag = true;

    /**
     * 获取播放进度失败的次数
     */
    private int errorTimes = 0;

    /**
     * 记录是否为起播后第一次收到的为非0播放位置,主要是为了过滤seek点播时，收到播放起始位置为0的情况
     */
    private boolean isFirstNonZeroFromPlay = false;

    /**
     * dlna设备被其他DLNA设备占用的次数
     */
    private int preemptTimes = 0;

    /**
     * 自己控制开始播放时间，到第一次使用getPositonInfo获取媒体信息返回后半段时间间隔内，
     * 可能会被其他DMR抢占，
     * 依赖于DMR本身状态 为停止、播放、停止，播放之间状态切换时的延时比较久的情况描述
     */
    private long mLastSetPlayTime;

    /**
     * 构造函数
     * 
     */
    public ProgressSyncWorker(ISyncWorkerManager manager)
    {
        // The manager is used without a null check in every poll and seek.
        this.manager = manager;
    }

    /**
     * 
     * 获取到期望的Seek点
     * 
     * @param seekValue
     *            要设置的Seek点
     */
    @Override
    public void notifySeek(int seekValue)
    {
        // Stored in milliseconds together with the time of the call, so isNeedFilter can drop, for
        // one second afterwards, samples more than one second away from this point.
        lastSeekValue = seekValue;
        lastSeekTime = System.currentTimeMillis();
    }

    @Override
    public String getName()
    {

        return "IShare.DLNA.ProgressSyncWorker";
    }

    @Override
    public DLNAPositionInfo getPositionInfo()
    {
        // Unlike runSync, this direct query takes no lock and updates neither lastSucessValue nor
        // any counter.
        DLNAPositionInfo info = AVTransportImpl.getInstance().getPositionInfo(manager.getDevice());

        return info;
    }

    /**
     * 轮询一次播放进度
     */
    @Override
    public void runSync()
    {
        boolean bLock = false;
        try
        {
            // Waits up to 4.9 seconds for the lock that seek and the manager's play calls also
            // hold; if it stays busy this poll is skipped without counting an error.
            bLock = this.lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!bLock)
            {
                return;
            }
            // Checked after the lock so that a stopProcessSync made while waiting still cancels
            // this poll.
            if (!processFlag)
            {
                return;
            }
            DLNAPositionInfo info = AVTransportImpl.getInstance().getPositionInfo(manager.getDevice());
            // Only a non-null result whose return value is 0 counts as success; anything else goes
            // to the error branch.
            if (null != info && info.getReturnValue() == 0)
            {
                // A success ends the error streak and re-arms the one-shot failure notice below.
                isLastFailed = false;
                errorTimes = 0;
                // An unchanged sample is neither reported nor checked for preemption, and
                // preemptTimes keeps its value.
                if (isDifferentBetweenLastTime(info))// 判断是否与上次的不同
                {
                    String currentUri = manager.getCurrentMedia();
                    // If no current media was set, equals returns false and the sample is treated
                    // as another device's media.
                    if (!info.getTrackURI().equals(currentUri))
                    {
                        // 当前dlna中媒体信息与手机中保存的播放的媒体信息不同，DLNA设备被抢占
                        long currenTime = System.currentTimeMillis();
                        DebugLog.d(getName(), "\u62a2\u5360\u88ab\u5ffd\u7565 between play time:" + (currenTime - mLastSetPlayTime));
                        // Within six seconds of newMediaReset a mismatched URI is dropped without
                        // counting, since the renderer may still report its previous media.
                        // Example: reset at t, a foreign sample at t+4000 ms is ignored, one at
                        // t+7000 ms counts.
                        if (currenTime - mLastSetPlayTime < 6000)
                        {
                            // 在媒体播放启动时被忽略一次，防止因response时间过慢导致，播放逻辑设置设置DMR
                            // DMR由其他状态转为播放状态的延时问题
                            return;
                        }
                        // Counts changed foreign-URI samples after the grace period; any changed
                        // sample with the expected URI sets it back to 0, so three foreign ones in
                        // a row trigger the DeviceSteal notice.
                        preemptTimes++;
                        DebugLog.d(getName(), "\u88ab\u5176\u4ed6dmr\u62a2\u5360" + preemptTimes + manager.getCurrentMedia());
                        // 如果抢占次数达到最大次数，发送失败消息
                        if (preemptTimes >= TIMES_MAX_PREEMPT)
                        {
                            SyncFaildMessage msg = new SyncFaildMessage();
                            msg.setLastValue(lastSucessValue);
                            msg.setMessage("call JNI->DeviceSteal faild");
                            manager.performFaild(ESyncType.DeviceSteal, msg);
                            manager.close();
                            DebugLog.d(getName(), "runSync\u9000\u51fa\u8f6e\u8bad\uff0c\u539f\u56e0\u662f\u5a92\u4f53\u4fe1\u606f\u4e0d\u4e00\u81f4\uff0c\u88ab\u5176\u4ed6dmr\u62a2\u5360" + manager.getCurrentMedia());
                        }
                        // A foreign-URI sample is never passed on, whether or not the limit was
                        // reached.
                        return;
                    }
                    else
                    {
                        preemptTimes = 0;// 单次错误，取消该计数
                        // 当前dlna中媒体信息与手机中保存的播放的媒体信息相同，
                    }
                    // 有变化，判断是否seek后的出现的Position小于Seek点
                    if (!processFlag)
                    {
                        return;
                    }
                    if (isNeedFilter(info))
                    {
                        return;
                    }
                    // Only here does lastSucessValue advance, so filtered and foreign samples are
                    // compared against the older value on the next poll.
                    notifyChanged(info);// 将最新值广播给需要接收的对象
                }

            }
            else
            {
                errorTimes++;
                DebugLog.w(getName(), "\u83b7\u53d6\u64ad\u653e\u8fdb\u5ea6\u51fa\u9519");
                // 出现错误时，且错误次数小于最大错误数，增大错误数，不做通知
                // 如果失败次数大于最大失败次数，发送失败消息
                if (errorTimes >= 8 && !isLastFailed)
                {
                    isLastFailed = true;
                    SyncFaildMessage msg = new SyncFaildMessage();
                    msg.setLastValue(lastSucessValue);
                    msg.setMessage("call JNI->getPositionInfo faild");
                    manager.performFaild(ESyncType.Progress, msg);
                    manager.close();
                }
            }
        }
        catch (Exception e)
        {
            // Exceptions, including an interrupted lock wait, are logged and end this poll without
            // touching the counters.
            DebugLog.e(getName(), e.getMessage(), e);
        }
        finally
        {
            // Unlocks only if acquired, because unlocking a ReentrantLock the thread does not hold
            // throws IllegalMonitorStateException.
            if (bLock)
            {
                this.lock.unlock();
            }
        }

    }

    /**
     * 
     * notifyChanged
     * 
     * @param info
     *            最新的播放进度
     */
    private void notifyChanged(DLNAPositionInfo info)
    {
        StateChangedObject note = new StateChangedObject();
        note.setNewValue(info);
        // The previous value is read before being replaced, so listeners receive the pair of the
        // last accepted sample and this one.
        note.setOldValue(lastSucessValue);
        lastSucessValue = info;
        manager.performStateChanged(ESyncType.Progress, note);
    }

    /**
     * 过滤规则：
     * （1）推送SEEK后1秒以内、且与Seek点偏差超过1秒的进度，不返回前端。
     * （2）起播后第一次收到非0位置之前，位置为0的进度不返回前端。
     * 
     * @param info
     * @return
     */
    private boolean isNeedFilter(DLNAPositionInfo info)
    {
        boolean isFilter = false;

        String relTime = info.getRelTime();

        // The cast applies before the multiplication, so any fractional seconds are dropped and
        // the value is a whole number of seconds in milliseconds, matching seek's conversion.
        int seekValueNow = (int) Util.timeStr2TimeSecond(relTime) * 1000;

        // Example: after a seek to 60000 ms, a sample at 58000 ms arriving 500 ms later is
        // dropped, and the same sample 1200 ms later passes. Before any seek lastSeekTime is 0, so
        // this rule never applies.
        if (Math.abs(seekValueNow - lastSeekValue) > 1000
        // 时间和进度偏差为1秒内(有网络延时及时间差异)
                && (System.currentTimeMillis() - lastSeekTime) < 1000)
        {
            // 时间在1秒内
            isFilter = true;
            DebugLog.d(getName(), "isNeedFilter,\u65f6\u95f4\u548c\u8fdb\u5ea6\u504f\u5dee\u4e3a1\u79d2\u5185\uff0c\u8fc7\u6ee4\u5185\u5bb9\uff1a" + info);
        }
        else if (seekValueNow == 0 && !isFirstNonZeroFromPlay)// 第一次开始发送为0时过滤
        {
            isFilter = true;
        }
        else
        {
            // Once set, later zero positions pass; a sample dropped by the seek rule does not set
            // it.
            isFirstNonZeroFromPlay = true;
        }
        return isFilter;
    }

    /**
     * 
     * isDifferentBetweenLastTime
     * 
     * @param info
     * @return 与上次成功值是否不同
     */
    private boolean isDifferentBetweenLastTime(DLNAPositionInfo info)
    {
        // Without a previous value every sample counts as changed. Two samples are equal only when
        // URI, relative time and duration all match and the previous three are non-empty; the
        // placeholder from notifyPlay sets only the relative time.
        boolean different = true;

        // 前后两次的值相同时，不处理
        if (null != lastSucessValue)
        {
            final String lastRelTime = lastSucessValue.getRelTime();
            final String lastTrackDur = lastSucessValue.getTrackDur();
            final String lastTrackURI = lastSucessValue.getTrackURI();

            if (!TextUtils.isEmpty(lastRelTime)
                    && !TextUtils.isEmpty(lastTrackDur)
                    && !TextUtils.isEmpty(lastTrackURI)
                    && lastTrackURI.equals(info.getTrackURI())
                    && lastRelTime.equals(info.getRelTime())
                    && lastTrackDur.equals(info.getTrackDur()))

            {
                different = false;
            }
        }
        return different;
    }

    @Override
    public Object getLastValue()
    {
        return this.lastSucessValue;
    }

    @Override
    public boolean seek(String targetPosition)
    {

        // Uses unit type 2 and action 0; the three-argument form passes the unit type to
        // AVTransportImpl but not the action.
        return seek(2, 0, targetPosition);
    }

    /**
     * 设置播放进度
     * 
     * @param unitType
     * @param action
     * @param targetPosition
     * @return
     */
    @Override
    public boolean seek(int unitType, int action, String targetPosition)
    {
        boolean ret = false;

        // Set before the lock is tried, so a seek re-enables polling even when the lock times out
        // and false is returned.
        processFlag = true;

        int seekValue = (int) Util.timeStr2TimeSecond(targetPosition) * 1000;

        boolean bLock = false;
        try
        {
            bLock = this.lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);
            if (!bLock)
            {
                return false;
            }
            // 设置播放进度
            ret = AVTransportImpl.getInstance().seek(manager.getDevice(), unitType, targetPosition);

            if (ret)
            {
                // Only a successful seek opens the one-second filtering window.
                notifySeek(seekValue); // Seek后，进度设置为Seek点
            }
        }
        catch (Exception exception)
        {
            // A failure before the command completes returns false.
            return ret;
        }
        finally
        {
            if (bLock)
            {
                this.lock.unlock();
            }
        }

        return ret;

    }

    @Override
    public void deviceReset()
    {

    }

    @Override
    public void stopProcessSync()
    {
        // Only a flag read by runSync; startProcessSync and every seek set it back.
        processFlag = false;
    }

    @Override
    public void startProcessSync()
    {
        processFlag = true;
    }

    @Override
    public boolean lockProcess()
    {
        boolean bLock = false;
        try
        {
            // Lets the manager hold the polling lock across a play command; unlockProcess may only
            // be called when this returned true, and an interrupted wait returns false.
            bLock = this.lock.tryLock(TIME_OUT_LOCK, TimeUnit.MILLISECONDS);

        }
        catch (Exception e)
        {
        }
        return bLock;
    }

    @Override
    public void unlockProcess()
    {
        // Throws IllegalMonitorStateException if the calling thread does not hold the lock.
        this.lock.unlock();
    }

    @Override
    public void notifyPlay(String positionTime)
    {
        // Zero positions are filtered again, and the placeholder carrying only the start time is
        // what getLastValue returns until an accepted sample replaces it.
        isFirstNonZeroFromPlay = false;

        lastSucessValue = new DLNAPositionInfo();
        lastSucessValue.setRelTime(positionTime);
    }

    @Override
    public void reset()
    {
        // Clears only the previous value, so the next sample counts as changed; counters and seek
        // state are kept.
        lastSucessValue = null;

    }

    @Override
    public void newMediaReset()
    {
        lastSucessValue = null;
        errorTimes = 0; // 开始播放新媒体时重置计数
        // Starts the six-second window in which a URI mismatch is ignored.
        mLastSetPlayTime = System.currentTimeMillis();
        isFirstNonZeroFromPlay = false;
    }
}
