/*
 * Binds a list of trading records to rows of the trading_info_item layout, showing start date and
 * time, amount, fee and a review status label. getCount treats a null list as empty. getItem and
 * getItemId return null and 0 for every position, so callers must keep their own list to look up
 * records.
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
import com.bratelio.merchantandroidclient.entity.TradingInfoList;

import java.util.List;

public class TradingInfoAdapter extends BaseAdapter {

	private final static String TAG = TradingInfoAdapter.class.getSimpleName();
	Context mContext;
	List<TradingInfoList> list;
	ViewHolder mViewHolder;
	
	public TradingInfoAdapter(Context mContext, List<TradingInfoList> list) {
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
		// Recycled rows reuse the holder kept in the view tag instead of repeating the
		// findViewById lookups.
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
		TradingInfoList mTradingInfoList = list.get(position);
		// getStartDt needs at least eight characters and getStartTm at least four, for example
		// 12345678 and 9876 give 1234-56-78 98:76; shorter or null values throw.
		mViewHolder.trad_info_item_time.setText(mTradingInfoList.getStartDt().substring(0,4) + "-" + mTradingInfoList.getStartDt().substring(4,6) + "-" + mTradingInfoList.getStartDt().substring(6,8) + " " + mTradingInfoList.getStartTm().substring(0,2) + ":" +  mTradingInfoList.getStartTm().substring(2,4));
		mViewHolder.trad_info_item_money.setText(mTradingInfoList.getStmAmt());
		Log.i(TAG, "StmFeeAtm=" + mTradingInfoList.getStmFeeAmt());
		mViewHolder.trad_info_item_trad_money.setText(mTradingInfoList.getStmFeeAmt());
		
		// Codes 00, 01 and 02 map to pending review, review succeeded and review rejected labels;
		// any other code sets no text, so a recycled row keeps the label of the row it last
		// showed.
		String stmSts =  mTradingInfoList.getStmSts();
		if("00".equals(stmSts)){
			mViewHolder.trad_info_item_style.setText("待审核");
		}else if("01".equals(stmSts)){
			mViewHolder.trad_info_item_style.setText("审核成功");
		}else if("02".equals(stmSts)){
			mViewHolder.trad_info_item_style.setText("审核拒绝");
		}
		
		return convertView;
	}
	
	class ViewHolder {
		TextView trad_info_item_time;
		TextView trad_info_item_money;
		TextView trad_info_item_trad_money;
		TextView trad_info_item_style;
	}

}
