/*
 * Binds a list of settlement records to rows of the trading_info_item layout, showing each
 * record's date, settled amount, fee and remark. getCount treats a null list as empty. getItem and
 * getItemId return null and 0 for every position, so callers must read records from their own
 * list.
 */
package com.bratelio.merchantandroidclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.SettleAccountsInfoList;

import java.util.List;

public class SettleAccountsInfoAdapter extends BaseAdapter {

	private final static String TAG = SettleAccountsInfoAdapter.class.getSimpleName();
	Context mContext;
	List<SettleAccountsInfoList> list;
	ViewHolder mViewHolder;
	
	public SettleAccountsInfoAdapter(Context mContext, List<SettleAccountsInfoList> list) {
		super();
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size() ;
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
		// A row is inflated only when no recycled view is passed in; the holder stored as the
		// view's tag lets later calls skip the findViewById lookups.
		if (convertView == null) {
			mViewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.trading_info_item, null);
			mViewHolder.trad_info_item_time = (TextView) convertView.findViewById(R.id.trad_info_item_time);
			mViewHolder.trad_info_item_money = (TextView) convertView.findViewById(R.id.trad_info_item_money);
			mViewHolder.trad_info_item_trad_money = (TextView) convertView.findViewById(R.id.trad_info_item_trad_money);
			mViewHolder.trad_info_item_style = (TextView) convertView.findViewById(R.id.trad_info_item_style);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		SettleAccountsInfoList mTradingInfoList = list.get(position);
		// getStrDt must hold at least eight digit characters in year, month, day order, for
		// example 12345678 shows as 1234-56-78 followed by a space; a shorter or null value
		// throws.
		mViewHolder.trad_info_item_time.setText(mTradingInfoList.getStrDt().substring(0,4) + "-" + mTradingInfoList.getStrDt().substring(4,6) + "-" + mTradingInfoList.getStrDt().substring(6,8) +" ");
		mViewHolder.trad_info_item_money.setText(mTradingInfoList.getSetAmt());
		Log.i(TAG, "StmFeeAtm=" + mTradingInfoList.getSetFeeAmt());
		mViewHolder.trad_info_item_trad_money.setText(mTradingInfoList.getSetFeeAmt());
		
		mViewHolder.trad_info_item_style.setText(mTradingInfoList.getSetRmk());
		
		return convertView;
	}
	
	class ViewHolder {
		TextView trad_info_item_time;
		TextView trad_info_item_money;
		TextView trad_info_item_trad_money;
		TextView trad_info_item_style;
	}

}
