/*
 * Shows one image file, whose path arrives in the launching intent under FILE_PAHT, and can hand
 * that same path back as the activity result. A background thread decodes a blurred preview and
 * then the full bitmap, and posts each one to the main-thread handler, which displays it only if
 * its generation number still matches mLoadGeneration. onStop bumps the generation, clears the
 * view, recycles the bitmap and flags onResume to start a fresh load, so results from an earlier
 * thread are dropped.
 */
package com.huawei.multiscreen.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.util.Util;
import com.huawei.mytime.R;

/**
 * Displays the pictures
 */
public class ShowImageActivity extends Activity {

    public static final String FILE_PAHT = "file_data";
    private static final int LOADED_SUCESS = 0;
    private Button backBtn;
    private Button useBtn;
    private ImageView detailImg;
    private ProgressBar barPb;
    private String filePath;
    private Bitmap detailBm;
    private boolean mIsSetBitmapNull = false;
    /**
     * Incremented for each load and on each stop. For example, load 1 starts, onStop makes it 2
     * and the reload in onResume makes it 3, so late messages tagged 1 are ignored.
     */
    private int mLoadGeneration = 0;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Both messages of a current load pass this check in the order sent, so the full
            // bitmap replaces the preview in detailImg and detailBm.
            if (msg.what == LOADED_SUCESS && msg.arg1 == mLoadGeneration) {
                detailBm = (Bitmap) msg.obj;
                barPb.setVisibility(View.GONE);
                detailImg.setImageBitmap(detailBm);
            }

            super.handleMessage(msg);
        }

    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_use:
                setResult();
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView installs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.show_img_lay);
        init();
        super.onCreate(savedInstanceState);
    }

    private void init() {
        initWidget();
        getFilePath();
        showDetailImg();
    }

    private void initWidget() {
        backBtn = (Button) findViewById(R.id.btn_back);
        useBtn = (Button) findViewById(R.id.btn_use);
        detailImg = (ImageView) findViewById(R.id.img_detail);
        barPb = (ProgressBar) findViewById(R.id.pb_bar);
        backBtn.setOnClickListener(clickListener);
        useBtn.setOnClickListener(clickListener);
    }

    private void getFilePath() {
        Intent intent = getIntent();
        filePath = intent.getStringExtra(FILE_PAHT);
    }

    private void showDetailImg() {
        barPb.setVisibility(View.VISIBLE);
        // The pre-incremented value is captured by the thread and sent in arg1, tying each message
        // to this load.
        final int generation = ++mLoadGeneration;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Loads in two stages: the blurred preview is posted first so something appears
                // quickly, then the full bitmap replaces it; each message carries its own bitmap.
                handler.obtainMessage(LOADED_SUCESS, generation, 0,
                        Util.createFuzzyBitmap(filePath)).sendToTarget();
                handler.obtainMessage(LOADED_SUCESS, generation, 0,
                        Util.creatBitmapFromFile(filePath)).sendToTarget();
            }
        }).start();
    }

    /**
     * Returns filePath under the same key it was received with, then leaves through the normal
     * back path.
     */
    private void setResult() {
        Intent data = new Intent();
        data.putExtra(FILE_PAHT, filePath);
        setResult(RESULT_OK, data);
        onBackPressed();
    }

    @Override
    protected void onResume() {
        GoogleAnalyticsParser.sendTrackerView(this, "ShowImage");
        // Only onStop sets this flag, so the first resume does not start a second load after the
        // one begun in onCreate.
        if (mIsSetBitmapNull) {
            showDetailImg();
            mIsSetBitmapNull = false;
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        mIsSetBitmapNull = true;
        // Invalidates any load still running before the shown bitmap is released, so a late
        // message cannot display into a stopped activity.
        mLoadGeneration++;
        detailImg.setImageBitmap(null);
        if (detailBm != null && !detailBm.isRecycled()) {
            detailBm.recycle();
            detailBm = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (detailBm != null && !detailBm.isRecycled()) {
            detailBm.recycle();
            detailBm = null;
        }
        super.onDestroy();
    }
}
