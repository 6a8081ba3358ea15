/*
 * Feeds a ListView with one row per LiveListItem, each inflated from the layout id given at
 * construction and showing the item's title. Rows are recycled: a new row gets a ViewHolder stored
 * in its tag, and a reused row reads that holder back. Each call rewrites the holder's title text
 * and urlPath for the current position.
 */
package com.brirovio.brotv.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brirovio.brotv.R;
import com.brirovio.brotv.item.LiveListItem;

import java.util.ArrayList;

public class LiveListViewAdapter extends BaseAdapter {

	Activity context;

	ArrayList<LiveListItem> LiveListArr;

	LayoutInflater inf;

	int layout;

	public LiveListViewAdapter(Activity context, ArrayList<LiveListItem> LiveItem,int layout) {
		super();
		this.context = context;
		this.LiveListArr = LiveItem;
		this.layout = layout;
		inf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView; // 현재 보여질 position번째의 row

		// There is no row to recycle here. The layout must contain live_title, otherwise
		// holder.title is null and setText throws.
		if (rowView == null) {
			rowView = inf.inflate(layout, null);

			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.live_title);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		LiveListItem item = LiveListArr.get(position);
		holder.urlPath = item.getUrl();

		holder.title.setText(item.getTitle());

		return rowView;
	}

	static class ViewHolder {
		public String urlPath;
		public TextView title;
	}

	@Override
	public int getCount() {
		return LiveListArr.size();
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
