/*
 * Shows a networked device's photos as a date timeline of three-thumbnail rows, for the shared set
 * mDatas or the user set mDatasOfUser, as mDisPlayPublic picks. loadData polls a worker thread for
 * the device address and asks for date folders; the parser callback adds one empty placeholder per
 * counted photo, and splitPage2 or splitPageUser groups them into rows. After scrolling stops,
 * galleryStopSroll picks an unfilled placeholder nearby, reloadData requests up to 120 items, and
 * sortMediainof copies them in. Requests record their sequence number and set, so replies for the
 * hidden set are dropped. Edit mode adds selection, chained deletion, sharing and downloading.
 */
package com.huawei.android.ttshare.magicbox.fragment;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.Contents;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.fragment.photodateframent.PhotoDateShowActivity;
import com.huawei.android.ttshare.magicbox.info.CommandPageInfo;
import com.huawei.android.ttshare.magicbox.info.DataBaseInfo;
import com.huawei.android.ttshare.magicbox.info.FloderDataInfo;
import com.huawei.android.ttshare.magicbox.info.ImageDataInfo;
import com.huawei.android.ttshare.magicbox.transferrecord.fusion.FusionField;
import com.huawei.android.ttshare.magicbox.transferrecord.logic.download.DownloadManager;
import com.huawei.android.ttshare.magicbox.util.imageUtil.ImageLoad;
import com.huawei.android.ttshare.ui.fragment.HomeActivity;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.ui.view.PhotoImageView;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DensityUtils;
import com.huawei.android.ttshare.util.Util;
import com.huawei.android.ttshare.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MagicPhotoFragment extends MagicBaseFragment implements View.OnClickListener {
    private static final String TAG = "MagicPhotoFragment";

    private static final float DIFF_UP = 3;

    private float DIFF_DOWN;

    protected View mMainView;

    /**
     * Set to this fragment at the very end of onCreate, after super.onCreate, so it always refers
     * to the most recently created instance, not necessarily the one on screen.
     */
    public static MagicPhotoFragment instance;

    protected Button mCancelEditBtn, mEditSelectAllButton;

    protected RelativeLayout mShareToOtherBtn, mDeleteBtn;

    LinearLayout mEditHandleLayout;

    protected ImageView mPushBtn;
    
    private EspeciallyAlertDialog mReloginDialog;
    private EspeciallyAlertDialog mReChooseUserDialog;

    protected RelativeLayout mToolBar;

    protected RelativeLayout mCloudUpLoadBtnLayout;

    protected ImageView mCloudUpLoadBtn;

    private View mToolBarShadow;

    private TextView mSelectedNum;

    private ListView mTimeListView;

    private TimeListAdapter mTimeListAdapter;

    private TextView textView_bottom;

    /**
     * Height of the HomeActivity header view, read in onCreateView; on API 12 and later it becomes
     * the bottom margin of params.
     */
    private int MARTGIN_BOTTOM;

    /**
     * Width -1 and height -2 are the platform values for MATCH_PARENT and WRAP_CONTENT;
     * onCreateView also aligns these params to the parent bottom.
     */
    private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);

    int mFirstSelectedItem = 0;

    /**
     * Index of the first visible list row, written by onScroll, onResume and the date-jump code;
     * galleryStopSroll measures its search window from it, so a stale value shifts which
     * placeholders get requested.
     */
    int mFirstVisibleItem = 0;

    /**
     * Mirrors the last argument passed to setSelectAllOrCancel, so the select-all button toggles
     * between selecting everything and clearing.
     */
    private boolean mIsSelectedAll = false;

    private int mTabBarHeihgt = -1;

    private int mTabBarY1 = -1;

    private int mTabBarY2 = -1;

    /**
     * Set true in onCreateView below API 12 and by setEditButtonSate otherwise.
     */
    private boolean mEditButtonEnable;

    /**
     * Folder under external storage that share thumbnails are downloaded into; mShareFile builds
     * the shared file URIs from it and resetDownloadProgressBar names it in the success toast.
     */
    public static final String mStoragePath = Environment.getExternalStorageDirectory() + "/MyTime/sharetmp/";

    /**
     * dialog_delete is the blocking progress shown during a delete batch and closed by
     * setBtnEnable; dialog_share is the progress shown while share thumbnails download and closed
     * by mShareFile.
     */
    public AlertDialog dialog_delete, dialog_share;

    /**
     * These progress views are bound only by setProgressbar; mDownloadHandler and
     * resetDownloadProgressBar use them, so they must be bound before those run.
     */
    private ProgressBar down_progressBar;

    private TextView percent_textView, filename_textView, which_textView;

    private FrameLayout progressbar_layout;

    private float preY;
    private float curY;
    private float distance;
    private boolean isFirstMove = true;
    /**
     * True only while a delete batch runs: set when the user confirms, cleared by setBtnEnable;
     * deleteNextPhotoFile does nothing when it is false, so late callbacks after a batch are
     * ignored.
     */
    private boolean isShowToast = false;
    /**
     * Index into mSelectedItemInfos of the file whose delete request is currently outstanding;
     * starts at 0 and advances by one per chained request.
     */
    private int deleteIndex = 0;
    /**
     * Success and failure counts for the finished batch, computed just before the toast in
     * setBtnEnable and reset to 0 after it.
     */
    private int successsFile = 0;
    private int failedFile = 0;

    /**
     * Indexes into mSelectedItemInfos, not into the data list, of files whose delete request
     * succeeded.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    /**
     * First visible row as reported by onScroll; refreshImages adds the child index to it to find
     * each child's adapter row, and a data rebuild resets it to 0.
     */
    int mFirstItem = 0;

    private static final int FIRSTPAGESIZE = 48;
    // 每行显示的图片数
    private static final int PERITEMSIZE = 3;

    // 判断每列中的图片上下箭头的变换和numberView的显示的变量
    public static List<Integer> lstPosition = new ArrayList<Integer>();// 单个list

    /**
     * Views paired one-to-one, by index, with the positions in lstPosition.
     */
    public static List<View> lstView = new ArrayList<View>();// 单个list

    /**
     * True when the last scroll moved down or not at all, false when it moved up; set on scroll
     * idle and reset to true when the data is rebuilt, it picks the direction galleryStopSroll
     * searches in.
     */
    public static boolean gridDerector = true;

    /**
     * newfirst is the current first visible row and oldfirst the one before the last change;
     * onScroll only shifts them when the first row actually changes.
     */
    public static int oldfirst = 0, newfirst = 0;

    /**
     * Holds the data list chosen in onCreate and the current interaction mode (0 browse, 1
     * selection, 3 set after opening a photo), which getView and the click listeners read.
     */
    public MagicPhotoFragmentContentHelper mPhotoHelper;

    /**
     * Worker thread of the latest load; each loadData or initloadData call replaces the reference
     * with a new thread.
     */
    public Thread findDeviceThread;

    /**
     * Assigned on the worker threads just before a request is sent; the refresh methods read the
     * parsed reply from it through getlistinfo.
     */
    public M660XmlParser mXmlParser;

    /**
     * The footer container is hidden in onCreateView and the click branch for mOtherAlbum is
     * empty.
     */
    private RelativeLayout mOtherAlbumRL, mOtherAlbum;
    
    /**
     * 记录发出的命令，key：commandId，value：公共权限（true），私有权限（false）
     */
    private Map<Integer, Boolean> mRecordPhoto;
    /**
     * Zero-length array used only as the monitor that guards every read and write of mRecordPhoto.
     */
    private byte[] mRecordLock = new byte[] {};
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * Chooses the data list and builds the parser callback before super.onCreate runs; the helper
     * keeps the list picked here, so later flips of mDisPlayPublic do not change what the helper
     * counts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (mDisPlayPublic) {
            mPhotoHelper = new MagicPhotoFragmentContentHelper(mDatas);
        } else {
            mPhotoHelper = new MagicPhotoFragmentContentHelper(mDatasOfUser);
        }

        // Starts with no outstanding requests; putCmdSeqToPublic and isPublicCmd take the same
        // lock.
        synchronized (mRecordLock) {
            mRecordPhoto = new HashMap<Integer, Boolean>();
        }
        
        // Registers the helper with the base class, which reads mode and size through it.
        setFragmentContentHelper(mPhotoHelper);
        // Receives every reply and error for requests this fragment sends; view work inside is
        // wrapped in runOnUiThread.
        uiCallBackListener = new M660XmlParser.UICallBackListener() {

            @Override
            public void onError(int command, int cmdseq, int errorType) {
            	Log.d(TAG, "MagicPhotoFragment---------command="+command+",cmdseq="+cmdseq+",errorType="+errorType);
                // Passes the raw error to CommErrorStringUtil, which calls back with an extra
                // errorInfo classification that decides whether to continue, show a toast or ask
                // the user to log in again.
                CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType, new CommErrorStringUtil.UICallBackErrorListener(){

					@Override
					public void onError(int command, int cmdseq, int errorType,
							int errorInfo) {
						// isPublicCmd also removes the sequence number from mRecordPhoto, so it
						// must run only once per reply.
						boolean isPublic = isPublicCmd(cmdseq);
						switch (command) {
						// Drops the pending page so its placeholders can be requested again, but
						// only when the failed reply belongs to the set now displayed.
						case 13:
							if(mDisPlayPublic && isPublic){
								if (mDataMap.containsKey(cmdseq)) {
			                        mDataMap.remove(cmdseq);
			                    }
							}else if(!mDisPlayPublic && !isPublic){
								if (mDataMapUser.containsKey(cmdseq)) {
			                        mDataMapUser.remove(cmdseq);
			                    }
							}
							break;
						// Clears any pending date jump and hides the loading spinner, so the list
						// does not stay in the loading state after the failure.
						case 10:
							resultType = "";
				    		resultDate = "";
				    		MagicPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadingView(false);
								}
							});
							break;
						// A failed delete is not added to deleteSuccessIndex; ERROR_TYPE_SEND_NEXT
						// means go on with the next file, anything else ends the batch at once.
						case 21:
							boolean isSendNext =false;
							if(errorInfo == CommErrorStringUtil.ERROR_TYPE_SEND_NEXT){
								isSendNext = true;
							}
							if(mDisPlayPublic && isPublic){
								deleteNextPhotoFile(isSendNext);
							}else if(!mDisPlayPublic && !isPublic){
								deleteNextPhotoFileUser(isSendNext);
							}
				           
							break;
						default:
							break;
						}
						
						// 未知错误并且由外部赋值判断是否需要再发送命令
				           if( errorInfo == CommErrorStringUtil.ERROR_TYPE_UNKNOWN_ENSEND_NEXT){
				        	   MagicPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										 Toast.makeText(MagicPhotoFragment.this.getActivity(), R.string.error_noknown, Toast.LENGTH_SHORT).show();
									}
								});
				           }
				           // The relogin dialog gets this same listener, so replies to the login
				           // it sends arrive in onSuccessedSeq.
				           if(errorInfo == CommErrorStringUtil.ERROR_TYPE_UNLOGIN){
							   MagicPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CommErrorStringUtil.showReLogin(MagicPhotoFragment.this.getActivity(), uiCallBackListener);
									}
								});
				        	}
				           // A user-not-registered reply offers to go back to login through
				           // HomeActivity, so this fragment must be hosted by HomeActivity.
				           if(errorInfo == CommErrorStringUtil.ERROR_TYPE_UNREGISTER){
							    MagicPhotoFragment.this.getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										CommErrorStringUtil.showReChooseUserDialog(MagicPhotoFragment.this.getActivity(),mReChooseUserDialog,new CommErrorStringUtil.ReDirectListener(){
											@Override
											public void reDirectToLoginActivity() {
												((HomeActivity) MagicPhotoFragment.this.getActivity()).gotoMainLoginActivity();
											}
										});
									}
								});
						   }
					}
                	
                });
                }

            // Dispatches a successful reply by command; branches that touch displayed data first
            // check that the reply's set matches the one on screen.
            @Override
            public void onSuccessedSeq(int command, int cmdseq, int message) {
                boolean isPublic = isPublicCmd(cmdseq);
                switch (command) {
                // After login, stores the uid both in the application static and in shared
                // preferences, clears the backup path and starts an upload request on its own
                // thread with the next shared command id.
                case 4:
                	DlnaApplication app = (DlnaApplication) (MagicPhotoFragment.this.getActivity().getApplication());
                	DlnaApplication.mUid = M660XmlParser.getInstance(MagicPhotoFragment.this.getActivity()).getUid();
                	SharedPreferenceManager.getInstance().putString("uid", DlnaApplication.mUid);
                	// 清除备份路径
                	M660XmlParser.getInstance(
							MagicPhotoFragment.this.getActivity()).clearBackUpDir();
                	// 登录成功后备份
                	new Thread(new Runnable() {
						@Override
						public void run() {
							
							String indataParam = "sdfsdf#0#skdjfldjfj#0";
							
							M660XmlParser.getInstance(MagicPhotoFragment.this.getActivity()).upLoadItem(
													++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(), indataParam, null);
						}
					}).start();
                	break;
                // Rebuilds the date rows only when the reply came from the set on screen; a reply
                // for the other set is ignored.
                case 10:
                	if(mDisPlayPublic && isPublic){
                		refreshDatesOfPublic();
                	}else if(!mDisPlayPublic && !isPublic){
                		refreshDatesOfUser();
                	}
                	   break;
                // Fills placeholders for a page request, again only for the set on screen.
                case 13:
            	   
                	if(mDisPlayPublic && isPublic){
                		refreshPhotoOfPublic(cmdseq);
    				}else if(!mDisPlayPublic && !isPublic){
    					refreshPhotoOfUser(cmdseq);
    				}
                   break;
                // A successful delete records the current index as done and moves on; this branch
                // picks the set from mDisPlayPublic alone, without the sequence check.
                case 21:
                     deleteSuccessIndex.add(deleteIndex);
                     if(mDisPlayPublic){
                         deleteNextPhotoFile(true);
                     }else{
                    	deleteNextPhotoFileUser(true);
                     }
                	break;
                default:
                	break;
                }
            }

        };
        // Runs after the callback exists, then publishes this fragment in instance.
        super.onCreate(savedInstanceState);
        instance = this;
    }

    /**
     * Looks up and consumes the set recorded for a sequence number; unknown numbers and an empty
     * map both give false, so such a reply is treated as private. Example: after
     * putCmdSeqToPublic(7, true), isPublicCmd(7) returns true and a second call returns false.
     */
    private boolean isPublicCmd(int cmdseq) {
    	boolean result = false;
    	synchronized(mRecordLock){
    		if(mRecordPhoto != null){
    			int size = mRecordPhoto.size();
    			if(size > 0){
    				Boolean isPublic = mRecordPhoto.get(cmdseq);
    				mRecordPhoto.remove(cmdseq);
					if(isPublic != null && isPublic){
						result = true;
					}else{
						result = false;
					}
    			}
    		}
    	}
    	Log.d("dd", ".....isPublicCmd, cmdseq = " + cmdseq + ", isPublic = " + result);
    	
    	return result;
    }
    
    /**
     * Rebuilds the shared set from a folder-list reply: folder counts are summed, and if the total
     * matches the current list and the type did not change, only the adapter's set is switched;
     * otherwise the list is refilled with placeholders. Example: folders counting 5 and 2 give 7;
     * with mDatas holding 7 items nothing is rebuilt.
     */
    private void refreshDatesOfPublic() {
    	Log.d("dd", ".....refreshDatesOfPublic() enter.");
    	if (mDirinfo == null) {
            mDirinfo = new ArrayList<DataBaseInfo>();
        }
    	// mfolderCheckinfo stages the folders of this reply and becomes mfolderinfo only when the
    	// list is rebuilt.
    	mfolderCheckinfo.clear();
    	mDirinfo.clear();
    	// Resets the stored upload_image_number preference to 0 on each folder reply.
    	SharedPreferenceManager.getInstance().putInt("upload_image_number", 0);
        int dirFileCount = 0;
        mDirinfo.addAll(mXmlParser.getlistinfo());

        // Only folder entries count; a folder whose type is not 1 zeroes the total and stops the
        // scan, which leads to an empty list below.
        if (mDirinfo != null && mDirinfo.size() > 0) {
            for (int i = 0; i < mDirinfo.size(); i++) {
                DataBaseInfo dataBaseInfo = mDirinfo.get(i);
                if (dataBaseInfo instanceof FloderDataInfo) {
                    if (((FloderDataInfo) dataBaseInfo).getmFloderType() != 1) {
                        dirFileCount = 0;
                        break;
                    }
                    mfolderCheckinfo.add((FloderDataInfo) dataBaseInfo);
                    dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
                }
            }
        }
        Log.d(TAG, "MagicPhotoFragment,dirFileCount=" + dirFileCount + ",mDatas.size()=" + mDatas.size() + ",mDirinfo.size()=" + mDirinfo.size());
        
        
        // isChangeType forces a rebuild even when counts match, because the same number of photos
        // is grouped differently after a year/month/day switch.
        if (dirFileCount == mDatas.size() && !isChangeType) {
        	// Counts match, so the existing items stay; the rows are rebuilt only if the adapter
        	// still shows the user set.
        	boolean isPublic = mTimeListAdapter.getIsPublic();
        	if(!isPublic){
        		showPublicListView(true);
        	}
        	loadingView(false);
        } else {
        	   // Old positions and pending page requests refer to the old list, so scroll
        	   // tracking, the page map and row state are reset before the list is refilled.
        	   isChangeType = false;
        	   mDataMap.clear();
               mMediaInfo.clear();
               lstPosition.clear();
               lstView.clear();
               oldfirst = 0;
               newfirst = 0;
               mFirstItem = 0;
               gridDerector = true;
               mDatas.clear();
               mfolderinfo.clear();
              
               if(mDirinfo != null){
             	  mDirinfo.addAll(mXmlParser.getlistinfo());
               }
               
               // Each placeholder wraps an empty ImageDataInfo; empty data and album art mark it
               // as not loaded, which is what galleryStopSroll and sortMediainof look for.
               if(dirFileCount > 0){
            	   for (int i = 0; i < dirFileCount;  i++) {
            		DataBaseInfo baseInfo = new ImageDataInfo();
            		PlayListItemInfo playListItemInfo = DLNAInfoUtil.convert(baseInfo);
     		  		mDatas.add(playListItemInfo);
            	   }
            	   mfolderinfo.addAll(mfolderCheckinfo);
            	   mfolderCheckinfo.clear();

            	   // Rows are built only when there is something to show; with zero photos the
            	   // list stays empty and loadingView shows the empty view.
            	   showPublicListView(true);
               }
               loadingView(false);
        }
    }
    
    /**
     * On the UI thread, rebuilds the rows for the chosen set, forces thumbnails to reload, applies
     * any date jump waiting from the date picker and then requests metadata around the visible
     * rows.
     */
    private void showPublicListView(final boolean isPublic){
    	getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if(isPublic){
					mTimeListAdapter.setmDateList(splitPage2());
				}else{
					mTimeListAdapter.setmDateList(splitPageUser());
				}
				// Records which set the rows came from; refreshDates* and sortMediainof compare
				// against it before replacing rows.
				mTimeListAdapter.setIsPublic(isPublic);
                // Makes getView reset every thumbnail and start loading again, since rows now
                // point at different items.
                isNeedToRefresh = true;
                mTimeListAdapter.notifyDataSetChanged();

                // resultType and resultDate come from onActivityResult; a secret date jumps to the
                // first secret row, any other date to the first row whose time equals it, and both
                // fields are cleared afterwards.
                if(!TextUtils.isEmpty(resultType)){
            		if(!TextUtils.isEmpty(resultDate)){
            			List<ListItem> mDateList = mTimeListAdapter.getmDateList();
            			boolean isSecretDate = Util.isSecretDate(resultDate, resultType);
            			for (int i = 0 ; i < mDateList.size() ; i++) {
            				if(isSecretDate){
            					if(mDateList.get(i).isSecretDate()){
            						mTimeListView.setSelectionFromTop(i, -2);
            						mFirstVisibleItem = i;
            						resultDate = "";
            						break;
            					}
            				}else if(mDateList.get(i).getTime().equals(resultDate)){
            					mTimeListView.setSelectionFromTop(i, -2);
            					mFirstVisibleItem = i;
            					resultDate = "";
            					break;
            				}
            			}
            			
            		}
            		resultType = "";
            	}
                // Starts loading metadata for placeholders near the rows now on screen.
                if(isPublic){
                	galleryStopSroll();
                }else{
                	galleryStopSrollUser();
                }
			}
    	});
    }
    
    /**
     * Same rebuild as refreshDatesOfPublic for the user set, using the user folder, data and page
     * lists.
     */
    private void refreshDatesOfUser() {
    	Log.d("dd", ".....refreshDatesOfUser() enter.");

    	if (mDirinfoUser == null) {
            mDirinfoUser = new ArrayList<DataBaseInfo>();
        }
    	mfolderCheckinfoUser.clear();
    	mDirinfoUser.clear();
    	SharedPreferenceManager.getInstance().putInt("upload_image_number", 0);
        int dirFileCount = 0;
        mDirinfoUser.addAll(mXmlParser.getlistinfo());

        if (mDirinfoUser != null && mDirinfoUser.size() > 0) {
            for (int i = 0; i < mDirinfoUser.size(); i++) {
                DataBaseInfo dataBaseInfo = mDirinfoUser.get(i);
                if (dataBaseInfo instanceof FloderDataInfo) {
                    if (((FloderDataInfo) dataBaseInfo).getmFloderType() != 1) {
                        dirFileCount = 0;
                        break;
                    }
                    mfolderCheckinfoUser.add((FloderDataInfo) dataBaseInfo);
                    dirFileCount += ((FloderDataInfo) dataBaseInfo).getmCount();
                }
            }
        }
        Log.d(TAG, "MagicPhotoFragment,dirFileCount = " + dirFileCount
        		+ ", mDatasOfUser.size() = " + mDatasOfUser.size() 
        		+ ", mDirinfoUser.size() = " + mDirinfoUser.size());
        
        // Counts match and no type change: the user list stays and only the adapter is switched if
        // it shows the shared set.
        if (dirFileCount == mDatasOfUser.size() && !isChangeType) {
        	boolean isPublic = mTimeListAdapter.getIsPublic();
        	if(isPublic){
        		showPublicListView(false);
        	}
        	loadingView(false);
        } else {
        	   // Resets the user page map, row tracking and data list before refilling them with
        	   // placeholders.
        	   isChangeType = false;
        	   mDataMapUser.clear();
               mMediaInfoUser.clear();
               lstPosition.clear();
               lstView.clear();
               oldfirst = 0;
               newfirst = 0;
               mFirstItem = 0;
               gridDerector = true;
               mDatasOfUser.clear();
               mfolderinfoUser.clear();
              
               if(mDirinfoUser != null){
             	  mDirinfoUser.addAll(mXmlParser.getlistinfo());
               }
               
               // Placeholders are added one per counted photo and rows are built only when the
               // count is above zero.
               if(dirFileCount > 0){
            	   for (int i = 0; i < dirFileCount;  i++) {
            		DataBaseInfo baseInfo = new ImageDataInfo();
            		PlayListItemInfo playListItemInfo = DLNAInfoUtil.convert(baseInfo);
     		  		mDatasOfUser.add(playListItemInfo);
            	   }
            	   mfolderinfoUser.addAll(mfolderCheckinfoUser);
         		  mfolderCheckinfoUser.clear();
            	   showPublicListView(false);
               }
               loadingView(false);
        }
    }

    /**
     * Date folders backing the shared rows; each count says how many consecutive mDatas items
     * belong to that date, and deletes decrement it.
     */
    public List<FloderDataInfo> mfolderinfo = new ArrayList<FloderDataInfo>();
    /**
     * Staging list of folders from the latest folder reply for the shared set.
     */
    public List<FloderDataInfo> mfolderCheckinfo = new ArrayList<FloderDataInfo>();
    /**
     * Raw parsed entries of the latest folder reply for the shared set.
     */
    public List<DataBaseInfo> mDirinfo = new ArrayList<DataBaseInfo>();
    /**
     * Parsed items of the latest page reply for the shared set.
     */
    public List<DataBaseInfo> mMediaInfo = new ArrayList<DataBaseInfo>();
    /**
     * 公共分享命令与其数据列表的映射关系
     */
    private Map<Integer, CommandPageInfo> mDataMap = new HashMap<Integer, CommandPageInfo>();
    /**
     * Sequence number of the latest page request for either set; replies carrying any other number
     * are discarded by refreshPhotoOf*.
     */
    int mCommandId = 0;

    /**
     * Accepts a page reply only when it answers the latest request, then hands it to
     * sortMediainof.
     */
    private void refreshPhotoOfPublic(int cmdseq) {
    	if (mMediaInfo == null) {
            mMediaInfo = new ArrayList<DataBaseInfo>();
        }
    	mMediaInfo.clear();
        if(mCommandId == cmdseq){
            mMediaInfo.addAll(mXmlParser.getlistinfo());
        	sortMediainof(cmdseq);
	    }
    }

    /**
     * Date folders and folder staging list for the user set, used the same way as their shared-set
     * counterparts.
     */
    public List<FloderDataInfo> mfolderinfoUser = new ArrayList<FloderDataInfo>();
    public List<FloderDataInfo> mfolderCheckinfoUser = new ArrayList<FloderDataInfo>();
    /**
     * 私有分享命令与其数据列表的映射关系
     */
    private Map<Integer, CommandPageInfo> mDataMapUser = new HashMap<Integer, CommandPageInfo>();
    /**
     * Raw folder entries and page items for the user set.
     */
    public List<DataBaseInfo> mDirinfoUser = new ArrayList<DataBaseInfo>();
    public List<DataBaseInfo> mMediaInfoUser = new ArrayList<DataBaseInfo>();

    /**
     * Same as refreshPhotoOfPublic for the user set.
     */
    private void refreshPhotoOfUser(int cmdseq) {
    	Log.d("dd", ".....refreshPhotoOfUser() enter");

            if (mMediaInfoUser == null) {
                mMediaInfoUser = new ArrayList<DataBaseInfo>();
            }
            mMediaInfoUser.clear();
            if(mCommandId == cmdseq){
                mMediaInfoUser.addAll(mXmlParser.getlistinfo());
            	sortMediaInfoUser(cmdseq);
    	    }
    }

    /**
     * Same merge as sortMediainof, applied to mDatasOfUser, mDataMapUser and mfolderinfoUser, with
     * rows rebuilt only while the adapter shows the user set.
     */
    private void sortMediaInfoUser(int cmdseq) {
    	Log.d("dd", ".....sortMediaInfoUser enter");
    	if (mMediaInfoUser != null && mMediaInfoUser.size() > 0) {
        	CommandPageInfo info = mDataMapUser.get(cmdseq);
        	if(info == null) {
        		Log.d("dd", ".....info = null");
        	} else {
        		int beginLoad = info.getmBeginIndex();
        		int endLoad = info.getmEndIndex();
        		int reqLength = endLoad - beginLoad + 1;
        		int resLength = mMediaInfoUser.size();
        		Log.d("dd", ".....beginLoad = " + beginLoad
        				+ ", endLoad = " + endLoad + ", reqLength = " + reqLength
        				+ ", resLength = " + resLength);
        		
        		// Full reply: copied position by position into placeholders whose data is still
        		// empty, then visible thumbnails reload.
        		if(reqLength == resLength) {
        			if(beginLoad > 0 && endLoad > 0 && beginLoad <= mDatasOfUser.size() && endLoad <= mDatasOfUser.size()) {
        				int beginIndex = beginLoad - 1;
        				int endIndex = endLoad - 1;
        				int j = 0;
        				synchronized(mDatasOfUser) {
        					for(int i = beginIndex; i <= endIndex; i++) {
        						PlayListItemInfo pItem = mDatasOfUser.get(i);
        						if(pItem != null && pItem.getItemNode() != null 
        								&& TextUtils.isEmpty(pItem.getItemNode().getData())) {
        							DLNAInfoUtil.convert(mMediaInfoUser.get(j), mDatasOfUser.get(i));
        						}
        						j++;
        					}
        				}
        			}
        			mDataMapUser.remove(cmdseq);
        			 getActivity().runOnUiThread(new Runnable() {
    					@Override
    					public void run() {
    					    refreshImages();
    					}
    				});
        		} else if (reqLength > resLength) {
        			// Short reply: each bracketed title:from:to segment is checked and the
        			// shortfall removed from the user list and folder counts.
        			String params = info.getParams();
        			if(!TextUtils.isEmpty(params)) {
        				String[] timeparas = params.split("\\[");
        				if(timeparas != null && timeparas.length >= 1) {
        					for(int i = 1; i < timeparas.length; i++) {
            					timeparas[i] = timeparas[i].substring(0, timeparas[i].length() - 1);
                                String[] dateInfo = timeparas[i].split(":");
                                if(dateInfo != null && dateInfo.length == 3) {
                                	String title =  dateInfo[0];
                                	int length = Integer.valueOf(dateInfo[2]) - Integer.valueOf(dateInfo[1]) + 1;
                                	int tmpLength = 0;
                                	for(int j = 0; j < mMediaInfoUser.size(); j++) {
                                		if(mMediaInfoUser.get(j).getmDateName().equals(title)) {
                                			tmpLength++;
                                		}
                                	}
                                	if(length - tmpLength != 0) {
                                		if(length - tmpLength > 0) {
                                			for(int j = 0; j < length - tmpLength; j++) {
                                				deleteFolderInfoCountUser(title);
                                				mDatasOfUser.remove(beginLoad - 1);
                                			}
                                		} else {
                                			Log.d(TAG, "title: " + title + ", length = " + length + ", tmpLength = " + tmpLength);
                                		}
                                	}
                                }
                            } 
        					boolean isPublic = mTimeListAdapter.getIsPublic();
        					Log.d("dd", ".....sortMediaInfoUser, mTimeListAdapter.getIsPublic() = " + isPublic);
        					if(!isPublic) {
        						getActivity().runOnUiThread(new Runnable() {

        							@Override
        							public void run() {
        								mTimeListAdapter.setmDateList(splitPageUser());
        								isNeedToRefresh =true;
        								mTimeListAdapter.notifyDataSetChanged();
        							}
        						});
        					}
        				}
        			}
        		} else if (reqLength < resLength) {
        			Log.d(TAG, "error reqLength < resLength");
        		}
        	}
        }
    }
    
    /**
     * Merges a page reply into mDatas using the range stored in mDataMap; begin and end are
     * 1-based positions in mDatas. Example: begin 4 and end 6 give reqLength 3, and a 3-item reply
     * fills mDatas indexes 3 to 5 from reply items 0 to 2.
     */
    private void sortMediainof(int cmdseq) {
        if (mMediaInfo != null && mMediaInfo.size() > 0) {
        	CommandPageInfo info = mDataMap.get(cmdseq);
        	if(info != null) {
        		int beginLoad = info.getmBeginIndex();
        		int endLoad = info.getmEndIndex();
        		int reqLength = endLoad - beginLoad + 1;
        		int resLength = mMediaInfo.size();
        		// Equal lengths: reply item j goes to position beginIndex + j, and items that
        		// already have data are left untouched.
        		if(reqLength == resLength) {
        			// Both ends must lie inside mDatas; otherwise nothing is copied, but the
        			// request entry is still removed below.
        			if(beginLoad > 0 && endLoad > 0 && beginLoad <= mDatas.size() && endLoad <= mDatas.size()) {
        				int beginIndex = beginLoad - 1;
        				int endIndex = endLoad - 1;
        				int j = 0;
        				// Holds the mDatas monitor while placeholders are overwritten.
        				synchronized(mDatas) {
        					for(int i = beginIndex; i <= endIndex; i++) {
        						PlayListItemInfo pItem = mDatas.get(i);
        						if(pItem != null && pItem.getItemNode() != null 
        								&& TextUtils.isEmpty(pItem.getItemNode().getData())) {
        							DLNAInfoUtil.convert(mMediaInfo.get(j), mDatas.get(i));
        						}
        						j++;
        					}
        				}
        			}
        			// The request is answered, so its range can be looked up no more; the visible
        			// thumbnails are then reloaded on the UI thread.
        			mDataMap.remove(cmdseq);
        			 getActivity().runOnUiThread(new Runnable() {

 					@Override
 					public void run() {
 					    refreshImages();
 					}
 				});
        		} else if (reqLength > resLength) {
        			// Fewer items than asked: params holds segments like "[T:3:5]"; splitting on
        			// "[" leaves a leading empty part, so parsing starts at index 1 and drops the
        			// trailing "]".
        			String params = info.getParams();
        			if(!TextUtils.isEmpty(params)) {
        				String[] timeparas = params.split("\\[");
        				if(timeparas != null && timeparas.length >= 1) {
        					for(int i = 1; i < timeparas.length; i++) {
            					timeparas[i] = timeparas[i].substring(0, timeparas[i].length() - 1);
                                String[] dateInfo = timeparas[i].split(":");
                                if(dateInfo != null && dateInfo.length == 3) {
                                	String title =  dateInfo[0];
                                	// Photos requested for this title: with "[T:3:5]", 5 - 3 + 1 =
                                	// 3.
                                	int length = Integer.valueOf(dateInfo[2]) - Integer.valueOf(dateInfo[1]) + 1;
                                	int tmpLength = 0;
                                	// Counts how many reply items carry this title; if 1 of the 3
                                	// came back, 2 are missing.
                                	for(int j = 0; j < mMediaInfo.size(); j++) {
                                		if(mMediaInfo.get(j).getmDateName().equals(title)) {
                                			tmpLength++;
                                		}
                                	}
                                	if(length - tmpLength != 0) {
                                		if(length - tmpLength > 0) {
                                			// Each missing photo lowers the title's folder count
                                			// and removes the item at beginLoad - 1, so later
                                			// items shift down into that slot.
                                			for(int j = 0; j < length - tmpLength; j++) {
                                				deleteFolderInfoCount(title);
                                				mDatas.remove(beginLoad - 1);
                                			}
                                		} else {
                                			Log.d(TAG, "title: " + title + ", length = " + length + ", tmpLength = " + tmpLength);
                                		}
                                	}
                                }
                            } 
        					// Rows are rebuilt from the shrunken list only if the adapter still
        					// shows the shared set.
        					boolean isPublic = mTimeListAdapter.getIsPublic();
        					if(isPublic) {
        						getActivity().runOnUiThread(new Runnable() {

        							@Override
        							public void run() {
        								mTimeListAdapter.setmDateList(splitPage2());
        								isNeedToRefresh =true;
        								mTimeListAdapter.notifyDataSetChanged();
        							}
        						});
        					}
        				}
        			}
        		} else if (reqLength < resLength) {
        			// A longer reply than requested is only logged and the request entry is kept.
        			Log.d(TAG, "error reqLength < resLength");
        		}
        	}
        }
    }

    /**
     * For each child view on screen, finds its row as mFirstItem plus the child index and starts
     * loading any of its three thumbnails not yet loaded, tagging each view with its URL first.
     */
    private void refreshImages() {
        for (int i = 0; i < mTimeListView.getChildCount(); i++) {

            View rlt = mTimeListView.getChildAt(i);
            if (rlt != null) {
                ListItem listItem = (ListItem) mTimeListAdapter.getItem(mFirstItem + i);
                Log.d("refresh", "refresh " + listItem.getMdataStart());
                List<PlayListItemInfo> iteminfoList = listItem.getIteminfoList();

                PhotoImageView imageView1 = (PhotoImageView) rlt.findViewById(R.id.imgdetail1);
                if (null != imageView1) {
                    // Skips views that already hold a loaded image and slots the row does not
                    // have.
                    if (!imageView1.isLoaded() && iteminfoList.size() >= 1) {
                        String imageUrl1 = iteminfoList.get(0).getItemNode().getAlbumArtUri();
                        
                        imageView1.setTag(imageUrl1);
                        imageView1.loadPhoto(imageUrl1, iteminfoList.get(0).getItemNode().getOrientation());

                    }
                }

                PhotoImageView imageView2 = (PhotoImageView) rlt.findViewById(R.id.imgdetail2);
                if (null != imageView2) {
                    if (!imageView2.isLoaded() && iteminfoList.size() >= 2) {
                        String imageUrl2 = iteminfoList.get(1).getItemNode().getAlbumArtUri();
                        
                        imageView2.setTag(imageUrl2);
                        imageView2.loadPhoto(imageUrl2, iteminfoList.get(1).getItemNode().getOrientation());

                    }
                }

                PhotoImageView imageView3 = (PhotoImageView) rlt.findViewById(R.id.imgdetail3);
                if (null != imageView3) {
                    if (!imageView3.isLoaded() && iteminfoList.size() >= 3) {
                        String imageUrl3 = iteminfoList.get(2).getItemNode().getAlbumArtUri();
                        
                        imageView3.setTag(imageUrl3);
                        imageView3.loadPhoto(imageUrl3, iteminfoList.get(2).getItemNode().getOrientation());
                    }
                }
            }
        }
    }

    /**
     * Continues or finishes a delete batch. While files remain and isSendNext is set, it sends the
     * next one; otherwise, on the UI thread, it counts results, lowers folder counts, removes
     * deleted items, rebuilds rows and leaves edit mode. Example: three files with the second
     * failing leave deleteSuccessIndex as 0 and 2, so the toast says 2 done and 1 failed.
     */
    private void deleteNextPhotoFile(boolean isSendNext) {
    	Log.d(TAG , "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
        if(isShowToast){
        	if(mSelectedItemInfos != null && mSelectedItemInfos.size() > 0){
        		// With 3 selected files, indexes 0 and 1 send a next request and index 2 finishes
        		// the batch.
        		if(isSendNext && mSelectedItemInfos != null && deleteIndex < mSelectedItemInfos.size() -1){
            		deleteIndex += 1;
                    String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                    m660deleteFile(fileData);
            	}else{
            		getActivity().runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            		successsFile = deleteSuccessIndex.size();
            		// Every selected file not marked as succeeded counts as failed.
            		failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size() ;
            		int [] i =new int[mSelectedItemInfos.size()];
                    // Folder counts are lowered once per deleted file, by the date name of its
                    // image entry.
                    for (int j = 0; j < mSelectedItemInfos.size(); j++) {
                    	if(deleteSuccessIndex.contains(j)){
                    		i[j]= mDatas.indexOf(mSelectedItemInfos.get(j));
                    		deleteFolderInfoCount((ImageDataInfo)mSelectedItemInfos.get(j).getItemNode());
                    		Log.d(TAG , "deleteNextPhotoFile" + " delete -------------");
                    	}
                	}
                    // Removal by object in a second pass, because deleteSuccessIndex points into
                    // mSelectedItemInfos and removing from mDatas does not shift those indexes.
                    for (int j = 0; j < mSelectedItemInfos.size(); j++) {
                    	if(deleteSuccessIndex.contains(j)){
                    		mDatas.remove(mSelectedItemInfos.get(j));
                    	}
                	}
                    // Resets batch state before the toast; setBtnEnable posts its toast, so it
                    // reads the counts set just above.
                    deleteIndex = 0;
                    mSelectedItemInfos.clear();
                    deleteSuccessIndex.clear();
                    setBtnEnable();
                    mTimeListAdapter.setmDateList(splitPage2());
                    loadingView(false);
                    notifiedUIChange(true,true);
            			}
            		});
            	}
        	}
        }
    }

    /**
     * Same batch handling as deleteNextPhotoFile for the user set.
     */
    private void deleteNextPhotoFileUser(boolean isSendNext) {
    	Log.d(TAG , "deleteSuccessIndex.size()=" + deleteSuccessIndex.size() + ",deleteIndex=" + deleteIndex);
        if(isShowToast){
        	if(mSelectedItemInfos != null && mSelectedItemInfos.size() > 0){
        		if(isSendNext && mSelectedItemInfos != null && deleteIndex < mSelectedItemInfos.size() -1){
            		deleteIndex += 1;
                    String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                    m660deleteFile(fileData);
            	}else{
            		getActivity().runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
            		successsFile = deleteSuccessIndex.size();
            		failedFile = mSelectedItemInfos.size() - deleteSuccessIndex.size() ;
            		int [] i =new int[mSelectedItemInfos.size()];
                    for (int j = 0; j < mSelectedItemInfos.size(); j++) {
                    	if(deleteSuccessIndex.contains(j)){
                    		i[j]= mDatasOfUser.indexOf(mSelectedItemInfos.get(j));
                    		deleteFolderInfoCountUser((ImageDataInfo)mSelectedItemInfos.get(j).getItemNode());
                    		Log.d(TAG , "deleteNextPhotoFile" + " delete -------------");
                    	}
                	}
                    for (int j = 0; j < mSelectedItemInfos.size(); j++) {
                    	if(deleteSuccessIndex.contains(j)){
                    		mDatasOfUser.remove(mSelectedItemInfos.get(j));
                    	}
                	}
                    deleteIndex = 0;
                    mSelectedItemInfos.clear();
                    deleteSuccessIndex.clear();
                    setBtnEnable();
                    mTimeListAdapter.setmDateList(splitPageUser());
                    loadingView(false);
                    notifiedUIChange(true,true);
            			}
            		});
            	}
        	}
        }
    }

    /**
     * Looks up the date name of a deleted image and lowers that date's folder count.
     */
    private void deleteFolderInfoCount(ImageDataInfo info) {
        String dateInfo = info.getmDateName();
        deleteFolderInfoCount(dateInfo);
    }

    private void deleteFolderInfoCountUser(ImageDataInfo info) {
        String dateInfo = info.getmDateName();
        deleteFolderInfoCountUser(dateInfo);
    }
    
    /**
     * Lowers the count of every user folder whose title equals dateInfo, removing a folder whose
     * count is 1 or less; an empty dateInfo changes nothing. Example: count 2 becomes 1, count 1
     * removes the folder.
     */
    private void deleteFolderInfoCountUser(String dateInfo) {
    	 Log.d(TAG, "deleteFolderInfoCount,begin,  dateInfo=" + dateInfo);
         if (!TextUtils.isEmpty(dateInfo)) {
             for (int k = 0; k < mfolderinfoUser.size(); k++) {
                 FloderDataInfo folderInfo = mfolderinfoUser.get(k);
                 String folderdate = folderInfo.getTitle();
                 if (!TextUtils.isEmpty(folderdate) && folderdate.equals(dateInfo)) {
                     if (folderInfo.getmCount() > 1) {
                         folderInfo.setmCount(folderInfo.getmCount() - 1);
                     } else {
                         mfolderinfoUser.remove(folderInfo);
                     }
                 }
             }
         }
     }
    /**
     * Same count update on the shared folder list mfolderinfo.
     */
    private void deleteFolderInfoCount(String dateInfo) {
        Log.d(TAG, "deleteFolderInfoCount,begin,  dateInfo=" + dateInfo);
        if (!TextUtils.isEmpty(dateInfo)) {
            for (int k = 0; k < mfolderinfo.size(); k++) {
                FloderDataInfo folderInfo = mfolderinfo.get(k);
                String folderdate = folderInfo.getTitle();
                if (!TextUtils.isEmpty(folderdate) && folderdate.equals(dateInfo)) {
                    if (folderInfo.getmCount() > 1) {
                        folderInfo.setmCount(folderInfo.getmCount() - 1);
                    } else {
                        mfolderinfo.remove(folderInfo);
                    }
                }
            }
        }
    }

    /**
     * On the UI thread, true shows the loading spinner and hides list, empty view and date bar;
     * false hides the spinner and shows the list or the empty view depending on whether the
     * displayed set has items.
     */
    @Override
    public void loadingView(final boolean listEmpty) {
    	getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (listEmpty) {
		            mMainView.findViewById(R.id.loading_list).setVisibility(View.VISIBLE);
		            mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
		            if (mTimeListView.getVisibility() != View.GONE) {                       
		                mTimeListView.setVisibility(View.GONE);
		            }
		            timeShowBar.setVisibility(View.GONE);
		        } else {
		            mMainView.findViewById(R.id.loading_list).setVisibility(View.GONE);
		            int size = 0;
		            if (mDisPlayPublic) {
		                size = mDatas.size();
		            } else {
		                size = mDatasOfUser.size();
		            }
		            if (size > 0) {
		                mMainView.findViewById(R.id.empty).setVisibility(View.GONE);
		                if (mTimeListView.getVisibility() != View.VISIBLE) {
		                    mTimeListView.setVisibility(View.VISIBLE);
		                }
		            } else {
		                mMainView.findViewById(R.id.empty).setVisibility(View.VISIBLE);
		                if (mTimeListView.getVisibility() != View.GONE) {                       
		                    mTimeListView.setVisibility(View.GONE);
		                }
		                if(timeShowBar.getVisibility() != View.GONE){
		                	timeShowBar.setVisibility(View.GONE);
		                }
		                
		            }  
		        }   
			}
		});
        
    }

    /**
     * Ends a delete batch on the UI thread: re-enables delete, closes the progress dialog, shows
     * the success/failure counts and resets them, and clears isShowToast so further delete
     * callbacks are ignored.
     */
    private void setBtnEnable() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mDeleteBtn.setEnabled(true);
                if (dialog_delete != null && dialog_delete.isShowing()) {
                    dialog_delete.dismiss();
                }
                Toast.makeText(
                        getActivity(),
                        String.format(getResources().getString(R.string.delete_file_info, successsFile, failedFile)),
                        Toast.LENGTH_SHORT).show();
                failedFile = 0;
                successsFile = 0;
                isShowToast = false;
            }
        });
    }

    /**
     * Set when the year/month/day type changes so the next folder reply rebuilds the list even if
     * counts match.
     */
    private boolean isChangeType = false;
    public int currentDirItem = 0;

    /**
     * Sorts positions in descending order with a bubble sort, then applies changeListPosition from
     * highest to lowest so each removal does not shift positions still waiting. Example: 2, 7, 4
     * are processed as 7, 4, 2.
     */
    public void sortAndChangeListPosition(int[] score) {
        // 按降序排序
        for (int i = 0; i < score.length - 1; i++) {
            for (int j = 0; j < score.length - i - 1; j++) {
                if (score[j] < score[j + 1]) {
                    int temp = score[j];
                    score[j] = score[j + 1];
                    score[j + 1] = temp;
                }
            }
        }

        for (int i = 0; i < score.length; i++) {
            changeListPosition(score[i]);
        }

    }

    /**
     * Finds the first tracked position at or above position, below the mDatas size; if it is
     * position itself its entry and view are dropped, if none exists nothing changes, and tracked
     * positions above it shift down by one. Example: tracked 3, 5, 8 and position 3 leave 4 and 7.
     */
    public void changeListPosition(int position) {

        int size = 0;
        if (mDatas != null) {
            size = mDatas.size();
        }

        int i = position;
        for (; i < size; i++) {
            if (lstPosition.indexOf(i) >= 0) {
                break;
            }
        }

        if (i == position) {
            int indexOfPosition = lstPosition.indexOf(position);
            lstPosition.remove(indexOfPosition);
            lstView.remove(indexOfPosition);
        } else if (i == size) {
            return;
        }

        for (int j = i + 1; j < size; j++) {
            int indexOfPosition = lstPosition.indexOf(j);
            if (indexOfPosition >= 0) {
                lstPosition.set(indexOfPosition, j - 1);
            }
        }

    }

    /**
     * Gate that allows one share chooser at a time; a worker thread reopens it after
     * defer_sleep_time milliseconds.
     */
    private boolean defer_time = true;
    private int defer_sleep_time = 2000;

    /**
     * 滚动停止时，在可见范围附近查找第一个未加载信息的图片，并从该位置起加载120条信息
     */
    private void galleryStopSroll() {
        // Downward scroll scans items from 10 rows above to 20 rows below the first visible row,
        // front to back. Requests are 1-based and at most 120 long. Example: first unloaded index
        // 40 gives 41 to 161; with 100 items it becomes 100 and -20, clamped to start 1.
        if (gridDerector) {
            int itemStartIndex = mFirstVisibleItem - 10;
            if (itemStartIndex < 0) {
                itemStartIndex = 0;
            }
            // getItem returns null on an empty adapter, so nothing is requested before rows exist.
            ListItem iteminfo = (ListItem) mTimeListAdapter.getItem(itemStartIndex);
            if (iteminfo != null) {
                int start = iteminfo.getMdataStart();

                int checkEndItemIndex = mFirstVisibleItem + 20;
                if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
                    checkEndItemIndex = mTimeListAdapter.getCount() - 1;
                }

                ListItem endItemInfo = (ListItem) mTimeListAdapter.getItem(checkEndItemIndex);
                if (endItemInfo != null) {
                    // End is one past the last data index of the last row checked.
                    int end = endItemInfo.getMdataStart() + endItemInfo.getIteminfoList().size();

                    for (int i = start; i < end; i++) {
                        PlayListItemInfo singleItemInfo = mDatas.get(i);

                        if (!TextUtils.isEmpty(singleItemInfo.getItemNode().getAlbumArtUri())) {
                            continue;
                        }

                        int startItem = i + 1;
                        int endItem = startItem + 120;

                        if (endItem > mDatas.size()) {
                            endItem = mDatas.size();
                            startItem = endItem - 120;

                            if (startItem <= 0) {
                                startItem = 1;
                            }
                        }
                        
                        reloadData(mfolderinfo, startItem, endItem, true);
                        break;
                    }
                }
            }
        } else {

            // Upward scroll scans from 20 rows above to 10 rows below, back to front, and the
            // window ends at the unloaded item. Example: index 200 gives 81 to 201; index 50 gives
            // start -69, clamped to 1 with end 121, capped at the list size.
            int itemStartIndex = mFirstVisibleItem - 20;
            if (itemStartIndex < 0) {
                itemStartIndex = 0;
            }
            ListItem iteminfo = (ListItem) mTimeListAdapter.getItem(itemStartIndex);
            if (iteminfo != null) {
                int start = iteminfo.getMdataStart();

                int checkEndItemIndex = mFirstVisibleItem + 10;
                if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
                    checkEndItemIndex = mTimeListAdapter.getCount() - 1;
                }

                ListItem endItemInfo = (ListItem) mTimeListAdapter.getItem(checkEndItemIndex);
                if (endItemInfo != null) {
                    int end = endItemInfo.getMdataStart() + endItemInfo.getIteminfoList().size();

                    for (int i = end - 1; i >= start; i--) {
                        PlayListItemInfo singleItemInfo = mDatas.get(i);

                        if (!TextUtils.isEmpty(singleItemInfo.getItemNode().getAlbumArtUri())) {
                            continue;
                        }

                        int endItem = i + 1;
                        int startItem = endItem - 120;
                        if (startItem <= 0) {
                            startItem = 1;
                            endItem = startItem + 120;
                            if (endItem >= mDatas.size()) {
                                endItem = mDatas.size();
                            }
                        }
                        reloadData(mfolderinfo, startItem, endItem, true);
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * 滚动停止时，在可见范围附近查找第一个未加载信息的图片，并从该位置起加载120条信息
     */
    private void galleryStopSrollUser() {
        // Same windowed search as galleryStopSroll over mDatasOfUser, requesting through
        // mfolderinfoUser for the user set.
        if (gridDerector) {
            int itemStartIndex = mFirstVisibleItem - 10;
            if (itemStartIndex < 0) {
                itemStartIndex = 0;
            }
            ListItem iteminfo = (ListItem) mTimeListAdapter.getItem(itemStartIndex);
            if (iteminfo != null) {
                int start = iteminfo.getMdataStart();

                int checkEndItemIndex = mFirstVisibleItem + 20;
                if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
                    checkEndItemIndex = mTimeListAdapter.getCount() - 1;
                }

                ListItem endItemInfo = (ListItem) mTimeListAdapter.getItem(checkEndItemIndex);
                if (endItemInfo != null) {
                    int end = endItemInfo.getMdataStart() + endItemInfo.getIteminfoList().size();

                    for (int i = start; i < end; i++) {
                        PlayListItemInfo singleItemInfo = mDatasOfUser.get(i);

                        if (!TextUtils.isEmpty(singleItemInfo.getItemNode().getAlbumArtUri())) {
                            continue;
                        }

                        int startItem = i + 1;
                        int endItem = startItem + 120;

                        if (endItem > mDatasOfUser.size()) {
                            endItem = mDatasOfUser.size();
                            startItem = endItem - 120;

                            if (startItem <= 0) {
                                startItem = 1;
                            }
                        }
                        
                        reloadData(mfolderinfoUser, startItem, endItem, false);
                        break;
                    }
                }
            }
        } else {

            // Upward branch for the user set, using the same 20-above and 10-below window.
            int itemStartIndex = mFirstVisibleItem - 20;
            if (itemStartIndex < 0) {
                itemStartIndex = 0;
            }
            ListItem iteminfo = (ListItem) mTimeListAdapter.getItem(itemStartIndex);
            if (iteminfo != null) {
                int start = iteminfo.getMdataStart();

                int checkEndItemIndex = mFirstVisibleItem + 10;
                if (checkEndItemIndex >= mTimeListAdapter.getCount()) {
                    checkEndItemIndex = mTimeListAdapter.getCount() - 1;
                }

                ListItem endItemInfo = (ListItem) mTimeListAdapter.getItem(checkEndItemIndex);
                if (endItemInfo != null) {
                    int end = endItemInfo.getMdataStart() + endItemInfo.getIteminfoList().size();

                    for (int i = end - 1; i >= start; i--) {
                        PlayListItemInfo singleItemInfo = mDatasOfUser.get(i);

                        if (!TextUtils.isEmpty(singleItemInfo.getItemNode().getAlbumArtUri())) {
                            continue;
                        }

                        int endItem = i + 1;
                        int startItem = endItem - 120;
                        if (startItem <= 0) {
                            startItem = 1;
                            endItem = startItem + 120;
                            if (endItem >= mDatasOfUser.size()) {
                                endItem = mDatasOfUser.size();
                            }
                        }
                        reloadData(mfolderinfoUser, startItem, endItem, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 向上滚动停止时重置各行的时间轴图标和日期显示
     */
    private void listViewItemColorReset() {
        // Starts at child 1, leaving the top child as the scroll listener set it.
        for (int i = 1; i < mTimeListView.getChildCount(); i++) {
            View convertView = mTimeListView.getChildAt(i);
            if (convertView != null) {
                PhotoItemHold photoItemHold = (PhotoItemHold) convertView.getTag();
                if (photoItemHold != null && photoItemHold.isFirst) {
                    photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft_gray);
                } else if (photoItemHold != null && photoItemHold.isLast) {
                    photoItemHold.mGridDate1.setVisibility(View.INVISIBLE);
                    photoItemHold.mGridDate2.setVisibility(View.INVISIBLE);
                    photoItemHold.cirCleView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Inflates the layout, binds the toolbar and edit buttons to this click handler, reads the
     * header height and prepares the date popup and the floating date bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.fragment_photo_layout2, container, false);

        mTimeListView = (ListView) mMainView.findViewById(R.id.listView_photo);
        textView_bottom = (TextView) mMainView.findViewById(R.id.list_bottom_space);

        mOtherAlbumRL = (RelativeLayout) mMainView.findViewById(R.id.fragment_footer_layout);
        mOtherAlbumRL.setVisibility(View.GONE);
        mOtherAlbum = (RelativeLayout) mMainView.findViewById(R.id.footer_layout);

        mToolBar = (RelativeLayout) mMainView.findViewById(R.id.toolbar_layout);
        mToolBarShadow = mMainView.findViewById(R.id.toobar_shadow);

        mEditSelectAllButton = (Button) mMainView.findViewById(R.id.topbar_select_all);
        mEditSelectAllButton.setOnClickListener(this);
        mEditSelectAllButton.setVisibility(View.INVISIBLE);

        mCancelEditBtn = (Button) mMainView.findViewById(R.id.toolbar_cancel);
        mCancelEditBtn.setOnClickListener(this);
        mSelectedNum = (TextView) mMainView.findViewById(R.id.toolbar_content_media_num);

        mEditHandleLayout = (LinearLayout) mMainView.findViewById(R.id.edit_handle_layout);
        mCloudUpLoadBtn = (ImageView) mMainView.findViewById(R.id.edit_cloud);
        mCloudUpLoadBtnLayout = (RelativeLayout) mMainView.findViewById(R.id.edit_cloud_rl);
        // The cloud button is shown at full opacity only when the device reports a disk.
        if (DlnaApplication.isHasDisk) {
            mCloudUpLoadBtn.setAlpha(1.0f);
        }
        mShareToOtherBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_share_rl);
        mDeleteBtn = (RelativeLayout) mMainView.findViewById(R.id.edit_delete_rl);
        mPushBtn = (ImageView) mMainView.findViewById(R.id.edit_push);
        mShareToOtherBtn.setOnClickListener(this);
        mDeleteBtn.setOnClickListener(this);
        mPushBtn.setOnClickListener(this);
        mCloudUpLoadBtnLayout.setOnClickListener(this);

        mOtherAlbum.setOnClickListener(this);
        MARTGIN_BOTTOM = ((HomeActivity)getActivity()).getHeaderViewHeight();
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Below API 12 the edit buttons are enabled directly; from 12 on, the header height
        // becomes the bottom margin of params instead.
        if (Build.VERSION.SDK_INT < 12) {
            mEditButtonEnable = true;
        } else {
            params.bottomMargin = MARTGIN_BOTTOM;
        }

        initDateSeletPop();
        initTimeShowBar();
        return mMainView;
    }
    
    private RelativeLayout timeShowBar;
	private TextView timeShowBarDateYView, timeShowBarDateDView;
	private LinearLayout timePopWindow;
  
    /**
     * Binds the year/month/day popup; it hides on focus loss, and choosing a type different from
     * the current one sets isChangeType, reloads that type and scrolls to the top.
     */
    private void initDateSeletPop(){
	    timePopWindow = (LinearLayout) mMainView.findViewById(R.id.timePopWindow);
		timePopWindow.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					timePopWindow.setVisibility(View.GONE);
				}
			}
		});
		
		TextView yearTextView = (TextView) mMainView.findViewById(R.id.year_textview), 
				monthTextView = (TextView) mMainView.findViewById(R.id.month_textview), 
				dayTextView = (TextView) mMainView.findViewById(R.id.day_textview);
		yearTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Contents.BROSWERTYPE_YEAR.equals(currentPhotoType)) {
					isChangeType = true;
					currentPhotoType = Contents.BROSWERTYPE_YEAR;
					loadData(currentPhotoType);
				    mTimeListView.setSelectionFromTop(0, -2);
				}
				timePopWindow.setVisibility(View.GONE);
			}
		});
		monthTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Contents.BROSWERTYPE_MONTH.equals(currentPhotoType)) {
					isChangeType = true;
					currentPhotoType = Contents.BROSWERTYPE_MONTH;
					loadData(currentPhotoType);
				    mTimeListView.setSelectionFromTop(0, -2);
				}
                timePopWindow.setVisibility(View.GONE);
			}
		});
		dayTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Contents.BROSWERTYPE_DAY.equals(currentPhotoType)) {
					isChangeType = true;
					currentPhotoType = Contents.BROSWERTYPE_DAY;
					loadData(currentPhotoType);
				    mTimeListView.setSelectionFromTop(0, -2);
				}
                timePopWindow.setVisibility(View.GONE);
			}
		});
	     setTimePopWindowBg();
    }
    
    /**
     * resultDate and resultType hold a date jump returned by the date picker until the rows exist;
     * showBarTime is the date now shown in the floating bar.
     */
    private String resultDate;
    private String resultType;
    private String showBarTime;
    /**
     * Browse granularity; day is the default and loadData(type) replaces it.
     */
    private String currentPhotoType = Contents.BROSWERTYPE_DAY;
    /**
     * Binds the floating date bar, hidden until scrolling; tapping either date opens the date
     * picker with request code 100, answered in onActivityResult.
     */
    private void initTimeShowBar() {
        timeShowBar = (RelativeLayout) mMainView.findViewById(R.id.time_show_bar);
        timeShowBar.setVisibility(View.GONE);
        timeShowBarDateYView = (TextView) mMainView.findViewById(R.id.grid_date2);
        timeShowBarDateDView = (TextView) mMainView.findViewById(R.id.grid_date1);
        timeShowBarDateYView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoDateShowActivity.class);
                intent.putExtra("DATE", showBarTime);
                intent.putExtra("TYPE", currentPhotoType);
                startActivityForResult(intent, 100);
            }
        });
        timeShowBarDateDView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PhotoDateShowActivity.class);
                intent.putExtra("DATE", showBarTime);
                intent.putExtra("TYPE", currentPhotoType);
                startActivityForResult(intent, 100);
            }
        });
    }

	/**
	 * Picks the popup background that matches the current type; an unknown type leaves the old
	 * one.
	 */
	private void setTimePopWindowBg(){
		if (currentPhotoType.equals(Contents.BROSWERTYPE_DAY)) {
			timePopWindow.setBackgroundResource(R.drawable.time_pop_bg_day);
		}else if (currentPhotoType.equals(Contents.BROSWERTYPE_MONTH)) {
			timePopWindow.setBackgroundResource(R.drawable.time_pop_bg_month);
		}else if (currentPhotoType.equals(Contents.BROSWERTYPE_YEAR)) {
			timePopWindow.setBackgroundResource(R.drawable.time_pop_bg_year);
		}
	}
    
    /**
     * Toggles the type popup; before onCreateView has run it does nothing.
     */
    public void onTabDoubleclick() {
        if(timePopWindow != null){
           if (timePopWindow.getVisibility() == View.VISIBLE) {
    		timePopWindow.setVisibility(View.GONE);
	       }else{
    		timePopWindow.setVisibility(View.VISIBLE);
	      }
        }
	}
	 
	/**
	 * Returns true only when it closed an open popup, so the caller can treat the key as handled.
	 */
	public boolean onkeyDown() {
		boolean handle = false;
        if(timePopWindow != null){
		if (timePopWindow.getVisibility() == View.VISIBLE) {
			timePopWindow.setVisibility(View.GONE);
			handle = true;
		}
	  }
		return handle;
	}

    /**
     * Formats the selection count as "( n )".
     */
    public void setSelectedNum(int num) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("( ");
        buffer.append(num);
        buffer.append(" )");
        mSelectedNum.setText(buffer.toString());
    }

    /**
     * Disabling while the edit toolbar is visible leaves edit mode by clicking the cancel button,
     * so its full cancel path runs.
     */
    public void setEditButtonSate(boolean enable) {
        mEditButtonEnable = enable;
        if (!enable && mToolBar.getVisibility() == View.VISIBLE) {
            mCancelEditBtn.performClick();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void resetToolBarView() {

        if (Build.VERSION.SDK_INT < 12) {

        }
    }

    /**
     * Returns from a photo opened in mode 3 to mode 0, loads if the displayed set is empty,
     * creates the adapter once, attaches list listeners and applies a date jump stored in
     * selection.
     */
    @Override
    public void onResume() {
    	if (3 == mPhotoHelper.getCurrentModel()) {
            mPhotoHelper.setCurrentMode(0);
        }
        if (mDisPlayPublic) {
            if (mDatas != null && mDatas.size() <= 0) {
                loadData(currentPhotoType);
            }
        } else {
            if (mDatasOfUser != null && mDatasOfUser.size() <= 0) {
            	loadData(currentPhotoType);
            }
        }
        if (null == mTimeListAdapter) {
            mTimeListAdapter = new TimeListAdapter(getActivity().getBaseContext());
            mTimeListView.setAdapter(mTimeListAdapter);
        }
        mTimeListView.setOnScrollListener(scrollListener);
        mTimeListView.setOnTouchListener(touchListener);
        // param holds the latest page request's range; when it is set, the list is redrawn with
        // the current rows.
        if (!TextUtils.isEmpty(param) && mTimeListAdapter != null) {
            mTimeListAdapter.notifyDataSetChanged();
        }
        // selection is set by onActivityResult for a same-type date jump; it is applied once and
        // reset to -1.
        if (selection != -1) {
        	mFirstVisibleItem = selection;
            mTimeListView.setSelectionFromTop(selection, -2);
            if(mDisPlayPublic){
                galleryStopSroll();
            }else{
                galleryStopSrollUser();
            }
           selection = -1;
        }
        super.onResume();
    }

    /**
     * Detaches the scroll listener so no scroll work runs while paused; onResume attaches it
     * again.
     */
    @Override
    public void onPause() {

        mTimeListView.setOnScrollListener(null);
        Log.d(TAG, "MagicPhotoFragment ----> onPause ");
        super.onPause();
    }

    /**
     * Any touch stops thumbnail loading until the scroll goes idle; returning false leaves the
     * event to the list.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            ImageLoad.mAllowLoad = false;
            return false;
        }
    };

    /**
     * When true, getView resets thumbnails to the default image and starts loading;
     * setSelectAllOrCancel sets false so checkbox changes redraw without reloading images.
     */
    private boolean isNeedToRefresh = true;

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            isNeedToRefresh = true;
            switch (scrollState) {
                // On idle: allow loading again, cancel queued downloads, load what is visible,
                // work out the scroll direction, request nearby metadata and, after an upward
                // scroll, reset row decorations.
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    ImageLoad.mAllowLoad = true;
                    // 最后停下的时候，停止所有的下载任务（停在页面中间的时候，中间的页面的部分图片就被停掉了）
                    ImageLoad.getInstance(getActivity()).cancelAllTask();
                    refreshImages();

                    // A smaller new first row means an upward scroll; an equal one counts as
                    // downward.
                    gridDerector = newfirst - oldfirst < 0 ? false : true;
                    if (mDisPlayPublic) {
                        galleryStopSroll();
                    } else {
                        galleryStopSrollUser();
                    }

                    if (!gridDerector) {
                        listViewItemColorReset();
                    }

                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    ImageLoad.mAllowLoad = false;
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    ImageLoad.mAllowLoad = false;
                    break;
                default:
                    break;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // oldfirst and newfirst shift only when the first row changes, so they describe the
            // last real move.
            mFirstVisibleItem = firstVisibleItem;
            if (newfirst != mFirstVisibleItem) {
                oldfirst = newfirst;
                newfirst = mFirstVisibleItem;
            }
            mFirstItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            Log.d(TAG, "newfirst " + newfirst + " oldfirst " + oldfirst);
            // Scrolling down: the top row's date goes to the floating bar unless it is the last
            // row of its date group, where the bar hides and the row shows its own date. Split on
            // "-": "a-b-c" under day type shows "c" large and "a/b" small.
            if (newfirst > oldfirst) {
                View convertView = mTimeListView.getChildAt(0);
                if (convertView != null) {
                    PhotoItemHold photoItemHold = (PhotoItemHold) convertView.getTag();
                    if (!photoItemHold.isLast) {
                    	String date = photoItemHold.date;
        				showBarTime = date;
        				if(timeShowBar.getVisibility() == View.GONE){
        					timeShowBar.setVisibility(View.VISIBLE);
        				}
        				if(date != null){
        					if(photoItemHold.isSecretDate){
        						timeShowBarDateDView.setText(getResources().getString(R.string.secret_date));
        						timeShowBarDateYView.setVisibility(View.GONE);
        					}else{
        						String [] datelist =date.split("-");
        						if(currentPhotoType.equals(Contents.BROSWERTYPE_DAY) && datelist.length >= 3){
        							timeShowBarDateYView.setVisibility(View.VISIBLE);
        							timeShowBarDateDView.setText(datelist[2]);
        							timeShowBarDateYView.setText(datelist[0] + "/" + datelist[1]);
        						}else if(currentPhotoType.equals(Contents.BROSWERTYPE_MONTH) && datelist.length >= 2){
        							timeShowBarDateYView.setVisibility(View.VISIBLE);
        							timeShowBarDateDView.setText(datelist[1]);
        							timeShowBarDateYView.setText(datelist[0]);
        						}else if(currentPhotoType.equals(Contents.BROSWERTYPE_YEAR) && datelist.length >= 1){
        							timeShowBarDateDView.setText(datelist[0]);
        							timeShowBarDateYView.setVisibility(View.GONE);
        						}
        					}
        				}
                    } else if (photoItemHold.isLast){
                    	// The bar hides and the group's last row shows its own date with the
                    	// active icon, without the second date line for secret or year rows.
                    	timeShowBar.setVisibility(View.GONE);
                    	Log.d(TAG, "isLast===" + currentPhotoType +",isSecretDate=" + photoItemHold.isSecretDate + ",isShowSecretDate=" + photoItemHold.isShowSecretDate);
                    	if (photoItemHold.isSecretDate) {
                        	photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                    		photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                    		photoItemHold.mGridDate2.setVisibility(View.GONE);
                    		photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft);
                    	}else{
                    		if(currentPhotoType.equals(Contents.BROSWERTYPE_YEAR)){
                                photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                                photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                        	}else{
                                photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                                photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
                                photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                        	}
                        	photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft);
                    	}
                    }
                }
            } else if (newfirst < oldfirst) {
                // Scrolling up examines the second visible child: a row inside a group moves its
                // date to the bar and hides its own; the first row of a group hides the bar
                // instead.
                View convertView = mTimeListView.getChildAt(1);
                if (convertView != null) {
                    PhotoItemHold photoItemHold = (PhotoItemHold) convertView.getTag();
                    if (!photoItemHold.isFirst) {
                    	String date = photoItemHold.date;
        				showBarTime = date;
        				if(timeShowBar.getVisibility() == View.GONE){
        					timeShowBar.setVisibility(View.VISIBLE);
        				}
        				if(date != null){
        					if(photoItemHold.isSecretDate){
        						timeShowBarDateYView.setVisibility(View.GONE);
        						timeShowBarDateDView.setText(getResources().getString(R.string.secret_date));
        					}else{
        						String [] datelist =date.split("-");
        						if(currentPhotoType.equals(Contents.BROSWERTYPE_DAY) && datelist.length >= 3){
        							timeShowBarDateYView.setVisibility(View.VISIBLE);
        							timeShowBarDateDView.setText(datelist[2]);
        							timeShowBarDateYView.setText(datelist[0] + "/" + datelist[1]);
        						}else if(currentPhotoType.equals(Contents.BROSWERTYPE_MONTH) && datelist.length >= 2){
        							timeShowBarDateYView.setVisibility(View.VISIBLE);
        							timeShowBarDateDView.setText(datelist[1]);
        							timeShowBarDateYView.setText(datelist[0]);
        						}else if(currentPhotoType.equals(Contents.BROSWERTYPE_YEAR) && datelist.length >= 1){
        							timeShowBarDateYView.setVisibility(View.GONE);
        							timeShowBarDateDView.setText(datelist[0]);
        						}
        					}
        				}
    					// The row's own date is hidden because the floating bar now shows it.
    					photoItemHold.mGridDate1.setVisibility(View.INVISIBLE);
    					photoItemHold.mGridDate2.setVisibility(View.INVISIBLE);
    					photoItemHold.cirCleView.setVisibility(View.INVISIBLE);
                    } else if (photoItemHold.isFirst){
                    	Log.d(TAG, "newfirst < oldfirst !First" + currentPhotoType +",isSecretDate=" + photoItemHold.isSecretDate + ",isShowSecretDate=" + photoItemHold.isShowSecretDate);
            			// At the first row of a group the bar hides, this row gets the grey icon
            			// and the row above it, child 0, shows its full date with the active icon.
            			timeShowBar.setVisibility(View.GONE);
                    	if (photoItemHold.isSecretDate) {
                    		photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                    		photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                    		photoItemHold.mGridDate2.setVisibility(View.GONE);
                    		photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft_gray);
                    	}else{
                    		if(currentPhotoType.equals(Contents.BROSWERTYPE_YEAR)){
                                photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                                photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                        	}else{
                                photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                                photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
                                photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                        	}
                        	photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft_gray);
                        	
                            convertView = mTimeListView.getChildAt(0);
                            if (convertView != null) {
                                photoItemHold = (PhotoItemHold) convertView.getTag();
                                if(currentPhotoType.equals(Contents.BROSWERTYPE_YEAR)){
                                    photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                                    photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                            	}else{
                                    photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                                    photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
                                    photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                            	}
                                photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft);
                            }
                    	}
                    }
                }
            }else if(newfirst == 0 && oldfirst == 0){// 滑到最前端
           	 // Both zero only while nothing has moved from the top: the bar hides and the top row
           	 // shows its full date.
           	 timeShowBar.setVisibility(View.GONE);
                View convertView = mTimeListView.getChildAt(0);
                if (convertView != null) {
                    PhotoItemHold photoItemHold = (PhotoItemHold) convertView.getTag();
                    if (photoItemHold.isSecretDate) {
                    	photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                		photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                		photoItemHold.mGridDate2.setVisibility(View.GONE);
                		photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft);
                    }else{
                    	if(currentPhotoType.equals(Contents.BROSWERTYPE_YEAR)){
                            photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                            photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                    	}else{
                            photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                            photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
                            photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                    	}
                    	photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft);
                    }
            	 }
            }
        }
    };
    
    /**
     * Posted to mHandler; edit mode is always cancelled, and with needToRefresh the list also
     * redraws, reloading thumbnails only if dataSetChanged is true.
     */
    @Override
    protected void notifiedUIChange(final boolean needToRefresh, final boolean dataSetChanged) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (needToRefresh) {
                    cancelEditMode();
                    isNeedToRefresh = dataSetChanged;
                    mTimeListAdapter.notifyDataSetChanged();
                } else {
                    cancelEditMode();
                }
            }
        });
    }

    /**
     * Clicks the cancel button so the same path as a user tap runs, including the multiple-choice
     * listener.
     */
    @Override
    public void cancelEditMode() {
        mCancelEditBtn.performClick();
    }

    @Override
    public void pushEditMode() {
        mPushBtn.performClick();
    }
    
    /**
     * Updates the download progress views by message code; the views come from setProgressbar.
     */
    private final Handler mDownloadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               // Failure: resets the progress views with the failure toast and hides them.
               case -1:
                   resetDownloadProgressBar(false);
                   progressbar_layout.setVisibility(View.GONE);
                   break;
               // Hides the progress and shows the capacity toast.
               case 0:
            	   progressbar_layout.setVisibility(View.GONE);
            	   DlnaApplication.showToast(R.string.download_huawei_off_capacity,1);
            	   break;
               // Success: schedules code 2, drops queued code 1 messages and resets the progress
               // views with the success toast.
               case 1:
               case 7:
                   mDownloadHandler.sendEmptyMessage(2);
                   mDownloadHandler.removeMessages(1, null);
                   resetDownloadProgressBar(true);
                   break;
               // Asks HomeActivity's handler for its code 8 after 3000 ms.
               case 2:
                 ((HomeActivity)getActivity()).mHandler.sendEmptyMessageDelayed(8, 3000);
                  break;
               // arg2 0 starts a file, showing its name and an "item/filecount" counter; arg2 1
               // reports arg1 as a percentage in 0 to 100.
               case 11:
                   Bundle bundle = msg.getData();
                   if (msg.arg2 == 0){
                       percent_textView.setText("0%");
                       filename_textView.setText(bundle.getString("fileName"));
                       filename_textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                       which_textView.setText(bundle.getInt("item")
                               + "/" + bundle.getInt("filecount"));
                   } else if (msg.arg2 == 1){
                       // Values outside 0 to 100 are ignored.
                       if (msg.arg1 < 100 && msg.arg1 >= 0){
                           down_progressBar.setProgress(msg.arg1);
                           percent_textView.setText(msg.arg1 + "%");
                       }
                       if (msg.arg1 == 100) {
                           down_progressBar.setProgress(100);
                           percent_textView.setText("100%" );
                       }
                   }
                   mDownloadHandler.removeMessages(11, null);
                    break;
               default:
                   break;
            }
        }
    };

    /**
     * Clears the progress views, shows a success toast naming mStoragePath or a failure toast,
     * re-enables the download button and leaves edit mode without a redraw.
     */
    private void resetDownloadProgressBar(boolean isSuccess){
        // 复位下载进度条
        down_progressBar.setProgress(0);
        percent_textView.setText("0%");
        filename_textView.setText("");
        which_textView.setText("");
        if (isSuccess){
            DlnaApplication.showToast(getResources().getString(R.string.download_huawei_completed)
                    + getResources().getString(R.string.storge_path) + mStoragePath, 1);
        }else{
            DlnaApplication.showToast(R.string.download_huawei_filed,0);
        }

        progressbar_layout.setVisibility(View.GONE);
        mCloudUpLoadBtnLayout.setEnabled(true);
        notifiedUIChange(false, false);
    }

    /**
     * Number of selected file paths.
     */
    @Override
    public int getSelectorFileNumber() {
        return mSelectedFiles.size();
    }

    /**
     * Enters selection mode 1 in both the activity and the helper, clears any selection and shows
     * the bottom edit bar 55 dp tall at the bottom.
     */
    @Override
    public void onSlectButtonClick() {
    	textView_bottom.setVisibility(View.VISIBLE);
        setSelectAllOrCancel(false);
        HomeActivity activity = (HomeActivity) getActivity();

        activity.setMordel(1);
        mPhotoHelper.setCurrentMode(1);

        mSelectedNum.setText("( 0 )");
        mCloudUpLoadBtnLayout.setVisibility(View.VISIBLE);
        mCloudUpLoadBtn.setImageResource(R.drawable.my_phone_icon_download);
        setBottomIvVisiable();

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(getActivity(), 55));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        mEditHandleLayout.setLayoutParams(params);
        mEditHandleLayout.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Reacts to the share thumbnail download: 523 shares the downloaded files, 524 reports
     * failure; both close dialog_share.
     */
    private final Handler mShareFile = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 523:
                    ArrayList<Uri> imageUris = new ArrayList<Uri>();
                    for (int j = 0; j < mSelectedItemInfos.size(); j++) {
                        String fileData = mSelectedItemInfos.get(j).getItemNode().getAlbumArtUri();
                        // Keeps the last path segment with its leading slash, so ".../x/abc.jpg"
                        // gives "/abc.jpg" appended to mStoragePath.
                        String IconName = fileData.substring(fileData.lastIndexOf('/'));
                        Uri uri = Uri.fromFile(new File(mStoragePath + IconName));
                        imageUris.add(uri);

                    }

                    dialog_share.dismiss();

                    // The chooser opens only while defer_time is true; later share attempts within
                    // defer_sleep_time ms build the list and close the dialog without sharing.
                    if (true == defer_time){
                        defer_time = false;
                        Intent share = new Intent("android.intent.action.SEND_MULTIPLE");
                        share.setType("image/*");
                        share.putExtra(Intent.EXTRA_STREAM, imageUris);
                        share.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.share_button));
                        // 分享后需延时defer_sleep_time毫秒才能再次分享
                        startActivityForResult(Intent.createChooser(share,
                                getActivity().getTitle()), 0x101);
                        // Reopens the share gate on a separate thread after the delay.
                        new Thread(){
                            public void run() {
                                try {
                                    Thread.sleep(defer_sleep_time);
                                    defer_time = true;
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }.start();
                    }

                    break;
                case 524:
                    dialog_share.dismiss();
                    Toast.makeText(getActivity(), "分享失败", Toast.LENGTH_LONG).show();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Dispatches taps on the toolbar and edit bar buttons; the share, delete, push and download
     * actions work on mSelectedItemInfos.
     */
    @Override
    public void onClick(View v) {

        if (v == mEditSelectAllButton) {
            setSelectAllOrCancel(!mIsSelectedAll);
        } else if (v == mCancelEditBtn) {
        	textView_bottom.setVisibility(View.GONE);
            cancelEdit();
            if (null != onCancelMultipleChoiceClickListenr) {
                onCancelMultipleChoiceClickListenr.onCancelMultipleChoiceClick();
            }
        } else if (v == mOtherAlbum) {
        } else if (v == mShareToOtherBtn) {
            // Sharing needs a selection; the thumbnails are downloaded to mStoragePath and
            // mShareFile is told when that ends.
            if (mSelectedItemInfos.size() == 0) { 
                DlnaApplication.showToast(R.string.select_share_file, 0);
            } else {
            	downLoadIcon(mSelectedItemInfos,mStoragePath, mShareFile);
            	show_share_dialog();
            }
        } else if (v == mDeleteBtn) {
            // Items still without data are placeholders whose files are unknown, so none may be
            // deleted.
            if(checkSelectedItemInfos()){// 有尚未加载信息的文件
            	DlnaApplication.showToast(R.string.del_error_file, 0);
            }else{
            	if (mSelectedItemInfos.size() > 0) {
                    EspeciallyAlertDialog deleteDialog = new EspeciallyAlertDialog(getActivity());
    		        deleteDialog.setDefaultText(R.string.alert_title, R.string.comfirm_delete, R.string.cancel, R.string.delete);
    		        deleteDialog.setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener() {
    					
    					@Override
    					public void rigntClick(Dialog dialog, View view) {
    						// Confirm: start the batch at index 0 and show the blocking progress,
    						// with isShowToast set before the first request so its reply is
    						// handled.
    						dialog.dismiss();
    						deleteIndex = 0;
                            show_delete_dialog();
                            isShowToast = true;
                            // Only the first delete is sent here; the rest are chained from the
                            // parser callbacks through deleteNextPhotoFile.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String fileData = mSelectedItemInfos.get(deleteIndex).getItemNode().getData();
                                    m660deleteFile(fileData);
                                }
                            }).start();
                            // Delete stays disabled until setBtnEnable ends the batch.
                            mDeleteBtn.setEnabled(false);
    					}
    					
    					@Override
    					public void onCancel(DialogInterface dialog) {
    						dialog.dismiss();
    					}

						@Override
						public void leftClick(Dialog dialog, View view) {
							dialog.dismiss();
						}
    				});
    		        deleteDialog.show();
                } else {
                    DlnaApplication.showToast(R.string.no_selected_file,0);
                }
            }
        } else if (v == mPushBtn) {
            // Pushes the selected items with the shared folder list and the current type.
            if (mSelectedItemInfos.size() > 0) {

                pushMultiMediaToDMR(mSelectedItemInfos, mMainView, "image", mfolderinfo, currentPhotoType);

            } else {
                DlnaApplication.showToast(R.string.no_selected_file, 0);
            }
        } else if (v == mCloudUpLoadBtnLayout) {
            // Adding downloads needs a network connection.
            if (!Utils.hasNetwork(getActivity().getBaseContext())) {
                 DlnaApplication.showToast(R.string.alert_message, 0);
                 return;
            }
            if (mSelectedItemInfos.size() > 0) {
                // Only when the download manager accepts the items does edit mode end and the
                // toast name the download path.
                if (DownloadManager.getInstance().startInitDownloads(mSelectedItemInfos, 6)){
                    cancelEditMode();
                    DlnaApplication.showToast(
                            String.format(
                                    getResources().getString(
                                            R.string.add_load_list_message),
                                    "/" + FusionField.DOWNLOAD_PATH_SD), Toast.LENGTH_SHORT);
                }
            } else {
                DlnaApplication.showToast(R.string.no_selected_file, Toast.LENGTH_SHORT);
            }
        }
    }
    
    /**
     * Returns true if any selected item has empty data; an empty selection returns false.
     */
    private boolean checkSelectedItemInfos() {
    	if (mSelectedItemInfos.size() > 0) {
    		for(int i = 0; i < mSelectedItemInfos.size(); i++){
    			if(TextUtils.isEmpty(mSelectedItemInfos.get(i).getItemNode().getData())){
    				return true;
    			}
    		}
        } 
		return false;
	}

	/**
	 * Binds the download progress views, brings their layer to the front and shows it.
	 */
	private void setProgressbar() {

        progressbar_layout = (FrameLayout) mMainView.findViewById(R.id.uploadfile_progressbar_view);
        down_progressBar = (ProgressBar) mMainView.findViewById(R.id.uploadfile_progressbar_view_progressbar);
        percent_textView = (TextView) mMainView.findViewById(R.id.uploadfile_progressbar_view_text_percent);
        filename_textView = (TextView) mMainView.findViewById(R.id.uploadfile_progressbar_view_text_filename);
        which_textView = (TextView) mMainView.findViewById(R.id.uploadfile_progressbar_view_text_which);

        progressbar_layout.bringToFront();
        progressbar_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Not cancelable, so the user cannot dismiss it during a delete batch; setBtnEnable closes it.
     */
    private void show_delete_dialog() {
        dialog_delete = new AlertDialog.Builder(getActivity()).create();
        dialog_delete.setCancelable(false);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        // 设置窗口的大小及位置
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        // 设置窗口中的内容
        window.setContentView(R.layout.progressbar);
    }

    /**
     * Cancelable progress shown while share thumbnails download; mShareFile closes it.
     */
    private void show_share_dialog() {
        dialog_share = new AlertDialog.Builder(getActivity()).create();
        dialog_share.setCancelable(true);
        dialog_share.show();
        Window window = dialog_share.getWindow();
        // 设置窗口的大小及位置
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        // 设置窗口中的内容
        window.setContentView(R.layout.share_progressbar);
        TextView tv = (TextView)window.findViewById(R.id.pro_bar_text);
        tv.setVisibility(View.VISIBLE);
        tv.setText(R.string.share_media_busy);
            
    }

    /**
     * Deletes one file on the device: the part before the first "/" at or after index 10 is
     * dropped, so "abcdefghij/x/y.jpg" becomes "/x/y.jpg", then converted and sent as "[path]"
     * with the next command id.
     */
    private void m660deleteFile(String fileurl) {
        String filePath = fileurl.substring(fileurl.indexOf("/", 10));
        filePath = CommErrorStringUtil.deletePathConvert(filePath);
        String  param = "[" + filePath + "]";
        M660XmlParser.getInstance(getActivity()).deleteItem(
                ++MagicBoxClientActivityEvent.commandId,DlnaApplication.getUid(),
                MagicBoxClientActivityEvent.getmSelectedUserName(true),param, uiCallBackListener);
    }
    
    /**
     * Sends one page request on a worker thread using mCommandId and param set by reloadData; with
     * no device address it sends nothing and does not retry.
     */
    public void initloadData() {
    	findDeviceThread = new Thread() {
            @Override
            public void run() {
                String ip = DeviceFinderByATP.getInstance().getDeviceIp();
                if (ip != null && !ip.equals("")) {
                	// Records the request's set before sending so the reply can be checked by
                	// isPublicCmd.
                	putCmdSeqToPublic(mCommandId, mDisPlayPublic);
                	mXmlParser = M660XmlParser.getInstance(getActivity());
                	mXmlParser
                      .getPhotosInfo(mCommandId,DlnaApplication.getUid(), 
                              MagicBoxClientActivityEvent.getmSelectedUserName(true),currentPhotoType,param.toString(), uiCallBackListener);
                    }
                }
        };

        findDeviceThread.start();
    }
    
    /**
     * Records which set a request belongs to, creating the map if needed; a reused sequence number
     * overwrites the earlier entry.
     */
    private void putCmdSeqToPublic(int cmdseq, boolean isPublic) {
    	synchronized (mRecordLock) {
			if(mRecordPhoto == null){
				mRecordPhoto = new HashMap<Integer, Boolean>();
			}
			mRecordPhoto.put(cmdseq, isPublic);
		}
	}

    /**
     * Starts from the top row and reloads the current type.
     */
    @Override
    public void loadData() {
    	mFirstVisibleItem = 0;
    	loadData(currentPhotoType);
    }
    
    /**
     * Switches to type and, on a worker thread, polls every 100 ms until the device address is
     * known, then, if a disk exists, shows loading and requests the date folders with a new
     * recorded sequence number.
     */
    public void loadData(final String type) {
    	super.loadData();
    	currentPhotoType = type;
    	setTimePopWindowBg();
    	// isFindD ends the polling loop; without a disk the loop still ends but no request is
    	// sent.
    	isFindD = false;
      findDeviceThread = new Thread() {
            @Override
			public void run() {
		  		while (!isFindD) {
		              String ip = DeviceFinderByATP.getInstance().getDeviceIp();
		              if (ip != null && !ip.equals("")) {
		            	  isFindD = true;
		            	  if(DlnaApplication.isHasDisk){
		            		  loadingView(true);
			                  mXmlParser = M660XmlParser.getInstance(getActivity());
			                  int cmdseq = ++MagicBoxClientActivityEvent.commandId;
			                  putCmdSeqToPublic(cmdseq, mDisPlayPublic);
			                  mXmlParser.getPhotosDateInfo(cmdseq, DlnaApplication.getUid(),
			                                  MagicBoxClientActivityEvent.getmSelectedUserName(true),type, uiCallBackListener);
		            	  }
			            }
		          try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
		        }
		    }
        };


        findDeviceThread.start();
    }

    /**
     * Returns the activity and helper to mode 0, hides the edit bars and clears the selection.
     */
    protected void cancelEdit() {

        HomeActivity activity = (HomeActivity) getActivity();

        activity.setMordel(0);
        mPhotoHelper.setCurrentMode(0);
        mEditHandleLayout.setVisibility(View.GONE);

        mToolBar.setVisibility(View.GONE);
        mToolBarShadow.setVisibility(View.GONE);
        setSelectAllOrCancel(false);
    }

    /**
     * Touch handling is passed on only outside modes 1 and 2.
     */
    public void onViewTouch(MotionEvent event, int startY, int headerHeight) {
        event.getAction();
        if (mPhotoHelper != null && mPhotoHelper.getCurrentModel() != 1 && mPhotoHelper.getCurrentModel() != 2) {
            handleTabBarHideOrShow(event, startY, headerHeight);
        }
    }

    @TargetApi(14)
    private void handleTabBarHideOrShow(MotionEvent event, float downY, int headerHeight) {
    }

    /**
     * Shows the share and delete buttons of the edit bar.
     */
    protected void setBottomIvVisiable() {
        mShareToOtherBtn.setVisibility(View.VISIBLE);
        mDeleteBtn.setVisibility(View.VISIBLE);
    }

    /**
     * View holder for one row; getView copies the row's date and flags into it so the scroll
     * listener can read them from the child view.
     */
    class PhotoItemHold {
        TextView mGridDate2;
        TextView mGridDate1;
        LinearLayout imagePanel;
        ImageView cirCleView;
        PhotoImageView imageView1, imageView2, imageView3;
        ImageView mCheckBox1, mCheckBox2, mCheckBox3;
        boolean isFirst,isShowSecretDate,isSecretDate,isLast;
        String date;
    }
    
    /**
     * Visible row count from onScroll, 10 until the first scroll.
     */
    int mVisibleItemCount = 10;
    

    /**
     * One list row: up to three photos of one date group.
     */
    class ListItem {
    	
    	/**
    	 * isFirst and isLast mark a group's first and last rows; isShowSecretDate marks the first
    	 * secret row, which keeps its date label.
    	 */
    	private boolean isFirst, isLast, isSecretDate, isShowSecretDate;
    	 
		/**
		 * mStart and mEnd are 1-based positions inside the group; mdataStart is the data list
		 * index of the row's first photo.
		 */
		protected int mStart, mEnd, mdataStart;
    	
    	private String time;
    	private List<PlayListItemInfo> iteminfoList = new ArrayList<PlayListItemInfo>(3);
    	
		public ListItem(String time) {
    		this.time = time;
    	}
    	
		public boolean isFirst() {
			return isFirst;
		}
		
		public boolean isSecretDate() {
			return isSecretDate;
		}

		public void setSecretDate(boolean isSecretDate) {
			this.isSecretDate = isSecretDate;
		}
		
    	public boolean isShowSecretDate() {
			return isShowSecretDate;
		}

		public void setShowSecretDate(boolean isShowSecretDate) {
			this.isShowSecretDate = isShowSecretDate;
		}

		public void setFirst(boolean isFirst) {
			this.isFirst = isFirst;
		}

		public boolean isLast() {
			return isLast;
		}

		public void setLast(boolean isLast) {
			this.isLast = isLast;
		}

		public String getTime() {
			return time;
		}
		public void setTime(String time) {
			this.time = time;
		}
		public List<PlayListItemInfo> getIteminfoList() {
			return iteminfoList;
		}
		public void setIteminfoList(List<PlayListItemInfo> iteminfoList) {
			this.iteminfoList = iteminfoList;
		}
		public int getmStart() {
			return mStart;
		}
		public void setmStart(int mStart) {
			this.mStart = mStart;
		}
		public int getmEnd() {
			return mEnd;
		}
		public void setmEnd(int mEnd) {
			this.mEnd = mEnd;
		}
		public int getMdataStart() {
			return mdataStart;
		}
		
		public void setMdataStart(int mdataStart) {
			this.mdataStart = mdataStart;
		}
		
		
    }

    /**
     * Adapter over the ListItem rows from splitPage2 or splitPageUser; mIsPublic records which set
     * they came from.
     */
    public class TimeListAdapter extends BaseAdapter {

        private Context mContext;

        private boolean mIsPublic;

        /**
         * Null until the first rows are set; getCount then reports 0.
         */
        private List<ListItem> mDateList = null;

        public TimeListAdapter(Context context) {
            this.mContext = context;
        }

        public void setIsPublic(boolean isPublic) {
            this.mIsPublic = isPublic;

        }

        public boolean getIsPublic() {

            return mIsPublic;
        }

        public void setmDateList(List<ListItem> dateList) {
            this.mDateList = dateList;
        }

        public List<ListItem> getmDateList() {
            return mDateList;
        }

        @Override
        public int getCount() {
            return mDateList != null ? mDateList.size() : 0;
        }

        /**
         * Returns null when there are no rows; positions are not range-checked otherwise.
         */
        @Override
        public Object getItem(int position) {
            return mDateList != null && mDateList.size() > 0 ? mDateList.get(position) : null;
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        /**
         * Reuses the holder from a recycled view, sets the date label and visibility, resets
         * thumbnails when isNeedToRefresh is true, shows only the filled slots and binds click
         * listeners to data positions.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup arg2) {
            PhotoItemHold photoItemHold = null;
            if (null == convertView) {
                convertView = View.inflate(mContext, R.layout.fragment_photo_list, null);
                photoItemHold = new PhotoItemHold();
                photoItemHold.mGridDate1 = (TextView) convertView.findViewById(R.id.grid_date1);
                photoItemHold.mGridDate2 = (TextView) convertView.findViewById(R.id.grid_date2);
                photoItemHold.cirCleView = (ImageView) convertView.findViewById(R.id.circle);
                photoItemHold.imagePanel = (LinearLayout) convertView.findViewById(R.id.imagepanel);
                photoItemHold.imageView1 = (PhotoImageView) convertView.findViewById(R.id.imgdetail1);
                photoItemHold.imageView2 = (PhotoImageView) convertView.findViewById(R.id.imgdetail2);
                photoItemHold.imageView3 = (PhotoImageView) convertView.findViewById(R.id.imgdetail3);
                photoItemHold.mCheckBox1 = (ImageView) convertView.findViewById(R.id.imageCheckbox1);
                photoItemHold.mCheckBox2 = (ImageView) convertView.findViewById(R.id.imageCheckbox2);
                photoItemHold.mCheckBox3 = (ImageView) convertView.findViewById(R.id.imageCheckbox3);

                convertView.setTag(photoItemHold);
            } else {
                photoItemHold = (PhotoItemHold) convertView.getTag();
            }
            
            boolean currentItemSecrectDate = mDateList.get(position).isSecretDate();
            boolean showSecrectDate = mDateList.get(position).isShowSecretDate();
            // Row 0 always shows its date; later rows hide it when their time equals the previous
            // row's, unless the row is the first secret row.
            if(position == 0){
        		photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
            }else{
            	  //显示日期
                if (mDateList.get(position).getTime().equals(mDateList.get(position - 1).getTime()) && !showSecrectDate) {
                	
            		photoItemHold.cirCleView.setVisibility(View.INVISIBLE);
                    photoItemHold.mGridDate1.setVisibility(View.INVISIBLE);
                    photoItemHold.mGridDate2.setVisibility(View.INVISIBLE);
                } else {	
            		photoItemHold.cirCleView.setVisibility(View.VISIBLE);
                    photoItemHold.mGridDate1.setVisibility(View.VISIBLE);
                    photoItemHold.mGridDate2.setVisibility(View.VISIBLE);
                }
            }
          
            // A secret row shows the secret label and hides the second line; other rows split
            // their time on "-" as the scroll listener does.
            final String date = mDateList.get(position).getTime();
            photoItemHold.date = date;
            photoItemHold.isSecretDate = currentItemSecrectDate;
            photoItemHold.isShowSecretDate = showSecrectDate;
            if(date != null ){
            	if(currentItemSecrectDate){
            		photoItemHold.mGridDate1.setText(getResources().getString(R.string.secret_date));
            		photoItemHold.mGridDate2.setVisibility(View.GONE);
            	}else{
    				String[] datelist = date.split("-");
    				if (currentPhotoType.equals(Contents.BROSWERTYPE_DAY)) {
    					if (datelist.length >= 3) {
							photoItemHold.mGridDate1.setText(datelist[2]);
							photoItemHold.mGridDate2.setText(datelist[0] + "/"
									+ datelist[1]);
						}
					} else if (currentPhotoType
							.equals(Contents.BROSWERTYPE_MONTH)) {
    					if (datelist.length >= 2) {
							photoItemHold.mGridDate1.setText(datelist[1]);
							photoItemHold.mGridDate2.setText(datelist[0]);
						}
					} else if (currentPhotoType
							.equals(Contents.BROSWERTYPE_YEAR)) {
    					if (datelist.length >= 1) {
							photoItemHold.mGridDate1.setText(datelist[0]);
							photoItemHold.mGridDate2.setVisibility(View.GONE);
						}
					}
    			}
            }
            // Both date labels open the date picker with this row's date and the current type,
            // request code 100.
            photoItemHold.mGridDate1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PhotoDateShowActivity.class);
					intent.putExtra("DATE", date);
					intent.putExtra("TYPE", currentPhotoType);
					startActivityForResult(intent, 100);
				}
			});
            photoItemHold.mGridDate2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PhotoDateShowActivity.class);
					intent.putExtra("DATE", date);
					intent.putExtra("TYPE", currentPhotoType);
					startActivityForResult(intent, 100);
				}
			});

            // Rows start with the grey icon; the scroll listener switches the top row to the
            // active one.
            photoItemHold.cirCleView.setImageResource(R.drawable.time_shaft_gray);

            // New thumbnails are requested below only in this same case, so with it false the
            // views keep their images.
            if (isNeedToRefresh) {
            	

                photoItemHold.imageView1.setImageResource(R.drawable.common_imageview_defaultimage_grid);

                photoItemHold.imageView2.setImageResource(R.drawable.common_imageview_defaultimage_grid);

                photoItemHold.imageView3.setImageResource(R.drawable.common_imageview_defaultimage_grid);
                
                photoItemHold.imageView1.setLoaded(false);
                photoItemHold.imageView2.setLoaded(false);
                photoItemHold.imageView3.setLoaded(false);
            }
            // 赋值于每个itemView
            final ListItem listItem = (ListItem) mDateList.get(position);
            List<PlayListItemInfo> iteminfoList = listItem.getIteminfoList();
            Log.d("MagicPhotoFragment","getView " + position + "uri " + (iteminfoList.isEmpty() ? "" : iteminfoList.get(0).getItemNode().getAlbumArtUri()));
            // The row size decides which slots are visible; checkboxes show only in mode 1 and
            // follow each item's checked flag.
            switch (iteminfoList.size()) {
                case 0:
                    photoItemHold.imageView1.setVisibility(View.INVISIBLE);
                    photoItemHold.imageView2.setVisibility(View.INVISIBLE);
                    photoItemHold.imageView3.setVisibility(View.INVISIBLE);
                    photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
                    photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
                    photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
                    break;
                case 1:

                    photoItemHold.imageView1.setVisibility(View.VISIBLE);
                    if (isNeedToRefresh) {
                    	String imageUrl1 = iteminfoList.get(0).getItemNode().getAlbumArtUri();
                    	photoItemHold.imageView1.setTag(imageUrl1);
                    	photoItemHold.imageView1.loadPhoto(imageUrl1, iteminfoList.get(0).getItemNode().getOrientation());

                    }
                    photoItemHold.imageView2.setVisibility(View.INVISIBLE);
                    photoItemHold.imageView3.setVisibility(View.INVISIBLE);
                    switch (mFragmentContentHelper.getCurrentModel()) {
                        case 0:
                            photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            photoItemHold.mCheckBox1.setVisibility(
                                    iteminfoList.get(0).getChecked() ? View.VISIBLE : View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
                    photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    photoItemHold.imageView1.setVisibility(View.VISIBLE);
                    if (isNeedToRefresh) {
                    	String imageUrl1 = iteminfoList.get(0).getItemNode().getAlbumArtUri();
                    	photoItemHold.imageView1.setTag(imageUrl1);
                    	photoItemHold.imageView1.loadPhoto(imageUrl1, iteminfoList.get(0).getItemNode().getOrientation());

                    }
                    photoItemHold.imageView2.setVisibility(View.VISIBLE);
                    if(isNeedToRefresh){
                        String imageUrl2 = iteminfoList.get(1).getItemNode().getAlbumArtUri();

                    	photoItemHold.imageView2.setTag(imageUrl2);
                    	photoItemHold.imageView2.loadPhoto(imageUrl2, iteminfoList.get(1).getItemNode().getOrientation());

                    }
                    photoItemHold.imageView3.setVisibility(View.INVISIBLE);
                    switch (mFragmentContentHelper.getCurrentModel()) {
                        case 0:
                            photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
                            photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            photoItemHold.mCheckBox1.setVisibility(
                                    iteminfoList.get(0).getChecked() ? View.VISIBLE : View.INVISIBLE);
                            photoItemHold.mCheckBox2.setVisibility(
                                    iteminfoList.get(1).getChecked() ? View.VISIBLE : View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
                    break;
                case 3:
                    photoItemHold.imageView1.setVisibility(View.VISIBLE);
                    if (isNeedToRefresh) {
                    	String imageUrl1 = iteminfoList.get(0).getItemNode().getAlbumArtUri();
                    	photoItemHold.imageView1.setTag(imageUrl1);
                    	photoItemHold.imageView1.loadPhoto(imageUrl1, iteminfoList.get(0).getItemNode().getOrientation());

                    }
                    photoItemHold.imageView2.setVisibility(View.VISIBLE);
                    if (isNeedToRefresh) {
                        String imageUrl2 = iteminfoList.get(1).getItemNode().getAlbumArtUri();
                        photoItemHold.imageView2.setTag(imageUrl2);
                    	photoItemHold.imageView2.loadPhoto(imageUrl2, iteminfoList.get(1).getItemNode().getOrientation());

                    }
                    photoItemHold.imageView3.setVisibility(View.VISIBLE);
                    if (isNeedToRefresh) {

                    	String imageUrl3 = iteminfoList.get(2).getItemNode().getAlbumArtUri();
                    	photoItemHold.imageView3.setTag(imageUrl3);
                    	photoItemHold.imageView3.loadPhoto(imageUrl3, iteminfoList.get(2).getItemNode().getOrientation());
                    }
                    switch (mFragmentContentHelper.getCurrentModel()) {
                        case 0:
                            photoItemHold.mCheckBox1.setVisibility(View.INVISIBLE);
                            photoItemHold.mCheckBox2.setVisibility(View.INVISIBLE);
                            photoItemHold.mCheckBox3.setVisibility(View.INVISIBLE);
                            break;
                        case 1:
                            photoItemHold.mCheckBox1.setVisibility(
                                    iteminfoList.get(0).getChecked() ? View.VISIBLE : View.INVISIBLE);
                            photoItemHold.mCheckBox2.setVisibility(
                                    iteminfoList.get(1).getChecked() ? View.VISIBLE : View.INVISIBLE);
                            photoItemHold.mCheckBox3.setVisibility(
                                    iteminfoList.get(2).getChecked() ? View.VISIBLE : View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }

            // Each slot's click maps to mdataStart plus its offset in the data list.
            photoItemHold.imageView1.setOnClickListener(new ImageViewClickListener(listItem.getMdataStart(),
                    photoItemHold.mCheckBox1));
            photoItemHold.imageView2.setOnClickListener(new ImageViewClickListener(listItem.getMdataStart() + 1,
                    photoItemHold.mCheckBox2));
            photoItemHold.imageView3.setOnClickListener(new ImageViewClickListener(listItem.getMdataStart() + 2,
                    photoItemHold.mCheckBox3));

            photoItemHold.imageView1.setOnLongClickListener(new ImageViewLongClickListener(photoItemHold.imageView1));
            photoItemHold.imageView2.setOnLongClickListener(new ImageViewLongClickListener(photoItemHold.imageView2));
            photoItemHold.imageView3.setOnLongClickListener(new ImageViewLongClickListener(photoItemHold.imageView3));
            // Copies the group flags for the scroll listener.
            photoItemHold.isFirst = listItem.isFirst;
            photoItemHold.isLast = listItem.isLast;

            return convertView;
        }

        /**
         * Handles a tap on one thumbnail by its data list position.
         */
        class ImageViewClickListener implements View.OnClickListener {

            int dataPosition;

            ImageView mCheckBox;

            public ImageViewClickListener(int dataPosition, ImageView cb) {
                this.dataPosition = dataPosition;
                this.mCheckBox = cb;
            }

            @Override
            public void onClick(View v) {

                // Browse mode opens a loaded photo with the matching folder list and sets mode 3,
                // which onResume turns back to 0; a placeholder shows a toast instead.
                if (mPhotoHelper.getCurrentModel() == 0) {
                    if(mDisPlayPublic){
                    	if (mDatas.size() > dataPosition && null != mDatas.get(dataPosition).getItemNode()&&
                                !TextUtils.isEmpty(mDatas.get(dataPosition).getItemNode().getData())) {
                                itemClick(null, null, dataPosition, -1,mfolderinfo,currentPhotoType);
                                mPhotoHelper.setCurrentMode(3);
                            } else {
                                DlnaApplication.showToast(R.string.change_data_progressbar,0);
                            }
                    }else{
                        if (mDatasOfUser.size() > dataPosition && null != mDatasOfUser.get(dataPosition).getItemNode()&&
                                !TextUtils.isEmpty(mDatasOfUser.get(dataPosition).getItemNode().getData())) {
                                itemClick(null, null, dataPosition, -1,mfolderinfoUser,currentPhotoType);
                                mPhotoHelper.setCurrentMode(3);
                            } else {
                                DlnaApplication.showToast(R.string.change_data_progressbar,0);
                            }
                    }
                    
                } else if (mPhotoHelper.getCurrentModel() == 1) {
                   
                    // Selection mode toggles the item; unloaded items cannot be checked, and an
                    // item is added to mSelectedItemInfos only when its path is not already in
                    // mSelectedFiles.
                    if(mDisPlayPublic){
                        PlayListItemInfo item = (PlayListItemInfo) mDatas.get(dataPosition);
                        if (!item.getChecked()){
                            if(mDatas.size() <= dataPosition || null == mDatas.get(dataPosition).getItemNode()||
                                    TextUtils.isEmpty(mDatas.get(dataPosition).getItemNode().getData())){
                                DlnaApplication.showToast(R.string.change_data_progressbar,0);
                                return;
                            }
                            item.setChecked(true);
                            if(!mSelectedFiles.contains(item.getItemNode().getData())){
                                mSelectedItemInfos.add(item);
                            }
                            mSelectedFiles.add(item.getItemNode().getData());
                            mCheckBox.setVisibility(View.VISIBLE);
                        } else {
                            item.setChecked(false);
                            mSelectedFiles.remove(item.getItemNode().getData());
                            mSelectedItemInfos.remove(item);
                            mCheckBox.setVisibility(View.GONE);
                        }
                        // The counter and the listener both get the size of mSelectedFiles.
                        setSelectedNum(mSelectedFiles.size());
                        onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
                    }else{
                        PlayListItemInfo item = (PlayListItemInfo) mDatasOfUser.get(dataPosition);
                        if (!item.getChecked()) {
                            if(mDatasOfUser.size() <= dataPosition || null == mDatasOfUser.get(dataPosition).getItemNode()||
                                    TextUtils.isEmpty(mDatasOfUser.get(dataPosition).getItemNode().getData())){
                                DlnaApplication.showToast(R.string.change_data_progressbar,0);
                                return;
                            }
                            item.setChecked(true);
                            if(!mSelectedFiles.contains(item.getItemNode().getData())){
                                mSelectedItemInfos.add(item);
                            }
                            mSelectedFiles.add(item.getItemNode().getData());
                            mCheckBox.setVisibility(View.VISIBLE);

                        } else {
                            item.setChecked(false);
                            mSelectedFiles.remove(item.getItemNode().getData());
                            mSelectedItemInfos.remove(item);
                            mCheckBox.setVisibility(View.GONE);
                        }
                        setSelectedNum(mSelectedFiles.size());
                        onCancelMultipleChoiceClickListenr.onMultipleChoiceNumClick(mSelectedFiles.size());
                    }
                }
            }

        }

        /**
         * Long press in browse mode asks the listener to start multiple choice and then clicks the
         * same image; it returns false, leaving the event unconsumed.
         */
        class ImageViewLongClickListener implements View.OnLongClickListener {

            ImageView mImageView;
            public ImageViewLongClickListener(ImageView v) {
                this.mImageView = v;
            }

            @Override
            public boolean onLongClick(View v) {
                if (mPhotoHelper.getCurrentModel() == 0) {
                    onCancelMultipleChoiceClickListenr.onMultipleChoiceClick();
                    mImageView.performClick();
                }
                return false;
            }
        }

    }

    /**
     * Collects the displayed items whose data is not null; select all checks them and replaces
     * mSelectedItemInfos, while cancel unchecks them and clears both selection lists.
     */
    protected void setSelectAllOrCancel(boolean isSelectedAll) {
    	
    	List<PlayListItemInfo> datas = new ArrayList<PlayListItemInfo>();

        if(mDisPlayPublic){
            for (PlayListItemInfo dlnaListItemInfo : mDatas) {
                if(dlnaListItemInfo.getItemNode().getData() != null){
                    datas.add(dlnaListItemInfo);
                }
            }
        }else{
            for (PlayListItemInfo dlnaListItemInfo : mDatasOfUser) {
                if(dlnaListItemInfo.getItemNode().getData() != null){
                    datas.add(dlnaListItemInfo);
                }
            }
        }
        if (isSelectedAll) {
            setAllItemState(datas, true);
            mEditSelectAllButton.setText(getResources().getString(R.string.cancle_select_all));
            mSelectedNum.setText("( " + datas.size() + " )");
            mSelectedItemInfos.clear();
            mSelectedItemInfos.addAll(datas);
        } else {
            setAllItemState(datas, false);
            mEditSelectAllButton.setText(getResources().getString(R.string.select_all));
            mSelectedNum.setText("( 0 )");
            mSelectedFiles.clear();
            mSelectedItemInfos.clear();
        }
        mIsSelectedAll = isSelectedAll;
        // Keeps thumbnails during the redraw caused by the checkbox change.
        isNeedToRefresh = false;
    }
    /**
     * Builds "[title:from:to]" segments for the 1-based range firstItem to lastItem over the
     * folder counts, with from and to relative to each folder, stores the range and sends it.
     * Example: folders A 5, B 4, C 6 and range 3 to 12 give "[A:3:5][B:1:4][C:1:3]".
     */
    public void reloadData(List<FloderDataInfo> fdi, int firstItem,int lastItem, boolean isPublic){
    	int i = 0;
    	boolean firstFlag = false;
    	int firstIndex = 0;
    	int countSum = 0;
		int defaultBeginNum = 1;
		// param is shared with initloadData and onResume and is cleared here before each build.
		param.setLength(0);
    	
    	for( i = 0; i < fdi.size(); i++){
    		FloderDataInfo currentInfo = fdi.get(i);
    		int count = countSum;
    		// Folders with a zero count are skipped and do not advance countSum.
    		if(currentInfo.getmCount() > 0){
    			countSum += currentInfo.getmCount();
    			// The first folder reaching firstItem opens the range; if lastItem is in it too,
    			// one segment is written and the loop ends, as range 2 to 4 in A gives "[A:2:4]".
    			if(firstItem <= countSum && !firstFlag){
    				String firstDate = currentInfo.getTitle();
        			firstIndex = i;
    				if(lastItem <= countSum){
    					String lastDate = currentInfo.getTitle();
        				int f = firstItem - count;
        				int e = lastItem - count;
        				param.append("[" + firstDate + ":" + f +  ":"
        						+ e + "]");
    					break;
    				}
    				int f = firstItem - count;
    				int e = currentInfo.getmCount();
    				param.append("[" + firstDate + ":" + f  + ":"
    						+ e + "]");
    				firstFlag = true;
    			}else if(lastItem <= countSum){
    				// The folder reaching lastItem closes the range; folders between the first and
    				// this one are written whole from 1, and this one runs from 1 to lastItem
    				// minus the items before it.
    				String lastDate = currentInfo.getTitle();
        			int lastIndex = i;
        			if(lastIndex -1 > firstIndex){// 首尾不在同一日期段中
        				if(firstIndex > 0){
        					int i1 = lastIndex - 1;
        				}
        				for(int k = firstIndex + 1; k < lastIndex; k++){
        					FloderDataInfo info = fdi.get(k);
        					int infoCount = info.getmCount();
        					param.append("[" + info.getTitle() + ":" 
    	    						+  defaultBeginNum + ":" + infoCount + "]");
        				}
        				int e = lastItem - count;
	            			param.append("[" + lastDate + ":" 
	    								+  defaultBeginNum + ":" + e  + "]"); 			
        			}else if(lastIndex -1 == firstIndex){
        				// Adjacent folders: range 3 to 7 over A 5, B 4 gives "[A:3:5][B:1:2]".
        				int e = lastItem - count;
            			param.append("[" + lastDate + ":" 
    								+  defaultBeginNum + ":" + e  + "]"); 	
        			}
        			break;
    			}
    		}
    	}
    	
    	// Every page request takes a new shared command id; refreshPhotoOf* accept only replies
    	// for the latest one.
    	mCommandId = ++MagicBoxClientActivityEvent.commandId;
		CommandPageInfo info = new CommandPageInfo(firstItem, lastItem,param.toString());
		if (isPublic) {
			mDataMap.put(mCommandId, info);
		} else {
			mDataMapUser.put(mCommandId, info);
		}
    	initloadData();
    }
    
    /**
     * Appends one row's group-relative range as a segment.
     */
    public void setParam(ListItem item){
    	String title = item.getTime();
    	    param.append("[" + title +":" + item.getmStart() + ":" + item.getmEnd() + "]");
    }
    
    StringBuffer param = new StringBuffer("");

    /**
     * Builds shared-set rows from mfolderinfo, taking mDatas items in folder order; mDatas must
     * hold at least the sum of the counts. Example: a folder of 7 gives rows 1-3, 4-6 and 7,
     * marked first, middle and last.
     */
    public List<ListItem> splitPage2() {

        List<ListItem> listItemList = new ArrayList<ListItem>();

        boolean lastSecretDate = false;
        int mCount = 0;
       
        int mdataStart = 0;
        for (int k = 0; k < mfolderinfo.size(); k++) {
            FloderDataInfo mFolder = mfolderinfo.get(k);
            mCount += mFolder.getmCount();
            // A secret folder that is not last adds its count to the next group emitted, so two
            // secret folders at the end with 2 and 3 photos form one group of 5 under the last
            // title.
            boolean isSecretDate = Util.isSecretDate(mFolder.getTitle(), currentPhotoType);
            // A group is emitted at a non-secret folder or at the last folder, then the count
            // restarts.
            if (k == mfolderinfo.size() - 1 || !isSecretDate) {
            		if(mCount <= PERITEMSIZE){
            			 // item里不超过PERITEMSIZE个URL
                        ListItem listItem = new ListItem(mFolder.getTitle());

                        listItem.setmStart(1);
                        listItem.setmEnd(mCount);

                        listItem.setMdataStart(mdataStart);
                        for (int i = 0; i < mCount; i++) {
                            listItem.getIteminfoList().add(mDatas.get(mdataStart));
                            mdataStart++;
                        }
                        listItem.setFirst(true);
                        listItem.setLast(true);
                        listItem.setSecretDate(isSecretDate);
                        // The secret label shows only on the first secret row after a non-secret
                        // one.
                        listItem.setShowSecretDate(isSecretDate&&!lastSecretDate);
                        // 添加item到总表用于直接显示到ListView
                        listItemList.add(listItem);
                        lastSecretDate = isSecretDate;
            		}else{
            			// 计算要分成多少行显示
                        int length = (int) Math.ceil(mCount / (PERITEMSIZE * 1.0));
                        // Rows before the last take exactly three items; the last takes what
                        // remains of the group.
                        for (int i = 0; i < length - 1; i++) {
                            // item里最多PERITEMSIZE个URL
                            ListItem listItem = new ListItem(mFolder.getTitle());
                            listItem.setmStart(i * PERITEMSIZE + 1);
                            listItem.setmEnd((i + 1) * PERITEMSIZE);
                            listItem.setMdataStart(mdataStart);
                            int temp = mdataStart;
                            for (int j = temp; j < temp + PERITEMSIZE; j++) {
                                listItem.getIteminfoList().add(mDatas.get(mdataStart));
                                mdataStart++;
                            }
                            if(i == 0){
                            	listItem.setFirst(true);
                            }
                            listItem.setSecretDate(isSecretDate);
                            listItem.setShowSecretDate(isSecretDate&&!lastSecretDate);
                            // 添加item到总表用于直接显示到ListView
                            listItemList.add(listItem);
                            lastSecretDate = isSecretDate;
                        }
                        // 最后一行即第length行可能不满PERITEMSIZE个URL
                        ListItem listItem = new ListItem(mFolder.getTitle());
                        listItem.setmStart((length - 1) * PERITEMSIZE + 1);
                        listItem.setmEnd(mCount);
                        listItem.setMdataStart(mdataStart);
                        for (int i = (length - 1) * PERITEMSIZE; i < mCount; i++) {
                            listItem.getIteminfoList().add(mDatas.get(mdataStart));
                            mdataStart++;
                        }
                        listItem.setLast(true);
                        listItem.setSecretDate(isSecretDate);
                        listItem.setShowSecretDate(isSecretDate&&!lastSecretDate);
                        // 添加item到总表用于直接显示到ListView
                        listItemList.add(listItem);
                        lastSecretDate = isSecretDate;
            		}
                mCount = 0;
            }
        }
        return listItemList;
    }
    
    /**
     * Same row building as splitPage2 over mfolderinfoUser and mDatasOfUser, then logs each row's
     * album art URIs.
     */
    public List<ListItem> splitPageUser() {

        List<ListItem> listItemList = new ArrayList<ListItem>();

        boolean lastSecretDate = false;
        int mCount = 0;
       
        int mdataStart = 0;
        for (int k = 0; k < mfolderinfoUser.size(); k++) {
            FloderDataInfo mFolder = mfolderinfoUser.get(k);
            mCount += mFolder.getmCount();
            boolean isSecretDate = Util.isSecretDate(mFolder.getTitle(), currentPhotoType);
            if (k == mfolderinfoUser.size() - 1 || !isSecretDate) {
            		if(mCount <= PERITEMSIZE){
            			 // item里不超过PERITEMSIZE个URL
                        ListItem listItem = new ListItem(mFolder.getTitle());

                        listItem.setmStart(1);
                        listItem.setmEnd(mCount);

                        listItem.setMdataStart(mdataStart);
                        for (int i = 0; i < mCount; i++) {
                            listItem.getIteminfoList().add(mDatasOfUser.get(mdataStart));
                            mdataStart++;
                        }
                        listItem.setFirst(true);
                        listItem.setLast(true);
                        listItem.setSecretDate(isSecretDate);
                        listItem.setShowSecretDate(isSecretDate&&!lastSecretDate);
                        // 添加item到总表用于直接显示到ListView
                        listItemList.add(listItem);
                        lastSecretDate = isSecretDate;
            		}else{
            			// 计算要分成多少行显示
                        int length = (int) Math.ceil(mCount / (PERITEMSIZE * 1.0));
                        for (int i = 0; i < length - 1; i++) {
                            // item里最多PERITEMSIZE个URL
                            ListItem listItem = new ListItem(mFolder.getTitle());
                            listItem.setmStart(i * PERITEMSIZE + 1);
                            listItem.setmEnd((i + 1) * PERITEMSIZE);
                            listItem.setMdataStart(mdataStart);
                            int temp = mdataStart;
                            for (int j = temp; j < temp + PERITEMSIZE; j++) {
                                listItem.getIteminfoList().add(mDatasOfUser.get(mdataStart));
                                mdataStart++;
                            }
                            if(i == 0){
                            	listItem.setFirst(true);
                            }
                            listItem.setSecretDate(isSecretDate);
                            listItem.setShowSecretDate(isSecretDate&&!lastSecretDate);
                            // 添加item到总表用于直接显示到ListView
                            listItemList.add(listItem);
                            lastSecretDate = isSecretDate;
                        }
                        // 最后一行即第length行可能不满PERITEMSIZE个URL
                        ListItem listItem = new ListItem(mFolder.getTitle());
                        listItem.setmStart((length - 1) * PERITEMSIZE + 1);
                        listItem.setmEnd(mCount);
                        listItem.setMdataStart(mdataStart);
                        for (int i = (length - 1) * PERITEMSIZE; i < mCount; i++) {
                            listItem.getIteminfoList().add(mDatasOfUser.get(mdataStart));
                            mdataStart++;
                        }
                        listItem.setLast(true);
                        listItem.setSecretDate(isSecretDate);
                        listItem.setShowSecretDate(isSecretDate&&!lastSecretDate);
                        // 添加item到总表用于直接显示到ListView
                        listItemList.add(listItem);
                        lastSecretDate = isSecretDate;
            		}
                mCount = 0;
            }
        }
        
        Log.d("dd", ".....size = " + listItemList.size());
        for(ListItem l: listItemList) {
        	for(PlayListItemInfo p : l.getIteminfoList()) {
        		Log.d("dd", ".....p = " + p.getItemNode().getAlbumArtUri());
        	}
        }
        return listItemList;
    }

    /**
     * Handles the date picker (100) and the photo screen (101), acting only on result code 200.
     */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if(resultCode == 200){
			 if(requestCode == 100){
					resultDate = data.getStringExtra("DATE");
					resultType = data.getStringExtra("TYPE");
					// Same type: the row for the picked date is stored in selection for onResume
					// and the type is cleared; a secret date picks the first secret row.
					if(resultType.equals(currentPhotoType)){
						 if(!TextUtils.isEmpty(resultDate)){
							   boolean isSecretDate = Util.isSecretDate(resultDate, resultType);
							   List<ListItem> mDateList = mTimeListAdapter.getmDateList();
							   for (int i = 0 ; i < mDateList.size() ; i++) {
								   if(isSecretDate){
										if(mDateList.get(i).isSecretDate()){
											selection = i;
											resultDate = "";
											break;
										}
									}else if(mDateList.get(i).getTime().equals(resultDate)){
								   selection = i;
								   resultDate = "";
								   break;
							   }
						   }
					   }
						 resultType = "";
					}else{
						// Other type: the list is emptied and reloaded with that type, and
						// resultType with resultDate stay set so showPublicListView jumps once the
						// rows exist.
						isChangeType = true;
						if(mDisPlayPublic){
							mDatas.clear();
						}else{
							mDatasOfUser.clear();
						}
						loadData(resultType);
					}
				}else if(requestCode == 101){// 返回时按需刷新
					// The photo screen asks for a reload only when its isRefresh extra is true.
					Log.d(TAG, "requestCode == 101,isRefresh=" + data.getBooleanExtra("isRefresh", false));
					if(data.getBooleanExtra("isRefresh", false)){
						loadData(currentPhotoType);
					 }
				}
      }
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Row to jump to on the next onResume; -1 means none.
     */
    int selection = -1;
    /**
     * Content helper that holds the interaction mode and the data list size; the loader methods
     * return null because data arrives through the parser callbacks instead.
     */
    public static class MagicPhotoFragmentContentHelper extends MagicBaseFragment.MagicMediaFragmentContentHelper {
        public int mDeviceFlag = -1;

        int mCurrentMode = 0;

        final List<PlayListItemInfo> mDatas;

        public MagicPhotoFragmentContentHelper(List<PlayListItemInfo> datas) {
            this.mDatas = datas;
        }

        public void setCurrentMode(int mode) {
            mCurrentMode = mode;
        }

        @Override
        public int getCurrentModel() {
            return mCurrentMode;
        }

        /**
         * Always reports 1, whatever mDeviceFlag holds.
         */
        @Override
        public int getDeviceFlag() {
            return 1;
        }

        @Override
        public int getMediaSortType() {
            return mSortType;
        }

        @Override
        public String getMediaType() {
            return "image";
        }

        @Override
        public String getTitle() {
            return mContext.getString(R.string.localmediaactivity_photo);
        }

        /**
         * Formats the title with the count as "T( 12 )" for 12 items.
         */
        @Override
        public String getMediaFileCountTitle() {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getTitle());
            buffer.append("( ");
            buffer.append(getDataSize());
            buffer.append(" )");
            return buffer.toString();
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate(int flag) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByDate() {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByPage(int page) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListByStoreDir(String storeDir) {
            return null;
        }

        private String mQueryDir = null;

        @Override
        public String getStoreDir() {
            return mQueryDir;
        }

        public void setStoreDir(String queryDir) {
            this.mQueryDir = queryDir;
        }

        @Override
        public List<PlayListItemInfo> loadItemListToPage(int page) {
            return null;
        }

        @Override
        public List<PlayListItemInfo> loadItemListWithStartAndLimit(int start, int limit) {
            return null;
        }

        @Override
        public int getDataSize() {
            return mDatas.size();
        }

        @Override
        public int getCurrentDataSize() {
            return mDatas.size();
        }

        @Override
        public int getLoadDatasPage() {
            return 0;
        }

        @Override
        public void onPostExecute(List<PlayListItemInfo> result) {
        }

        @Override
        public void refreshView(List<PlayListItemInfo> result) {
            
        }

        /**
         * Clears the bitmap manager when one exists.
         */
        @Override
        public void clear() {
            if (null != mBitmapManager) {
                mBitmapManager.clear();
            }
            if (null != mImageDownloadManager) {
            }
        }
    }

}
