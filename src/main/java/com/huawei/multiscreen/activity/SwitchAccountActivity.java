/*
 * Lists the user accounts held on a network device, lets the user switch to another account, and
 * deletes ticked accounts one at a time. On each resume it fetches the user names. When no device
 * IP is known yet, it first runs a search through DeviceFinderByATP. Requests go out on worker
 * threads through M660XmlParser, and every reply comes back to mCommandCallBack, which moves to
 * the UI thread before it touches views or the list. A switch is a chain: a tap logs out (command
 * 5), a successful logout logs in as the chosen name (command 4), and a successful login records
 * the new user and returns to MainHomeActivity. Deletion walks mDeletePostionList with
 * deleteIndex, sending each request only after the previous reply, and removes the rows that
 * succeeded when the walk ends.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.android.ttshare.app.DlnaApplication;
import com.huawei.android.ttshare.base.BaseActivity;
import com.huawei.android.ttshare.db.SharedPreferenceManager;
import com.huawei.android.ttshare.magicbox.CommErrorStringUtil;
import com.huawei.android.ttshare.magicbox.DeviceFinderByATP;
import com.huawei.android.ttshare.magicbox.M660XmlParser;
import com.huawei.android.ttshare.magicbox.NetworkIpUtil;
import com.huawei.android.ttshare.ui.view.DeleteUserAlertDialog;
import com.huawei.android.ttshare.ui.view.EspeciallyAlertDialog;
import com.huawei.android.ttshare.ui.view.MagicBoxClientActivityEvent;
import com.huawei.android.ttshare.util.Utils;
import com.huawei.mytime.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SwitchAccountActivity extends BaseActivity implements
        OnClickListener
{

    private static final String TAG = "SwitchAccountActivity";

    private ImageView mBackBtn;


    private LinearLayout mRegisterBtn;

    private LinearLayout mDeleteBtn;

    private ImageView mRegisterBtnImageView;

    private TextView mRegisterBtnTextView;

    private TextView switch_account_title;

    private Button select_num_bt;

    /**
     * True while the screen is in delete mode; the adapter, the item click listener and the
     * add/cancel button all branch on it.
     */
    private Boolean mIsDelete = false;

    /**
     * Index into mDeletePostionList, not a row number, of the user whose delete request is in
     * flight; it is set to 0 when a batch starts and again when it ends.
     */
    private int deleteIndex = 0;

    /**
     * Success and failure counts are worked out when a delete batch ends and set back to 0 by
     * setBtnEnable.
     */
    private int successsFile = 0;

    private int failedFile = 0;

    /**
     * True from deleteUser until setBtnEnable; while it is false, deleteNextPhotoFile returns at
     * once, so a delete reply outside a batch changes nothing.
     */
    private boolean isShowToast = false;

    /**
     * Indexes into mDeletePostionList, not row positions, of the delete requests that succeeded in
     * the current batch.
     */
    private List<Integer> deleteSuccessIndex = new ArrayList<Integer>();

    /**
     * Row positions ticked in delete mode, kept in the order they were tapped, so they can be in
     * any order; this is why results are sorted before rows are removed.
     */
    private List<Integer> mDeletePostionList = new ArrayList<Integer>();

    /**
     * Row of the logged-in user, or -1 when no row matches; that row cannot be ticked for deletion
     * or tapped to switch.
     */
    private int currentPosition = 0;

    private String mIpString = null;

    /**
     * After setList this is the same list object the adapter shows, so removing entries from it
     * here changes the adapter's data directly.
     */
    private List<String> mUserList = null;

    private ListView mUserListView;

    private ListAdapter mListAdapter;

    /**
     * Name chosen for the pending switch; it is set when a row is tapped and read later, when the
     * logout reply starts the login.
     */
    private String username = null;

    private AlertDialog mloginDialog;

    private DeleteUserAlertDialog deleteDialog = null;

    public AlertDialog dialog_delete;

    /**
     * Sent as "1" or "0" with each delete request; it is 1 only when the dialog's option was
     * ticked and the confirm dialog's right button was pressed.
     */
    private int isDeleteFiles;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_account_activity);
        initViews();
    }

    private void initViews()
    {
        mBackBtn = (ImageView)findViewById(R.id.btn_back);
        
        mRegisterBtn = (LinearLayout) findViewById(R.id.bottom_add_view);
        mDeleteBtn = (LinearLayout) findViewById(R.id.bottom_delete_view);
        mRegisterBtnImageView = (ImageView) findViewById(R.id.btn_create_image);
        mRegisterBtnTextView = (TextView) findViewById(R.id.btn_create);
        mDeleteBtn.setOnClickListener(this);

        switch_account_title = (TextView) findViewById(R.id.switch_accout_title);
        select_num_bt = (Button) findViewById(R.id.select_switch_accout_title_num);

        mUserListView = (ListView) findViewById(R.id.username_list);
        // The adapter starts with no list, so getCount returns 0 and the empty view shows until
        // the first user list arrives.
        mListAdapter = new ListAdapter(getBaseContext());
        mUserListView.setAdapter(mListAdapter);
        mUserListView.setOnItemClickListener(mItemclickListerner);
        mUserListView.setEmptyView(findViewById(R.id.empty));
        mBackBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Users are reloaded on every resume, so a user just added in RegisterActivity appears on
        // return; without a network only a toast is shown and the current list stays.
        if (!Utils.hasNetwork(this))
        {
            DlnaApplication.showToast(R.string.alert_message,
                    Toast.LENGTH_SHORT);
        }
        else
        {
            getAllUsers();
        }
    }

    @Override
    public void onClick(View v)
    {
        // In delete mode the add button acts as cancel.
        if (v == mRegisterBtn)
        {
            if (!mIsDelete)
            {
                Intent mIntent = new Intent(this, RegisterActivity.class);
                Bundle extras = new Bundle();
                extras.putBoolean("isfromSwitch",true);
                mIntent.putExtras(extras);
                startActivity(mIntent);
            }
            else
            {
                // Leaving delete mode resets the same views as editModeSet(false) and also drops
                // the ticked rows, so no old selection survives.
                switch_account_title.setText(R.string.switch_account);
                select_num_bt.setVisibility(View.GONE);
                mRegisterBtnImageView
                        .setImageResource(R.drawable.switcthaccout_icon_add);
                mRegisterBtnTextView.setText(R.string.add_new_user);
                mDeletePostionList.clear();
                mIsDelete = false;
                mListAdapter.notifyDataSetChanged();
            }
        }
        else if (v == mDeleteBtn)
        {
            // The first click enters delete mode; the second click deletes the ticked rows, or
            // shows a toast if none are ticked.
            if (!mIsDelete)
            {
                editModeSet(true);
            }
            else if (mDeletePostionList.size() > 0)
            {
                deleteDialog = new DeleteUserAlertDialog(this);
                deleteDialog
                        .setBtnListener(new DeleteUserAlertDialog.OnBtnClickListener()
                        {
                            @Override
                            public void leftClick(Dialog dialog, View view)
                            {
                                dialog.dismiss();
                            }

                            @Override
                            public void rigntClick(Dialog dialog, View view)
                            {
                                // With the option ticked, a second confirmation follows. Its right
                                // button deletes with isDeleteFiles still 1, its left button
                                // deletes with 0, and cancelling it deletes nothing.
                                if (deleteDialog.isSelected())
                                {
                                    isDeleteFiles = 1;
                                    EspeciallyAlertDialog especiallyAlertDialog = new EspeciallyAlertDialog(
                                            SwitchAccountActivity.this);
                                    especiallyAlertDialog.setDefaultText(
                                            R.string.alert_title,
                                            R.string.dialog_deleteuser_comfirm_delete,
                                            R.string.cancel, R.string.delete);
                                    especiallyAlertDialog
                                            .setBtnListener(new EspeciallyAlertDialog.OnBtnClickListener()
                                            {

                                                @Override
                                                public void leftClick(
                                                        Dialog dialog, View view)
                                                {
                                                    dialog.dismiss();
                                                    isDeleteFiles = 0;
                                                    deleteUser();
                                                }

                                                @Override
                                                public void rigntClick(
                                                        Dialog dialog, View view)
                                                {
                                                    dialog.dismiss();
                                                    deleteUser();
                                                }

                                                @Override
                                                public void onCancel(
                                                        DialogInterface dialog)
                                                {
                                                    dialog.dismiss();
                                                }
                                            });
                                    dialog.dismiss();
                                    especiallyAlertDialog.show();
                                }
                                else
                                {
                                    isDeleteFiles = 0;
                                    dialog.dismiss();
                                    deleteUser();
                                }
                            }

                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                dialog.dismiss();
                            }
                        });
                deleteDialog.show();
            }
            else
            {
                DlnaApplication.showToast(R.string.no_selected_file,
                        Toast.LENGTH_SHORT);
            }
        }
        else if (v == mBackBtn)
        {
            finish();
        }
    }

    /**
     * Switches the title, the add/cancel button and the selection counter between list mode and
     * delete mode, then redraws, so rows show checkboxes or the current-user marker. It leaves
     * mDeletePostionList as it is, so the counter shows whatever is ticked at that moment.
     */
    private void editModeSet(boolean isEdit)
    {
        if (isEdit)
        {
            switch_account_title.setText(R.string.delete_user_title);
            mRegisterBtnImageView
                    .setImageResource(R.drawable.switcthaccout_icon_back);
            mRegisterBtnTextView.setText(R.string.cancel);
        }
        else
        {
            switch_account_title.setText(R.string.switch_account);
            mRegisterBtnImageView
                    .setImageResource(R.drawable.switcthaccout_icon_add);
            mRegisterBtnTextView.setText(R.string.add_new_user);
        }
        select_num_bt.setText(String.valueOf(mDeletePostionList.size()));
        select_num_bt.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mIsDelete = isEdit;
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Shows a progress dialog during a delete batch that cannot be cancelled; setBtnEnable
     * dismisses it. The window content is set after show() because AlertDialog builds its own
     * layout when it is first shown.
     */
    private void show_delete_dialog()
    {
        dialog_delete = new AlertDialog.Builder(this).create();
        dialog_delete.setCancelable(false);
        dialog_delete.show();
        Window window = dialog_delete.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.progressbar);
    }

    /**
     * Renders each name and highlights the logged-in user's name. In delete mode every row gets a
     * checkbox, ticked when its position is in mDeletePostionList. Outside delete mode the
     * logged-in row gets a checked marker and the other rows an unchecked one.
     */
    private class ListAdapter extends BaseAdapter
    {
        private List<String> mList = null;

        private Context mContext;

        public ListAdapter(Context context)
        {
            mContext = context;
        }

        public void setList(List<String> list)
        {
            mList = list;
        }

        @Override
        public int getCount()
        {
            // When there is no list yet, the count is 0, so the list view shows its empty view.
            return (mList != null ? mList.size() : 0);
        }

        @Override
        public Object getItem(int position)
        {
            return mList.get(position);
        }

        @Override
        public long getItemId(int id)
        {
            // The row position is also used as the id.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup arg2)
        {
            // A new row view is inflated on every call; convertView is not reused.
            View view = View.inflate(mContext, R.layout.switch_account_item,
                    null);
            TextView textview = (TextView) view.findViewById(R.id.username);
            ImageView selectedImageView = (ImageView) view
                    .findViewById(R.id.item_selected);
            ImageView mDleteImageView = (ImageView) view
                    .findViewById(R.id.item_deleteselected);
            textview.setText(mList.get(position));
            textview.setTextColor(Color.parseColor("#000000"));
            if(mList.get(position)!=null&&mIsDelete){
            	if((mList.get(position)!=null&&(DlnaApplication.mUserName).equals(mList.get(position)))){
            		textview.setTextColor(Color.parseColor("#29c0c6"));
            	}
            	mDleteImageView.setBackgroundResource(mDeletePostionList
                        .contains(position) ? R.drawable.ic_checkbox_share_list_check
                        : R.drawable.ic_checkbox_share_list_unchecked);
			} else{
				if((mList.get(position)!=null&&(DlnaApplication.mUserName).equals(mList.get(position)))){
					textview.setTextColor(Color.parseColor("#29c0c6"));
					mDleteImageView
					.setBackgroundResource(R.drawable.toolbar_check_box);
				} else {
					mDleteImageView
					.setBackgroundResource(R.drawable.toolbar_uncheck_box);
				}
			}
            
            return view;
        }
    }


    /**
     * Sends the same request as the known-IP branch of getAllUsers and is used once the device
     * search reports success. Each request takes the next value of the shared commandId as its
     * sequence number.
     */
    private void getAllUsersCommand()
    {

        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                M660XmlParser.getInstance(getBaseContext()).getAllUserName(
                        ++MagicBoxClientActivityEvent.commandId,mCommandCallBack);
            }
        }).start();
    }

    private void getAllUsers()
    {

        // Without a known device IP, the search is started and mFindHandler carries on the load.
        // Otherwise the user names are requested directly, on a worker thread rather than the UI
        // thread.
        mIpString = getMagicBoxDeviceIp();
        if (TextUtils.isEmpty(mIpString)) {
            DeviceFinderByATP.getInstance().setFindIpHandler(mFindHandler);
            DeviceFinderByATP.getInstance().setRequestUrl(NetworkIpUtil.getIPAddress(this));
            DeviceFinderByATP.getInstance().startFinderDeviceIp();
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    M660XmlParser.getInstance(getBaseContext())
                            .getAllUserName(
                                    ++MagicBoxClientActivityEvent.commandId,mCommandCallBack);
                }
            }).start();
        }
    }

    // Results of the device IP search: 1000 not found, 1001/1003 guide needed, 1002 found
    private Handler mFindHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1002:
                    Log.d("SwitchAccountActivity", "MSG_FINDIP_SUCC");
                    // Success only sends the request; the list itself arrives through
                    // mCommandCallBack as command 2.
                    getAllUsersCommand();
                    break;
                case 1000:
                    Log.d("SwitchAccountActivity", "MSG_FINDIP_ERROR");
                    // Both failure kinds show the same toast and leave the list unchanged.
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.find_fail_notic,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                    break;
                case 1001:
                case 1003:
                    Log.d("SwitchAccountActivity", "MSG_NEED_GUIDE");
                    runOnUiThread(new Runnable() {
                        
                        @Override
                        public void run()
                        {
                            DlnaApplication.showToast(R.string.find_fail_notic,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Moves a delete batch on after each reply, or ends it. With isSendNext true and entries left,
     * it advances deleteIndex and sends the next request. Otherwise it ends the batch and counts
     * failures as ticked minus succeeded: 3 ticked with 2 successes gives failedFile 1, and any
     * ticked users that were never tried count as failed.
     */
    private void deleteNextPhotoFile(boolean isSendNext)
    {
        Log.d(TAG, "deleteSuccessIndex.size()=" + deleteSuccessIndex.size()
                + ",deleteIndex=" + deleteIndex);
        // Outside a batch, or with nothing ticked, there is nothing to advance.
        if (!isShowToast || mDeletePostionList == null
                || mDeletePostionList.size() <= 0)
        {
            return;
        }
        // With 3 ticked rows, the next request is sent while deleteIndex is 0 or 1; once
        // deleteIndex is 2 the batch ends.
        if (isSendNext && mDeletePostionList != null
                && deleteIndex < (mDeletePostionList.size() - 1))
        {
            ++deleteIndex;
            m660deleteNextUser();
        }
        else
        {
            successsFile = deleteSuccessIndex.size();
            failedFile = mDeletePostionList.size() - deleteSuccessIndex.size();

            // list positions of the users that were deleted, highest first
            final List<Integer> newDelPosList = new ArrayList<Integer>();
            for (Integer successIndex : deleteSuccessIndex)
            {
                // Each success index is mapped to its row here. The copy is needed because
                // mDeletePostionList is cleared below, before the posted runnable may run.
                newDelPosList.add(mDeletePostionList.get(successIndex));
            }
            // Rows are removed from the highest down so the lower row numbers stay valid. With
            // rows 1 and 4 ticked, 4 goes first; removing 1 first would shift the old row 4 to 3.
            Collections.sort(newDelPosList, new Comparator<Integer>()
            {
                public int compare(Integer o1, Integer o2)
                {
                    return o2.compareTo(o1);
                }
            });

            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    for (int i = 0; i < newDelPosList.size(); ++i)
                    {
                        mUserList.remove(mUserList.get(newDelPosList.get(i)));
                    }
                    // The current user's row may have moved after the removals, so it is searched
                    // for again.
                    currentPosition = -1;
                    for (int i = 0; i < mUserList.size(); i += 1)
                    {
                        if ((DlnaApplication.mUserName).equals(mUserList.get(i)))
                        {
                            currentPosition = i;
                        }
                    }
                    mListAdapter.notifyDataSetChanged();
                }
            });

            // Batch state is reset here, on the calling thread; setBtnEnable then restores the
            // views on the UI thread.
            deleteIndex = 0;
            mDeletePostionList.clear();
            deleteSuccessIndex.clear();

            setBtnEnable();
        }
    }

    // Command codes: 2 get all users, 4 login, 5 logout, 25 delete user
    private M660XmlParser.UICallBackListener mCommandCallBack = new M660XmlParser.UICallBackListener()
    {
    	// A failed delete shows a toast, then CommErrorStringUtil decides whether the batch goes
    	// on to the next user (ERROR_TYPE_SEND_NEXT) or ends. A failed logout or login shows a
    	// toast and closes the loading dialog.
    	@Override
    	public void onError(int command, int cmdseq, int errorType){
    		Log.e("zme", "command="+command+",cmdseq="+cmdseq+",errorType="+errorType);
    		switch(command){
    		case 25:
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.delete_photos_message_failer,
								Toast.LENGTH_SHORT);
					}
				});
    			CommErrorStringUtil.getCommErrorWhat(command, cmdseq, errorType,
                        new CommErrorStringUtil.UICallBackErrorListener() {
                            @Override
                            public void onError(int command, int cmdseq, int errorType, int errorInfo) {
                                // Any other errorInfo ends the batch, and the ticked users not yet
                                // tried are counted as failed.
                                boolean isSendNext = errorInfo == CommErrorStringUtil.ERROR_TYPE_SEND_NEXT;
                                deleteNextPhotoFile(isSendNext);
                            }
                        });
    			break;
    		case 5:
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.switch_account_failed,
								Toast.LENGTH_SHORT);
					}
				});
    			dismissDialog();
    			break;
    		case 4:
    			runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						DlnaApplication.showToast(R.string.switch_account_failed,
								Toast.LENGTH_SHORT);
					}
				});
    			dismissDialog();
    			break;
    		default:
    			break;
    		}
    	}
        // Status 100 marks success for commands 2, 5 and 4. A reply to command 25 is treated as
        // success without checking its status.
        @Override
        public void onSuccessedSeq(int command, int cmdseq,int status)
        {
        	Log.e("delete", "command="+command+",cmdseq="+cmdseq+",status="+status);
            switch (command)
            {
                case 2:
                    if(100==status){
                        // A null list leaves the screen as it was.
                        final List<String> userList = M660XmlParser.getInstance(getBaseContext()).getUserList();
                        if (userList != null)
                        {
                            Log.i("SwitchAccountActivity", " COMMAND_GET_ALLUSER ......");
                            runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            mUserList = userList;
                            // If several entries equal mUserName, the last one wins. If none
                            // matches, currentPosition is -1 and no row is protected.
                            currentPosition = -1;
                            for (int i = 0; i < mUserList.size(); i += 1)
                            {
                            	if((DlnaApplication.mUserName).equals(mUserList.get(i))){
                            		currentPosition = i;
                            	}
                            }
                            mListAdapter.setList(mUserList);
                            // The list and adapter are updated and refreshed together on the
                            // main thread, instead of directly from this callback.
                            mListAdapter.notifyDataSetChanged();
                            }
                            });
                        }
                    }
                    break;
                case 5:
                    // The logout succeeded, so the login as username starts on a worker thread.
                    // The loading dialog is dismissed right after, without waiting for the login
                    // reply.
                    if(100 == status){
                    	new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                String indataparam = "123456#12111111#";
                                M660XmlParser.getInstance(getBaseContext()).magicLogin(++MagicBoxClientActivityEvent.commandId, 
                                        username, indataparam,mCommandCallBack);
                            }
                        }).start();
                    }else{
                    	runOnUiThread(new Runnable() {
          					
          					@Override
          					public void run() {
          						DlnaApplication.showToast(R.string.switch_account_failed,
          								Toast.LENGTH_SHORT);
          					}
          				});
                    }
                    dismissDialog();
                    break;
                case 4:
                    if (100 == status){
                    	// The login's uid and name become the app-wide current user; without a
                    	// disk the stored name is set to empty.
                    	DlnaApplication.mUid = M660XmlParser.getInstance(getBaseContext()).getUid();
                    	if(DlnaApplication.isHasDisk){
                    		DlnaApplication.mUserName = username;
                    	}else{
                    		DlnaApplication.mUserName = "";
                    	}
                        // Saved as the last user even when mUserName is cleared for lack of a
                        // disk.
                        SharedPreferenceManager.getInstance().putString("lastusername", username);
                        M660XmlParser.getInstance(SwitchAccountActivity.this).clearBackUpDir();
                        // The upload request is sent with no callback, so its result is not
                        // observed here.
                        new Thread(new Runnable() {
                            
                            @Override
                            public void run() {
                                String indataParam = "sdfsdf#" + 0 + "#" + "skdjfldjfj" + "#" + 0;
                                M660XmlParser.getInstance(SwitchAccountActivity.this)
                                        .upLoadItem(++MagicBoxClientActivityEvent.commandId, DlnaApplication.getUid(), indataParam, null);
                            }
                        }).start();
                        goToActivity();
                    }
                    dismissDialog();
                    break;
                
                case 25:
                	Log.e("zme", "result=25");
                	// deleteIndex still points at the request that just succeeded, so it is
                	// recorded before deleteNextPhotoFile moves it on.
                	deleteSuccessIndex.add(deleteIndex);
                    deleteNextPhotoFile(true);
                    runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DlnaApplication.showToast(R.string.delete_finish_from_cloud,
									Toast.LENGTH_SHORT);
						}
					});
                	break;
                default:
                    break;
            }
        }
    };

    /**
     * Updates the selection counter and title for messages 1 and 2 and redraws the list for any
     * other message; in the code shown, only the item click listener sends to it, with message 1.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 2)
            {
                if (mDeletePostionList.size() >= 0)
                {
                    select_num_bt.setText(String.valueOf(mDeletePostionList
                            .size()));
                    switch_account_title.setText(R.string.delete_user_title);
                }
            }
            else if (msg.what == 1)
            {
                select_num_bt.setText(String.valueOf(mDeletePostionList.size()));
                switch_account_title.setText(R.string.delete_user_title);
            }
            else
            {
                mListAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * In delete mode a tap ticks or unticks the row in mDeletePostionList; outside delete mode a
     * tap starts a switch to that user. Taps on the logged-in user's row are ignored in both
     * modes.
     */
    private ListView.OnItemClickListener mItemclickListerner = new ListView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> groupView, View view,
                int position, long id)
        {
            if (mIsDelete && currentPosition!=position)
            {
                ImageView tmpItemImageView = (ImageView) view
                        .findViewById(R.id.item_deleteselected);
                if (tmpItemImageView != null)
                {
                    if (mDeletePostionList.contains(position))
                    {
                        // The cast selects remove(Object), so the value position is removed rather
                        // than the entry at that index.
                        mDeletePostionList.remove((Integer) position);
                    }
                    else
                    {
                        mDeletePostionList.add(position);
                    }
                    handler.sendEmptyMessage(1);
                    mListAdapter.notifyDataSetChanged();
                }
            }
            else if(currentPosition!=position)
            {
                // The dialog opens before the logout starts and is closed by dismissDialog when
                // the logout or login reply arrives.
                show_login_dialog();
                // username must be set here because the logout reply reads it to log in.
                username = mUserList.get(position);
                new Thread(new Runnable() {

					@Override
					public void run() {
						DlnaApplication application = (DlnaApplication)getApplication();
						String mUid = DlnaApplication.mUid;
						String indataparam = "123456#12111111#";
						// Logs out the current uid with command 5; on success mCommandCallBack
						// carries on with the login.
						M660XmlParser.getInstance(getBaseContext()).magicLogOut(++MagicBoxClientActivityEvent.commandId, mUid, indataparam, mCommandCallBack);
					}
				}).start();
            	
            }
        }

    };

    /**
     * Shows a loading dialog that cannot be cancelled while a switch runs; dismissDialog closes
     * it.
     */
    private void show_login_dialog()
    {
        mloginDialog = new AlertDialog.Builder(this).create();
        mloginDialog.setCancelable(false);
        mloginDialog.show();
        Window window = mloginDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER_VERTICAL);
        window.setContentView(R.layout.loading_progressbar);
    }

    private String getMagicBoxDeviceIp()
    {
        return DeviceFinderByATP.getInstance().getDeviceIp();
    }

    private void dismissDialog()
    {
    	// mloginDialog stays null until the first switch, so it is checked before use.
    	if(null!=mloginDialog && mloginDialog.isShowing()){
    		mloginDialog.dismiss();
    	}
    }

    /**
     * Clears the home screen's magic fragment on the UI thread, then opens MainHomeActivity with
     * SINGLE_TOP and CLEAR_TOP. That closes the activities above an existing instance and reuses
     * it instead of making a new one. Finally it finishes this screen.
     */
    private void goToActivity()
    {
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initPublicView();
			}
		});

        Intent intent = new Intent();

        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setClass(this, com.huawei.multiscreen.activity.MainHomeActivity.class);

        startActivity(intent);
        finish();
    }
    
    private void initPublicView(){
		// Only the first MainHomeActivity found in the application's activity list is cleared.
		List<Activity> activitylist = ((DlnaApplication)getApplication()).getActivityList();
		for(Activity act:activitylist){
			if(act instanceof com.huawei.multiscreen.activity.MainHomeActivity){
				MainHomeActivity activity = (MainHomeActivity)act;
				activity.clearMagicFragment();
				break;
			}
		}
    }
    
	/**
	 * Starts a delete batch at the first ticked row, shows the progress dialog and disables the
	 * delete button until setBtnEnable turns it back on. Each later request is sent from
	 * deleteNextPhotoFile after the previous reply.
	 */
	public void deleteUser() {
		deleteIndex = 0;
		show_delete_dialog();
		m660deleteNextUser();
		mDeleteBtn.setEnabled(false);
		isShowToast = true;
	}
	
	/**
	 * Sends the delete for the user at row mDeletePostionList[deleteIndex] on a worker thread,
	 * reading the name from mUserList there; isDeleteFiles goes along as "0" or "1".
	 */
	private void m660deleteNextUser() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String deleteUserName = mUserList.get(mDeletePostionList
						.get(deleteIndex));
				M660XmlParser.getInstance(SwitchAccountActivity.this)
						.magicDeleteUser(
								++MagicBoxClientActivityEvent.commandId,
								DlnaApplication.mUid, deleteUserName,
								String.valueOf(isDeleteFiles), mCommandCallBack);
			}
		}).start();
	}
    
    /**
     * Ends a delete batch on the UI thread: it turns the delete button back on, closes the
     * progress dialog, leaves delete mode, and clears the counters and the batch flag.
     */
    private void setBtnEnable(){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mDeleteBtn.setEnabled(true);
		    	if(dialog_delete!=null && dialog_delete.isShowing()){
		    		dialog_delete.dismiss();
		    	}
		    	editModeSet(false);
		    	failedFile = 0;
		        successsFile = 0;
		        isShowToast = false;
			}
		});
    	
    }
}
