/*
 * Binds a list of withdrawal accounts to rows of the withdrawals_ltem layout, each showing a bank
 * image, a masked card number, the account name and a selection icon. Each getView call stores the
 * current record in the shared tradingAccount field and the current holder in mViewHolder. The
 * icon depends on the isDefaultFlg passed to the constructor and on each record's default flag and
 * click state.
 */
package com.bratelio.merchantandroidclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.TradingAccount;
import com.bratelio.merchantandroidclient.util.ImageLoaderUtils;
import com.bratelio.shoushua.utils.CardNumUtil;

import java.util.List;

public class WithdrawalsAdapter extends BaseAdapter {

	private final static String TAG = WithdrawalsAdapter.class.getSimpleName();

	Context mContext;
	List<TradingAccount> list;
	ViewHolder mViewHolder = null;
	/**
	 * Set from the constructor; when true, rows whose default flag is 01 are drawn selected
	 * whatever their click state.
	 */
	boolean isDefaultFlg;
	TradingAccount tradingAccount;

	/**
	 * 构造
	 */
	public WithdrawalsAdapter(List<TradingAccount> list, Context mContext,
			boolean ishavaDefault) {
		super();
		this.list = list;
		this.mContext = mContext;
		this.isDefaultFlg = ishavaDefault;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The record is read before the view is prepared, so a position outside the list throws
		// before any inflation.
		tradingAccount = list.get(position);
		Log.i(TAG, "TradingAccount=" + tradingAccount);
		Log.i("111", "没有默认账户");
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.withdrawals_ltem, null);
			mViewHolder = new ViewHolder();
			mViewHolder.with_item_bank_image = (ImageView) convertView
					.findViewById(R.id.with_item_bank_image);// 银行头像
			mViewHolder.with_item_bank_id = (TextView) convertView
					.findViewById(R.id.with_item_bank_id);// 卡号
			mViewHolder.with_item_image = (ImageView) convertView
					.findViewById(R.id.with_item_image);// 是否选中
			mViewHolder.light_account_name = (TextView) convertView
					.findViewById(R.id.light_account_name);
			convertView.setTag(mViewHolder);

		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		// The bank image is loaded from the record's BANKPHOTO value into the row's image view
		// through ImageLoaderUtils.
		ImageLoaderUtils.getImage(mContext).displayImage(
				tradingAccount.getBANKPHOTO(), mViewHolder.with_item_bank_image);
		// The card number is masked by CardNumUtil only when present; with a null number a
		// recycled row keeps its previous text.
		if(tradingAccount.getACCOUNTNO() != null){
			mViewHolder.with_item_bank_id.setText(CardNumUtil.disposeCardNumber(tradingAccount.getACCOUNTNO()));
		}
		mViewHolder.light_account_name
				.setText(tradingAccount.getACCOUNTNAME());

		// The icon is reset to unselected first, so a recycled row never keeps a stale selected
		// state.
		mViewHolder.with_item_image
				.setBackgroundResource(R.drawable.icon_unselect);
		// Only when isDefaultFlg is true does the record's 01 default flag win; otherwise
		// isOnItemClick alone picks the selected or unselected icon.
		if (isDefaultFlg && "01".equals(tradingAccount.getDefaultFlg())) {
			mViewHolder.with_item_image
					.setBackgroundResource(R.drawable.icon_select);
		} else {
			if (tradingAccount.isOnItemClick()) {
				mViewHolder.with_item_image
						.setBackgroundResource(R.drawable.icon_select);
			} else {
				mViewHolder.with_item_image
						.setBackgroundResource(R.drawable.icon_unselect);
			}
		}

		return convertView;
	}

	/**
	 * 检查是否有默认卡
	 */
	private boolean checkIsHaveUser() {
		for (int i = 0; i < list.size(); i++) {
			if (tradingAccount.getDefaultFlg() == "01") {
				Log.i("111", "有默认账户");
				isDefaultFlg = true;
			} else {
				isDefaultFlg = false;
			}
		}
		return isDefaultFlg;
	}

	/**
	 * ViewHolder
	 *
	 */
	class ViewHolder {
		ImageView with_item_bank_image;
		TextView with_item_bank_id;
		ImageView with_item_image;
		TextView light_account_name;
	}
}
