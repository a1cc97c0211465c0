/*
 * Lets the user pick a start and an end date for a settlement search and opens
 * SettlementListActivity with both. Both dates start as today and are shown as yyyy年MM月dd日 text.
 * Each panel tap parses its text and opens DateSelectorActivity, and a returned date is applied
 * only if start stays on or before end and the range counts fewer than four months.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.util.DateUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SettSearchActivity extends BaseActivity{
	@ViewInject(id=R.id.start_time)
	 TextView start_time;
	 @ViewInject(id=R.id.end_time)
	 TextView end_time;
	 @ViewInject(id=R.id.start_time_panel, click="start_time_panel_click")
	 View start_time_panel;
	 @ViewInject(id=R.id.end_time_panel, click="end_time_panel_click")
	 View end_time_panel;
	 @ViewInject(id = R.id.action_bar_confirm, click = "confirm")
	 ImageButton action_bar_confirm;
	 
	 DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	 /**
	  * The format of both date texts; every parse and format of them goes through it.
	  */
	 DateFormat dateFormat1 = new SimpleDateFormat("yyyy年MM月dd日");
	 
	 public void confirm(View v) {
		Intent intent = new Intent(SettSearchActivity.this, SettlementListActivity.class);
		// Removing 年, 月 and 日 turns the shown yyyy年MM月dd日 into yyyyMMdd.
		intent.putExtra("STARTDATE", start_time.getText().toString().replace("年","").replace("月","").replace("日",""));
		intent.putExtra("ENDDATE", end_time.getText().toString().replace("年","").replace("月","").replace("日",""));
		startActivity(intent);
	}
	 
	public void start_time_panel_click(View v) {
		try {
			Intent intent = new Intent(SettSearchActivity.this, DateSelectorActivity.class);
			// Opens the picker at the current start date, and request code 0 marks the reply as
			// the start; if the text cannot be parsed, the picker is not opened.
			intent.putExtra("ARG_KEY_DATE", dateFormat1.parse(start_time.getText().toString()));
			startActivityForResult(intent, 0);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public void end_time_panel_click(View v) {
		try {
			Intent intent = new Intent(SettSearchActivity.this, DateSelectorActivity.class);
			intent.putExtra("ARG_KEY_DATE", dateFormat1.parse(end_time.getText().toString()));
			startActivityForResult(intent, 1);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * True when date is before the end's midnight or formats to the same text, so the same
	 * calendar day passes even when it holds a later time of day.
	 */
	private boolean isLessThanEndTime(Date date) {
		boolean ret = false;
		try {
			ret = date.before(dateFormat1.parse(end_time.getText().toString()))
					|| end_time.getText().toString().equals(dateFormat1.format(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	private boolean isMoreThanStartTime(Date date) {
		boolean ret = false;
		try {
			ret = date.after(dateFormat1.parse(start_time.getText().toString()))
					|| start_time.getText().toString().equals(dateFormat1.format(date));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A missing Intent or a missing date leaves both texts unchanged.
		if(data!=null){
			try {
				Date retTime = (Date) data.getSerializableExtra("date");
				if(retTime!=null){
					if(requestCode == 0){
						Date startDate = retTime;
						Date endDate = dateFormat1.parse(end_time.getText().toString());
						// Order is checked before span, and each failure shows its own toast
						// without changing the text.
						if (isLessThanEndTime(retTime)) {
							if(isMonthSpanValid(startDate, endDate)) {
								start_time.setText(dateFormat1.format(retTime));
							} else {
								Toast.makeText(this, "最多只能查询3个月的数据", Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(this, R.string.trade_search_start_time_invalid_alert, Toast.LENGTH_SHORT).show();
					} else if(requestCode == 1) {
						Date startDate = dateFormat1.parse(start_time.getText().toString());
						Date endDate = retTime;
						if (isMoreThanStartTime(retTime)) {
							if(isMonthSpanValid(startDate, endDate)) {
								end_time.setText(dateFormat1.format(retTime));
							} else {
								Toast.makeText(this, "最多只能查询3个月的数据", Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(this, R.string.trade_search_end_time_invalid_alert, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sett_search);
		initActionBar();
		// Injection runs after setContentView, so the views exist, and before the texts are set,
		// since those need the bound fields.
		FinalActivity.initInjectedView(this);
		/**默认日期为当天*/
		start_time.setText(DateUtil.toDateStr(new Date(), "yyyy年MM月dd日"));
		end_time.setText(DateUtil.toDateStr(new Date(), "yyyy年MM月dd日"));
	}
	
	/**
	 * Counts months with the Date getters, whose year and zero-based month offsets cancel out in
	 * the differences. A month is added when the end day exceeds the start day: in the same year,
	 * months 0 to 3 with days 15 to 16 give 3 + 1 = 4 and are rejected, while days 15 to 15 give 3
	 * and pass.
	 */
	private boolean isMonthSpanValid(Date startDate, Date endDate) {
		try {
			int monthSpan = 0;
			monthSpan += (endDate.getYear()-startDate.getYear())*12;
			monthSpan += (endDate.getMonth()-startDate.getMonth());
			monthSpan += (endDate.getDate()>startDate.getDate()) ? 1 : 0;
			if(monthSpan >= 4)
				return false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
 }
