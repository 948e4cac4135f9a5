/*
 * Reads the cloud photo store through content URIs for one account and, optionally, one friend:
 * media lists, counts, album and friend folders, and per-day groups. Most queries build their
 * filter as a list of DyadicData name/value pairs handed to the info object's getWhere. A parallel
 * list of strings supplies the value for each " ? " in the same order. The account id from
 * setDeviceId and the friend name from setFriendAccountName are read by most query methods, so
 * setting them changes what later calls return. A null friend name selects the account's own rows
 * (FRIENDACCOUNTNAME = 0).
 */
package com.huawei.iptv.stb.dlna.data.datamgr;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.data.database.CloudDateClassifyProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudFoldInfo;
import com.huawei.iptv.stb.dlna.data.database.CloudFoldProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudFreindFolderInfo;
import com.huawei.iptv.stb.dlna.data.database.CloudFriendFolderClassifyProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudImageProjectProvider;
import com.huawei.iptv.stb.dlna.data.database.CloudMediaInfo;
import com.huawei.iptv.stb.dlna.data.database.FolderInfo;
import com.huawei.iptv.stb.dlna.data.database.MediaFileInfo;
import com.huawei.iptv.stb.dlna.data.database.ProjectionProvider;
import com.huawei.iptv.stb.dlna.util.Constant;
import com.huawei.iptv.stb.dlna.util.DataBaseUtil;
import com.huawei.iptv.stb.dlna.util.Log;
import com.huawei.iptv.stb.dlna.util.StringUtils;
import com.huawei.mytime.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CloudData extends DataOperation{
	private static final String TAG = "CLOUDDATA";

	/**
	 * Account id that scopes queries. It becomes null after setDeviceId gets an empty or null
	 * value, and several queries then drop their ACCOUNTID clause.
	 */
	private String mAccountID = null;
	/**
	 * Friend whose shared media is selected. When null, queries that branch on it match
	 * FRIENDACCOUNTNAME = 0 instead of binding a name.
	 */
	private String mFriendAccountName = null;
	/**
	 * Lists the media of the current account and friend selection, newest MEDIAMODIFYTIME first.
	 * Returns null when context is null or the query fails, and an empty list when the count is
	 * zero.
	 */
	@Override
	public List<MediaFileInfo> getDataList(Context context, QuerySummary qs) {
        Log.D(TAG,"class CloudData function getDataList: entrance");
        List<MediaFileInfo> dataList = null;
        
        if(null == context)
        {
            Log.E(TAG,"class CloudData function getDataList: input-parameter context is null");
        }
        else
        {
            
            // With no summary given, a default one spanning position 0 to Integer.MAX_VALUE is
            // made, so the fields set below have somewhere to go.
            if (qs == null) 
            {
                qs = new QuerySummary();
                qs.setBeginPos(0);
                qs.setLength(Integer.MAX_VALUE);
                Log.D(TAG,"class CloudData function getDataList: input-parameter qs is null, but produce one");
            }
            // The total comes from getSumOfDataList. Its own filter also requires a non-null
            // MEDIAURL and, with a friend set, counts rows of every friend (FRIENDACCOUNTNAME !=
            // 0), so it can differ from the list size below.
            qs.setTotalRecord(getSumOfDataList(context));
            
            if (qs.getTotalRecord() == 0)
            {
                Log.D(TAG,"class CloudData function getDataList: getTotalRecord is zero, so return empty list");
                dataList = new ArrayList<MediaFileInfo>();
            }
            else
            {
                ProjectionProvider pp = new CloudImageProjectProvider();
                CloudMediaInfo dvi = new CloudMediaInfo(pp);
                List<DyadicData> listData = new ArrayList<DyadicData>();
                List<String> argList = new ArrayList<String>();
                // The account clause and its bound value are added only when an id is set;
                // otherwise no account filter is applied.
                if (getDeviceId() != null) 
                {
                	dvi.setDeviceId(getDeviceId());
                	DyadicData dd = new DyadicData();
                	dd.setStrName("ACCOUNTID = ");
                	dd.setStrValue(" ? ");
                	argList.add(getDeviceId());
                	listData.add(dd);
                }
                String[] selectArgs = null;
                DyadicData dd = new DyadicData();
                dd.setStrName("FRIENDACCOUNTNAME = ");
                // A null friend becomes the literal 0 with no bound value. Example: account a1
                // with friend bob gives args [a1, bob]; account a1 with no friend gives [a1].
                if (getFriendAccountName() != null) 
                {
                	dd.setStrValue(" ? ");
                	argList.add(getFriendAccountName());
                }
                else 
                {
                	dd.setStrValue("0");
                }
                listData.add(dd);
                // An empty argument list becomes null, which happens when there is neither an
                // account nor a friend.
                selectArgs = toSelectionArgs(argList);
                
                dataList = queryData(context, dvi, dvi.getUri(context), dvi.getProjection(), 
                		dvi.getWhere(listData), selectArgs, "MEDIAMODIFYTIME  DESC ");
                // qs is not passed to queryData, so its begin position does not limit this query.
                // Its length is overwritten with the number of rows returned, or 0 on failure.
                if(null != dataList)
                {
                    
                    qs.setLength(dataList.size());
                }
                else
                {
                    Log.E(TAG,"class CloudData function getDataList: function queryData return null");
                    qs.setLength(0);
                }
            }
        }
        
        return dataList;
	}

	/**
	 * Counts media with a URL for the account. Example: id a1 with no friend gives "MEDIAURL is
	 * not null  AND ACCOUNTID = ? AND FRIENDACCOUNTNAME == 0" with args [a1].
	 */
	@Override
	public int getSumOfDataList(Context context) {
        ProjectionProvider pp=new CloudImageProjectProvider();
        CloudMediaInfo mi = new CloudMediaInfo(pp);
        mi.setDeviceId(getDeviceId());
		List<String> argList = new ArrayList<String>();
		String strWhere = "MEDIAURL is not null  AND ACCOUNTID = ";
		// With no account, the text reads ACCOUNTID = null, which matches no row in SQL.
		if (null == getDeviceId())
		{
			strWhere += "null AND ";
		}
		else
		{
			strWhere += "? AND ";
			argList.add(getDeviceId());
		}
		// A set friend name is not bound here; the clause counts rows of every friend rather than
		// that one.
		if (null == getFriendAccountName()) 
        {
			strWhere += ("FRIENDACCOUNTNAME" + " == " + "0");
        }
        else
        {
        	strWhere += ("FRIENDACCOUNTNAME" + " != " + "0");
        }
        
        int sum = DataBaseUtil.getRecordCount( context, mi.getUri(context), null, strWhere, toSelectionArgs(argList), null);
        
        return sum;
	}

	/**
	 * Returns the account's own album as at most one folder entry, or null when context is null or
	 * the query fails.
	 */
	public List<FolderInfo> getMyAlbumFold(Context context) 
	{
		List<FolderInfo> list = null;
        
        if(null == context)
        {
            Log.E(TAG,"class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
        }
        else
        {
			CloudFoldProjectProvider pp = new CloudFoldProjectProvider();
			CloudFoldInfo mfi = new CloudFoldInfo(pp);
			FolderData fd = new FolderData();
			List<DyadicData> ldd = new ArrayList<DyadicData>();
			DyadicData dd = new DyadicData();
                // Only the account id is bound, since the friend clause below uses the literal 0.
                String[] selectArgs = null;
			if (getDeviceId() != null) 
            {
				mfi.setDeviceId(getDeviceId());
				dd = new DyadicData();
				dd.setStrName("ACCOUNTID = ");
				dd.setStrValue(" ? ");
				selectArgs = new String[]{getDeviceId()};
				ldd.add(dd);
			}
                dd = new DyadicData();
                dd.setStrName("FRIENDACCOUNTNAME = ");
                dd.setStrValue("0");
                ldd.add(dd);
            // Grouping by FRIENDACCOUNTNAME after filtering it to 0 leaves at most one group, so
            // the result has at most one row.
            dd = new DyadicData();
            dd.setStrName("group by ");
            dd.setStrValue("FRIENDACCOUNTNAME");
            ldd.add(dd);
                
            list = fd.queryData(context, mfi, mfi.getUri(context), mfi.getProjection(),
            		mfi.getWhere(ldd), selectArgs, null);
            // The folder is relabelled with a string resource, and its id field is reused to carry
            // the account's HASNEW state from queryCloudAccountState.
            if(null != list && list.size() != 0)
            {
            	list.get(0).setDisplayName(context.getResources().getString(R.id.tv_list));
            	list.get(0).setId(DataBaseUtil.queryCloudAccountState(context, "HASNEW", getDeviceId()));
            }
			
		}
		return list;
	}

	/**
	 * Puts the own-album folder first and the friend folders after it. A null from either source
	 * is skipped, so the result is a list even when both fail.
	 */
	public List<FolderInfo> getAllFolder(Context context) 
	{
		List<FolderInfo> allFolder = new ArrayList<FolderInfo>();
		List<FolderInfo> albumFolder = getMyAlbumFold(context);
		if (albumFolder != null) 
		{
			allFolder.addAll(albumFolder);
		}
		
		List<FolderInfo> shareFolder = getFriendFolderList(context);
		if (shareFolder != null) 
		{
			allFolder.addAll(shareFolder);
		}

		return allFolder;
	}

	/**
	 * Counts rows from the folder URI whose FOLDERNAME appears among folders with a non-null _data
	 * in the account's table. Returns 0 when context is null.
	 */
	@Override
	public int getSumOfNotEmptyFolderList(Context context) {
		int recordCount = 0;
        
        if(null == context)
        {
            Log.E(TAG,"class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
        }
        else 
        {
			ProjectionProvider pp = new CloudFoldProjectProvider();
			CloudMediaInfo mfi = new CloudMediaInfo(pp);
			List<DyadicData> ldd = new ArrayList<DyadicData>();
			DyadicData dd = new DyadicData();
			dd.setStrName("FOLDERNAME");
			// The table name from DataBaseUtil.getTableName is placed into the SQL text rather
			// than bound, since a table name cannot be a bound parameter.
			dd.setStrValue(" IN (select distinct FOLDERNAME from "
					+ DataBaseUtil.getTableName(context, getDeviceId())
					+ " where _data is not null) ");
			ldd.add(dd);
			String[] selectArgs = null;
			if (getDeviceId() != null) 
            {
				mfi.setDeviceId(getDeviceId());
				dd = new DyadicData();
				dd.setStrName("ACCOUNTID = ");
				dd.setStrValue(" ? ");
				selectArgs = new String[]{getDeviceId()};
				ldd.add(dd);
			}
            recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(context), null, mfi.getWhere(ldd), selectArgs, mfi.getOrderBy(null));
            Log.V(TAG,"class CloudData function getsumofdatalistbydateinfo: recordCount:"+recordCount);
		}
		
		return recordCount;
	}
	
	/**
	 * Counts rows in one folder. Mode 0 compares FOLDERNAME as stored; any other mode compares
	 * strftime(FOLDERNAME). Returns 0 when context is null.
	 */
	public int getMediaSumByFoldName(Context context, String foldName, int mode)
	{
		int recordCount = 0;
        
        if(null == context)
        {
            Log.E(TAG,"class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
        }
        else 
        {
			ProjectionProvider pp = new CloudFoldProjectProvider();
			CloudMediaInfo mfi = new CloudMediaInfo(pp);
			List<DyadicData> ldd = new ArrayList<DyadicData>();
			DyadicData dd = new DyadicData();
			if (mode == 0) {
			    dd.setStrName("FOLDERNAME = ");
			} else {
			    dd.setStrName("strftime(FOLDERNAME) = ");
			}
			List<String> argList = new ArrayList<String>();
			dd.setStrValue(" ? ");
			// String.valueOf turns a null folder name into the text "null", so it is matched as
			// that word. The folder value is bound first, ahead of the account id, matching the
			// clause order.
			argList.add(String.valueOf(foldName));
            ldd.add(dd);
			if (getDeviceId() != null) 
            {
				mfi.setDeviceId(getDeviceId());
				dd = new DyadicData();
				dd.setStrName("ACCOUNTID = ");
				dd.setStrValue(" ? ");
				argList.add(getDeviceId());
				ldd.add(dd);
			}
            recordCount = DataBaseUtil.getRecordCount(context, mfi.getUri(context), null, mfi.getWhere(ldd), toSelectionArgs(argList), mfi.getOrderBy(null));
            Log.V(TAG,"class CloudData function getsumofdatalistbydateinfo: recordCount:"+recordCount);
		}
		
		return recordCount;
	}

	/**
	 * Delegates to DataBaseUtil.hasAnyData with the image URI and the account id; returns false
	 * when context is null.
	 */
	@Override
	public boolean hasAnyData(Context context) {
		boolean hasAny = false;
		if(null == context)
		{
			Log.E(TAG, "class audiodata function hasAnyData: input-parameter context is null");
		}
		else
		{
			ProjectionProvider pp = new CloudImageProjectProvider();
			CloudMediaInfo dvi = new CloudMediaInfo(pp);
			dvi.setDeviceId(getDeviceId());
			hasAny= DataBaseUtil.hasAnyData(context, dvi.getUri(context), getDeviceId());
		}
		return hasAny;
	}

	/**
	 * Looks up one media row by MEDIAINFOID, taken from mfi's item id. mfi must be a
	 * CloudMediaInfo or the cast throws, and a null mfi throws when getItemId is called.
	 */
	@Override
	public MediaFileInfo getDataByMediaId(Context mContext, MediaFileInfo mfi) 
	{
		MediaFileInfo info = null;
		ProjectionProvider pp=new CloudImageProjectProvider();
		CloudMediaInfo mi = new CloudMediaInfo(pp);
		
		List<DyadicData> listdd  = new ArrayList<DyadicData>();

		DyadicData dd = new DyadicData();
		
		dd.setStrName("MEDIAINFOID= ");
		dd.setStrValue(" ? ");
		listdd.add(dd);
		String[] selectArgs = new String[]{String.valueOf(((CloudMediaInfo)mfi).getItemId())};
		List<MediaFileInfo> listMfi = queryData(mContext, mfi, mi.getUri(mContext), mi.getProjection(),
				mi.getWhere(listdd), selectArgs, mi.getOrderBy(null));
		// Returns the first matching row, or null when nothing matches or the query fails.
		if (listMfi == null || listMfi.size() == 0) 
        {
            Log.E(TAG,"class audiodata function getDataByMediaId: list is invalidate");
        }
        else
        {
            info = (MediaFileInfo) listMfi.get(0);  
        }
		
		return info;
	}

	@Override
	public List<MediaFileInfo> getDataListWithAlbumArtUri(Context context,
			QuerySummary qs) {
		return null;
	}

	/**
	 * Lists folders of the account and friend selection, one row per FOLDERNAME. The summary
	 * reaches the query only through the provider's getOrderBy(qs). Returns null when context is
	 * null.
	 */
	@Override
	public List<FolderInfo> getNotEmptyFolderList(Context context,
			QuerySummary qs) {
		List<FolderInfo> list = null;
		if(null == context)
        {
			Log.E(TAG,"class CloudData function getSumOfNotEmptyFolderList: input-parameter context is null");
        }
		else
		{
			if (qs == null) 
            {
                 qs = new QuerySummary();
                 qs.setBeginPos(0);
                 qs.setLength(Integer.MAX_VALUE);
                 Log.D(TAG,"class CloudData function getDataList: input-parameter qs is null, but produce one");
            }
			
			 CloudFoldProjectProvider pp=new CloudFoldProjectProvider();
	            CloudFoldInfo mfi = new CloudFoldInfo(pp);
	            FolderData fd = new FolderData();
	            List<DyadicData> ldd = new ArrayList<DyadicData>();
	            
	            DyadicData dd = new DyadicData();
	            
	            List<String> argList = new ArrayList<String>();
	            if (getDeviceId() != null) 
	            {
	            	mfi.setDeviceId(getDeviceId());
	            	dd = new DyadicData();
	            	dd.setStrName("ACCOUNTID = ");
	            	dd.setStrValue(" ? ");
	            	argList.add(getDeviceId());
	            	ldd.add(dd);
	            }
	            String[] selectArgs = null;
                dd = new DyadicData();
                dd.setStrName("FRIENDACCOUNTNAME = ");
                // Same friend rule as getDataList: a name is bound, null becomes the literal 0,
                // and args follow clause order (account, then friend).
                if (getFriendAccountName() != null)
                {
                	dd.setStrValue(" ? ");
                	argList.add(getFriendAccountName());
                }
                else 
                {
                	dd.setStrValue("0");
                }
                ldd.add(dd);
                selectArgs = toSelectionArgs(argList);
	            dd = new DyadicData();
	            dd.setStrName("group by ");
	            dd.setStrValue("FOLDERNAME");
	            ldd.add(dd);
	            
	            list = fd.queryData(context, mfi, mfi.getUri(context), mfi.getProjection(),
	            		mfi.getWhere(ldd), selectArgs, pp.getOrderBy(qs));
			
		}
		return list;
	}
	
	/**
	 * Groups media of the account and friend selection by calendar day, one folder per YYYY-MM-DD
	 * of MEDIAMODIFYDATE. Returns null only when context is null; otherwise it returns a list that
	 * is empty when the query gives nothing.
	 */
	public List<FolderInfo> getDateFoldList(Context context)
    {
        List<FolderInfo> dataList = null;
        
        if(null == context)
        {
            Log.E(TAG,"class imagedata function getDateList: input-parameter context is null");
        }
        else
        {
            
            dataList = new ArrayList<FolderInfo>();
            ProjectionProvider pp = new CloudDateClassifyProjectProvider();
            CloudFoldInfo mi = new CloudFoldInfo(pp);
            FolderData fd = new FolderData();
            LinkedList<DyadicData> listData  = new LinkedList<DyadicData>();
            
            DyadicData dd = new DyadicData();
            
            List<String> argList = new ArrayList<String>();
            if (getDeviceId() != null) 
            {
            	mi.setDeviceId(getDeviceId());
            	dd = new DyadicData();
            	dd.setStrName("ACCOUNTID = ");
            	dd.setStrValue(" ? ");
            	argList.add(getDeviceId());
            	// addFirst keeps the account clause ahead of the friend clause, matching the order
            	// of argList.
            	listData.addFirst(dd);
            }
            String[] selectArgs = null;
            dd = new DyadicData();
            dd.setStrName("FRIENDACCOUNTNAME = ");
            if (getFriendAccountName() != null)
            {
            	dd.setStrValue(" ? ");
            	argList.add(getFriendAccountName());
            }
            else 
            {
            	dd.setStrValue("0");
            }
            listData.add(dd);
            selectArgs = toSelectionArgs(argList);
            dd = new DyadicData();
            dd.setStrName("group by ");
            dd.setStrValue("strftime('%Y-%m-%d',MEDIAMODIFYDATE)");
            listData.addLast(dd);
            List<FolderInfo> dayDataList = fd.queryData(context, mi, mi.getUri(context), mi.getProjection(), 
            		mi.getWhere(listData), selectArgs, mi.getOrderBy(null));
            // A null result from queryData leaves the list empty instead of passing null on.
            if(null != dayDataList)
            {
                Log.D(TAG,"class imagedata function getDateList: add today data list whose size:"+dayDataList.size());
                if(dayDataList.size() > 0)
                {
                    dataList.addAll(dayDataList);
                }
            }
        }
        
        
        return dataList;
    }
	
	/**
	 * Lists media of one folder (mode 0) or one day (any other mode) for the current account and
	 * friend, newest first. The total in qs again comes from getSumOfDataList, and a zero total
	 * returns an empty list without querying.
	 */
	public List<MediaFileInfo> getMediaListByDateList(Context context,QuerySummary qs, CloudFoldInfo date, int mode)
    {
        List<MediaFileInfo> dataList = null;
        
        if(null == context)
        {
            Log.E(TAG,"class CloudData function getDataList: input-parameter context is null");
        }
        else
        {
            
            if (qs == null) 
            {
                qs = new QuerySummary();
                qs.setBeginPos(0);
                qs.setLength(Integer.MAX_VALUE);
                Log.D(TAG,"class CloudData function getDataList: input-parameter qs is null, but produce one");
            }
            qs.setTotalRecord(getSumOfDataList(context));
            
            if (qs.getTotalRecord() == 0)
            {
                Log.D(TAG,"class CloudData function getDataList: getTotalRecord is zero, so return empty list");
                dataList = new ArrayList<MediaFileInfo>();
            }
            else
            {
                CloudImageProjectProvider pp = new CloudImageProjectProvider();
                CloudMediaInfo dvi = new CloudMediaInfo(pp);
                List<DyadicData> listData = new ArrayList<DyadicData>();
                // bound values for the " ? " placeholders, in clause order
                List<String> argList = new ArrayList<String>();
                DyadicData dd = new DyadicData();
                // Mode 0 binds the folder's display name as FOLDERNAME; String.valueOf makes a
                // null name the text "null".
                if (mode == 0) 
                {
                	dd.setStrName("FOLDERNAME = ");
                	String foldname = date.getDisplayName();
                	dd.setStrValue(" ? ");
                	argList.add(String.valueOf(foldname));
                }
                else
                {
                	dd.setStrName("strftime('%Y-%m-%d',MEDIAMODIFYDATE) = ");
                	// The day is the last 10 characters of the display name, so a name ending in
                	// YYYY-MM-DD binds that date to match the strftime clause. A name shorter than
                	// 10 characters throws StringIndexOutOfBoundsException, and a null date throws
                	// NullPointerException.
                	String datetime = date.getDisplayName().substring(date.getDisplayName().length() - 10);
                	dd.setStrValue(" ? ");
                	argList.add(datetime);
                }
                listData.add(dd);
                
                if (getDeviceId() != null) 
                {
                	dvi.setDeviceId(getDeviceId());
                	DyadicData dd1 = new DyadicData();
                	dd1.setStrName("ACCOUNTID = ");
                	dd1.setStrValue(" ? ");
                	argList.add(getDeviceId());
                	listData.add(dd1);
                }
                Log.D(TAG,"getMediaListByDateList");
                dd = new DyadicData();
                dd.setStrName("FRIENDACCOUNTNAME = ");
                if (getFriendAccountName() != null)
                {
                	dd.setStrValue(" ? ");
                	argList.add(getFriendAccountName());
                }
                else 
                {
                	dd.setStrValue("0");
                }
                listData.add(dd);
                // argList always holds at least the folder or day value, so it is converted
                // directly without the null-for-empty rule.
                String[] selectArgs = argList.toArray(new String[argList.size()]);
                
                dataList = queryData(context, dvi, dvi.getUri(context), dvi.getProjection(), 
                		dvi.getWhere(listData), selectArgs, "MEDIAMODIFYTIME  DESC ");
                // As in getDataList, qs is not used by the query, and its length becomes the row
                // count.
                if(null != dataList)
                {
                    qs.setLength(dataList.size());
                }
                else
                {
                    Log.E(TAG,"class CloudData function getDataList: function queryData return null");
                    qs.setLength(0);
                }
            }
        }
        
        return dataList;
    }

	/**
	 * Stores the account id. An empty or null value clears it and returns false; otherwise it
	 * returns true.
	 */
	@Override
	public boolean setDeviceId(String aDeviceId) 
	{
		boolean able2setData=false;

		if (StringUtils.isEmpty(aDeviceId)) 
        {
            Log.E(TAG,"C DataOperation F setDeviceId: aDeviceId is emtpy or null");
            mAccountID = null;
        }
        else
        {
            mAccountID=aDeviceId;
            able2setData=true;
            Log.D(TAG,"C DataOperation F setDeviceId: aDeviceId :"+aDeviceId+" DeviceId hashcode:"+mAccountID);
        }
		return able2setData;
	}

	@Override
	protected String getDeviceId() {
		return mAccountID;
	}

	/**
	 * Lists one folder per friend (FRIENDACCOUNTNAME != 0, grouped by friend) for the account,
	 * then looks up each friend's HASNEW flag. Returns null when context is null or the query
	 * fails.
	 */
	public List<FolderInfo> getFriendFolderList(Context context)
    {
        List<FolderInfo> list = null;
        
        if(null == context)
        {
            Log.E(TAG,"class imagedata function getDateList: input-parameter context is null");
        }
        else
        {
            CloudFriendFolderClassifyProjectProvider pp = new CloudFriendFolderClassifyProjectProvider();
            CloudFreindFolderInfo mi = new CloudFreindFolderInfo(pp);
            FolderData fd = new FolderData();
            LinkedList<DyadicData> listData  = new LinkedList<DyadicData>();
            
            DyadicData dd = new DyadicData();
            
            String[] selectArgs = null;
            if (getDeviceId() != null) 
            {
            	mi.setDeviceId(getDeviceId());
            	dd = new DyadicData();
            	dd.setStrName("ACCOUNTID = ");
            	dd.setStrValue(" ? ");
            	selectArgs = new String[]{getDeviceId()};
            	listData.add(dd);
            }
            
            dd = new DyadicData();
            dd.setStrName("FRIENDACCOUNTNAME != ");
            dd.setStrValue("0");
            listData.add(dd);
            
            dd = new DyadicData();
            dd.setStrName("group by ");
            dd.setStrValue("FRIENDACCOUNTNAME");
            listData.addLast(dd);
            
            list = fd.queryData(context, mi, mi.getUri(context), mi.getProjection(), 
            		mi.getWhere(listData), selectArgs, null);
            //query the HASNEW of each folder
            if(null != list && list.size() != 0)
            {
            	int listSize = list.size();
            	Cursor newPhotoCursor = null;
            	// Each folder's display name is used as the friend account name, together with the
            	// account id, to read the HASNEW column from SHAREFRIENDURI into the folder's id
            	// field.
            	for(int i=0; i<listSize; i++)
            	{
            		newPhotoCursor = DataBaseUtil.query(context, Constant.CloudProvider.SHAREFRIENDURI, null, " FRIENDACCOUNTNAME = ? AND ACCOUNTID = ? ", new String[]{list.get(i).getDisplayName(),getDeviceId()}, null);
            		// A null cursor skips that folder, leaving its id as the folder query set it.
            		if(null == newPhotoCursor)
            		{
            			continue;
            		}
            		if(newPhotoCursor.getCount() != 0 && newPhotoCursor.moveToFirst())
            		{
            			list.get(i).setId(newPhotoCursor.getInt(newPhotoCursor.getColumnIndex("HASNEW")));
            		}
            		// The cursor is closed before the next iteration opens another.
            		newPhotoCursor.close();
            	}
            	return list;
            }
        }
        
        
        return list;
    }
	public String getFriendAccountName()
	{
		return mFriendAccountName;
	}
	
	/**
	 * Null selects the account's own rows in the methods that branch on the friend name; any other
	 * value binds that name.
	 */
	public void setFriendAccountName(String friendAccountName)
	{
		mFriendAccountName = friendAccountName;
	}

	/**
	 * Returns null for an empty list, so a filter with no placeholders gets no argument array; for
	 * example, [a1] becomes a one-element array.
	 */
	private static String[] toSelectionArgs(List<String> args)
	{
		return args.isEmpty() ? null : args.toArray(new String[args.size()]);
	}
}
