/*
 * Supplies a list of strings to a list view, one row per string, inflated from R.layout.item with
 * the string in its username text view. setList swaps in the list the rows read from, and until it
 * is called the count is zero.
 */
package com.huawei.multiscreen.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huawei.mytime.R;

import java.util.List;

/**
 * The box's user names as a list (login screen and the home's login window), one R.layout.item
 * row per name.
 */
public class ListAdapter extends BaseAdapter {

    private List<String> mList = null;

    private Context mContext;

    public ListAdapter(Context context) {
        mContext = context;
    }

    public void setList(List<String> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows show before setList.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int id) {
        // The position itself serves as the item id.
        return id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row rather than reusing convertView.
        View view = View.inflate(mContext, R.layout.item, null);
        TextView textview = (TextView) view.findViewById(R.id.username);
        textview.setText(mList.get(position));

        return view;
    }
}
