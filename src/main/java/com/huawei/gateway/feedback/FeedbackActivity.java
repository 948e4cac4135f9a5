/*
 * A feedback form screen: the user types a message (capped by a weighted character count), an
 * optional contact string, and attaches up to four images picked from a gallery app through slot
 * views. Text watchers enforce the length limit and strip certain characters from the contact
 * field, while imageList and currentImgIndex drive the thumbnail slots and a full-size preview
 * with a delete action. Submitting disables the inputs, shows a progress dialog, resolves each
 * image Uri to a file path through MediaStore, and hands everything to FeedbackManager. The
 * manager's callback is routed back with runOnUiThread, which closes the dialog and, on success,
 * clears the form.
 */
package com.huawei.gateway.feedback;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.gateway.feedback.FeedbackManager.OnSubmitStateListener;
import com.huawei.mytime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends BaseActivity implements OnClickListener {
    private static final String TAG = "FeedbackActivity";

    private static final int WAITING_DIALOG = 15;

    // left chars
    private static final int MAX_COUNT = 200;

    /**
     * Message body; mFeedbackWatcher trims it so calculateLength never exceeds MAX_COUNT, and
     * mInputNum shows the remaining budget.
     */
    EditText mFeedbackContent;

    TextView mInputNum;

    EditText mFeedbackContactPhone;

    TextView mPostBtn;

    // back btn
    ImageView mBackBtn;

    /**
     * The four attachment slots; slot i shows imageList.get(i) when that image exists, and the
     * first empty slot shows the add placeholder.
     */
    private ImageView mAddImg1;

    private ImageView mAddImg2;

    private ImageView mAddImg3;

    private ImageView mAddImg4;

    /**
     * Full-size preview container; while it is visible the post button is hidden and
     * currentImgIndex holds the previewed slot.
     */
    private View mImgLargeLayout;

    private ImageView mImgLargeIV;

    private TextView mImgDelete;

    // waiting dialog
    private ProgressDialog mWaitingDialog = null;

    // select image from local image libary
    private List<Uri> imageList = new ArrayList<Uri>(4);

    // curren image ID
    private int currentImgIndex = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    protected void initView() {
        setContentView(R.layout.feedback_activity);
        mFeedbackContent = (EditText) findViewById(R.id.feedback_content);
        // Puts the cursor at the end of any text already in the field, so that typing and the
        // watcher's trimming start from there.
        mFeedbackContent.setSelection(mFeedbackContent.length());
        mFeedbackContent.addTextChangedListener(mFeedbackWatcher);

        mInputNum = (TextView)findViewById(R.id.tx_num);
        // Initial remaining count, computed with the same weighted length the watcher uses.
        mInputNum.setText(getString(R.string.chars, MAX_COUNT - getInputCount()));

        mFeedbackContactPhone = (EditText) findViewById(R.id.feedback_contact_phone);
        mFeedbackContactPhone.addTextChangedListener(mContactWatcher);

        mPostBtn = (TextView)findViewById(R.id.post_btn);
        mPostBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                onPostClick();
            }
        });

        // add image
        mAddImg1 = (ImageView)findViewById(R.id.feedback_img1);
        mAddImg2 = (ImageView)findViewById(R.id.feedback_img2);
        mAddImg3 = (ImageView)findViewById(R.id.feedback_img3);
        mAddImg4 = (ImageView)findViewById(R.id.feedback_img4);
        mImgLargeLayout = (View)findViewById(R.id.feedback_large_image_layout);
        mImgLargeIV = (ImageView)findViewById(R.id.feedback_img_large);
        mImgDelete = (TextView)findViewById(R.id.feedback_img_delete);
        
        // imageview listener
        bindOnClickListener(this, mAddImg1, mAddImg2, mAddImg3, mAddImg4, mImgLargeIV, mImgDelete);

        // back btn
        mBackBtn = (ImageView)findViewById(R.id.btn_back);
        mBackBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Assigns one listener to every non-null view given; a null listener leaves all views
     * untouched.
     */
    public void bindOnClickListener(OnClickListener l, View... views) { 
        if(l == null){ 
            return; 
        } 
        for (View view : views) { 
            if (view != null) { 
                view.setOnClickListener(l); 
            } 
        } 
    } 

    /**
     * Re-syncs the slot views with imageList.
     */
    protected void initComplete() {
        refreshImageViews();
    }

    /**
     * calculate input length
    */
    private long calculateLength(CharSequence c) {
        // Weighted length: characters with codes 1 to 126 count half, all others count one, and
        // the total is rounded. For example "abc" gives 1.5, which rounds to 2, and a single CJK
        // character gives 1, so the 200 limit allows about 400 ASCII characters.
        double len = 0.0d;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5d;
            } else {
                ++len;
            }
        }
        return Math.round(len);
    }
    
    // input text change Watcher
    private TextWatcher mFeedbackWatcher = new TextWatcher() {

        // Cursor range captured after each edit; trimming deletes backwards from here, so the
        // excess that is removed is the text just before the cursor.
        private int editStart;

        private int editEnd;

        public void afterTextChanged(Editable s) {
            editStart = mFeedbackContent.getSelectionStart();
            editEnd = mFeedbackContent.getSelectionEnd();
            // Detaches the watcher while deleting, because each s.delete would otherwise call
            // afterTextChanged again from inside this loop.
            mFeedbackContent.removeTextChangedListener(mFeedbackWatcher);

            // Removes one character before the cursor per pass until the weighted length fits. For
            // example, pasting 10 ASCII characters at the cursor when the length is already 199
            // gives 204, and five passes each drop 0.5 before the loop stops at 201.5 → hmm,
            // recomputed by rounding: the loop stops once the rounded length is 200 or less.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            mFeedbackContent.addTextChangedListener(mFeedbackWatcher);
            // Refreshes the remaining-count label after any trimming.
            setLeftCount();
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private void setLeftCount() {
        mInputNum.setText(getString(R.string.chars, MAX_COUNT - getInputCount()));
    }

    private long getInputCount() {
        return calculateLength(mFeedbackContent.getText().toString());
    }

    // Contact Watcher
    private TextWatcher mContactWatcher = new TextWatcher(){

        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]"); 

        String delta = null;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Records the text from the start of the change to the end of the field, so
            // afterTextChanged knows how long the tail to inspect is.
            delta = s.toString().substring(start);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable edt) {
            // If that tail contains a matching character, the whole tail is cut off. That deletion
            // fires this watcher again, but the new tail is empty and does not match, so the
            // re-entry stops there.
            if (hasChinese(pattern, delta)) {
                Log.d(TAG, "<<===afterTextChanged===>> hasChinese -> start = "
                    + (edt.length() - delta.length()) + ", end = " + edt.length());
                edt.delete(edt.length() - delta.length(), edt.length());
            }
        }    
    };
    
    /** 
    * Does the string contain Chinese words 
    */
    private boolean hasChinese(Pattern pattern, String content) {
        Matcher matcher = pattern.matcher(content);
        return matcher.find(); 
    }

    /**
     *  submit  
     */
    public void onPostClick() {
        // Empty message content only shows a toast. Otherwise the contact string (possibly empty)
        // and the message are submitted.
        if (mFeedbackContent != null) {
            String content = mFeedbackContent.getText().toString();
            Log.d(TAG, "<<===onPostClick===>> content = " + content);
            // content 
            if (!TextUtils.isEmpty(content)) {
                // concat Contact 
                StringBuilder contact = new StringBuilder();
                // The contact is optional; an empty phone field sends an empty string rather than
                // null.
                if (mFeedbackContactPhone != null) {
                    String phone = mFeedbackContactPhone.getText().toString();
                    if (!TextUtils.isEmpty(phone)) {
                        contact.append(phone);
                    }
                }
                // submit
                submitFeedback(content, contact.toString());
            } else {
                DlnaApplication.showToast(R.string.feedback_input_null, 0);
            }
        }
    }

    /**
     * show onprogress dialog
     */
    private void submitting() {
        // disable edt 
        if (mFeedbackContent != null) {
            mFeedbackContent.setEnabled(false);
        }
        if (mFeedbackContactPhone != null) {
            mFeedbackContactPhone.setEnabled(false);
        }

        // A new dialog is created on each submit, and submitFinish dismisses it. Outside taps
        // cannot close it while the request runs.
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getResources().getString(R.string.feedback_submit_onprogress));
        mWaitingDialog.setCanceledOnTouchOutside(false);
        mWaitingDialog.show();
    }

    /**
     * submit finish 
     */
    private void submitFinish(final int status) {
        Log.d(TAG, "<<===submitFinish===>>");
        // The finish callback arrives through FeedbackManager's thread-pool task, so view updates
        // are posted to the UI thread here.
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // dismiss waiting dialog
                if (mWaitingDialog != null) {
                    mWaitingDialog.dismiss();
                }
                // enable edt 
                if (mFeedbackContent != null) {
                    mFeedbackContent.setEnabled(true);
                }
                if (mFeedbackContactPhone != null) {
                    mFeedbackContactPhone.setEnabled(true);
                }

                switch (status) {
                    // On success the images, message and contact are all cleared. Clearing the
                    // message also triggers mFeedbackWatcher, which resets the remaining count.
                    case FeedbackManager.SUBMIT_STATE_SUCCESS:
                    // clear all
                    if (imageList != null) {
                        imageList.clear();
                    }
                    refreshImageViews();
                    if (mFeedbackContent != null) {
                        mFeedbackContent.setText("");
                    }
                    if (mFeedbackContactPhone != null) {
                        mFeedbackContactPhone.setText("");
                    }
                    
                    DlnaApplication.showToast(R.string.feedback_submit_success, 0);
                    break;
                    
                    // On failure the inputs are re-enabled but kept, so the user can retry without
                    // retyping.
                    case FeedbackManager.SUBMIT_STATE_FAILED:
                    // toast failed
                    DlnaApplication.showToast(R.string.feedback_submit_failed, 0);
                    break;

                    default:
                        break;
                }
            }});
    }

    /**
     * submit  
     * @param content submite body
     * @param contact submite people 's contact info 
     */
    private void submitFeedback(String content, String contact) {
        Log.d(TAG, "<<===submitFeedback===>> content = " + content + ", contact = " + contact);
        submitting();
        FeedbackManager.getInstance().submitFeedback(content, contact, getImagesPath(imageList), 
                                new OnSubmitStateListener(){
                                @Override
                                public void onSubmitFinish(int status) {
                                    submitFinish(status);
                                }});
    }

    // onClick event
    public void onClick(View view) {
        // Slot clicks carry their index, 0 to 3. A click on the preview closes it, and delete
        // removes the previewed image.
        switch (view.getId()) {
            case R.id.feedback_img1:
                clickIV(0);
            break;
            case R.id.feedback_img2:
                clickIV(1);
            break;
            case R.id.feedback_img3:
                clickIV(2);
            break;
            case R.id.feedback_img4:
                clickIV(3);
            break;

            case R.id.feedback_img_large:
                hideLargeImage();
            break;

            case R.id.feedback_img_delete:
                deleteChooseImage();
            break;
            default:
                break;
        }
    }

    // choose image by index
    private void clickIV(int index) {
        // A slot that already holds an image opens the preview. Otherwise the gallery is opened,
        // and only the first empty slot is visible for that.
        if (index < imageList.size()) {
            // show large image
            showLargeImage(index);
        } else {
            // go to gallery
            GoToGallery(index);
        }
    }

    /**
     * The slot index is used as the request code, so onActivityResult knows which slot the picked
     * image belongs to.
     */
    private void GoToGallery(int index) {
        Intent intent = new Intent();
        /* set content type is image */
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        /* open other image app */
        startActivityForResult(intent, index);
    }

    /**
    * get selected image
    */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks change nothing. A request code inside the list replaces that image, and
        // any other code appends, so a new image always lands in the next free slot.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData(); // get uri 
            Log.d(TAG, "requestCode = " + requestCode + ",uri = " + uri.toString());

            if (requestCode < imageList.size()) {
                imageList.set(requestCode, uri);
            } else {
                imageList.add(uri);
            } 
            refreshImageViews();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
    * set image to imageview
    */
    private void initImageView(ImageView v, ScaleType type, Uri uri) {
        // show the thumb of image
        if (getBitmap(uri, 1) != null) {
            // Uses a bitmap of at most about 100×100, decoded from the MediaStore file path. If no
            // path resolves, it falls back to loading the Uri directly.
            v.setScaleType(type);
            v.setImageBitmap(getBitmap(uri, 1));
        } else {
            // display the origin image
            v.setImageURI(uri);
        }
    }


    /**
    * set image to imageview 
    */
    private void initImageView(ImageView v, ScaleType type, int rid) {
        v.setScaleType(type);
        v.setImageResource(rid);
    }

    /**
    * show current selected images
    */
    private void refreshImageViews() {
        // With n images, slots 0 to n-1 show crops of the images and slot n shows the add
        // placeholder. At four images all slots show images and none offers adding. Sizes outside
        // 0 to 4 leave the views unchanged.
        if (imageList != null) {
            int size = imageList.size();
            if (size == 0) {
                initImageViewVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
                initImageView(mAddImg1, ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 1) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.GONE);
                initImageView(mAddImg1, ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 2) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                initImageView(mAddImg1, ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ScaleType.CENTER_CROP, imageList.get(1));
                initImageView(mAddImg3, ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 3) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                initImageView(mAddImg1, ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ScaleType.CENTER_CROP, imageList.get(1));
                initImageView(mAddImg3, ScaleType.CENTER_CROP, imageList.get(2));
                initImageView(mAddImg4, ScaleType.CENTER, R.drawable.feedback_img_add);
            } else if (size == 4) {
                initImageViewVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
                initImageView(mAddImg1, ScaleType.CENTER_CROP, imageList.get(0));
                initImageView(mAddImg2, ScaleType.CENTER_CROP, imageList.get(1));
                initImageView(mAddImg3, ScaleType.CENTER_CROP, imageList.get(2));
                initImageView(mAddImg4, ScaleType.CENTER_CROP, imageList.get(3));
            }
        }
    }

    private void initImageViewVisibility(int addimage1, int addimage2, int addimage3, int addimage4, 
                                         int imgspace1, int imgspace2, int imgspace3, int imgspace4, int addimagetv) {
        // Only the first four values are applied, one to each attachment slot.
        mAddImg1.setVisibility(addimage1);
        mAddImg2.setVisibility(addimage2);
        mAddImg3.setVisibility(addimage3);
        mAddImg4.setVisibility(addimage4);
    }


    /**
    * show current large selected  image
    */
    private void showLargeImage(int index) {
        // set index
        currentImgIndex = index;
        // hide submite btn
        mPostBtn.setVisibility(View.GONE);
        // show the large 
        mImgLargeLayout.setVisibility(View.VISIBLE);
        // Loads the image at roughly screen size through getBitmap(…, 0). It falls back to the
        // Uri, or to the placeholder if the index is past the list.
        if (index < imageList.size()) {
            if (getBitmap(imageList.get(index), 0) != null) {
                mImgLargeIV.setImageBitmap(getBitmap(imageList.get(index), 0));
            } else {
                mImgLargeIV.setImageURI(imageList.get(index));
            }
        } else {
            mImgLargeIV.setImageResource(R.drawable.feedback_img_add);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
    * hide large image
    */
    private void hideLargeImage() {
        // reset the index
        currentImgIndex = -1;
        // hide the lage
        mImgLargeLayout.setVisibility(View.GONE);
        // show the Post btn
        mPostBtn.setVisibility(View.VISIBLE);
    }

    /**
    * delete the chosen image
    */
    private void deleteChooseImage() {
        // Removing an image shifts later images down one slot. The refresh then redraws the slots,
        // and the preview is closed, which resets currentImgIndex to -1.
        if (imageList != null && currentImgIndex != -1) {
            if (currentImgIndex < imageList.size()) {
                imageList.remove(currentImgIndex);
            }
        }
        refreshImageViews();
        hideLargeImage();
    }

    /**
    * get the all path list
    */
    private List<String> getImagesPath(List<Uri> images) {
        // Returns an empty list for no images. Uris whose file path cannot be resolved are
        // skipped, so they are not sent with the feedback.
        List<String> paths = new ArrayList<String>();
        if (images == null || images.isEmpty()) {
            return paths;
        }
        for (Uri uri : images) {
            String path = getFilePathFromContentUri(uri, getContentResolver());
            if (!TextUtils.isEmpty(path)) {
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Looks up the DATA column for the Uri. It returns null when the query gives no cursor, no
     * rows or no such column, and the cursor is closed on every path after it is opened.
     */
    private String getFilePathFromContentUri(Uri selectedVideoUri, ContentResolver contentResolver) {
        String filePath;
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = contentResolver.query(selectedVideoUri, filePathColumn, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            filePath = columnIndex < 0 ? null : cursor.getString(columnIndex);
        } finally {
            cursor.close();
        }
        return filePath;
    }

    /**
    * klick the back  event
    */
    @Override
    public void onBackPressed() {
        // While a preview is open, back closes it instead of leaving the screen.
        if (currentImgIndex != -1) {
            hideLargeImage();
        } else {
            super.onBackPressed();
        }
    }

    /**
    * get bitmap by uri 
    */
    public Bitmap getBitmap(Uri uri, int isFlagThumbnail) {
        // Resolves the Uri to a file path through MediaStore, then decodes it scaled for the
        // target. A flag of 1 targets 100×100, and any other value targets the display size. It
        // returns null when the query yields no cursor or no rows.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Bitmap bitmap = null;
        Log.w("FeedbackImg", "uri.getPath()=" + uri.getPath()); 
        Cursor cursor = this.getContentResolver().query(uri, filePathColumn, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {  
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            bitmap = (isFlagThumbnail == 1) ? getImageThumbnail(filePath, 100, 100) 
                        : getImageThumbnail(filePath, getWindowManager().getDefaultDisplay().getWidth(), getWindowManager().getDefaultDisplay().getHeight());
        } else if (cursor != null) {
            cursor.close();
        }
        return bitmap;
    }

    /**
    * get the thumb of image 
    */
    private Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        // Integer downscale ratios per axis. For a 4000×3000 image with a 100×100 target they are
        // 40 and 30, and the larger one, 40, is kept so that both sides fit.
        int beWidth = w / width;
        int beHeight = h / height;
        int be = 1;
        if (beWidth > beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        // An image smaller than the target gives a ratio of 0, for example 50/100. This clamps it
        // to 1, meaning no subsampling.
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;

        Log.w("FeedbackImg", "be=" + be); 
        // Second pass decodes the pixels at the chosen sample size.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        
        return bitmap;
    }
}
