/*
 * Holds an ordered list of play items, the index of the item now playing and a play mode, and
 * works out which index comes next or before. Modes 0 and 2 step through the list and stop or wrap
 * at the ends. Mode 1 keeps the current index on plain next and previous calls, and mode 3 picks
 * at random with a fallback number. The list is kept by reference, so setPlayList and
 * clearPlayList empty callers' list objects in place. Most public methods lock on the instance,
 * and the item getters call the index methods under the same reentrant lock.
 */
package com.huawei.android.ttshare.player.playerService.basePlayer;

import android.text.TextUtils;

import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.ui.MusicPlayerActivity;
import com.huawei.android.ttshare.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlayList {
    private static final String TAG = "PlayList";

    /**
     * Mode codes read by the index methods: 0 stops at the ends, 1 repeats, 2 wraps and 3 picks at
     * random. Any other value falls through to current plus one, capped at the last index.
     */
    private int mPlayMode = 0;
    /**
     * Set to -1 by clearPlayList. The setters reset out-of-range values to 0.
     */
    private int mCurrentPlayingIndex = 0;
    private List<PlayListItemInfo> mPlayList = null;

    /**
     * The last random pick inside the list. It is passed to the listener when the fallback number
     * is returned instead.
     */
    private int mNextShufflePlayingIndex = 0;
    /**
     * A random number below mNextDefalutMaxValue that differs from the current index. It is
     * returned when the list pick has no data, and it can exceed the list size until the caller
     * caps it.
     */
    private int mNextDefalutValue = 0;
    private int mNextDefalutMaxValue = 50;
    private MusicPlayerActivity.NextSuffeIndexCallBackListener mNextSuffeIndexCallBackListener;

    public PlayList() {
    }

    public PlayList(List<PlayListItemInfo> playList) {
        mPlayList = playList;
    }

    /**
     * Math.random() lies in [0,1), so the result lies in 0..max-1. For example, max 5 gives 0 to
     * 4.
     */
    private int generateRandomPlayIndex(int max) {
        if (max <= 1) {
            return 0;
        }
        return (int) (Math.random() * max);
    }

    private int generateRandomPlayIndex(int max, int except) {
        // With max 1 the only index is 0, which could equal except and keep the loop from ever
        // ending, so 0 is returned regardless.
        if (max == 1) {
            return 0;
        }

        while (true) {
            int index = generateRandomPlayIndex(max);
            if (index != except) {
                return index;
            }
        }
    }

    public void setCurrentPlayingIndex(int index) {
        synchronized (this) {
            // An out-of-range index resets to 0. For example, with size 3, index 7 becomes 0.
            if (index > (mPlayList.size() - 1) || index < 0) {
                index = 0;
            }
            mCurrentPlayingIndex = index;
        }
    }

    public int getCurrentPlayingIndex() {
        synchronized (this) {
            return mCurrentPlayingIndex;
        }
    }

    public PlayListItemInfo getNextItem(boolean increaseIndex) {
        synchronized (this) {
            // Negative codes (-1 for no list, -2 for the end in mode 0) give null. The current
            // index moves only when increaseIndex is true.
            int index = getNextPlayIndex(increaseIndex);
            if (index < 0) {
                return null;
            }
            return mPlayList.get(index);
        }
    }

    public PlayListItemInfo getPlayingItem() {
        PlayListItemInfo ret = null;
        synchronized (this) {
            // Gives null when the list is missing or empty, or when the current index is past the
            // end.
            if (mPlayList != null
                    && (mPlayList.size() != 0 && mCurrentPlayingIndex < mPlayList.size())) {
                ret = mPlayList.get(mCurrentPlayingIndex);
            }

        }

        return ret;
    }

    public List<PlayListItemInfo> getPlayList() {
        synchronized (this) {
            // Returns the internal list itself, so edits by the caller change this playlist.
            return mPlayList;
        }

    }

    public PlayListItemInfo getPlayListItemByIndex(int index) {
        PlayListItemInfo ret = null;
        synchronized (this) {
            // A missing or empty list gives null silently, while an out-of-range index is logged
            // before returning null.
            if (mPlayList != null && mPlayList.size() != 0) {
                if (index < 0 || index >= mPlayList.size()) {
                    DebugLog.e(TAG, "Invalid index:" + index);
                    return ret;
                }

                ret = mPlayList.get(index);
            }
        }
        return ret;

    }

    public int getOrdlyNextPlayIndex(boolean increaseIndex) {
        int ret = -1;
        synchronized (this) {

            if (mPlayList == null || mPlayList.size() == 0) {
                return -1;
            }

            // On an explicit step in mode 1 the index moves on and wraps from last to first, where
            // getNextPlayIndex would stay put. For example, with size 4, current 3 gives 0. Other
            // modes delegate.
            if (mPlayMode == 1) {
                // 单曲循环
                ret = mCurrentPlayingIndex + 1;
                if (ret > mPlayList.size() - 1) {
                    // 单曲循环时如进到最后一个了，直接进到第一个
                    ret = 0;
                }

                if (increaseIndex) {
                    mCurrentPlayingIndex = ret;
                }

            } else {
                ret = getNextPlayIndex(increaseIndex);
            }
        }

        return ret;
    }

    public int getNextShufflePlayIndex() {
        int ret = -1;
        // This method takes no lock of its own. getNextPlayIndex and getPrePlayIndex call it while
        // holding the instance lock.
        if (mPlayList == null || mPlayList.size() == 0) {
            return -1;
        }

        // Both picks avoid the current index, except that with a single item the list pick is 0.
        mNextShufflePlayingIndex = generateRandomPlayIndex(
                mPlayList.size(), mCurrentPlayingIndex);
        mNextDefalutValue = generateRandomPlayIndex(mNextDefalutMaxValue,
                mCurrentPlayingIndex);

        // A null item or empty data gives the fallback. For example, with size 3 and current 1, a
        // pick of 2 with empty data and a fallback of 37 returns 37, which the caller caps to 2.
        PlayListItemInfo info = mPlayList.get(mNextShufflePlayingIndex);
        String tempUrl = "";
        if (null != info) {
            tempUrl = info.getItemNode().getData();
        }

        if (!TextUtils.isEmpty(tempUrl)) {
            ret = mNextShufflePlayingIndex;
        } else {
            ret = mNextDefalutValue;
        }

        return ret;
    }

    public void setNextSuffeIndexCallBackListener(
            MusicPlayerActivity.NextSuffeIndexCallBackListener listener) {
        mNextSuffeIndexCallBackListener = listener;
    }

    /**
     * Returns -1 for a missing or empty list and -2 when mode 0 passes the end. Other results are
     * real indices.
     */
    public int getNextPlayIndex(boolean increaseIndex) {
        int ret = -1;
        synchronized (this) {

            if (mPlayList == null || mPlayList.size() == 0) {
                return -1;
            }

            ret = mCurrentPlayingIndex + 1;
            if (mPlayMode == 0) {
                // 顺序播放
                ret = mCurrentPlayingIndex + 1;
                // For example, with size 5, current 4 gives 5, so -2 is returned and the index is
                // left as it was.
                if (ret > mPlayList.size() - 1) {
                    return -2;
                }
            } else if (mPlayMode == 3) {
                ret = getNextShufflePlayIndex();
                // The comparison is by value, so the listener also fires when a valid list pick
                // happens to equal the fallback number.
                if (ret == mNextDefalutValue && mNextSuffeIndexCallBackListener != null) {
                    mNextSuffeIndexCallBackListener.onSuccessedSeq(true,
                            mNextShufflePlayingIndex);
                }

            } else if (mPlayMode == 1) {
                ret = mCurrentPlayingIndex;
            } else if (mPlayMode == 2) {
                // Wraps around: with size 5, current 4 gives 0.
                if (mCurrentPlayingIndex + 1 >= mPlayList.size()) {
                    ret = 0;
                } else {
                    ret = mCurrentPlayingIndex + 1;
                }
            }

            // Caps a shuffle fallback or an unknown-mode step. For example, with size 3, a
            // fallback of 37 becomes 2.
            if (ret > mPlayList.size() - 1) {
                ret = mPlayList.size() - 1;
            }

            if (increaseIndex) {
                mCurrentPlayingIndex = ret;
            }
        }
        return ret;
    }

    public int getOrdlyPrePlayIndex(boolean decreaseIndex) {
        int ret = -1;
        synchronized (this) {
            if (mPlayList == null || mPlayList.size() == 0) {
                return -1;
            }

            // Mirrors the explicit next step and wraps from first to last. For example, with size
            // 4, current 0 gives 3.
            if (mPlayMode == 1) {
                ret = mCurrentPlayingIndex - 1;
                if (ret < 0) {
                    ret = mPlayList.size() - 1;
                }

                if (decreaseIndex) {
                    mCurrentPlayingIndex = ret;
                }

            } else {
                ret = getPrePlayIndex(decreaseIndex);
            }
        }
        return ret;

    }

    /**
     * Returns -1 for a missing or empty list and -3 at the start in mode 0. Other results are real
     * indices.
     */
    public int getPrePlayIndex(boolean decreaseIndex) {
        int ret = -1;
        synchronized (this) {

            if (mPlayList == null || mPlayList.size() == 0) {
                return -1;
            }

            ret = mCurrentPlayingIndex - 1;
            if (mPlayMode == 0) { // 默认当前顺序播放
                ret = mCurrentPlayingIndex - 1;
                // Current 0 gives -1, so -3 is returned and the index is left as it was.
                if (ret < 0) {
                    return -3;
                }
            } else if (mPlayMode == 3) {
                // 随机播放
                ret = getNextShufflePlayIndex();

                // In mode 3 the previous step is a fresh random pick, not the item played before,
                // and the listener is told in the same way as for next.
                if (ret == mNextDefalutValue && mNextSuffeIndexCallBackListener != null) {
                    mNextSuffeIndexCallBackListener.onSuccessedSeq(true,
                            mNextShufflePlayingIndex);
                }
            } else if (mPlayMode == 1) {
                ret = mCurrentPlayingIndex;
            } else if (mPlayMode == 2) {
                // Wraps around: with size 5, current 0 gives 4.
                if (mCurrentPlayingIndex - 1 < 0) {
                    ret = mPlayList.size() - 1;
                } else {
                    ret = mCurrentPlayingIndex - 1;
                }
            }

            // Negative results are raised to 0, and an oversized shuffle fallback is capped as in
            // getNextPlayIndex.
            if (ret < 0) {
                ret = 0;
            }

            if (ret > mPlayList.size() - 1) {
                ret = mPlayList.size() - 1;
            }

            if (decreaseIndex) {
                mCurrentPlayingIndex = ret;
            }
        }

        return ret;
    }

    public PlayListItemInfo getPreItem(boolean decreaseIndex) {
        synchronized (this) {
            int index = getPrePlayIndex(decreaseIndex);
            if (index < 0) {
                return null;
            }
            return mPlayList.get(index);
        }
    }

    public int clearPlayList() {
        synchronized (this) {
            if (mPlayList != null) {
                // Empties the list object that was handed to setPlayList or updatePlayList, then
                // drops it.
                mPlayList.clear();
                mPlayList = null;
            }

            mCurrentPlayingIndex = -1;
        }
        return 0;
    }

    public int updatePlayList(List<PlayListItemInfo> newPlayList) {
        int ret = -1;
        // A null or empty new list is refused with -1, and nothing changes.
        if (newPlayList == null || newPlayList.size() == 0) {
            return ret;
        }

        synchronized (this) {

            // A current list and an in-range index are required. Otherwise, for example after
            // clearPlayList, the new list is not installed and -1 is returned.
            if (mPlayList != null && mCurrentPlayingIndex < mPlayList.size()) {
                PlayListItemInfo curItem = mPlayList
                        .get(mCurrentPlayingIndex);
                if (curItem != null) {
                    for (int i = 0; i < newPlayList.size(); i++) {
                        PlayListItemInfo newItem = newPlayList.get(i);

                        // Items match on the data string of their item node, and the first match
                        // wins. If the current item's data sits at index 2 of the new list, the
                        // current index becomes 2.
                        if (newItem != null && curItem.getItemNode() != null
                                && newItem.getItemNode() != null
                                && newItem.getItemNode().getData() != null
                                && newItem.getItemNode().getData()
                                        .equals(curItem.getItemNode().getData())) {
                            DebugLog.i(TAG, "Update new playlist,New playing index:"
                                    + i);
                            mCurrentPlayingIndex = i;
                            break;
                        }
                    }
                }

                mPlayList = newPlayList;
                // With no match the old index is kept, unless it lies past the new end, in which
                // case it becomes 0.
                if (mCurrentPlayingIndex >= newPlayList.size()) {
                    mCurrentPlayingIndex = 0;
                }

                ret = 0;
            }
        }

        return ret;
    }

    public int setPlayList(
            List<PlayListItemInfo> playList, int currentPlayingIndex) {
        int ret = -1;
        // A negative index or an empty list gives -1 and changes nothing.
        if (currentPlayingIndex < 0 || playList == null
                || playList.size() == 0) {
            return ret;
        }

        synchronized (this) {
            ret = 0;

            // The previous list object is emptied unless it is the very list being set again,
            // which would otherwise be cleared before it is reused.
            if (mPlayList != null && mPlayList != playList) {
                mPlayList.clear();
                mPlayList = null;
            }

            // For example, with size 3, index 5 becomes 0.
            if (currentPlayingIndex > playList.size() - 1) {
                currentPlayingIndex = 0;
            }

            mPlayList = playList;
            mCurrentPlayingIndex = currentPlayingIndex;
        }

        return ret;
    }

    public void setPlayListItem(PlayListItemInfo item, int index) {
        // Only existing slots are replaced. An index past the end is ignored, and the list never
        // grows.
        if (index < 0 || item == null || mPlayList == null) {
            return;
        }

        synchronized (this) {
            if (index <= mPlayList.size() - 1) {
                mPlayList.set(index, item);
            }
        }
    }

    public int addPlaylistToTail(List<PlayListItemInfo> playList) {
        if (playList == null || playList.size() == 0) {
            return 0;
        }

        int i = 0;

        synchronized (this) {
            if (mPlayList == null) {
                mPlayList = new ArrayList<PlayListItemInfo>();
            }

            // Duplicates are checked by icon URI against everything already in the list, including
            // items appended earlier in this call, so repeats within the input are skipped too.
            // The result is always 0.
            for (i = 0; playList != null && i < playList.size(); i++) {
                PlayListItemInfo info = playList.get(i);
                boolean found = false;
                for (int j = 0; j < mPlayList.size(); j++) {
                    if (info.getIconUri().equals(
                            mPlayList.get(j).getIconUri())) {
                        found = true;
                        break;
                    }

                }

                if (!found) {
                    mPlayList.add(info);
                    DebugLog.d(TAG, "Add:" + info.getIconUri() + " to playlist");
                }
            }
        }
        return 0;
    }

    /**
     * Called after removing the item at deletedIndex. Later items shift left, so the index drops
     * only when it was after the removed one. With current 3, deleting 1 gives 2, while deleting 3
     * keeps 3, which is now the item that followed.
     */
    private void changeCurrentPlayIndex(int deletedIndex) {
        synchronized (this) {
            if (mCurrentPlayingIndex > deletedIndex) {
                mCurrentPlayingIndex--;
                if (mCurrentPlayingIndex < 0) {
                    mCurrentPlayingIndex = 0;
                }

            }
        }
    }

    public int deletePlayItem(PlayListItemInfo item) {
        int ret = 0;
        if (item == null) {
            return 0;
        }

        synchronized (this) {
            // indexOf and remove compare with equals. An absent item gives -1, and a null item
            // gives 0.
            int index = mPlayList.indexOf(item);
            if (index < 0) {
                return -1;
            }

            boolean result = mPlayList.remove(item);
            if (result) {
                changeCurrentPlayIndex(index);
            } else {
                ret = -1;
            }
        }
        return ret;

    }

    public int deletePlaylist(List<PlayListItemInfo> playList) {
        if (playList == null || playList.size() == 0) {
            return 0;
        }

        synchronized (this) {
            for (int i = 0; i < playList.size(); i++) {
                PlayListItemInfo delNode = playList.get(i);
                // Matches by identity and only the first occurrence is removed. The index is
                // adjusted after each removal, so later deletions see the shifted positions.
                for (int j = 0; j < mPlayList.size(); j++) {
                    if (delNode == mPlayList.get(j)) {
                        mPlayList.remove(j);
                        DebugLog.i(TAG, "Found the same:" + delNode.getIconUri()
                                + ", delete");
                        changeCurrentPlayIndex(j);
                        break;
                    }
                }
            }
        }
        return 0;
    }

    public void setPlayMode(int mode) {
        synchronized (this) {
            // Any int is accepted with no check.
            mPlayMode = mode;
        }
    }

    public int getPlayMode() {
        synchronized (this) {
            return mPlayMode;
        }
    }
}
