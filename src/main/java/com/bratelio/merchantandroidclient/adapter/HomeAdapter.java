/*
 * Feeds the home grid from a caller-owned list of HomeItem, inflating item_home for each cell and
 * filling its icon and label. getView reuses recycled cells through a ViewHolder kept in the
 * view's tag, so findViewById runs only when a cell is first inflated.
 */
package com.bratelio.merchantandroidclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.HomeItem;

import java.util.List;

/**
 * The home grid: one icon and label per item. getItem returns the HomeItem, whose img is the key
 * HomeActivity dispatches on.
 */
public class HomeAdapter extends BaseAdapter {

	Context mContext;
	List<HomeItem> list;

	public HomeAdapter(Context mContext, List<HomeItem> list) {
		super();
		this.mContext = mContext;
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
		// The id is just the position, so it stays tied to an item only while the list is not
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home, null);
			mViewHolder.home_item_img = (ImageView) convertView.findViewById(R.id.home_item_img);
			mViewHolder.home_item_text = (TextView) convertView.findViewById(R.id.home_item_text);
			// The holder goes in the tag so that the else branch can get the child views of a
			// recycled cell back without searching the layout again.
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		HomeItem item = getItem(position);
		// item.img is passed as a drawable resource id.
		mViewHolder.home_item_img.setImageResource(item.img);
		mViewHolder.home_item_text.setText(item.text);
		return convertView;
	}

	class ViewHolder {
		ImageView home_item_img;
		TextView home_item_text;
	}
}
