/*
 * Shows a full-width popup, built from a caller-supplied content view, with three choices: take a
 * photo, pick from the album, or cancel. Each button first dismisses the popup if it is showing.
 * Taking a photo goes through Util.startCamera, which replies under
 * Constance.REQUSETCODE_FOR_CAMERA. The album choice starts PhoDisplayActivity for a result under
 * Constance.REQUESTCODE_FOR_PATH, so both results reach the Activity given to the constructor.
 */
package com.huawei.multiscreen.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.huawei.multiscreen.activity.PhoDisplayActivity;
import com.huawei.multiscreen.bean.Constance;
import com.huawei.multiscreen.util.Util;
import com.huawei.mytime.R;

/**
 * 选择图片的引导
 * 
 * 
 */
public class PhoChoseLeadPop extends PopupWindow {

    private View contentView;
    private Button takePicBtn;
    private Button PicFromAlbumBtn;
    private Button cancelBtn;
    private Activity mActivity ;

    private View blackBoard ;
    
    public PhoChoseLeadPop(View view , Activity activity) {
        // PopupWindow(View) leaves width and height at zero, so the popup would not show until
        // init sets them.
        super(view);
        
        contentView = view;
        mActivity = activity ;
        // contentView must be assigned before init, because initWidget looks up the buttons inside
        // it.
        init();
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InlinedApi")
    private void init() {
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // FILL_PARENT has the same value as MATCH_PARENT, so the popup spans the parent's width.
        setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        setAnimationStyle(R.style.PopupAnimation);

        initWidget();
    }

    /**
     * 初始化各种控件
     */
    private void initWidget() {
        takePicBtn = (Button) contentView.findViewById(R.id.btn_take_pic);
        PicFromAlbumBtn = (Button) contentView.findViewById(R.id.btn_from_album);
        cancelBtn = (Button) contentView.findViewById(R.id.cancel);

        takePicBtn.setOnClickListener(clickListener);
        PicFromAlbumBtn.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when
     * initWidget attaches it to the buttons.
     */
    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
            case R.id.btn_take_pic:
                if (PhoChoseLeadPop.this.isShowing()) {
                    PhoChoseLeadPop.this.dismiss();
                }
                // The popup closes before the camera starts; if no external storage is mounted,
                // startCamera only shows a toast.
                Util.startCamera(mActivity);
                break;
            case R.id.btn_from_album:
                if (PhoChoseLeadPop.this.isShowing()) {
                    PhoChoseLeadPop.this.dismiss();
                }
                Intent intent = new Intent(mActivity,PhoDisplayActivity.class);
                mActivity.startActivityForResult(intent, Constance.REQUESTCODE_FOR_PATH);
                break;
            case R.id.cancel:
                if (PhoChoseLeadPop.this.isShowing()) {
                    PhoChoseLeadPop.this.dismiss();
                }
                break;
            }
        }
    };

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // The parent view is kept in blackBoard before the popup is shown.
        blackBoard = parent;
        super.showAtLocation(parent, gravity, x, y);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
