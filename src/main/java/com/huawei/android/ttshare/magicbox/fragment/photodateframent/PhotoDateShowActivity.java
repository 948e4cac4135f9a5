/*
 * Hosts a three-page swipe view that shows photos grouped by day, month and year, with a row of
 * three text tabs and a cursor image sliding beneath them. onCreate reads a date and a browse type
 * from the launching intent and keeps them behind public getters; the type picks which page opens
 * first. Page changes from swiping or from tapping a tab update the tab styling, and swipes also
 * animate the cursor and send an analytics screen view. The adapter builds each page fragment on
 * demand from a class recorded per tab.
 */
package com.huawei.android.ttshare.magicbox.fragment.photodateframent;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.magicbox.Contents;

import java.util.ArrayList;

public class PhotoDateShowActivity extends FragmentActivity {
    /**
     * Page index the cursor last moved to; onPageSelected uses it as the animation start.
     */
    private int currIndex = 0;
    private TextView textView1,textView2,textView3; 
    private ImageView backView; 
    private ImageView imageView; 
    /**
     * Cursor width and per-tab step in pixels, one third of the screen width.
     */
    private int offset = 0;
    private int bmpW; 
    private ViewPager viewPager;
    private int pageIndex;
    private String type;
    private String date;
    private MyViewPagerAdapter adapter;
    
    public String getDate(){
    	return date;
    }
    public String getType(){
    	return type;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_date_);
        // The image and text views are set up before the pager because setCurrentItem can dispatch
        // onPageSelected, which uses offset, imageView and the text views.
        InitImageView();
        InitTextView();
               
        backView = (ImageView) findViewById(R.id.backbutton);
        backView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        date = getIntent().getStringExtra("DATE");
        type = getIntent().getStringExtra("TYPE");
        // If TYPE matches none of the three constants, pageIndex keeps its default 0 and the day
        // page opens.
        if(type.equals(Contents.BROSWERTYPE_DAY))
        	pageIndex = 0;
        if(type.equals(Contents.BROSWERTYPE_MONTH))
        	pageIndex = 1;
        if(type.equals(Contents.BROSWERTYPE_YEAR))
        	pageIndex = 2;
        InitViewPager();

    }
    private void InitViewPager() {
    	viewPager=(ViewPager) findViewById(R.id.vPager);

    	adapter = new MyViewPagerAdapter(this);
    	// The order of addTab calls fixes page positions, which must line up with the 0, 1, 2
    	// indexes used by the tab listeners and onPageSelected.
    	adapter.addTab(0, "day", PhotoDatedateFragment.class, null);
    	adapter.addTab(1, "month", PhotoDateMounthFragment.class, null);
    	adapter.addTab(2, "year", PhotoDateYearFragment.class, null);
    	viewPager.setAdapter(adapter);
    	viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    	viewPager.setCurrentItem(pageIndex);
    }
	private void InitTextView() {
        textView1 = (TextView) findViewById(R.id.text1);
        textView2 = (TextView) findViewById(R.id.text2);
        textView3 = (TextView) findViewById(R.id.text3);
        
        // Only the selected state is set here; the white and dimmed text colors are first applied
        // on a page change or tab tap.
        textView1.setSelected(true);
        
        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
        textView3.setOnClickListener(new MyOnClickListener(2));
    }
    
    private void InitImageView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        // the cursor spans one of the three tabs
        offset = screenW / 3;
        
        imageView = (ImageView) findViewById(R.id.cursor);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(offset,LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener{
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		
		}

		public void onPageSelected(int index) {
			  // Translates from the old tab to the new one, both in screen pixels; jumping from
			  // day (0) to year (2) on a 1080-pixel screen moves from 0 to 720. currIndex is
			  // updated only after this, so the start reflects the previous tab.
			  Animation animation = new TranslateAnimation(offset * currIndex, offset* index, 0, 0);
	            currIndex = index; 
	            // Fill-after keeps the cursor drawn at the end position; without it the cursor
	            // would jump back to its layout position.
	            animation.setFillAfter(true);
	            animation.setDuration(300);
	            imageView.startAnimation(animation);
	            int i = viewPager.getCurrentItem();  
	                if (i==0){  
	                    GoogleAnalyticsParser.sendTrackerView(PhotoDateShowActivity.this, "MagicBox-Day");
	                    textView1.setSelected(true);
	                    textView2.setSelected(false);
	                    textView3.setSelected(false);
	                    
	                    textView1.setTextColor(Color.WHITE);
	                    // The selected tab is opaque white, the others use this ARGB string with a
	                    // lower alpha.
	                    textView2.setTextColor(Color.parseColor("#AFffffff"));
	                    textView3.setTextColor(Color.parseColor("#AFffffff"));
	                }  
	                else if (i==1){  
	                    GoogleAnalyticsParser.sendTrackerView(PhotoDateShowActivity.this, "MagicBox-Month");
	                    textView2.setSelected(true);
	                    textView1.setSelected(false);
	                    textView3.setSelected(false);
	                    
	                    textView2.setTextColor(Color.WHITE);
	                    textView1.setTextColor(Color.parseColor("#AFffffff"));
	                    textView3.setTextColor(Color.parseColor("#AFffffff"));
	                }  
	                else if (i==2){  
	                    GoogleAnalyticsParser.sendTrackerView(PhotoDateShowActivity.this, "MagicBox-Year");
	                    textView3.setSelected(true);
	                    textView2.setSelected(false);
	                    textView1.setSelected(false);
	                    
	                    textView3.setTextColor(Color.WHITE);
	                    textView2.setTextColor(Color.parseColor("#AFffffff"));
	                    textView1.setTextColor(Color.parseColor("#AFffffff"));
	                }    
		}
		public void onPageScrollStateChanged(int arg0) {
		
		}
    }
   /**
    * Builds pages through FragmentStatePagerAdapter, which may destroy off-screen fragments and
    * call getItem again when they return.
    */
   static public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
   	private final Context mContext;
       private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
   
       /**
        * Records one page: the fragment class to create and its arguments, plus an id and tag.
        */
       static final class TabInfo {
           private final int resId;
           private final String tag;
           private final Class<?> clss;
           private final Bundle args;
           
           TabInfo(int _resId, String _tag, Class<?> _class, Bundle _args) {
               resId = _resId;
               tag = _tag;
               clss = _class;
               args = _args;
           }
       }

       /**
        * Uses the activity's support fragment manager, so the page fragments belong to this
        * activity.
        */
       public MyViewPagerAdapter(FragmentActivity activity) {
       	super(activity.getSupportFragmentManager());
           mContext = activity;
       }
   	
   	public void addTab(int resId, String tag, Class<?> clss, Bundle args) {
           TabInfo info = new TabInfo(resId, tag, clss, args);
           mTabs.add(info);
   	}
   
   	@Override
       public int getCount() {
           // Page count equals the number of addTab calls made before setAdapter.
           return mTabs.size();
       }
   
       @Override
   	public Fragment getItem(int position) {
           TabInfo info = mTabs.get(position);
           // Creates a new fragment by class name with the stored arguments, null here, each time
           // a page is needed.
           return Fragment.instantiate(mContext, info.clss.getName(), info.args);
       }	
   }
    
    /**
     * Switches the pager to a fixed tab index when a tab label is tapped.
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;
        public MyOnClickListener(int i) {
            index = i;
        }
        public void onClick(View v) {
            // Moves the pager, which plays the cursor animation and analytics through
            // onPageSelected when the page changes; the styling below is set here too so a tap
            // restyles the tabs itself.
            viewPager.setCurrentItem(index); 
            if (index==0){  
                textView1.setSelected(true);
                textView2.setSelected(false);
                textView3.setSelected(false);
                
                textView1.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#AFffffff"));
                textView3.setTextColor(Color.parseColor("#AFffffff"));
            }  
            else if (index==1){  
                textView2.setSelected(true);
                textView1.setSelected(false);
                textView3.setSelected(false);
                
                textView2.setTextColor(Color.WHITE);
                textView1.setTextColor(Color.parseColor("#AFffffff"));
                textView3.setTextColor(Color.parseColor("#AFffffff"));
            }
            else if (index==2){  
                textView3.setSelected(true);
                textView2.setSelected(false);
                textView1.setSelected(false);
                
                textView3.setTextColor(Color.WHITE);
                textView2.setTextColor(Color.parseColor("#AFffffff"));
                textView1.setTextColor(Color.parseColor("#AFffffff"));
            }                                
        }
    };

}
