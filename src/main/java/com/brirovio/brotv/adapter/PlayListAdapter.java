/*
 * Feeds a ListView with one row per PlayListItem, showing its title in the listitem_title view of
 * the layout id given at construction. New rows keep a ViewHolder in their tag, and recycled rows
 * read it back instead of searching the view again.
 */
package com.brirovio.brotv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.brotv.R;
import com.brirovio.brotv.item.PlayListItem;

import java.util.ArrayList;

public class PlayListAdapter extends BaseAdapter{
    /**
     * Leaves PlayListArr null, so getCount and getView need the three-argument constructor.
     */
    public PlayListAdapter(){}
	ArrayList<PlayListItem> PlayListArr;

	Activity context;

	LayoutInflater inf;

	int layout;

	/**
	 * Keeps the caller's list by reference, so getCount and getView see later changes to it.
	 */
	public PlayListAdapter(Activity context, ArrayList<PlayListItem> PlayListArr, int layout) {
		super();
		this.context = context;
		this.PlayListArr = PlayListArr;
		inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are inflated with the activity's inflater, which is fetched on every call.
		LayoutInflater inflater = context.getLayoutInflater();
		ViewHolder holder;
		View rowView = convertView;

		if(rowView == null) {
			rowView = inflater.inflate(layout, null);

			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.listitem_title);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		PlayListItem item = PlayListArr.get(position);

		holder.title.setText(item.getTitle());

		return rowView;
	}

	static class ViewHolder {
		public ImageView imageView;
		public TextView title;
		public TextView updateDt;
		public TextView urlPath;
	}

	@Override
	public int getCount() {
		return PlayListArr.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

}
