/*
 * Feeds a ListView with one row per LinkListItem, showing its title in the listitem_title view of
 * the layout id given at construction. A new row stores its ViewHolder in the view's tag and a
 * recycled row reads it back, so only the text changes per position.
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
import com.brirovio.brotv.item.LinkListItem;

import java.util.ArrayList;

public class PlayLinkAdapter extends BaseAdapter{
    /**
     * Leaves listArr and inf null, so getCount and getView work only after the three-argument
     * constructor.
     */
    public PlayLinkAdapter(){}
	ArrayList<LinkListItem> listArr;

	Activity context;

	LayoutInflater inf;

	int layout;

	public PlayLinkAdapter(Activity context, ArrayList<LinkListItem> listArr, int layout) {
		super();
		this.context = context;
		this.listArr = listArr;
		inf = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layout = layout;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View rowView = convertView;

		// A recycled row must carry a holder from this adapter in its tag.
		if(rowView == null) {
			rowView = inf.inflate(layout, null);

			holder = new ViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.listitem_title);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		LinkListItem item = listArr.get(position);

		holder.title.setText(item.getTitle());

		return rowView;
	}

	static class ViewHolder {
		public TextView title;
	}

	@Override
	public int getCount() {
		return listArr.size();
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
