/*
 * Drives a long-press options menu for the media item being played in an Activity: toggling
 * sharing, renaming, adding to favourites, deleting and showing a file-details popup. openPopupwin
 * builds a dialog whose rows come from the inner ListAdapter, and its click handler maps the row
 * index to fileShare, optFileNameDialog, addToMyFavorite, fileDelete or viewFileInfo, with a
 * different row order for audio than for other media. Renaming and deleting change the file on
 * disk and then rewrite the play list held by MediaPlayerManager. The shown actions report back
 * through OptInPlayerPopupWindowListener with one of the public action codes, and currentItemInfo
 * is the item that each action works on.
 */
package com.huawei.android.ttshare.ui.popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.player.MediaPlayerManager;
import com.huawei.android.ttshare.ui.view.MediaInfoPopupWindow;
import com.huawei.android.ttshare.util.DLNAServiceManager;
import com.huawei.android.ttshare.util.DebugLog;
import com.huawei.android.ttshare.util.FileUtil;
import com.huawei.android.ttshare.util.favorite.MyFavoriteManager;
import com.huawei.android.ttshare.util.share.IFilePathCollection;
import com.huawei.android.ttshare.util.share.IShareFileManager;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;

import java.io.File;
import java.text.NumberFormat;
import java.util.List;

public class OptInPlayerPopupWindow {

    /**
     * Action codes passed to OptInPlayerPopupWindowListener.playCurrMedia after an operation
     * finishes; DELETE, MOTIFY, SHARE, SHARE_CANCLE and MY_FAVORITE are each sent by one of the
     * handlers below.
     */
    public final static int DELETE = 0;

    public final static int MOTIFY = 1;

    public final static int SHARE = 2;

    public final static int SHARE_CANCLE = 3;

    public final static int MY_FAVORITE = 4;

    /**
     * Longest new name, in characters and without the extension, that motifyFileName accepts; a
     * 233-character name is refused with a toast before any file is touched.
     */
    public final static int MAX_FILE_NAME = 232;

    private static final String TAG = "IShare.PopWindow";

    private Activity mActivity;

    private Context mContext;

    private TextView titleView;

    /**
     * Optional receiver of the action codes; every call site checks it for null, so the actions
     * still run when no listener is set.
     */
    private OptInPlayerPopupWindowListener mOptInPlayerPopupWindowListener;

    private AlertDialog alertDialog;

    /**
     * The options dialog, created on the first openPopupwin call and reused afterwards; bOptInfo
     * holds its builder and titleView the custom title inside it.
     */
    private AlertDialog mAlertDialog;

    private AlertDialog.Builder bOptInfo;

    /**
     * Keeps the share state per file path; wherever it is read below, getState returning 1 is
     * treated as shared and any other value as not shared.
     */
    private IShareFileManager mShareFileManager = null;

    private static final String THUMBNAILS_LOCAL_PREFIX = "LOCAL_";

    private MediaInfoPopupWindow infoPop;

    /**
     * Favourite state per file path, read by ListAdapter to choose between the add and remove
     * labels of the favourites row.
     */
    protected IFilePathCollection mFileCollection = null;

    /**
     * Media kind given by the caller; "audio" selects the five-row menu, the music list in
     * MediaPlayerManager and the music image as popup anchor, while any other value selects the
     * general play list.
     */
    private String mMediaType = null;

    private static final int MAX_SIZE = 1024;

    private static final String MEMERY_SIZE = "M";

    /**
     * When false, the delete row is drawn grey and choosing delete from the menu, from
     * showShareMenuRL or from the info window does nothing.
     */
    private boolean isDeleteEnabled = true;

    /**
     * File-details popup made by viewFileInfo; the two query methods return false and
     * closeFileInfoPopupWindow does nothing before it exists.
     */
    private PopupWindow popup;

    private Toast optToast;

    /**
     * Item that all actions work on; updatePlayList replaces it with the item MediaPlayerManager
     * reports as current after a deletion.
     */
    private PlayListItemInfo currentItemInfo = null;

    /**
     * The same Activity serves as Context for resources and toasts and as Activity for layout
     * inflation, view lookup and finish().
     */
    public OptInPlayerPopupWindow(Activity context, PlayListItemInfo itemInfo, String mediaType) {
        mFileCollection = new MyFavoriteManager();
        mShareFileManager = new ShareFileManagerEx();
        mContext = context;
        mActivity = context;
        currentItemInfo = itemInfo;
        mMediaType = mediaType;
        optToast = new Toast(mContext);
    }

    /**
     * Shows the options menu for currentItemInfo; without an item only an error toast appears. A
     * fresh ListAdapter is built on every call so that the share and favourite labels match the
     * current state.
     */
    public void openPopupwin() {
        if (null == mContext) {
            return;
        }

        if (null == currentItemInfo) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err), Toast.LENGTH_SHORT).show();
            return;
        }

        // The builder and its custom title view are made once; later calls only change the title
        // text.
        if (bOptInfo == null) {
            bOptInfo = new android.app.AlertDialog.Builder(new ContextThemeWrapper(mContext,
                    R.style.common_dialog_noborder));
            View root = mActivity.getLayoutInflater().inflate(R.layout.player_longclick_opt_viewtitle, null);
            titleView = (TextView) root.findViewById(R.id.localImagePlayerActivity_optview_title);
            bOptInfo.setCustomTitle(root);
            bOptInfo.create();
        }
        titleView.setText(currentItemInfo.getItemName());

        ListAdapter bOptAdapter = new ListAdapter(mActivity);

        // Row indices follow ListAdapter's arrays: for audio 0 share, 1 rename, 2 favourite, 3
        // delete, 4 info; for other media 0 share, 1 rename, 2 delete, 3 info. A delete choice is
        // ignored while isDeleteEnabled is false.
        bOptInfo.setAdapter(bOptAdapter, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    fileShare();
                    break;
                case 1:
                    optFileNameDialog();
                    break;
                case 2:
                    if (mMediaType.equals("audio")) {
                        addToMyFavorite();
                    } else if (isDeleteEnabled) {
                        fileDelete();
                    }
                    break;
                case 3:
                    if (mMediaType.equals("audio")) {
                        if (isDeleteEnabled) {
                            fileDelete();
                        }
                    } else {
                        viewFileInfo();
                    }
                    break;
                case 4:
                    if (mMediaType.equals("audio")) {
                        viewFileInfo();
                    } else {
                        DebugLog.w(TAG, "case 5 error");
                    }
                    break;
                default:
                    break;
                }
            }
        });

        if (mContext != null) {
            // Nothing is shown for an Activity that is already finishing, even though the adapter
            // has been built.
            if (mActivity.isFinishing()) {
                return;
            }
            // The dialog is created only on the first call. Later calls give that same dialog the
            // fresh adapter and re-show it if it is hidden.
            if (mAlertDialog == null) {
                mAlertDialog = bOptInfo.create();
                mAlertDialog.show();
            } else {
                mAlertDialog.getListView().setAdapter(bOptAdapter);
                if (!mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                }
            }
        }
    }

    public void showShareMenuRL(int toDo) {
        if (null == mContext) {
            return;
        }

        if (null == currentItemInfo) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err), Toast.LENGTH_SHORT).show();
            return;
        }

        switch (toDo) {
        case 1:
            if (isDeleteEnabled) {
                fileDelete();
            }

            break;
        case SHARE:
            fileShare();
            break;
        default:
            break;
        }

        if (mContext != null) {
            if (mActivity.isFinishing()) {
                return;
            }
        }
    }

    /**
     * Only the listener is told, with MY_FAVORITE; no favourite state is changed in this method,
     * so nothing happens without a listener.
     */
    private void addToMyFavorite() {

        if (mOptInPlayerPopupWindowListener != null) {
            mOptInPlayerPopupWindowListener.playCurrMedia(MY_FAVORITE);
        }
    }

    /**
     * Toggles sharing of the item's file path. Returns false only when there is no current item; a
     * null path shows the unknown-path toast and still returns true.
     */
    private boolean fileShare() {
        if (null == currentItemInfo) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err),
                    Toast.LENGTH_LONG).show();
            return false;
        }

        String filePath = currentItemInfo.getItemNode().getData();
        if (filePath != null) {
            // A state of 1 means the path is already shared, so it is removed and SHARE_CANCLE is
            // reported; any other state adds the path and reports SHARE.
            boolean isShare = (mShareFileManager.getState(filePath) == 1);

            // if file is shared, to be cancelled
            if (isShare) {
                mShareFileManager.removePath(filePath);

                Toast.makeText(mContext,
                        String.format(mContext.getResources().getString(R.string.share_media_one_cancle), currentItemInfo.getItemNode().getName()),
                        Toast.LENGTH_SHORT).show();

                if (mOptInPlayerPopupWindowListener != null) {
                    System.out.println(" OptInPlayerPopup ------>> unshare !!!! ");
                    mOptInPlayerPopupWindowListener.playCurrMedia(SHARE_CANCLE);
                }
            } else {
                mShareFileManager.addPath(filePath);
                // The path is added whether or not the "share_on_off" preference is on (default
                // off); the preference only picks which toast the user sees.
                boolean isOpenShare = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("share_on_off", false);

                if (!isOpenShare) {
                    Toast.makeText(mContext, R.string.share_switch_off_to_share, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, String.format(mContext.getResources().getString(R.string.share_media_one_success), currentItemInfo.getItemNode().getName()), Toast.LENGTH_SHORT).show();
                }

                if (mOptInPlayerPopupWindowListener != null) {
                    System.out.println(" OptInPlayerPopup ------>> share !!!! ");
                    mOptInPlayerPopupWindowListener.playCurrMedia(SHARE);
                }
            }
        } else {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.share_music_one_file_unknown_path), Toast.LENGTH_LONG).show();
        }

        return true;
    }

    /**
     * Asks for confirmation before deleting the current file. The message uses the music, video or
     * photo text according to mMediaType, each formatted with a count of 1. Cancelling closes the
     * dialog with no effect.
     */
    private void fileDelete() {
        AlertDialog.Builder bConfirmDelete = new android.app.AlertDialog.Builder(new ContextThemeWrapper(
                mContext, R.style.common_dialog_noborder));
        bConfirmDelete.setTitle(mContext.getResources().getString(R.string.delete_file));
        bConfirmDelete.setIcon(R.drawable.alert);
        if (mMediaType.equals("audio")) {
            bConfirmDelete.setMessage(String.format(
                    mContext.getResources().getString(R.string.delete_music_confirm), 1));
        } else if (mMediaType.equals("video")) {
            bConfirmDelete.setMessage(String.format(
                    mContext.getResources().getString(R.string.delete_video_confirm), 1));
        } else {
            bConfirmDelete.setMessage(String.format(
                    mContext.getResources().getString(R.string.delete_photo_confirm), 1));
        }
        bConfirmDelete.setPositiveButton(
                mContext.getResources().getString(R.string.common_dialog_btn_text_ok),
                new DialogInterface.OnClickListener() {

                    // On OK the file is removed from disk first; only if that succeeds are its
                    // share entry, provider record and thumbnails cleared, the success toast shown
                    // and the play list updated. A failed delete only shows the failure toast.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if (null == currentItemInfo) {
                            Toast.makeText(
                                    mContext,
                                    mContext.getResources().getString(
                                            R.string.common_file_path_err), Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }

                        String delFilePath = currentItemInfo.getItemNode().getData();

                        DebugLog.d(TAG, "delFilePath==" + delFilePath);
                        if (delFilePath != null) {
                            File delFile = new File(delFilePath);
                            if (delFile.delete()) {

                                // A shared file is also withdrawn from sharing; an exception there
                                // is logged and does not stop the remaining cleanup.
                                if (1 == mShareFileManager.getState(delFilePath)) {
                                    try {

                                        mShareFileManager.deleteShareFile(delFilePath);
                                    } catch (Exception ex) {
                                        DebugLog.w(TAG, ex);
                                    }
                                }

                                DLNAProvider.delMediaFile(DlnaApplication.getDlnaApplicationContext(), delFile.getAbsolutePath());
								deleteDataFromThumbnails();

                                Toast.makeText(
                                		mContext,
                                		String.format(
                                				mContext.getResources().getString(R.string.delete_media_success),currentItemInfo.getItemNode().getName()),
                                                Toast.LENGTH_SHORT)
                                        .show();

                                // updatePlayList comes last because it replaces currentItemInfo,
                                // while the thumbnail cleanup and the toast above still need the
                                // deleted item.
                                updatePlayList();

                            } else {
                                Toast.makeText(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.delete_failed),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });
        bConfirmDelete.setNegativeButton(
                mContext.getResources().getString(R.string.common_dialog_btn_text_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        bConfirmDelete.create();
        bConfirmDelete.show();
    }

    /**
     * Removes thumbnail data for the current item: for video or image it fetches the icon path,
     * asks DLNAProvider to delete the thumbnail entries, then deletes the icon file at that path.
     * Audio and other types leave the path null, so nothing is deleted; failures are only logged.
     */
    private void deleteDataFromThumbnails() {

        String thumbnailsPath = null;
        File thumbnailsData = null;
        if (currentItemInfo.getItemMediaType().equals("video")) {
            thumbnailsPath = DLNAProvider.getVideoIconPath(mContext, currentItemInfo.getId());
            if (DLNAProvider.delVideoThumbnails(mContext, currentItemInfo) < 0) {
                DebugLog.w("OptInPlayer", "delete video Thumbnails err!");
            }
        } else if (currentItemInfo.getItemMediaType().equals("image")) {
            thumbnailsPath = DLNAProvider.getImagesIconPath(mContext, currentItemInfo.getId());
            if (DLNAProvider.delImageThumbnails(mContext, currentItemInfo) < 0) {
                DebugLog.w("OptInPlayer", "delete video Thumbnails err!");
            }
        }

        if (thumbnailsPath != null) {
            thumbnailsData = new File(thumbnailsPath);

            if (thumbnailsData.delete()) {
                DebugLog.d("OptInPlayer", "del success");
            }
        }
    }

    /**
     * Removes the current item from the matching MediaPlayerManager list and moves playback. The
     * list is edited under its own lock, and the loop breaks right after remove, so the for-each
     * iterator never advances over the changed list, which would throw
     * ConcurrentModificationException.
     */
    public void updatePlayList() {
        List<PlayListItemInfo> tempPlayLists = null;
        if (mMediaType.equals("audio")) {
            tempPlayLists = MediaPlayerManager.getInstance().getMusicList();
        } else {
            tempPlayLists = MediaPlayerManager.getInstance().getPlayList();
        }

        if (tempPlayLists != null) {
            synchronized (tempPlayLists) {
                for (PlayListItemInfo item : tempPlayLists) {
                    // Items are matched by id, so only the first entry carrying the deleted item's
                    // id is removed.
                    if (item.getId() == currentItemInfo.getId()) {
                        tempPlayLists.remove(item);
                        break;
                    }
                }
            }

            // The playing index and item are read after the removal, and currentItemInfo now
            // points at whatever the manager reports as current.
            int tmpPlayingIndex = 0;
            if (mMediaType.equals("audio")) {
                tmpPlayingIndex = MediaPlayerManager.getInstance().getCurrentMusicIndex();
                currentItemInfo = MediaPlayerManager.getInstance().getCurrentMusicItem();
            } else {
                tmpPlayingIndex = MediaPlayerManager.getInstance().getCurrentPlayingIndex();
                currentItemInfo = MediaPlayerManager.getInstance().getCurrentPlayingItem();
            }

            // An empty list finishes the Activity and, for audio, stops the player service. If the
            // playing index equals the new size it points past the end and moves back one: 5
            // items, index 4, one removed gives size 4, so playback goes to index 3. Otherwise the
            // index stays, so index 2 now holds the item that followed the removed one.
            if (tempPlayLists.size() == 0) {

                mActivity.finish();

                if (mMediaType.equals("audio")) {
                    DLNAServiceManager.stopPlayerService();
                }
            } else if (tmpPlayingIndex > 0 && tempPlayLists.size() == tmpPlayingIndex) {

                MediaPlayerManager.getInstance().setPlayList(tempPlayLists, tmpPlayingIndex - 1);
                if (mOptInPlayerPopupWindowListener != null) {
                    mOptInPlayerPopupWindowListener.playCurrMedia(DELETE);
                }
            } else if (tmpPlayingIndex >= 0) {

                MediaPlayerManager.getInstance().setPlayList(tempPlayLists, tmpPlayingIndex);
                if (mOptInPlayerPopupWindowListener != null) {
                    mOptInPlayerPopupWindowListener.playCurrMedia(DELETE);
                }
            }

            // The FILE_DELETE_ACTION broadcast carries, under FILE_PATH, the name of the item that
            // is now current rather than the path of the deleted file.
            if (currentItemInfo != null) {
                Intent intent = new Intent();
                intent.putExtra("FILE_PATH", currentItemInfo.getItemNode().getName());
                intent.setAction("FILE_DELETE_ACTION");
                mContext.sendBroadcast(intent);
            }
        }

    }

    /**
     * Fills the imageinfo_popup layout with name, share state, base name, added date, pixel size
     * and file size, then shows it as a PopupWindow centred over a view chosen by mMediaType: the
     * music image for audio, the image pager for image, the video view otherwise.
     */
    private void viewFileInfo() {
        View root = mActivity.getLayoutInflater().inflate(R.layout.imageinfo_popup, null);

        if (null == currentItemInfo || null == currentItemInfo.getItemNode()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err), Toast.LENGTH_LONG).show();
        } else {
            TextView pTextTile = (TextView) root.findViewById(R.id.image_info_name);
            String tmpString = currentItemInfo.getItemNode().getName();
            pTextTile.setText(tmpString);

            TextView pShareName = (TextView) root.findViewById(R.id.label_bshare_name);
            pShareName.setText(mContext.getResources().getString(R.string.label_bshare_name));
            TextView pIsShare = (TextView) root.findViewById(R.id.label_bshare);
            final boolean isShare = (mShareFileManager.getState(currentItemInfo.getItemNode().getData()) == 1);
            String tmpIsShare = isShare ? mContext.getResources().getString(R.string.share_file_shared) :
                                          mContext.getResources().getString(R.string.share_file_not_shared);
            pIsShare.setText(tmpIsShare);

            TextView pNameName = (TextView) root.findViewById(R.id.label_imagename_name);
            pNameName.setText(mContext.getResources().getString(R.string.label_imagename_name));
            TextView pName = (TextView) root.findViewById(R.id.label_imagename);
            String fileName = currentItemInfo.getItemNode().getName();
            if (fileName != null && fileName.lastIndexOf(".") >= 0) {
                // This strips the extension: "song.mp3" becomes "song". A name without a '.' is
                // kept as it is.
                fileName = fileName.substring(0,
                        fileName.length() - fileName.substring(fileName.lastIndexOf(".")).length());
            }
            pName.setText(fileName);

            TextView pDateName = (TextView) root.findViewById(R.id.label_imagedate_name);
            pDateName.setText(mContext.getResources().getString(R.string.label_imagedate_name));
            TextView pDate = (TextView) root.findViewById(R.id.label_imagedate);
            // The stored add date is parsed as a number and multiplied by 1000 before formatting;
            // a non-numeric string makes Long.parseLong throw NumberFormatException.
            Long addDateOne = Long.parseLong(currentItemInfo.getItemNode().getAddDate());
            pDate.setText(FileUtil.getTimeFromLong(addDateOne * 1000));

            LinearLayout pPixelLayout = (LinearLayout) root.findViewById(R.id.LinearLayout05);
            TextView pPixelName = (TextView) root.findViewById(R.id.label_imagepixel_name);
            pPixelName.setText(mContext.getResources().getString(R.string.label_imagepixel_name));
            TextView pPixel = (TextView) root.findViewById(R.id.label_imagepixel);
            PlayListItemInfo tmpListInfo = currentItemInfo;
            // Pixel size is filled only for image and video, after DLNAProvider has set width and
            // height on the item; other types hide the whole row, and a null media type leaves the
            // row shown with its value unset.
            if (currentItemInfo.getItemMediaType() != null) {
                if (currentItemInfo.getItemMediaType().equals("image")) {
                    tmpListInfo = DLNAProvider.setImageHeightAndWidth(mContext, tmpListInfo);
                    pPixel.setText(tmpListInfo.getItemNode().getWidth()
                            + "*" + tmpListInfo.getItemNode().getHeight());
                } else if (currentItemInfo.getItemMediaType().equals("video")) {
                    tmpListInfo = DLNAProvider.setVideoHeightAndWidth(mContext, tmpListInfo);
                    pPixel.setText(tmpListInfo.getItemNode().getWidth()
                            + "*" + tmpListInfo.getItemNode().getHeight());
                } else {
                    pPixelLayout.setVisibility(View.GONE);
                }
            }

            TextView pFileSizeName = (TextView) root.findViewById(R.id.label_filesize_name);
            pFileSizeName.setText(mContext.getResources().getString(R.string.label_filesize_name));
            TextView pFileSize = (TextView) root.findViewById(R.id.label_filesize);

            Float fileSize = (float) currentItemInfo.getItemNode().getSize();

            // bytes to MB
            fileSize = (fileSize / 1024) / 1024;
            // Bytes are converted to megabytes and then formatted with two decimals.
            // Example: 5242880 bytes gives 5.0, then "5.00", then "5.00M".
            String strSize = String.format("%.2f", fileSize);
            pFileSize.setText(strSize + MEMERY_SIZE);

            popup = new PopupWindow(root, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (mMediaType.equals("audio")) {
                popup.showAtLocation((View) mActivity.findViewById(R.id.music_left_image), Gravity.CENTER,
                        0, 0);
            } else if (mMediaType.equals("image")) {
                popup.showAtLocation((View) mActivity.findViewById(R.id.imagePlayer_viewPager),
                        Gravity.CENTER, 0, 0);
            } else {
                popup.showAtLocation((View) mActivity.findViewById(R.id.videoplayer_videoview_video),
                        Gravity.CENTER, 0, 0);
            }
        }
    }

    /**
     * Renames the current file to newName plus its old extension and updates every matching
     * play-list entry. Returns false with no change for a missing item, an empty name, a name
     * longer than MAX_FILE_NAME, a name with any of / ? | : * < > \ or a double quote, an existing
     * target or a failed rename.
     */
    public boolean motifyFileName(String newName) {
        if (null == currentItemInfo || null == currentItemInfo.getItemNode()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err), Toast.LENGTH_LONG).show();
            return false;
        }

        if (TextUtils.isEmpty(newName)) {
            return false;
        } else if (newName.length() > MAX_FILE_NAME) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.motify_filename_name_too_long), Toast.LENGTH_SHORT).show();
            return false;
        } else if (newName.contains("/") || newName.contains("?") || newName.contains("|")
                || newName.contains(":") || newName.contains("*") || newName.contains("<")
                || newName.contains(">") || newName.contains("\\") || newName.contains("\"")) {

            Toast.makeText(mContext, mContext.getResources().getString(R.string.motify_filename_unlawful_char), Toast.LENGTH_SHORT).show();
            return false;
        }

        String motifyFilePath = currentItemInfo.getItemNode().getData();
        File delFile = new File(motifyFilePath);
        String parentPath = null;
        if (delFile.getParentFile() != null) {
            parentPath = delFile.getParentFile().getPath();
        }
        // The extension comes from the full path only when its last '.' follows its last '/':
        // "/a/b/song.mp3" gives ".mp3", while "/a/b.dir/song" gives "" because that dot belongs to
        // a folder. With newName "tune" the first target becomes "/a/b/tune.mp3".
        String fileType = "";
        if (!TextUtils.isEmpty(motifyFilePath)
                && motifyFilePath.lastIndexOf(".") > motifyFilePath.lastIndexOf("/")) {
            fileType = motifyFilePath.substring(motifyFilePath.lastIndexOf("."));
        }
        String newFilePath = parentPath + "/" + newName + fileType;
        File newFile = new File(newFilePath);
        if (newFile.exists()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.motify_filename_exist), Toast.LENGTH_SHORT).show();
            return false;
        } else {
            if (!delFile.renameTo(newFile)) {
                return false;
            }
        }

        List<PlayListItemInfo> tempPlayLists = null;
        int tempIndex = 0;
        if (mMediaType.equals("audio")) {
            tempPlayLists = MediaPlayerManager.getInstance().getMusicList();
            tempIndex = MediaPlayerManager.getInstance().getCurrentMusicIndex();
        } else {
            tempPlayLists = MediaPlayerManager.getInstance().getPlayList();
            tempIndex = MediaPlayerManager.getInstance().getCurrentPlayingIndex();
        }

        // Each entry equal to currentItemInfo gets the new path and name, with count tracking its
        // index for set; the list is then handed back with the unchanged playing index.
        int count = 0;
        for (PlayListItemInfo temp : tempPlayLists) {
            if (temp.equals(currentItemInfo)) {
                temp.getItemNode().setData(newFilePath);
                temp.setItemName(newName + fileType);

                temp.getItemNode().setName(newName + fileType);

                tempPlayLists.set(count, temp);
            }
            count++;
        }
        MediaPlayerManager.getInstance().setPlayList(tempPlayLists, tempIndex);

        // finally, call playCurrMedia
        if (mOptInPlayerPopupWindowListener != null) {
            mOptInPlayerPopupWindowListener.playCurrMedia(MOTIFY);
        }

        // send broadcast
        Intent intent = new Intent();
        intent.putExtra("FILE_PATH", currentItemInfo.getItemNode().getData());
        intent.setAction("FILE_MODIFY_ACTION");
        mContext.sendBroadcast(intent);

        return true;
    }

    /**
     * Shows the rename dialog. An open file-details popup is dismissed first. The edit field
     * starts with the current name without its extension, and a label shows that name after the
     * current-name prefix.
     */
    public void optFileNameDialog() {
        AlertDialog.Builder bOptFile = new android.app.AlertDialog.Builder(mContext);

        if (popup != null) {
            popup.dismiss();
        }

        if (null == currentItemInfo || null == currentItemInfo.getItemNode()) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err), Toast.LENGTH_LONG).show();
            return;
        }

        bOptFile.setTitle(mContext.getResources().getString(R.string.motify_filename));
        Drawable pd = mContext.getResources().getDrawable(android.R.drawable.ic_menu_more);
        bOptFile.setIcon(pd);

        View mDialogLayout = mActivity.getLayoutInflater().inflate(R.layout.optinplayerpopupwindow_edit_filename, null);

        final EditText newFileName = (EditText) mDialogLayout.findViewById(R.id.opt_edit_name);
        final TextView mCurrentName = (TextView) mDialogLayout.findViewById(R.id.opt_current_name);
        bOptFile.setView(mDialogLayout);

        String fileName = currentItemInfo.getItemNode().getName();
        if (fileName != null && fileName.lastIndexOf(".") >= 0) {
            fileName = fileName.substring(0, fileName.length() - fileName.substring(fileName.lastIndexOf(".")).length());
        }
        newFileName.setText(fileName);
        fileName = mContext.getResources().getString(R.string.motify_filename_currentname) + fileName;
        mCurrentName.setText(fileName);

        bOptFile.setPositiveButton(
                mContext.getResources().getString(R.string.common_dialog_btn_text_ok),
                new DialogInterface.OnClickListener() {

                    // The typed name is compared with the old base name; if they are equal nothing
                    // is renamed and no toast appears. Otherwise motifyFileName does the checks
                    // and the rename, and its result picks the success or failure toast.
                    public void onClick(DialogInterface dialog, int whichButton) {

                        final String newName = newFileName.getText().toString();
                        String oldFileName = currentItemInfo.getItemNode().getName();
                        if (oldFileName != null && oldFileName.lastIndexOf(".") >= 0) {
                            oldFileName = oldFileName.substring(0,
                                    oldFileName.length()
                                            - oldFileName.substring(
                                                    oldFileName.lastIndexOf(".")).length());
                        }
                        if (!(newName.equals(oldFileName)) && newName != null) {
                            boolean motityResult = motifyFileName(newName);

                            if (motityResult) {
                                Toast.makeText(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.motify_filename_success), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(
                                        mContext,
                                        mContext.getResources().getString(
                                                R.string.motify_filename_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
        bOptFile.setNegativeButton(
                mContext.getResources().getString(R.string.common_dialog_btn_text_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        AlertDialog ad = bOptFile.create();
        // The keyboard calls are made once the dialog is shown, because the edit field only has a
        // window token after its window is attached.
        ad.setOnShowListener(new OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInputFromInputMethod(newFileName.getWindowToken(), 0);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        ad.show();
    }

    public boolean isFileInfoPopupWindowShow() {
        return ((popup != null) && popup.isShowing());
    }

    /**
     * Reports whether the popup is focusable, not whether it currently holds focus; false when no
     * popup exists.
     */
    public boolean isFileInfoViewOnFocuse() {
        return ((popup != null) && popup.isFocusable());
    }

    public void closeFileInfoPopupWindow() {
        if ((popup != null) && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public void setOptInPlayerPopupWindowListener(OptInPlayerPopupWindowListener listener) {
        mOptInPlayerPopupWindowListener = listener;
    }

    public OptInPlayerPopupWindowListener getOptInPlayerPopupWindowListener() {
        return mOptInPlayerPopupWindowListener;
    }

    /**
     * @param _isDeleteEnabled
     *            The isDeleteEnabled to set.
     */
    public void setIsDeleteEnabled(boolean _isDeleteEnabled) {
        isDeleteEnabled = _isDeleteEnabled;
    }

    /**
     * Opens a MediaInfoPopupWindow over the Activity's root view, passing whether the current path
     * is shared, and routes its clicks to mOnClickListener. Each call replaces infoPop with a new
     * window.
     */
    public void showMediaInfoPop() {
        if (null == mContext) {
            return;
        }

        if (null == currentItemInfo) {
            Toast.makeText(mContext, mContext.getResources().getString(R.string.common_file_path_err), Toast.LENGTH_SHORT).show();
            return;
        }

        boolean isShare = (mShareFileManager.getState(currentItemInfo.getItemNode().getData()) == 1);
        infoPop = new MediaInfoPopupWindow(mContext, mActivity.findViewById(android.R.id.content).getRootView(), isShare);
        infoPop.setOptClickListener(mOnClickListener);
    }

    /**
     * Handles the info window's rows by identity: deleteRL starts the delete confirmation when
     * enabled and shareRL toggles sharing. Any click, on those rows or on other views, dismisses
     * the window afterwards.
     */
    OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == infoPop.deleteRL) {
                if (isDeleteEnabled) {
                    fileDelete();
                }

            }
            if (v == infoPop.shareRL) {
                fileShare();
            }

            infoPop.dismiss();
        }
    };

    public interface OptInPlayerPopupWindowListener {
        public void playCurrMedia(int toDo);
    }

    /**
     * Supplies the menu rows for openPopupwin. Labels are fixed when it is built: the share row
     * reads share or cancel share, and for audio the favourites row reads add or remove, so a new
     * adapter is needed after either state changes.
     */
    private class ListAdapter extends BaseAdapter {
        private Context mAdapterContext;

        private String[] mPlayerActivity_Texts;

        private String mediaType = null;

        public ListAdapter(Activity mLocalImagePlayerActivity) {
            // Without an item or node the constructor stops early and leaves the text array null.
            if (null == currentItemInfo || null == currentItemInfo.getItemNode()) {
                return;
            }

            mAdapterContext = mLocalImagePlayerActivity;

            String filePath = currentItemInfo.getItemNode().getData();
            boolean isShare = (mShareFileManager.getState(filePath) == 1);
            boolean isMyFavorite = (mFileCollection.getState(filePath) == 1);

            mediaType = currentItemInfo.getItemMediaType();

            String strIsShare;
            if (isShare) {
                strIsShare = mContext.getResources().getString(R.string.file_to_cancle_share);
            } else {
                strIsShare = mContext.getResources().getString(R.string.file_to_share);
            }

            String strIsMyFavorite ;
            if (isMyFavorite) {
                strIsMyFavorite = mContext.getResources().getString(R.string.removefrom_my_favorite);
            } else {
                strIsMyFavorite = mContext.getResources().getString(R.string.addto_my_favorite);
            }

            if (mediaType.equals("audio")) {
                mPlayerActivity_Texts = new String[] {
                        strIsShare,
                        mContext.getResources().getString(R.string.motify_filename),
                        strIsMyFavorite,
                        mContext.getResources().getString(R.string.delete_file),
                        mContext.getResources().getString(R.string.file_info) };
            } else {
                mPlayerActivity_Texts = new String[] {
                        strIsShare,
                        mContext.getResources().getString(R.string.motify_filename),
                        mContext.getResources().getString(R.string.delete_file),
                        mContext.getResources().getString(R.string.file_info) };
            }
        }

        public int getCount() {
            return mPlayerActivity_Texts.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows reuse convertView with a holder caching the text view. Only the delete row is
         * recoloured, at position 2 for non-audio and 3 for audio: grey when deleting is disabled,
         * black otherwise.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            LocalAudioPlayerActivityViewHolder holder;
            View view = null;
            try {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) mAdapterContext
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.player_longclick_opt, null);
                    holder = new LocalAudioPlayerActivityViewHolder();

                    holder.mText = (TextView) convertView.findViewById(R.id.localImagePlayerActivity_text);

                    convertView.setTag(holder);
                } else {
                    holder = (LocalAudioPlayerActivityViewHolder) convertView.getTag();
                }

                holder.mText.setText(mPlayerActivity_Texts[position]);

                // the delete entry is greyed out when deleting is disabled
                if (position == 2 && mediaType != null && !mediaType.equals("audio")
                        || position == 3 && mediaType != null && mediaType.equals("audio")) {
                    if (!isDeleteEnabled) {
                        holder.mText.setTextColor(Color.GRAY);
                    } else {
                        holder.mText.setTextColor(Color.BLACK);
                        convertView.setEnabled(true);
                    }
                }
                view = convertView;
            } catch (Exception e) {
            }

            return view;
        }

        private class LocalAudioPlayerActivityViewHolder {
            private TextView mText;
        }
    }
}
