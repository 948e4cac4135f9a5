/*
 * Fills a day-grouped image folder record from one cursor row. The base import runs first. Then
 * the row's total, start and end day numbers, start-day label and album art URI are copied onto
 * the record held by the base class, which is read as an ImageDateFolderInfo.
 */
package com.huawei.iptv.stb.dlna.data.database;

import android.content.Context;
import android.database.Cursor;

import com.huawei.iptv.stb.dlna.util.ResLoadUtil;
import com.huawei.iptv.stb.dlna.util.StringUtils;
import com.huawei.mytime.R;

public class DayClassifyImageProjectionProvider extends DayClassifyProjectionProvider
{
    private final String TAG = "DayClassifyImageProjectionProvider";
	
	public DayClassifyImageProjectionProvider(Context context)
	{
		super(context);
	}
	@Override
	public void importRecord(Cursor aCursor)
	{
		super.importRecord(aCursor);
		getMfi().setSum(SqlQueryTool.getIntColumn("total",aCursor));
		getMfi().setStartTime(SqlQueryTool.getIntColumn("STARTDAY_INT",aCursor));
		getMfi().setEndTime(SqlQueryTool.getIntColumn("ENDDAY_INT",aCursor));
		getMfi().setDisplayName(SqlQueryTool.getStringColumn("STARTDAY",aCursor));
		// An empty STARTDAY falls back to a string resource, so the row still gets a label.
		if(StringUtils.isEmpty(getMfi().getDisplayName()))
		{
			getMfi().setDisplayName(ResLoadUtil.getStringById(mContext, R.id.music_topbar_title));
		}
        getMfi().setAlbumartUri(SqlQueryTool.getStringColumn("albumart_uri",aCursor));
	}
	
	public ImageDateFolderInfo getMfi()
	{
		return (ImageDateFolderInfo) getMi();
	}
}
