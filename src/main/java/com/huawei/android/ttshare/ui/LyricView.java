/*
 * Shows a scrolling lyric window of twelve rows for the track a MediaPlayerManager is playing,
 * with row 5 drawn in orange as the current line and the outer rows faded. The constructor starts
 * a loop that polls the player every 100 ms. It asks LRCUtil for the times around the current
 * line, turns the elapsed share of that line into a vertical offset and a percentage, and requests
 * a redraw. onDraw reads these fields on the UI thread. onLayout must run first to set the size
 * and row pitch, and startOne must supply the player.
 */
package com.huawei.android.ttshare.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.lyric.LRCUtil;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.DensityUtils;

/**
 * 根据当前播放歌曲进行歌词显示
 */
public class LyricView extends View
{

    private static final String TAG = "IShare.Lyric";
    
    private final static int DEFAULT_TEXT_SIZE = 20;
    private final static int DEFAULT_SPACE = 27;

    private final Paint paint = new Paint();

    // 文字区域
    private final Rect rect = new Rect();

  
    // 歌词文件中每句歌词的内容

    private String[] lyrics;

    private Typeface typeface = Typeface.SERIF;

    private float textSize;

    private Context mContext;

    private int height = 0;

    private int width = 0;

    private int currentY = 0;

    private int currentX = 0;

    /**
     * Vertical scroll shared by all rows, from 0 down to minus one row pitch as the current line
     * plays; written by the refresh loop, read while drawing.
     */
    private int offsetY = 0;
    
    private int offsetX = 0;

    /**
     * Time span of the current line in ms, written by the refresh loop; when it is 0 or less an
     * over-wide current line does not slide.
     */
    private int spaceTime = 0;

    private String noLrc;

    private boolean isRunning = false;

    
    private boolean isRolling = true;

    private long startTime = -1;

    private int currentPercent = 0;
    
    /**
     * spacePx + strHeight is the pitch of one row; both stay 0 until onLayout measures them.
     */
    private int spacePx = 0;
    
    private int spaceDip =  DEFAULT_SPACE;
    
    private int strHeight = 0;
    
    private boolean isPlaying;
    
    private boolean isEnd = false;

    private boolean lrcEnd = false;

	private int showRows = 12;

	private boolean isMoveWordByWord = true;
    
    private MediaPlayerManager mp;

	private boolean isSeekBegin;

    public LyricView(Context context)
    {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle)
    {
        this(context, attrs);
    }

    public LyricView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
        noLrc = "No Lyrics!!!";
        
        paint.setTextSize(DensityUtils.dip2px(context, DEFAULT_TEXT_SIZE));
        paint.setFakeBoldText(false); 
        paint.setTypeface(typeface);
        
        // The array is fetched once, and onDraw reads slots 0 to 11 of this reference; a null
        // result leaves the view blank.
        lyrics = LRCUtil.getInstance().getCurrentLRC();
        isRunning = true;
        
        // lyricRefreshThread is only run as a Runnable by this new thread; field initialisers have
        // already run, so it is set here.
        new Thread(lyricRefreshThread).start(); // 启动歌词线程

    }

    
    @Override
    protected void onDraw(Canvas canvas)
    {
    	
        super.onDraw(canvas);
        if(null == lyrics)
        {
            return;
        }

        paint.setAntiAlias(true);

        rect.left = 0 + 5;
        rect.right = width;
        rect.top = 0;
        rect.bottom = rect.top + height;
        canvas.clipRect(rect);
        canvas.save();
        // the current line (row 5) at the middle of the view, whatever its height
        canvas.translate(0, height / 2 - (spacePx + strHeight) * 6);

        if (lyrics != null)
        {            
            // Alpha drops from 255 around the current row to 50 at the first and last rows, which
            // fades the window's edges.
            drawNormalLrc(0, canvas, 50);
            drawNormalLrc(1, canvas, 80);
            drawNormalLrc(2, canvas, 100);
            drawNormalLrc(3, canvas, 255);
            drawNormalLrc(4, canvas, 255);
            drawCurrentLrc(5, canvas, currentPercent);
            drawNormalLrc(6, canvas, 255);
            drawNormalLrc(7, canvas, 255);
            drawNormalLrc(8, canvas, 150);
            drawNormalLrc(9, canvas, 100);
            drawNormalLrc(10, canvas, 80);
            drawNormalLrc(11, canvas, 50);
        }

        canvas.restore();

    }
    
    /**
     * Draws one grey row with the given alpha. An out-of-range position is skipped, and a null
     * slot is replaced by "" in the shared array. Text wider than the view starts at x = 5 and is
     * cut by the clip, while narrower text is centred.
     */
    private void drawNormalLrc(int position, Canvas canvas, int transparent) {
		
    	if (lyrics==null || position<0 || position>=lyrics.length)
    		return ;

    	if (lyrics[position] == null) {
    		lyrics[position] = "";
    	}
    	/*下面是正常歌词的排列*/
    	try {
    	    /*中文换行：如果歌词长度大于屏幕宽度，从x=5开始绘制。否则居中计算*/
            paint.getTextBounds(lyrics[position], 0, lyrics[position].length(), rect);
            int strWidth = rect.right - rect.left;
            if(strWidth > width)
            {
            	currentX = 5;
            }
            else
            {
            	currentX = (width - strWidth) / 2;
            }
        	currentY = (spacePx + strHeight) * (1 + position) + offsetY;                  
            paint.setARGB(transparent, 129, 129, 129);
            canvas.drawText(lyrics[position], currentX, currentY, paint);
    	}catch(Exception ex) {
            DebugLog.w(TAG, ex);
    	}
	}

    /**
     * When the current line is wider than the view, word-by-word mode slides it left a step per
     * draw inside its own clip, so the hidden tail comes into view during the line's time span.
     */
    private void drawCurrentLrc(int position, Canvas canvas, int offPercent)
    {
    	try {
		
    	
        if (lyrics==null || position<0 || position>=lyrics.length)
        	return ;
        if (lyrics[position] == null) {
        	lyrics[position] = "";
        }
    	paint.getTextBounds(lyrics[position], 0, lyrics[position].length(), rect);
    	int strWidth = rect.right - rect.left;
    	if(strWidth > width)
    	{
        	//当前歌词那一行滚动
    		if(isMoveWordByWord)
    		{
	        	if(isRolling && spaceTime > 0)
	        	{
	        		// For example, 800 px of text on a 4000 ms line moves 10 px per draw.
	        		int spaceX = strWidth * 50 / spaceTime;  
	        		offsetX -= spaceX;
	        		// Holds the right end at the view's right edge: 800 px of text in a 600 px
	        		// view stops at -200.
	        		if(offsetX + strWidth < width)
	        		{
	        			offsetX = -(strWidth - width);
	        		}
	        	}
	        	else
	        	{
	        		offsetX = 0;
	        	}
    		}
    		strWidth = width;
        	currentX = 0;
    	}
    	else
    	{
    		currentX = (width - strWidth) / 2;
    		offsetX = 0;
    	}
    	currentY = (spacePx + strHeight) * (1 + position) + offsetY;
    	if(isMoveWordByWord)
    	{
    		rect.left = currentX;
    		rect.top = currentY - strHeight - 8;
    		rect.right = rect.left + strWidth + 2;
    		rect.bottom = currentY + spacePx;
    		canvas.save();
    		canvas.clipRect(rect);
    		paint.setARGB(255, 255, 168, 0);
    		if (isEnd && offPercent >= 100) {
    			lrcEnd = true;
    			paint.setARGB(255, 255, 168, 0);
    		}
			else
    			lrcEnd = false;
    		canvas.drawText(lyrics[position], currentX + offsetX, currentY, paint);
    		canvas.restore();
    	}
    	else
    	{
    		paint.setARGB(255, 255, 168, 0);
    		canvas.drawText(lyrics[position], currentX, currentY, paint);
    	}
    	}catch(Exception ex) {
            DebugLog.w(TAG, ex); 
    	}
    }
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Measures only while height is still 0, so later size changes are not picked up; the text
        // height comes from the bounds of the placeholder's first character.
        if(height == 0)
        {
            height = getHeight();
            width = getWidth();

            noLrc = "No Lyric";
            paint.getTextBounds(noLrc, 0, 1, rect);
        	strHeight = rect.bottom - rect.top;
            spacePx = DensityUtils.dip2px(mContext, spaceDip);
        }
    }
    
    public void startOne(int mStartTime, final int mEndTime, MediaPlayerManager mediaPlayerManager) {
    	mp = mediaPlayerManager;

    	postInvalidate();
    }
     
  
    
    public void playPause(boolean mIsPlaying) {
    	this.isPlaying = mIsPlaying;
    }
   
    //判断歌词是否需要滚动，如果可以滚动外层传递进来的参数为true 如果外层传递进来的参数是false，歌词显示一行的
    public void setIsRolling(boolean rolling)
    {
    	this.isRolling = rolling;  
        DebugLog.d(TAG, "setIsRolling() isRolling=" +isRolling);
    }
    
    public void setIsSeekBegin(boolean isSeekBegin) {
		this.isSeekBegin = isSeekBegin;
	}
    public boolean getSeekBegin() {
    	return isSeekBegin;
    }
    
    public void setThreadNull()
    {
    	// The loop checks this flag only at the top of each pass, so it ends after one more sleep
    	// and poll, and nothing here restarts it.
    	this.isRunning = false;
    }
    
    private Thread lyricRefreshThread = new Thread()
    {
       @Override
       public void run()
       {
            while (isRunning)
            {
                SystemClock.sleep(100);
                try {
                    if (isPlaying())
                    {
                            int currentTime = mp.getPlayingPosition();                                        
                            LRCUtil.getInstance().getLRCByTime(currentTime / 1000);
                            int preTime = LRCUtil.getInstance().getPreTime();
                            int curTime = LRCUtil.getInstance().getTime();                            
                            // LRCUtil times are in seconds. A negative earlier time makes the line
                            // start at 0, and a negative later time stretches it to the track
                            // duration.
                            startTime = (preTime >= 0) ? preTime * 1000 : 0;
                            curTime = (curTime >= 0) ? curTime * 1000 : mp.getDuration();
                            spaceTime = (int) ( curTime - startTime);                             
                            // For example, times of 10 s and 14 s at position 12000 ms give
                            // spaceTime 4000 and an elapsed 2000, so offsetY is half a row up and
                            // currentPercent is 50.
                            long myOffsetTime = currentTime - startTime;
                            // A zero span or a position at or before the line start keeps the
                            // previous offset and percentage and avoids dividing by zero.
                            if(spaceTime > 0 && myOffsetTime > 0)
                            {
                                if(isRolling)
                                {                                                                        
                                    offsetY = -(int) ((spacePx + strHeight) * myOffsetTime / spaceTime);
                                }
                                currentPercent = (int) (100 * myOffsetTime / spaceTime);                            
                            }          
                            postInvalidate();
                    }
                }catch(Exception ex) {
                    DebugLog.w(TAG, ex);
                }
            }
        }
       };

    /**
     * Returns false after sleeping 500 ms while no player is set, and after 2000 ms when the
     * player throws, which slows the polling loop.
     */
    private boolean isPlaying() {
        boolean isplaying = false;
        if(mp == null)
        {
            SystemClock.sleep(500);
        }
        else
        {
            try
            {
                isplaying = mp.isPlaying();
            }
            catch (Exception e)
            {
                DebugLog.w(TAG, "isPlaying ex---------------------");
                SystemClock.sleep(2000);
            }
        }
            
        return isplaying;
    }
}
