package com.huawei.android.ttshare.magicbox.info;

/**
 * One page request still awaiting its reply: the index range it asks for and, for photos, the
 * "[date:from:to]..." parameters it was sent with.
 */
public class CommandPageInfo
{
    private int mBeginIndex = 0;
    private int mEndIndex = 0;
    private String mParams = null;

    public CommandPageInfo(int beginIndex, int endIndex)
    {
        mBeginIndex = beginIndex;
        mEndIndex = endIndex;
    }

    public CommandPageInfo(int beginIndex, int endIndex, String params)
    {
        mBeginIndex = beginIndex;
        mEndIndex = endIndex;
        mParams = params;
    }

    public int getmBeginIndex()
    {
        return mBeginIndex;
    }

    public int getmEndIndex()
    {
        return mEndIndex;
    }

    public String getParams()
    {
        return mParams;
    }
}
