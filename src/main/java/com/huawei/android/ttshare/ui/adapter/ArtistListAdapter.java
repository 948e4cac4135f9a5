/*
 * Supplies the rows of an artist list. getView inflates a row layout only when no recycled view is
 * passed in, and keeps that row's three text views in a holder stored as the view's tag. It then
 * fills the row from the artist at that position. Rows flagged as titles also show the artist's
 * first character as a header line above the name. The caller's list is held by reference, so the
 * row count and row contents follow later changes to that list.
 */
package com.huawei.android.ttshare.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.android.ttshare.R;
import com.huawei.android.ttshare.ui.view.ViewItemHolder;
import com.huawei.android.ttshare.ui.vo.ArtistVO;

import java.util.List;

public class ArtistListAdapter extends BaseAdapter {
    private Context mContext;
    private List<ArtistVO> dataList;
    private LayoutInflater mInflater;

    /**
     * The list must not be null, because getCount and getView call it directly with no check.
     */
    public ArtistListAdapter(final Context mContext, final List<ArtistVO> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
        this.mInflater = LayoutInflater.from(mContext);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getCount() {
        return dataList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getItem(int postion) {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getItemId(int postion) {
        return 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder mHolder = null;
        ArtistVO artist = dataList.get(position);
        // Only a fresh row pays for inflation and the findViewById lookups. A recycled row brings
        // its holder back through getTag.
        if (convertView == null) {
            mHolder = new ViewItemHolder();
            convertView = mInflater.inflate(R.layout.artist_list_item, null);
            mHolder.mAuthor = (TextView) convertView.findViewById(R.id.tv_list_item_title);
            mHolder.mText = (TextView) convertView.findViewById(R.id.tv_list_item_singer_name);
            mHolder.mFolderCount = (TextView) convertView.findViewById(R.id.tv_list_item_songs_num);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewItemHolder) convertView.getTag();
        }

        // Rows are recycled, so non-title rows must hide the header explicitly. Otherwise a header
        // left from an earlier title row would show again.
        if (artist.isTitle()) {
            mHolder.mAuthor.setText(artist.getFirstChar());
            mHolder.mAuthor.setVisibility(View.VISIBLE);
        } else {
            mHolder.mAuthor.setVisibility(View.GONE);
        }

        // author name
        mHolder.mText.setText(artist.getArtist());

        // The null check lets a row layout without a count view still bind. getMusicNum() fills
        // the format placeholder of the song-count string resource.
        if (mHolder.mFolderCount != null)
            mHolder.mFolderCount.setText(String.format(mContext.getString(R.string.list_item_songs_count),
                    artist.getMusicNum()));

        return convertView;
    }

}
