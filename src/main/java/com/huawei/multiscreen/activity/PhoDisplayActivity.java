/*
 * Loads the images that DLNAProvider.getAllImagesFromMediaStore returns, converts each to a
 * PlayListItemInfo, sorts them by file name and shows them in a grid with a count and a
 * shared-file marker. The loading runs on a worker thread that builds a private list. It then
 * posts a runnable that appends that list to DLNAItemInfoList, and sends LOADED_SUCESS to the same
 * Handler. Both go through one main-thread queue in that order, so the list is filled before the
 * refresh hides the progress bar and notifies the adapter. Tapping a cell opens ShowImageActivity
 * with request code 1, and a RESULT_OK reply is passed back to this screen's caller before it
 * closes.
 */
package com.huawei.multiscreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.huawei.android.googleanalytics.GoogleAnalyticsParser;
import com.huawei.android.ttshare.db.DLNAProvider;
import com.huawei.android.ttshare.info.DLNAImageInfo;
import com.huawei.android.ttshare.info.PlayListItemInfo;
import com.huawei.android.ttshare.util.DLNAInfoUtil;
import com.huawei.android.ttshare.util.DataProviderUtil;
import com.huawei.android.ttshare.util.share.IShareFileManager;
import com.huawei.android.ttshare.util.share.ShareFileManagerEx;
import com.huawei.multiscreen.util.DebugLog;
import com.huawei.multiscreen.util.ThumbnailUtil;
import com.huawei.mytime.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PhoDisplayActivity extends Activity {
	private final String TAG = "PhoDisplayActivity";
	private final String providerTag = "LocalImageActivity";
	private GridAdapter mAdapter;
	/**
	 * Backing list for GridAdapter and the item click listener; a grid position is used directly
	 * as an index into it.
	 */
	private ArrayList<PlayListItemInfo> DLNAItemInfoList;
	private static final int LOADED_SUCESS = 0;
	private ProgressBar barPb;
	private Button backBtn;
	private TextView numTv;
	private GridView phoGrid;
	private IShareFileManager mShareFileManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/** google analytics **/
		GoogleAnalyticsParser.sendTrackerView(this, "PhoDisplay");
		
		// Window features must be requested before setContentView adds content, otherwise the
		// platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_pho_lay);
		init();
		super.onCreate(savedInstanceState);
	}

	private void init() {
		DLNAItemInfoList = new ArrayList<PlayListItemInfo>();
		mShareFileManager = new ShareFileManagerEx();

		final Intent intent = getIntent();
		if (intent != null) {
			// The DataProviderUtil instance is built only for what its constructor does with the
			// launching intent; it is not kept.
			new DataProviderUtil(intent);
		} 

		// Widgets must be looked up before listeners are attached and before initData makes the
		// progress bar visible.
		initWidget();
		setWidgetEvent();
		initData();
	}

	private void initData() {
		// Stays visible until the LOADED_SUCESS message hides it.
		barPb.setVisibility(View.VISIBLE);
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				getData();
				// Queued after the runnable that getData posts, so the list is already filled when
				// the handler refreshes the grid.
				handler.sendEmptyMessage(LOADED_SUCESS);
			}
		});
		thread.start();
	}

	private void initWidget() {
		backBtn = (Button) findViewById(R.id.btn_back);
		numTv = (TextView) findViewById(R.id.tv_num);
		phoGrid = (GridView) findViewById(R.id.pho_grid);
		barPb = (ProgressBar) findViewById(R.id.pb_bar);
		mAdapter = new GridAdapter();
		phoGrid.setAdapter(mAdapter);
	}

	private void setWidgetEvent() {
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		phoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent = new Intent(PhoDisplayActivity.this, ShowImageActivity.class);
				// The item's data path goes to ShowImageActivity under "file_data"; request code 1
				// is what onActivityResult matches.
				intent.putExtra("file_data", DLNAItemInfoList.get(position).getItemNode().getData());
				startActivityForResult(intent, 1);
			}
		});
	}

	private void getData() {
		List<DLNAImageInfo> infoList = DLNAProvider.getAllImagesFromMediaStore(this);
		final ArrayList<PlayListItemInfo> loaded = new ArrayList<PlayListItemInfo>();
		PlayListItemInfo item;
		for (DLNAImageInfo imageInfo : infoList) {
			item = DLNAInfoUtil.convert(imageInfo);
			loaded.add(item);
		}
		// Sorting happens on the worker thread with comparator_PlayListItemInfo, before the list
		// reaches the main thread.
		Collections.sort(loaded, comparator_PlayListItemInfo);
		// The shared list is only changed on the main thread, before the refresh message.
		handler.post(new Runnable() {

			@Override
			public void run() {
				DLNAItemInfoList.addAll(loaded);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOADED_SUCESS:
				barPb.setVisibility(View.GONE);
				mAdapter.notifyDataSetChanged();
				// Shows the item count in parentheses; for example, 12 images give "(12)".
				numTv.setText("(" + mAdapter.getCount() + ")");
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Builds each cell from DLNAItemInfoList, asking the ThumbnailUtil instance to fill the image
	 * view and passing a default bitmap decoded from ic_pho_default.
	 */
	class GridAdapter extends BaseAdapter {
		private ThumbnailUtil thumbnailUtil = ThumbnailUtil.getInstance();
		/**
		 * Decoded on the first getView call and reused for every later cell.
		 */
		BitmapDrawable bitmapDrawable;

		@Override
		public int getCount() {
			return DLNAItemInfoList != null ? DLNAItemInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return DLNAItemInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every id is 0; click handling uses the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder mHolder;
			PlayListItemInfo item = DLNAItemInfoList.get(position);
			// Only new cells are inflated and get a Holder with their two image views; recycled
			// cells read the Holder back from their tag.
			if (convertView == null) {
				convertView = View.inflate(PhoDisplayActivity.this,
						R.layout.grid_item, null);
				mHolder = new Holder();
				mHolder.mainnIcon = (ImageView) convertView
						.findViewById(R.id.img_detail);
				mHolder.shareIcon = (ImageView) convertView
						.findViewById(R.id.img_share);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			if (bitmapDrawable == null) {
				InputStream is = getResources().openRawResource(R.drawable.ic_pho_default);
				try {
					// The raw stream is closed in finally whether decoding succeeds or throws.
					bitmapDrawable = (BitmapDrawable) BitmapDrawable
							.createFromStream(is, "default_icon");
				} finally {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			thumbnailUtil.setImageThumbnail(item,
					mHolder.mainnIcon, PhoDisplayActivity.this.getResources(), bitmapDrawable.getBitmap());
			setShareIcon(mHolder.shareIcon, item);
			return convertView;
		}

		class Holder {
			ImageView mainnIcon;
			ImageView shareIcon;
		}

		private void setShareIcon(ImageView shareIcon,
				PlayListItemInfo item) {
			// Cleared first because a recycled view may still show the previous item's share
			// marker.
			shareIcon.setImageBitmap(null);
			String filePath = item.getItemNode().getData();
			try {
				// Only a state of 1 shows the share icon; any other value leaves it empty.
				boolean isShared = (mShareFileManager.getState(filePath) == 1);
				if (isShared) {
					shareIcon.setImageResource(R.drawable.icon_file_share);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to request 1 is relayed: the returned intent becomes this
		// activity's result, then the screen closes.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			DebugLog.d(TAG, " onActivityResult --->> "
							+ data.getStringExtra("file_data"));
			setResult(Activity.RESULT_OK, data);
			onBackPressed();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Drops everything from the last dot on, so "b.jpg" and "a.png" compare as "b" and "a"; names
	 * without a dot compare whole, and both sides are lowercased first.
	 */
	protected Comparator<PlayListItemInfo> comparator_PlayListItemInfo = new Comparator<PlayListItemInfo>() {
		public int compare(PlayListItemInfo obj1, PlayListItemInfo obj2) {
			String string1 = obj1.getItemNode().getName();
			int index = string1.lastIndexOf(".");
			if (-1 != index) {
            	string1 = string1.substring(0, index);
            }
			
			String string2 = obj2.getItemNode().getName();
			index = string2.lastIndexOf(".");
			if (-1 != index) {
            	string2 = string2.substring(0, index);
            }
			
			return compareString(string1.toLowerCase(), string2.toLowerCase());
		}
	};

	// Orders digits before letters before other characters, then by char value, then by length
	private int compareString(String obj1, String obj2) {
		char[] objArray1 = obj1.toCharArray();
		char[] objArray2 = obj2.toCharArray();

		int objArray1Length = objArray1.length;
		int objArray2Length = objArray2.length;
		int minLength = Math.min(objArray1Length, objArray2Length);

		// Example: "a1" against "ab" matches on 'a', then digit '1' against letter 'b' returns -1,
		// so "a1" sorts first.
		for (int i = 0; i < minLength; i++) {
			if (Character.isDigit(objArray1[i])) {
				if (!Character.isDigit(objArray2[i])) {
					return -1;
				} else {
					if (objArray1[i] - objArray2[i] != 0) {
						return objArray1[i] - objArray2[i];
					}
				}
			} else if (Character.isLetter(objArray1[i])) {
				if (Character.isDigit(objArray2[i])) {
					return 1;
				} else if (Character.isLetter(objArray2[i])) {
					if (objArray1[i] - objArray2[i] != 0) {
						return objArray1[i] - objArray2[i];
					}
				} else {
					return -1;
				}

			} else if (Character.isDigit(objArray2[i])) {
				return 1;
			} else if (Character.isLetter(objArray2[i])) {
				return 1;
			} else if (objArray1[i] - objArray2[i] != 0) {
				return objArray1[i] - objArray2[i];
			}

		}

		// With an equal common prefix the shorter string sorts first; "ab" against "abc" gives 2 -
		// 3 = -1.
		return objArray1Length - objArray2Length;

	}
	
	public void clear() {
		// Clears the ThumbnailUtil instance that GridAdapter also draws with.
		ThumbnailUtil.getInstance().clear();
	}
	
	@Override
	protected void onDestroy() {
		
		clear();
		super.onDestroy();
	}
	
}
