/*
 * Lists branch stores passed in by the launching Intent and lets the user pick one. onCreate reads
 * a serialized FendianInfo under "list" and the currently selected name under "title", and gives
 * its RESULTLIST and that name to FendianAdapter. Each row marks the store whose NAME equals the
 * title as selected. Tapping a row or its icon marks that row selected and starts
 * HomeTradeFragment with the chosen FenDian under the "item" extra.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.FenDian;
import com.bratelio.merchantandroidclient.entity.FendianInfo;

import java.util.ArrayList;

public class FenDianSelectorActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fendianselector);
		ListView fendianlist = (ListView) findViewById(R.id.fendianlistview);
		// The launching Intent must carry a FendianInfo under "list", since RESULTLIST is read
		// from it right away.
		FendianInfo fendianInfo = (FendianInfo) getIntent()
				.getSerializableExtra("list");
		ArrayList<FenDian> fenDianlist = fendianInfo.RESULTLIST;
		String fendianName = getIntent().getStringExtra("title");
		fendianlist.setAdapter(new FendianAdapter(fendianName, fenDianlist));
	}

	class FendianAdapter extends BaseAdapter {
		ArrayList<FenDian> fenDianList;
		String curName;

		/**
		 * curName must not be null, because getView calls curName.equals for every row.
		 */
		FendianAdapter(String curName, ArrayList<FenDian> data) {
			fenDianList = data;
			this.curName = curName;
		}

		@Override
		public int getCount() {
			return fenDianList.size();
		}

		@Override
		public Object getItem(int position) {
			return fenDianList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a fresh row on each call instead of reusing convertView, so no icon or
			// listener state from another position carries over.
			convertView = getLayoutInflater().inflate(R.layout.fendianitem,
					null);
			final FenDian fendian = fenDianList.get(position);
			final ImageButton img = (ImageButton) convertView
					.findViewById(R.id.img);
			TextView fendianName = (TextView) convertView
					.findViewById(R.id.name);
			fendianName.setText(fendian.NAME);
			// Example: with title "A", a row whose NAME is "A" gets icon_select and every other
			// row gets icon_unselect; a null NAME only makes that row unselected.
			if (curName.equals(fendian.NAME)) {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_select));
			} else {
				img.setImageDrawable(getResources().getDrawable(
						R.drawable.icon_unselect));
			}
			// The row and the ImageButton get identical handlers because an ImageButton is
			// clickable and takes its own taps, which would not reach the row listener.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only this row's icon changes here; a row that matched the title keeps its
					// selected icon.
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_select));
					Intent mainIntent = new Intent(FenDianSelectorActivity.this, HomeTradeFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", fendian);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				}
			});
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					img.setImageDrawable(getResources().getDrawable(
							R.drawable.icon_select));
					Intent mainIntent = new Intent(FenDianSelectorActivity.this, HomeTradeFragment.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("item", fendian);
					mainIntent.putExtras(bundle);
					startActivity(mainIntent);
				}
			});

			return convertView;
		}

	}

}
