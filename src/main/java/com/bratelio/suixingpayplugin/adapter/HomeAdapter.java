/*
 * Grid adapter over a list of plugin HomeItem: each cell is an item_home view whose image takes
 * item.img as a resource id and whose label takes item.text. Recycled cells are reused as they
 * are, and both child views are found again on each bind.
 */
package com.bratelio.suixingpayplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.data.HomeItem;

import java.util.List;

/**
 * The plugin's home grid: an icon and a label per item.
 */
public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<HomeItem> list;

	public HomeAdapter(Context context, List<HomeItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public HomeItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching keeps the cell's XML layout params;
			// the grid adds the view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home, parent, false);
		}
		// getItem throws for a position outside the list, so a change to the list's size needs
		// notifyDataSetChanged before the grid binds again.
		HomeItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.home_item_img)).setImageResource(item.img);
		((TextView) convertView.findViewById(R.id.home_item_text)).setText(item.text);
		return convertView;
	}
}
