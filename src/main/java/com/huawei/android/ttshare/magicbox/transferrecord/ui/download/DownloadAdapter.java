/*
 * Binds a list of DownloadItem records to list rows, reusing each inflated upload_download_item
 * view through a ViewHolder kept in its tag. Each getView call sets the check mark, name, time,
 * shortened date, type icon, an optional cached thumbnail and a progress area that depends on
 * status. The isDelete flag, set by notifyDataSetChanged(boolean), switches rows into selection
 * mode. In that mode, tapping the checkbox toggles isChecked, changes
 * FusionCode.downloadSelectNum, keeps DownloadManager's downloadDeleteList in step and sends 3001
 * to the current TransferRecordActivity. Tapping the progress bar pauses a running or waiting
 * item, or restarts a paused or failed one and sends 3008 to DownloadFragment.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.DownloadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.download.DownloadItem;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;
import com.huawei.android.ttshare.ui.view.PhotoImageView;

import java.util.ArrayList;

/**
 * 下载管理AdapterList实体类
 */
@SuppressLint("ResourceAsColor")
public class DownloadAdapter extends BaseAdapter {
    private ArrayList<DownloadItem> mFiles;
    private boolean isDelete;
    public ArrayList<DownloadItem> getmFiles() {
        return mFiles;
    }

    public void setmFiles(ArrayList<DownloadItem> mFiles) {
        this.mFiles = mFiles;
    }

    /**
     * isDelete is stored after observers are notified. Rows read it when getView binds them next.
     */
    public void notifyDataSetChanged(boolean isdelete) {
        super.notifyDataSetChanged();
        this.isDelete = isdelete;
    }
    
    /**
     * mImageCache is an instance field that is still null here, so every adapter builds its own
     * cache.
     */
    public DownloadAdapter(Context context, ArrayList<DownloadItem> container) {
        mFiles = container;
        mContext = context;
        if (mImageCache == null) {
            // Thumbnail cache sized in bitmap bytes (2 MB)
            final int maxMemory = 1024 * 2048;
            mImageCache = new LruCache<String, Bitmap>(maxMemory) {

                // Sizes entries by their pixel bytes, so the limit of 1024 * 2048 = 2,097,152
                // bytes counts memory, not the number of entries.
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }

            };
        }

    }

    /**
     * A null list counts as empty, and getItem then returns null.
     */
    public int getCount() {
        return mFiles != null ? mFiles.size() : 0;
    }

    public Object getItem(int position) {
        return mFiles != null ? mFiles.get(position) : null;
    }

    /**
     * The id is the position, so ids follow list order and change when the list is re-sorted.
     */
    public long getItemId(int position) {
        return position;
    }

    private LruCache<String, Bitmap> mImageCache;

    private Context mContext;

    @SuppressLint("ResourceAsColor")
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Reads mFiles directly, so the list must be set and hold the position the list asks for.
        final DownloadItem model = mFiles.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_download_item, null);
            holder = new ViewHolder();

            holder.mFileIcon = (PhotoImageView) convertView.findViewById(R.id.file_icon);
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.mFileInfo = (TextView) convertView.findViewById(R.id.file_info);
            holder.mStatus = (ImageView) convertView.findViewById(R.id.status_iv);
            holder.rlRight = (RelativeLayout) convertView.findViewById(R.id.rl_right);
            holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id.checkbox_image);
            holder.mProgressText = (TextView) convertView.findViewById(R.id.progress_text);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_all);
            holder.filePath = model.filePath;

            convertView.setTag(holder);
        } else {
            // A recycled row brings its holder back from the tag. filePath is refreshed on every
            // bind, so the holder names the item the row now shows.
            holder = (ViewHolder) convertView.getTag();
            holder.filePath = model.filePath;
        }

        // Start binding all file details
        if (model.isChecked) {
            holder.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
        } else {
            holder.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
        }

        holder.mFileName.setText(model.fileName);

        holder.mTimeText.setText(model.fileDownTime);
        // The date is split on "/". With exactly two slashes the last part is dropped, so "a/b/c"
        // shows "a/b". Any other form is shown in full.
        String[] dates=model.fileDownDate.split("/");
        if((dates.length-1)==2){
            holder.mDateText.setText(model.fileDownDate.substring(0, model.fileDownDate.lastIndexOf("/")));
        } else {
            holder.mDateText.setText(model.fileDownDate);
        }
        
       	// Only types 4, 20, 5 and 6 set an icon here. A reused row with another type keeps its
       	// previous icon unless a thumbnail replaces it.
       	final int fileType=model.getFileType();
        // 4/20 = video, 5 = music, 6 = image
        if(fileType==4||fileType==20){
        	holder.mFileIcon.setImageResource(R.drawable.tr_video_icon);
        } else if(fileType==5){
            holder.mFileIcon.setImageResource(R.drawable.tr_music_icon);
        } else if(fileType==6){
            holder.mFileIcon.setImageResource(R.drawable.tr_image_icon);
        }
        
        // Thumbnails are used only while the global FusionField.downloadIsLoadImage flag is on. On
        // a cache hit the bitmap is set at once. On a miss, the path goes into the icon's tag and
        // loadPhoto loads it using the item's orientation.
        if(FusionField.downloadIsLoadImage){
            String tumpath = model.fileThumbnailPath;       
            if (tumpath != null ) {
                Bitmap bit = mImageCache.get(tumpath);
                if (bit == null) {
                    holder.mFileIcon.setTag(tumpath);
                    
                    holder.mFileIcon.loadPhoto(tumpath, model.getOrientation());                    
                } else {
                    holder.mFileIcon.setImageBitmap(bit);
                }
            }
        }

        // status: 1 downloading, 2 waiting, 3 paused, 4 failed, 5 success
        if (model.status == 5) {
            holder.mProgressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(mContext.getResources().getColor(R.color.photo_other_album_count_num_color));
            String downloadMsg = Util.humanReadableFilesize(model.fileSize);
            holder.mFileInfo.setText(downloadMsg);
        } else if (model.status == 3) {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mStatus.setBackgroundResource(R.drawable.ic_download_down);
            holder.mFileInfo.setTextColor(Color.RED);
            holder.mFileInfo.setText(R.string.download_fail);
            holder.progressBar.setProgress(Util.getProgress(model.downLen, model.fileSize));

        } else if (model.status == 4) {
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.VISIBLE);
            holder.mFileInfo.setTextColor(Color.RED);
            holder.mFileInfo.setText(R.string.download_fail);
            holder.mStatus.setBackgroundResource(R.drawable.ic_download_down);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(Util.getProgress(model.downLen, model.fileSize));
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mProgressText.setVisibility(View.VISIBLE);
            holder.mStatus.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(mContext.getResources().getColor(R.color.photo_other_album_count_num_color));
            String downloadMsg = "已传" + Util.humanReadableFilesize(model.downLen) + "/" + "共" + Util.humanReadableFilesize(model.fileSize);
            holder.mFileInfo.setText(downloadMsg);
            
            // A 0 from Util.getProgress becomes 1 once any byte has arrived, and 100 is capped at
            // 99. So the display never stays at 0% after data starts or reaches 100% before status
            // 5. For example, if 1024 bytes of a large file give 0, the row shows 1%.
            int progress = 0;
            if(Util.getProgress(model.downLen, model.fileSize) ==0){
               progress = (model.downLen==0?0:1) ;
                
            } else {
                progress = Util.getProgress(model.downLen, model.fileSize) ;
            }
            if(progress==100){
                progress = 99 ;
            }
            holder.mProgressText.setText(progress + "%");
            holder.progressBar.setProgress(progress);

        }

        // In selection mode every row shows its checkbox, and only finished items hide the bar.
        // Outside that mode the checkbox is always hidden.
        if (isDelete) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            if(model.status!= 5){
            	holder.progressBar.setVisibility(View.VISIBLE);
            } else {
            	holder.progressBar.setVisibility(View.GONE);
            }
            
        }
        if (!isDelete) {
            holder.mCheckBox.setVisibility(View.GONE);
        }
        // A final copy for the listeners below. The listeners are set again on every bind, so a
        // recycled row acts on the item it currently shows.
        final ViewHolder holder1 = holder;
        holder.progressBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Waiting or running items are paused, and the new state is written back through
                // updateItemInDB.
                if (model.status == 1 || model.status == 2) {
                    DownloadManager.getInstance().pauseTask(model);
                    DownloadManager.getInstance().updateItemInDB(model);
                }else if(model.status == 3 || model.status == 4){
                    DownloadManager.getInstance().startTask(model,true);
                    holder1.mProgressText.setVisibility(View.VISIBLE);
                    holder1.mStatus.setVisibility(View.GONE);
                    holder1.mFileInfo.setTextColor(mContext.getResources().getColor(R.color.photo_other_album_count_num_color));
                    String downloadMsg = "已传" + Util.humanReadableFilesize(model.downLen) + "/" + "共" + Util.humanReadableFilesize(model.fileSize);
                    holder1.mFileInfo.setText(downloadMsg);
                    int progress = 0;
                    if(Util.getProgress(model.downLen, model.fileSize) ==0){
                        progress = (model.downLen==0?0:1) ;
                         
                     } else {
                         progress = Util.getProgress(model.downLen, model.fileSize) ;
                     }
                     if(progress==100){
                         progress = 99 ;
                     }
                     holder1.mProgressText.setText(progress + "%");
                     holder1.progressBar.setProgress(progress);

                    Handler mHandler=DownloadFragment.getInstance().getmHandler();
                    if (mHandler!=null) {
                        mHandler.sendEmptyMessage(3008);
                    }
                    
                }
                
            }
        });
        
        // Toggles the selection. FusionField.currentActivity must be a TransferRecordActivity with
        // a handler, because the cast and the 3001 message rely on it.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (model.isChecked) {
                    holder1.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
                    model.setIsChecked(false);
                    FusionCode.downloadSelectNum--;
                    TransferRecordActivity tran=(TransferRecordActivity) FusionField.currentActivity;
                    tran.getmHandler().sendEmptyMessage(3001);
                    // The contains checks keep downloadDeleteList free of duplicates. Because
                    // DownloadItem.equals compares filePath, any entry with the same filePath is
                    // matched.
                    if(DownloadManager.getInstance().downloadDeleteList.contains(model)){
                        DownloadManager.getInstance().downloadDeleteList.remove(model);
                    }
                    
                } else {
                    holder1.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
                    model.setIsChecked(true);
                    FusionCode.downloadSelectNum++;
                    TransferRecordActivity tran=(TransferRecordActivity) FusionField.currentActivity;
                    tran.getmHandler().sendEmptyMessage(3001);
                    if(!DownloadManager.getInstance().downloadDeleteList.contains(model)){
                        DownloadManager.getInstance().downloadDeleteList.add(model);
                    }
                }
            }
            
        });
        return convertView;
    }

    /**
     * Caches one row's child views so findViewById runs only when a row is first inflated.
     * filePath records which item the row last showed.
     */
    public class ViewHolder {
        ImageView mCheckBox;

        PhotoImageView mFileIcon;

        TextView mFileName;

        TextView mFileInfo;

        ImageView mStatus;

        TextView mTimeText;

        TextView mDateText;

        ProgressBar progressBar;
        
        RelativeLayout rlRight;

        TextView mProgressText;

        public String filePath;
    }

}
