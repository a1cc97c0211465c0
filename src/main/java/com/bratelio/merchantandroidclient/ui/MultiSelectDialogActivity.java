/*
 * Shows a titled list of SelectItem entries passed in the launching intent and lets the user mark
 * at most one. On confirm it returns that item as a Parcelable extra under KEY_RESULT with result
 * code RESULT_DATA. The choice lives in selectedItem: onselect updates it and the checkmarks on
 * visible rows, and the adapter redraws checkmarks by comparing each row's item to it by
 * reference. Unless the title is the store title, an extra "all" entry with value
 * RESULT_DATA_NULL_VALUE is appended.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.ui.TradeSearchActivity.SelectItem;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MultiSelectDialogActivity extends Activity {
	public static final String KEY_DATA = "data";
	public static final String KEY_RESULT = "result";
	public static final int RESULT_DATA = 0;
	/**
	 * Value carried by the appended "all" entry, which lets callers tell it apart from real
	 * values.
	 */
	public static final String RESULT_DATA_NULL_VALUE = "null";
	public static final String KEY_TITLE = "title";

	@ViewInject(id = R.id.title)
	TextView title;

	@ViewInject(id = R.id.listView)
	ListView listView;

	@ViewInject(click = "cancel", id = R.id.cancel)
	TextView mCancel;

	@ViewInject(click = "confirm", id = R.id.confirm)
	TextView mConfirm;

	ArrayList<SelectItem> items = new ArrayList<>();

	ListAdapter adapter = new ListAdapter();
	private int curSelectPos;
	
	/**
	 * Returns the current selection, which is null if nothing was picked and the list was not the
	 * store list.
	 */
	public void confirm(View v){
		Intent data = new Intent();
		data.putExtra(KEY_RESULT, selectedItem);
		setResult(RESULT_DATA, data);
		finish();
	}
	
	public void cancel(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_select_dialog);
		FinalActivity.initInjectedView(this);
		
		title.setText(getIntent().getStringExtra(KEY_TITLE));
		// The caller must pass a list under KEY_DATA, because addAll throws on a null list.
		items.addAll(getIntent().<SelectItem> getParcelableArrayListExtra(KEY_DATA));
		// The catch-all entry goes last, so positions in the passed list still match list
		// positions. For the store list, the "curSelectPos" extra (default 0) must index an
		// existing item, so an empty store list would throw.
		if(!"门店".equals(getIntent().getStringExtra(KEY_TITLE))){
			items.add(new SelectItem("全部", RESULT_DATA_NULL_VALUE));
		}else{
			// store list: preselect the entry at the passed position
			selectedItem = items.get(getIntent().getIntExtra("curSelectPos", 0));
		}
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setAdapter(adapter);
		// Row clicks and clicks on the check view itself both go through onselect.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SelectItem item = items.get(position);
				View checkbox = view.findViewById(R.id.check);
				onselect(item, checkbox);
			}
		});
	}
	
	/**
	 * Clears the selected state on every row currently shown, then sets it on the tapped row's
	 * check view. Rows off screen are corrected when getView redraws them from selectedItem.
	 */
	public void onselect(SelectItem item, View checkbox){
		if(checkbox == null || item == null)
			return;
		
		selectedItem = item;
		for(int i=0;i<listView.getChildCount();i++){
			View view = listView.getChildAt(i);
			if(view != null){
				View chb = view.findViewById(R.id.check);
				if(chb != null){
					chb.setSelected(false);
				}
			}
		}
		checkbox.setSelected(true);
	}
	SelectItem selectedItem;

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			if (position >= 0 && position < items.size())
				return items.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SelectItem item = items.get(position);
			// Reused rows keep their earlier listener and state, so both are reset below on every
			// bind.
			if (convertView == null) {
				convertView = LayoutInflater.from(MultiSelectDialogActivity.this).inflate(R.layout.multi_select_dialog_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			((TextView) convertView.findViewById(R.id.text)).setText(item.key);
			final View checkbox = convertView.findViewById(R.id.check);
			checkbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onselect(item, checkbox);
				}
			});
			// The comparison is by reference, which works because the preselected store item and
			// clicked items are the same objects held in items.
			if (selectedItem == item) {
				checkbox.setSelected(true);
			} else {
				checkbox.setSelected(false);
			}
			return convertView;
		}

	}
}
