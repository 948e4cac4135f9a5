/*
 * Binds the upload records held by UploadManager to list rows, reading the live record list on
 * every call. getView fills a recycled row: file name, date, a type icon or cached thumbnail, and
 * a status-dependent progress display. It also attaches listeners that pause, resume or restart an
 * upload and toggle its selection. Thumbnails load through LoaderThumbnailThread: ChangedThumbnail
 * puts each result in mImageCache and posts a message to handler, which applies the bitmap only if
 * the row's icon still carries that file's path. notifyDataSetChanged(boolean) switches the rows
 * into or out of delete mode, where checkboxes are shown.
 */
package com.huawei.android.ttshare.magicbox.transferrecord.ui.upload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.magicbox.LoaderThumbnailThread;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.TransferRecordActivity;
import com.huawei.android.ttshare.magicbox.transferrecord.fragment.UploadFragment;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionCode;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.upload.UploadManager;
import com.huawei.android.ttshare.magicbox.transferrecord.model.upload.UploadManagerDataDefine;
import com.huawei.android.ttshare.magicbox.transferrecord.util.Util;

public class UploadAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Thumbnail cache keyed by local file path; it is shared by getView reads and ChangedThumbnail
     * writes.
     */
    private LruCache<String, Bitmap> mImageCache;
    /**
     * Delete mode flag, read in getView to show the checkboxes; it is set only through
     * notifyDataSetChanged(boolean).
     */
    private boolean isDelete;

    /**
     * Receives thumbnail results from ChangedThumbnail. The tag check drops a result whose
     * ImageView has since been reused for a different record's path.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String fileName = msg.getData().getString("url");
            // The bitmap is read back from the cache, not carried in the message, so if it was
            // evicted in the meantime the icon is set to null.
            Bitmap bitMap = mImageCache.get(fileName);
            ImageView imageView = (ImageView) msg.obj;
            if (fileName != null && fileName.equals(imageView.getTag(R.id.file_icon))) {
                imageView.setImageBitmap(bitMap);
            }
        }
    };

    public UploadAdapter(Context context) {
        mContext = context;

        if (mImageCache == null) {
            // The limit is in bytes, because sizeOf counts getByteCount; one 100x100 ARGB_8888
            // bitmap takes 40,000 bytes, so roughly 52 fit.
            int cacheSize = 2 * 1024 * 1024;
            mImageCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
    }

    public void notifyDataSetChanged(boolean isDelete) {
        super.notifyDataSetChanged();
        this.isDelete = isDelete;
    }

    @Override
    public int getCount() {
        // Count, items and ids all read UploadManager's current list, so a position is valid only
        // against that list as it stands now.
        return UploadManager.getInstance().getAllRecords().size();
    }

    @Override
    public Object getItem(int position) {
        return UploadManager.getInstance().getAllRecords().get(position);
    }

    @Override
    public long getItemId(int position) {
        UploadManagerDataDefine.UploadRecord record = (UploadManagerDataDefine.UploadRecord) getItem(position);
        return record.id;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        final UploadManagerDataDefine.UploadRecord model = (UploadManagerDataDefine.UploadRecord) getItem(position);

        // A new row stores its looked-up child views in a ViewHolder tag; a recycled row reuses
        // them, and every field is then overwritten below for the new record.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.upload_download_item, null);
            holder = new ViewHolder();
            holder.mFileIcon = (ImageView) convertView.findViewById(R.id.file_icon);
            holder.mFileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.mFileInfo = (TextView) convertView.findViewById(R.id.file_info);
            holder.mStatus = (ImageView) convertView.findViewById(R.id.status_iv);
            holder.mTimeText = (TextView) convertView.findViewById(R.id.time_text);
            holder.mDateText = (TextView) convertView.findViewById(R.id.date_text);
            holder.mCheckBox = (ImageView) convertView.findViewById(R.id.checkbox_image);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_all);
            holder.mProgressText = (TextView) convertView.findViewById(R.id.progress_text);
            holder.id = model.id;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.id = model.id;
        }

        if (model.isChecked) {
            holder.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
        } else {
            holder.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
        }

        // 取服务器端路径的最后一段作为名称
        String fileName = model.netPath.substring(model.netPath.lastIndexOf('/') + 1);
        holder.mFileName.setText(fileName);
        // 传输时间
        holder.mTimeText.setText(model.uploadTime);
        // 传输日期
        String[] strs = model.uploadDate.split("/");
        // split drops trailing empty parts: "a/b/c" gives three parts and shows "a/b", while
        // "a/b/" gives two parts and is shown whole.
        int slashNum = strs.length - 1;
        if (slashNum == 2) {
            holder.mDateText.setText(model.uploadDate.substring(0, model.uploadDate.lastIndexOf("/")));
        } else {
            holder.mDateText.setText(model.uploadDate);
        }

        // Only types 3, 4, 5, 6 and 20 set an icon here; other types clear it.
        holder.mFileIcon.setTag(R.id.file_icon, model.localPath);
        int mediaType = model.fileType;
        switch (mediaType) {
        case 4:
        case 20:
            holder.mFileIcon.setImageResource(R.drawable.tr_video_icon);
            break;
        case 6:
            holder.mFileIcon.setImageResource(R.drawable.tr_image_icon);
            break;

        case 5:
            holder.mFileIcon.setImageResource(R.drawable.tr_music_icon);
            break;

        case 3:
            holder.mFileIcon.setImageResource(R.drawable.tr_folder_icon);
            break;

        default:
            holder.mFileIcon.setImageDrawable(null);
            break;
        }

        // A cached thumbnail replaces the type icon at once. On a miss the type icon stays until
        // the loader reports back through ChangedThumbnail.
        if (FusionField.uploadIsLoadImage) {
            String filePath = model.localPath;
            Bitmap bitMap = mImageCache.get(filePath);
            if (bitMap == null) {
                // 100, 100 为压缩后缩略图的宽高
                LoaderThumbnailThread.getInstance().loaderThumbnail(filePath, holder.mFileIcon, 100, 100, mediaType,
                        new ChangedThumbnail());
            } else {
                holder.mFileIcon.setImageBitmap(bitMap);
            }
        }

        // Declared final so the click listener below can reuse it when it restyles the row.
        final int normalInfoColor = mContext.getResources().getColor(R.color.photo_other_album_count_num_color);

        // Status 5 shows only the file size; the progress bar, status icon and progress text are
        // hidden.
        if (model.status == 5) {
            holder.mProgressText.setVisibility(View.GONE);
            holder.mStatus.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            holder.mCheckBox.setVisibility(View.GONE);
            holder.mFileInfo.setTextColor(normalInfoColor);
            holder.mFileInfo.setText(Util.humanReadableFilesize(model.fileSize));
        } else {
            // Statuses 3 and 4 render identically, with red download_fail text, the update icon
            // and the raw progress value.
            if (model.status == 3) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.mStatus.setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mProgressText.setVisibility(View.GONE);
                holder.mFileInfo.setTextColor(Color.RED);
                holder.mFileInfo.setText(R.string.download_fail);
                holder.mStatus.setBackgroundResource(R.drawable.phone_icon_update);
                holder.progressBar.setProgress(Util.getProgress(model.uploadLength, model.fileSize));
            } else if (model.status == 4) {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.mStatus.setVisibility(View.VISIBLE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mProgressText.setVisibility(View.GONE);
                holder.mFileInfo.setTextColor(Color.RED);
                holder.mFileInfo.setText(R.string.download_fail);
                holder.mStatus.setBackgroundResource(R.drawable.phone_icon_update);
                holder.progressBar.setProgress(Util.getProgress(model.uploadLength, model.fileSize));
            } else {
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.mStatus.setVisibility(View.GONE);
                holder.mCheckBox.setVisibility(View.GONE);
                holder.mProgressText.setVisibility(View.VISIBLE);
                holder.mFileInfo.setTextColor(normalInfoColor);
                holder.mFileInfo.setText("已传" + Util.humanReadableFilesize(model.uploadLength) + "/" + "共"
                        + Util.humanReadableFilesize(model.fileSize));

                // Clamps the shown value. If some bytes are uploaded but the progress rounds to 0,
                // it shows 1%; if it reaches 100, it shows 99%. So a started upload reads 1 to 99,
                // and only an empty one reads 0.
                int progress = Util.getProgress(model.uploadLength, model.fileSize);
                // 已传数据但进度算作0时显示1%
                progress = (progress == 0 ? (model.uploadLength == 0 ? 0 : 1) : progress);
                // 进度为100时界面显示99%
                progress = (progress == 100 ? 99 : progress);
                holder.mProgressText.setText(progress + "%");
                holder.progressBar.setProgress(progress);
            }
        }

        // Delete mode overrides the visibility chosen above: the checkbox is shown, and the
        // progress bar is shown for every status except 5.
        if (isDelete) {
            holder.mCheckBox.setVisibility(View.VISIBLE);
            if (model.status != 5) {
                holder.progressBar.setVisibility(View.VISIBLE);
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }
        }

        if (!isDelete) {
            holder.mCheckBox.setVisibility(View.GONE);
        }

        // Rows of type 3 get no click action. The listener is cleared so that a recycled view does
        // not keep an action from its previous row.
        if (model.fileType != 3) {

            final ViewHolder holder1 = holder;
            holder.progressBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The status is read at click time, not at bind time. 1 or 2 pauses, 3
                    // resumes, and 4 restarts. Each branch restyles the row directly instead of
                    // waiting for a refresh, using the same clamping as getView for progress. Any
                    // other status changes nothing here.
                    if (model.status == 1
                            || model.status == 2) {
                        UploadManager.getInstance().pauseOne(model);

                        holder1.progressBar.setVisibility(View.VISIBLE);
                        holder1.mStatus.setVisibility(View.VISIBLE);
                        holder1.mProgressText.setVisibility(View.GONE);
                        holder1.mFileInfo.setTextColor(Color.RED);
                        holder1.mFileInfo.setText(R.string.download_fail);
                        holder1.mStatus.setBackgroundResource(R.drawable.phone_icon_update);
                        holder1.progressBar.setProgress(Util.getProgress(model.uploadLength, model.fileSize));
                    } else if (model.status == 3) {
                        UploadManager.getInstance().resumeOne(model);

                        holder1.progressBar.setVisibility(View.VISIBLE);
                        holder1.mStatus.setVisibility(View.GONE);
                        holder1.mProgressText.setVisibility(View.VISIBLE);
                        holder1.mFileInfo.setTextColor(normalInfoColor);
                        holder1.mFileInfo.setText("已传" + Util.humanReadableFilesize(model.uploadLength) + "/" + "共"
                                + Util.humanReadableFilesize(model.fileSize));

                        int progress = Util.getProgress(model.uploadLength, model.fileSize);
                        // 已传数据但进度算作0时显示1%
                        progress = (progress == 0 ? (model.uploadLength == 0 ? 0 : 1) : progress);
                        // 进度为100时界面显示99%
                        progress = (progress == 100 ? 99 : progress);

                        holder1.mProgressText.setText(progress + "%");
                        holder1.progressBar.setProgress(progress);
                    } else if (model.status == 4) {
                        UploadManager.getInstance().restartOneFailed(model);

                        holder1.progressBar.setVisibility(View.VISIBLE);
                        holder1.mStatus.setVisibility(View.GONE);
                        holder1.mCheckBox.setVisibility(View.GONE);
                        holder1.mProgressText.setVisibility(View.VISIBLE);
                        holder1.mFileInfo.setTextColor(normalInfoColor);
                        holder1.mFileInfo.setText("已传" + Util.humanReadableFilesize(model.uploadLength) + "/" + "共"
                                + Util.humanReadableFilesize(model.fileSize));

                        int progress = Util.getProgress(model.uploadLength, model.fileSize);
                        // 已传数据但进度算作0时显示1%
                        progress = (progress == 0 ? (model.uploadLength == 0 ? 0 : 1) : progress);
                        // 进度为100时界面显示99%
                        progress = (progress == 100 ? 99 : progress);

                        holder1.mProgressText.setText(progress + "%");
                        holder1.progressBar.setProgress(progress);
                    }

                    // Message 7 is sent after every click, whichever branch ran, but only when the
                    // fragment's handler exists.
                    Handler mHandler = UploadFragment.getInstance().getmHandler();
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(7);
                    }

                }

            });

        } else {
            holder.progressBar.setOnClickListener(null);
            holder.progressBar.setClickable(false);
        }

        final ViewHolder holder2 = holder;

        // Toggling keeps three things in step: model.isChecked, the global uploadSelectNum counter
        // and uploadDeleteList membership. The contains checks stop duplicate entries and removal
        // of absent ones. Message 3004 goes to the current activity's handler, so that activity
        // must be a TransferRecordActivity, or the cast throws.
        holder.mCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View currentView) {

                if (model.isChecked) {
                    holder2.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_uncheckd);
                    model.setIsChecked(false);
                    FusionCode.uploadSelectNum--;
                    TransferRecordActivity activity = (TransferRecordActivity) FusionField.currentActivity;
                    activity.getmHandler().sendEmptyMessage(3004);

                    if (UploadManager.getInstance().uploadDeleteList.contains(model)) {
                        UploadManager.getInstance().uploadDeleteList.remove(model);
                    }
                } else {
                    holder2.mCheckBox.setBackgroundResource(R.drawable.transferrecord_item_checkd);
                    model.setIsChecked(true);
                    FusionCode.uploadSelectNum++;
                    TransferRecordActivity activity = (TransferRecordActivity) FusionField.currentActivity;
                    activity.getmHandler().sendEmptyMessage(3004);

                    if (!UploadManager.getInstance().uploadDeleteList.contains(model)) {
                        UploadManager.getInstance().uploadDeleteList.add(model);
                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Attached as the row's tag, so each recycled row finds its child views without looking them
     * up again.
     */
    public class ViewHolder {
        ImageView mFileIcon;
        TextView mFileName;
        TextView mFileInfo;
        ImageView mStatus;
        TextView mTimeText;
        TextView mDateText;
        String filePath;
        public int id;
        Boolean isChecked;
        ImageView mCheckBox;
        String netPath; // 服务器端路径
        TextView mProgressText;
        ProgressBar progressBar;
    }

    /**
     * Loader callback. A null bitmap is ignored and leaves the type icon in place. A non-null one
     * is cached under the file name, then posted to handler with the ImageView as obj and the name
     * under "url", which handleMessage reads back.
     */
    private class ChangedThumbnail implements LoaderThumbnailThread.OnChangedThumbnailListener {

        @Override
        public void onChangedThumbnail(Bitmap bitMap, String filename, ImageView view) {
            if (bitMap != null) {
                if (mImageCache != null) {
                    mImageCache.put(filename, bitMap);
                }
                Message msg = handler.obtainMessage(0, view);
                Bundle b = new Bundle();
                b.putString("url", filename);
                msg.setData(b);
                handler.sendMessage(msg);
            }
        }
    }
}
