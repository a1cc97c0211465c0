/*
 * Shows a list of BankItem as rows of item_bank, setting each row's item_text to the item's text.
 * Rows are recycled, but the text view is looked up again on every call.
 */
package com.bratelio.suixingpayplugin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.data.BankItem;

import java.util.ArrayList;

/**
 * The bank list: one name a row.
 */
public class BankAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<BankItem> list;

	public BankAdapter(Context context, ArrayList<BankItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public BankItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it stays tied to an item only while the list keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with attachToRoot false applies the row root's XML layout params
			// without adding the row; the list adds it itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_bank, parent, false);
		}
		((TextView) convertView.findViewById(R.id.item_text)).setText(getItem(position).text);
		return convertView;
	}
}
