/*
 * Drives the in-app self-update flow: doUpdateCheck asks an UpdateManager to check for a new
 * version, and UpdateManager reports back through updateHandler. Most of its results are relayed
 * to the caller's handler as CALL_FLAG_* codes, while a new-version result is unpacked by
 * handlerCheck into version, size, changelog, MD5 and file name. When the installed version code
 * differs, the update dialog is shown or MainHomeActivity is flagged, and the dialog's positive
 * button in processDialog either installs a file already present or starts a download. Download
 * progress goes from updateHandler to a NotifyManager thread that redraws a custom notification,
 * and taps on that notification return through NotifyBroadcast. downStatus is the state these
 * paths share, and close stops the relaying and unregisters the receiver.
 */
package com.huawei.gateway.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.huawei.gateway.update.util.DialogCreater;
import com.huawei.gateway.update.util.PreUtil;
import com.huawei.gateway.update.util.Util;
import com.huawei.multiscreen.activity.MainHomeActivity;
import com.huawei.mytime.R;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Passed as the dialog callback in showDialog, so the update dialog's button presses arrive in
 * processDialog with DIALOG_UPDATE_REMIND as the id.
 */
public class UpdateUI implements DialogCreater.GateWayDialog.IDialogCallback{
    private static final String                                     PROGRESS = "progress";
    private static final String 									TAG      = "update";
    /**
     * Holds the most recent instance built by getUpdateUI; each call replaces it.
     */
    private static UpdateUI                                         updateUI;
    private UpdateManager                                           update;
    private Context                                                 mContext;
    /**
     * Caller's handler that receives the CALL_FLAG_* codes; it is null after close, and every send
     * to it is guarded against that.
     */
    private Handler                                                 mHandler;
    private NotifyBroadcast                                         notifyBroadcast;
    private Timer                                                   timer;
    private PreUtil.UpdateSelf_Preferences                          mUpdatePreferences;
    private String                                                  versionName;
    private String                                                  versionSize;
    private String                                                  upContent;
    private String                                                  versioncode;
    /**
     * Set by doUpdateCheck and read by handlerCheck: when true, a result only goes to mHandler;
     * when false, a found update also shows the dialog or flags MainHomeActivity.
     */
    private boolean                                                 checkfromHelpActivity = false;
    public static final int                                         DIALOG_UPDATE_REMIND                        = 0x000000de;
    public static final int                                         DIALOG_UPDATE_REMIND_TIMER_CALL             = 0x000000e1;

    public static final int                                         DIALOG_UPDATE_REMIND_HAVE_NOUPDATE          = 0x00002000;
    public static final int                                         DIALOG_UPDATE_REMIND_HAVE_NEWVERSION        = 0x00002001;
    public static final int                                         DIALOG_UPDATE_REMIND_DOWN_BEGIN             = 0x00002002;
    public static final int                                         DIALOG_UPDATE_REMIND_DOWN_DONE              = 0x00002003;
    public static final int                                         DIALOG_UPDATE_REMIND_NET_ERROR              = 0x00002004;
    public static final int                                         DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE= 0x00002010;
    public static final int                                         DIALOG_UPDATE_NOT_AVAILABLE         		= 0x00002011;
    public static final int                                         NETWORK_ERROR_NOT_UPDATE_SHOW         		= 0x00002012;
    public static final int                                         DIALOG_UPDATE_REMIND_UPDATE_NET_ERROR       = 0x000000e6;

    public static final int                                         CALL_FLAG_BUTTON_POSITIVE                   = 0x10000012;
    public static final int                                         CALL_FLAG_BUTTON_NEGATIVE                   = 0x10000013;
    public static final int                                         CALL_FLAG_CHECK_ERROR                       = 0x10000014;
    public static final int                                         CALL_FLAG_TIMER_CALL                        = 0x10000015;
    public static final int                                         CALL_FLAG_HAVE_NOUPDATE                     = 0x10000016;
    public static final int                                         CALL_FLAG_CLOSE_WAITING                     = 0x10000017;
    public static final int                                         CALL_FLAG_SHOW_UPDATE_DIALOG                = 0x10000018;
    public static final int                                         CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE         = 0x10000019;
    public static final int                                         CALL_NETWORK_ERROR_NOT_UPDATE_SHOW          = 0x10000020;

    public static final int                                         NOTIFICATON_SEND_UPDATE                     = 0x000000e7;
    public static final int                                         NOTIFICATON_SEND_UPDATE_FINISH              = 0x000000e8;

    /**
     * Gate read by updateHandler; close sets it false so late messages from UpdateManager are
     * ignored, and setParameters turns it back on.
     */
    private boolean                                                 canUpdateHandler = true;
    /**
     * Download states: DOWNNOTSTART until a progress message arrives, DOWNLOADING while progress
     * arrives, then DOWNFINISH or DOWNERROR; NotifyBroadcast resets it to DOWNNOTSTART on cancel
     * or after an error tap.
     */
    private static int                                              DOWNLOADING = 0;
    private static int                                              DOWNERROR   = 1;
    private static int                                              DOWNFINISH  = 2;
    private static int                                              DOWNNOTSTART= -1;
    private int                                                     downStatus  = DOWNNOTSTART;
    private String                                                  fileName;
    private String                                                  md5;
    /**
     * Last percentage forwarded to the notification, so repeated values (e.g. several 37s in a
     * row) cause one redraw; processDialog resets it to -1 before each new download so that
     * download's first value gets through.
     */
    private int                                                     lastProgress = -1;

    /**
     * Builds a fresh instance on every call, registering its broadcast receiver, and binds the
     * caller's handler; the caller should call close on it when done.
     */
    public static UpdateUI getUpdateUI(Context context, Handler handler) {
        updateUI = null;
        updateUI = new UpdateUI(context);
        updateUI.setParameters(handler);
        return updateUI;
    }

    private UpdateUI(Context context) {
        this.mContext = context;
        // updateHandler is a field initializer, so it is already constructed when this constructor
        // body runs and can be handed to UpdateManager.
        update = new UpdateManager(this.mContext, updateHandler);
        mUpdatePreferences = new PreUtil.UpdateSelf_Preferences(context, Context.MODE_PRIVATE);
        // One receiver listens for both notification actions: a tap on the notification body and a
        // tap on its cancel button, both broadcast by NotifyManager's PendingIntents.
        IntentFilter intentfilter = new IntentFilter(NotifyManager.NOTIFY_BROADCAST);
        IntentFilter intentfilterCancle = new IntentFilter(NotifyManager.NOTIFY_CANCLE);
        notifyBroadcast = new NotifyBroadcast();
        context.registerReceiver(notifyBroadcast, intentfilter);
        context.registerReceiver(notifyBroadcast, intentfilterCancle);
    }

    public void close() {
        if(mHandler!=null){
            mHandler=null;
        }

        if (notifyBroadcast != null) {
            // unregisterReceiver throws if the receiver is no longer registered, e.g. on a second
            // close, so the exception is logged rather than propagated.
            try {
                mContext.unregisterReceiver(notifyBroadcast);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        canUpdateHandler = false;
    }
    public void closeDown(){
        if (update!=null) {
            update.cancleDownload();
        }
    }
    private void setParameters(Handler mHandler) {
        this.mHandler = mHandler;
        canUpdateHandler = true;
    }

    /**
     * Reports "no update" to the caller; handlerCheck uses it for each missing or incomplete piece
     * of the check result.
     */
    private void callNoUpdate(){
        if (mHandler != null) {
            mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
        }
    }

    /*
     * Process the returned message from server
     */
    public void handlerCheck(Message msg) {
        // Expects the bundle to carry FILE_COUNT plus ElementFile entries under
        // VERSION_INFO+index, and only the last index is read: FILE_COUNT 3 looks up
        // "versionInfo2", while FILE_COUNT 0 looks up "versionInfo-1".
        ElementFile elementFile;

     // get the file list
        if((msg.getData()==null)||(!msg.getData().containsKey(UpdateConstant.FILE_COUNT))){
            callNoUpdate();
            return;
        }

        int filecount = msg.getData().getInt(UpdateConstant.FILE_COUNT);
        if((!msg.getData().containsKey(UpdateConstant.VERSION_INFO+(filecount-1)))
                ||(!(msg.getData().getSerializable(UpdateConstant.VERSION_INFO+(filecount-1)) instanceof ElementFile))){
            callNoUpdate();
            return;
        }

        // get the update information
        elementFile = (ElementFile)msg.getData().getSerializable(UpdateConstant.VERSION_INFO+(filecount-1));

        if (elementFile == null) {
            callNoUpdate();
            return;
        }

        versioncode = elementFile.getVersionCode();
        versionName = elementFile.getVersionName();
        int size_v=0;
        if(elementFile.getSize()!=null){
            // Integer division by 1024*1024, so "5767168" gives 5 and anything below 1048576 gives
            // 0, shown as "0 M "; a size string that is not a decimal integer makes
            // Integer.valueOf throw NumberFormatException out of this method.
            size_v=Integer.valueOf(elementFile.getSize())/(1024*1024);
        }
        versionSize=String.valueOf(size_v)+" M ";
        // The changelog arrives as an XML string and pullParse reduces it to the zh-cn feature
        // lines; when it is absent, upContent keeps whatever it held before.
        String change = msg.getData().getString(UpdateConstant.CHANGE_LOG);
        if(change!=null){
            InputStream in = new ByteArrayInputStream(change.getBytes());
            upContent = pullParse(in);
        }

        md5 = elementFile.getMD5();
        fileName=elementFile.getDpath();
        // All four values are needed later: the version strings for the dialog, md5 and fileName
        // for the existing-file check and the download in processDialog.
        if ((null == versioncode) || (null == versionName) ||(null == md5)||(null == fileName)) {
            callNoUpdate();
            return;
        }
        // The condition equals needUpdate || !checkfromHelpActivity: with checkfromHelpActivity
        // true and no update needed the else branch reports no update, while with it false and no
        // update needed nothing is sent at all.
        boolean needUpdate = needShowUpdate(versioncode);
        if (checkfromHelpActivity && needUpdate || !checkfromHelpActivity) {
            // The caller is told to close its waiting indicator and show its update UI whenever an
            // update exists, whichever value checkfromHelpActivity has.
            if (mHandler != null && needUpdate) {
                mHandler.sendEmptyMessage(CALL_FLAG_CLOSE_WAITING);
                mHandler.sendEmptyMessage(CALL_FLAG_SHOW_UPDATE_DIALOG);
            }

            // Shows the dialog at once if MainHomeActivity reports it is resumed; otherwise only
            // records setHaveUpdate(true) on it.
            if(!checkfromHelpActivity && needUpdate){
                if(MainHomeActivity.isHasResume()){
                    showDialog(false);
                }else{
                    MainHomeActivity.setHaveUpdate(true);
                }
            }

        }
        // if from HelpActivity, call no update
        else {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
            }
        }
    }

    /**
     * Any difference from the installed version code counts as an update, not only a higher one,
     * and the comparison is of strings, so "10" and "010" differ.
     */
    private boolean needShowUpdate(String versioncode) {
        Util util = new Util(mContext);
        return !util.getPackageVersionCode().equals(versioncode);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs UpdateUI, and UpdateManager callbacks and timer messages are processed
     * there.
     */
    private final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg==null){
        		return;
        	}
        	// Translates UpdateManager's DIALOG_* results into the caller's CALL_FLAG_* codes; the
        	// download messages drive downStatus and the notification instead.
        	if(canUpdateHandler){
        		int flag = msg.what;
        		switch(flag){
        		case DIALOG_UPDATE_REMIND_HAVE_NOUPDATE:
                    Log.d(TAG," DIALOG_UPDATE_REMIND_HAVE_NOUPDATE");
        			if (mHandler != null) {
        				mHandler.sendEmptyMessage(CALL_FLAG_HAVE_NOUPDATE);
        			}
        			break;
        		case DIALOG_UPDATE_REMIND_HAVE_NEWVERSION:
                    Log.d(TAG," DIALOG_UPDATE_REMIND_HAVE_NEWVERSION");
        			handlerCheck(msg);
        			break;
                case DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE:
                    Log.d(TAG," DIALOG_UPDATE_REMIND_CANNOT_CHECK_FOR_UPDATE");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(CALL_FLAG_CHECK_ERROR);
                    }
                    break;
                case DIALOG_UPDATE_NOT_AVAILABLE:
                    Log.d(TAG," DIALOG_UPDATE_NOT_AVAILABLE");
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(CALL_FLAG_SHOW_UPDATE_NOT_AVAILABLE);
                    }
                    break;
               case NETWORK_ERROR_NOT_UPDATE_SHOW:
                   Log.d(TAG," NETWORK_ERROR_NOT_UPDATE_SHOW");
                   if (mHandler != null) {
                       mHandler.sendEmptyMessage(CALL_NETWORK_ERROR_NOT_UPDATE_SHOW);
                   }
                   break;
        		case DIALOG_UPDATE_REMIND_TIMER_CALL:
                    Log.d(TAG," DIALOG_UPDATE_REMIND_TIMER_CALL");
        			if (mHandler != null) {
        				mHandler.sendEmptyMessage(CALL_FLAG_TIMER_CALL);
        			}
        			break;
        		case DIALOG_UPDATE_REMIND_DOWN_BEGIN:
                    Log.d(TAG,"DIALOG_UPDATE_REMIND_DOWN_BEGIN");
        			// A progress message without the "progress" key is dropped without touching
        			// downStatus.
        			if((msg.getData()==null)||(!msg.getData().containsKey(PROGRESS))){
                        return;
                    }
                    Log.d(TAG,msg.getData().getInt(PROGRESS)+" %");
                    int progress = msg.getData().getInt(PROGRESS);
                    String name = msg.getData().getString("name");
                    
                    // Each progress message marks the download as running, which is what lets the
                    // notification's cancel button act on it.
                    downStatus = DOWNLOADING;
                    if(lastProgress!=progress){
                    	lastProgress=progress;
                    	if(notifyManager!=null){
                    		notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE, progress, name);
                    	}
                    }

        			break;
        		case DIALOG_UPDATE_REMIND_DOWN_DONE:
                    Log.d(TAG,"DIALOG_UPDATE_REMIND_DOWN_DONE");

                    // Marks success, switches the notification to its finished view and starts
                    // installing at once; a later tap on the notification installs again through
                    // NotifyBroadcast.
                    downStatus = DOWNFINISH;
                    if(notifyManager!=null){
                		notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE_FINISH, true, null);
                	}
                    install();
                    break;
        		case DIALOG_UPDATE_REMIND_NET_ERROR:
                    Log.d(TAG,"DIALOG_UPDATE_REMIND_NET_ERROR");
                    // Failure leaves the error view in the notification; tapping it then clears
                    // the notification and resets the state.
                    downStatus = DOWNERROR;
                    if(notifyManager!=null){
                		notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE_FINISH, false, null);
                	}
                    break;
        		}
        	}
        }
    };

    /*
     * show update dialog
     */
    public void showDialog(Boolean cBox_ui) {
        // only show the dialog from an activity that is not finishing
        if (mContext instanceof Activity) {
            if (((Activity) mContext).isFinishing()) {
              return;
            }
          } else {
            return;
          }
    	// The dialog body is built from fields set by the last handlerCheck, so this must follow a
    	// successful check; button presses come back to processDialog under DIALOG_UPDATE_REMIND.
    	DialogCreater.GateWayDialog.showDialog(mContext, mContext.getString(R.string.update_dialog_title), updateDialogView(cBox_ui), this, null,
                DIALOG_UPDATE_REMIND,mContext.getString(R.string.update_dialog_update_now),mContext.getString(R.string.btn_cancel));
    }

    /**
     * Inflates the dialog layout and fills the changelog text and the new-version label, formatted
     * from versionName and versionSize (e.g. "2.1" and "5 M ").
     */
    private View updateDialogView(Boolean cBox_ui) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.update_dialog_layout, null);
        TextView changeView = (TextView)view.findViewById(R.id.update_detail_tx1);
        Log.e(TAG, "upContent = " + upContent);
        changeView.setText(upContent);

        TextView txtVersion = (TextView)view.findViewById(R.id.update_version_label);
        txtVersion.setText(mContext.getString(R.string.update_dialog_newVersion, versionName, versionSize));

        return view;
    }

    /**
     * Timeout is in seconds: 30 schedules one DIALOG_UPDATE_REMIND_TIMER_CALL after 30000 ms on a
     * Timer thread, which updateHandler turns into CALL_FLAG_TIMER_CALL; zero or negative creates
     * the Timer but schedules nothing.
     */
    public void checkTimeOut(int time) {
        timer = new Timer();
        if (time > 0) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = Message.obtain();
                    message.what = DIALOG_UPDATE_REMIND_TIMER_CALL;
                    if (updateHandler != null) {
                        updateHandler.sendMessage(message);
                    }
                }
            }, time * 1000);
        }
    }
    
    /**
     * Cancels the Timer from the latest checkTimeOut so its callback no longer fires; Timer.cancel
     * lets a task already running finish.
     */
    public void cancleTimer(){
    	if(timer!=null){
    		timer.cancel();
    	}
    }

    /**
     * Collects the text of each feature element as one line, but only while the most recent
     * language tag has name "zh-cn"; a parse or read error yields "". Example: a zh-cn language
     * holding features with feature A and feature B builds "A\nB\n", and the closing features tag
     * trims it to "A\nB".
     */
    public String pullParse(InputStream is) {
        XmlPullParser parser = Xml.newPullParser();
        int eventType;
        // lang persists across elements, so a language tag applies to every later feature until
        // the next language tag.
        String lang = "";
        StringBuilder contentString = null;
        try {
            parser.setInput(is, "UTF-8");
            eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    if ("language".equals(parser.getName())) {
                        lang = parser.getAttributeValue(null, "name");
                    } else if ("features".equals(parser.getName())) {
                        // Each features start tag replaces the builder, so the returned text comes
                        // only from the last features element parsed.
                        contentString = new StringBuilder();
                    } else if ("feature".equals(parser.getName())) {
                        // Advances to the text event inside the feature tag to read it; the loop's
                        // own next() at the bottom then moves past that event.
                        eventType = parser.next();
                        if (contentString != null && "zh-cn".equals(lang)) {
                            contentString.append(parser.getText() + "\n");
                        }
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // drop the trailing line break
                    if ("features".equals(parser.getName()) && contentString != null && contentString.length() > 0) {
                        contentString.delete(contentString.length() - 1, contentString.length());
                    }
                    break;
                }
                eventType = parser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            contentString = null;
        } catch (IOException e) {
            e.printStackTrace();
            contentString = null;
        }
        return contentString == null ? "" : contentString.toString();
    }

    @Override
    public void processDialog(int dialogId, View view, int flag) {
        // For the update dialog, the dialog is closed before the button is acted on, and only the
        // positive button does anything further.
        switch (dialogId) {
        case DIALOG_UPDATE_REMIND:
        	DialogCreater.GateWayDialog.closeDialog(mContext);
            switch (flag) {
                case DialogInterface.BUTTON_POSITIVE:
                	if((md5!=null)&&(fileName!=null)&&(update!=null)){
                		Log.i(TAG, md5);
                		String add;
	        			try {
	        				// The answer is a string: null means do nothing, "false" means the
	        				// file must be downloaded, and any other value is taken as the path of
	        				// a file already present and installed directly; an exception reports
	        				// CALL_FLAG_CHECK_ERROR and abandons the click.
	        				add = update.isUpdateFileExist(md5, fileName);
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        				if (mHandler != null) {
	            				mHandler.sendEmptyMessage(CALL_FLAG_CHECK_ERROR);
	            			}
	        				break;
	        			}
	        				if(add!=null){
                 			if(!"false".equals(add)){
	        					update.installApk(add);
	        				}else{
                                  // 从网上下载
	        					if(notifyManager!=null){
	        						// Any previous notification thread is stopped and a fresh
	        						// NotifyManager is created, whose constructor blocks until its
	        						// handler is ready, so the 0% update below is not dropped.
	        						notifyManager.close();
	        					}
	        					notifyManager=new NotifyManager(mContext);
                                    // A download already running is not started a second time; its
                                    // further progress then goes to the new NotifyManager.
                                    if(downStatus==DOWNLOADING){
                                    	Log.i(TAG, "isdownloading ...");
                                    }else{
                                    	if(notifyManager!=null){
                                    		Log.d(TAG, "notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE,0);");
                                    		notifyManager.updateNotificationBar(NOTIFICATON_SEND_UPDATE, 0, null);
                                    	}
                                    	Log.i(TAG, "start down ....");
                                        // Resetting lastProgress lets the first progress value of
                                        // the new download through; canDownload is called before
                                        // downloadApk.
                                        lastProgress=-1;
 	      	                    update.canDownload();
 	      	                    update.downloadApk();}
	          	                 }
	        			}
                	}

                    break;
                default:
                    break;
                }
            break;
            case DIALOG_UPDATE_REMIND_UPDATE_NET_ERROR:
                DialogCreater.GateWayDialog.closeDialog(mContext);
                break;
            default:
                break;
        }
    }

    /**
     * Calls UpdateManager.installApk with no path; used after a finished download and on a tap of
     * the finished notification.
     */
    public void install() {
        if (update != null) {
            update.installApk();
        }
    }

    public void downloadApk() {
    	if (update != null) {
            Log.i(TAG, "downloadApk");
            update.downloadApk();
        }
    }
    
    /**
     * isFromMain is stored as checkfromHelpActivity and decides in handlerCheck whether a found
     * update opens the dialog here; the result arrives later through updateHandler.
     */
    public void doUpdateCheck(boolean isFromMain) {
        checkfromHelpActivity = isFromMain;
        if (update != null) {
            update.checkApk();
        }

    }

	@Override
	public void onDismiss(int dialogId) {
		
	}
	/**
	 * Current notification thread, replaced on each download start in processDialog; null until
	 * the first download.
	 */
	private NotifyManager notifyManager;
	
    /**
     * Handles both notification broadcasts, told apart by intent action; each acts only in a
     * matching downStatus, so taps in other states do nothing.
     */
    public class NotifyBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(NotifyManager.NOTIFY_BROADCAST.equals(intent.getAction())){
            	// A tap on the finished notification retries the install; a tap on the error
            	// notification clears it and allows a fresh start.
            	if(downStatus==DOWNFINISH){
            		install();
            	}
            	if(downStatus==DOWNERROR){
            		Log.i(TAG, "neterror");
        			downStatus=DOWNNOTSTART;
            		if(notifyManager!=null){
            			notifyManager.cancel();
					}
            	}
            }
            if(NotifyManager.NOTIFY_CANCLE.equals(intent.getAction())){
            	// The cancel button acts only while downloading: it cancels in UpdateManager,
            	// removes the notification, stops its thread and resets the state.
            	if(downStatus==DOWNLOADING){
            		Log.i(TAG, "stop");
            		closeDown();
            		if(notifyManager!=null){
            			notifyManager.cancel();
					}
                    downStatus=DOWNNOTSTART;
            	}
            }
            
        }
    }
    /**
     * Owns a thread with its own Looper on which notification redraws run; updateNotificationBar
     * posts messages to it from other threads, and close quits the loop.
     */
    public static class NotifyManager extends Thread{
	    public static final String NOTIFY_BROADCAST="UPDATE_BACKUP_NOTIFICATION_BROADCAST";
	    public static final String NOTIFY_CANCLE="UPDATE_BACKUP_NOTIFICATION_CANCEL";
	    private static final int NOTIFICATION_ID = 12;
	    private NotificationManager mNotificationManager;
	    private Notification notification;
	    private Context mContext;
	    private RemoteViews views;
	    /**
	     * Set in run on the notification thread and read by other threads, hence volatile; it is
	     * null before the Looper is ready and after close, and updates sent then are dropped.
	     */
	    private volatile Handler sendNotifyHandler;
	    private final Object handlerLock = new Object();
	    /**
	     * Switches the layout to its in-progress look; the bar's maximum is 100, so progress is a
	     * percentage, e.g. 42 fills 42 of 100.
	     */
	    public void setView(int progress,String name){
	    	views.setViewVisibility(R.id.notify_cancle, View.VISIBLE);
	    	views.setViewVisibility(R.id.mytext, View.VISIBLE);
            views.setViewVisibility(R.id.mypro, View.VISIBLE);
            views.setViewVisibility(R.id.update_done_text, View.GONE);
            views.setTextViewText(R.id.mytext,name+" "+mContext.getString(R.string.thunder_downloading)+progress+"%");
            views.setProgressBar(R.id.mypro, 100, progress, false);
	    }
	    /**
	     * Hides the progress views and cancel button and shows one done or error text chosen by
	     * isSuccessDown.
	     */
	    public void setDownFinishView(boolean isSuccessDown){
	    	if(isSuccessDown){
	    		views.setTextViewText(R.id.update_done_text, mContext.getString(R.string.update_down_finsh));
	    		
	    	}else{
	    		views.setTextViewText(R.id.update_done_text, mContext.getString(R.string.update_down_error));
	    	}
	    	
	    	views.setViewVisibility(R.id.mytext, View.GONE);
	    	views.setViewVisibility(R.id.mypro, View.GONE);
	    	views.setViewVisibility(R.id.notify_cancle, View.GONE);
	    	views.setViewVisibility(R.id.update_done_text, View.VISIBLE);
	    }
		@Override
		public void run() {
			// The handler must be created after Looper.prepare on this thread so that its messages
			// are processed here.
			Looper.prepare();
	        sendNotifyHandler=new Handler(){
	
	            @Override
	            public void handleMessage(Message msg) {
	                if(msg!=null){
                    
	                	// Progress messages: the Bundle's "progress" Integer becomes the bar
	                	// value, 0 if missing, and name prefixes the text.
	                	if(msg.what==NOTIFICATON_SEND_UPDATE){
		                    Log.d(TAG, "************************************************");
	                		if((msg.obj!=null)&&(msg.obj instanceof Bundle)){
	
	                            int progress;
	                            Bundle b = (Bundle) msg.obj;
	                            Object o = b.get(PROGRESS);
	                            if (o instanceof Integer) {
	                                progress = (Integer) o;
	                            } else {
	                                progress = 0;
	                            }
	                            Log.d(TAG, ".................................................");
	                            String name = b.getString("name");
	                            setView(progress,name);
	                            send();
	                		}
	                	}
	                	// Finish messages expect a Boolean under "progress"; after the final view
	                	// is posted the loop is quit, so later updates are dropped while the
	                	// notification stays visible.
	                	if(msg.what==NOTIFICATON_SEND_UPDATE_FINISH){
	                		if((msg.obj!=null)&&(msg.obj instanceof Bundle)){
	                			Object o = ((Bundle) msg.obj).get("progress");
	                			boolean isSuccessDown = (Boolean) o;
		                    	setDownFinishView(isSuccessDown);
		                    	send();
		                    	close();
	                		}
	                	}
	                }
	            }
	        };
	        // Wakes the constructor, which waits until sendNotifyHandler is non-null.
	        synchronized (handlerLock) {
	            handlerLock.notifyAll();
	        }
	        Looper.loop();
		}
	
	    /**
	     * Builds the notification with a custom RemoteViews layout: tapping the body broadcasts
	     * NOTIFY_BROADCAST and the cancel button broadcasts NOTIFY_CANCLE; both PendingIntents use
	     * request code 0 but differ by action, so they stay distinct.
	     */
	    public NotifyManager(Context con) {
	        super();
	        mContext=con;
	        mNotificationManager= (NotificationManager)con.getSystemService(Context.NOTIFICATION_SERVICE);  
	      notification =new Notification();
	
	       notification.icon = R.drawable.icon_multiscreen_pro;
	       notification.tickerText = con.getResources().getString(R.string.update_down_waiting);
	       Intent intent = new Intent(NOTIFY_BROADCAST);
	       views=new RemoteViews(con.getPackageName(), R.layout.notify);
	       PendingIntent contentIntent = PendingIntent.getBroadcast(con, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	       Intent cancletent = new Intent(NOTIFY_CANCLE);
	       PendingIntent cancleIntent = PendingIntent.getBroadcast(con, 0, cancletent, PendingIntent.FLAG_UPDATE_CURRENT);
	       views.setOnClickPendingIntent(R.id.notify_cancle, cancleIntent);
	       notification.contentView =views;
	       notification.contentIntent = contentIntent;
	       // Starts the thread and blocks until run has created sendNotifyHandler; the loop
	       // re-checks after each wake-up, and an interrupt stops waiting with the interrupt flag
	       // restored, possibly leaving the handler null.
	       this.start();
	       synchronized (handlerLock) {
	           while (sendNotifyHandler == null) {
	               try {
	                   handlerLock.wait();
	               } catch (InterruptedException e) {
	                   Thread.currentThread().interrupt();
	                   break;
	               }
	           }
	       }
	    }
	    /**
	     * Puts the value under "progress" as a Boolean for finish messages or an Integer for
	     * progress messages, plus name, into a Bundle sent as msg.obj; any other type is left out.
	     * Example: (NOTIFICATON_SEND_UPDATE, 0, null) shows 0%.
	     */
	    public void updateNotificationBar(int what,Object o,String name){
	        if(sendNotifyHandler!=null){
                Log.d(TAG, "updateNotificationBar()....notify............................");
	            Message msg=new Message();
	            msg.what=what;
	            Bundle b=new Bundle();
	            b.putString("name", name);
	            if (o instanceof Boolean) {
                    b.putBoolean("progress", (Boolean)o);
                } else if (o instanceof Integer) {
                    b.putInt("progress", (Integer)o);
                }
	            msg.obj=b;
	            sendNotifyHandler.sendMessage(msg);
	        }
	    }
	    /**
	     * Posts under a fixed id, so each call replaces the notification already shown instead of
	     * adding another.
	     */
	    private void send(){
	    	if(mNotificationManager!=null){
                Log.d(TAG, "send()....notify.........................");
	    		mNotificationManager.notify(NOTIFICATION_ID, notification);
	    	}
	    }
	    /**
	     * Takes the looper before nulling the handler so updateNotificationBar stops posting, then
	     * quits the loop so run returns; a second call finds the handler null and does nothing.
	     */
	    public void close(){
	        if(sendNotifyHandler != null) {
	            final Looper looper = sendNotifyHandler.getLooper();
	            sendNotifyHandler = null;
	            if(looper != null) {
	                looper.quit();
	            }
	        }
	    }
	    /**
	     * Removes the notification and ends the thread; does nothing if no NotificationManager was
	     * obtained.
	     */
	    public void cancel(){
	    	if(mNotificationManager!=null){
	    		mNotificationManager.cancel(NOTIFICATION_ID);
	    		close();
	    	}
	    }
	    
    }
}
