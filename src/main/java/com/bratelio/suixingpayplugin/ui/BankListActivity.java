/*
 * Shows the bank names from the bank string array as a list and returns the one tapped. Each array
 * entry becomes a BankItem handed to BankAdapter. A tap puts that item's text under
 * BaseActivity.KEY in the result Intent, sets RESULT_OK and finishes.
 */
package com.bratelio.suixingpayplugin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.adapter.BankAdapter;
import com.bratelio.suixingpayplugin.data.BankItem;

import java.util.ArrayList;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class BankListActivity extends BaseActivity {

	@ViewInject(id = R.id.list)
	ListView list;

	BankAdapter mBankAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_bank_list);
		// Must come after setContentView so that ViewInject fields such as list are found in the
		// inflated layout.
		FinalActivity.initInjectedView(this);

		setTitleText("银行列表");

		String[] strs = getResources().getStringArray(R.array.bank);

		ArrayList<BankItem> datas = new ArrayList<BankItem>();

		// Item order follows the string array, so list position i maps to strs[i].
		for (int i = 0; i < strs.length; i++) {
			BankItem bi = new BankItem();
			bi.text = strs[i];
			datas.add(bi);
		}

		mBankAdapter = new BankAdapter(this, datas);
		list.setAdapter(mBankAdapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent();
				i.putExtra(KEY, mBankAdapter.getItem(position).text);
				setResult(RESULT_OK, i);
				finish();
			}
		});

	}

}
