/*
 * Lets the user set filters for a trade search and opens TradeListActivity with them. Store, trade
 * type, consumer group, payment method, card kind and card organisation are each picked in
 * MultiSelectDialogActivity, and start and end dates in DateSelectorActivity. Each picker is
 * started with its own request code, and onActivityResult uses that code to route the answer.
 * Picked filters build up in the shared JsonObject extra, and the store code is kept in MERC_ID.
 * confirm then adds the typed fields, turns both date labels into plain digits and sends
 * everything on.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.FenDian;
import com.bratelio.merchantandroidclient.entity.FendianInfo;
import com.bratelio.merchantandroidclient.entity.parser.EntityParser;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.widget.time.ScreenInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TradeSearchActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Store code passed on as MERC_ID. It is set to the first store in onCreate and replaced by a
	 * request 6 result; it stays null if no store list could be loaded.
	 */
	private String MERC_ID;
	@ViewInject(id = R.id.mendian)
	TextView mMendian;
	@ViewInject(id = R.id.jiaoyileixing)
	TextView mJiaoyileixing;
	@ViewInject(id = R.id.jiaoyileixing_panel, click = "onClick")
	LinearLayout mJiaoyileixingPanel;

	@ViewInject(id = R.id.xiaofeirenqun)
	TextView mXiaofeirenqun;
	@ViewInject(id = R.id.xiaofeirenqun_panel, click = "onClick")
	LinearLayout mXiaofeirenqunPanel;

	@ViewInject(id = R.id.zhifufangshi)
	TextView mZhifufangshi;
	@ViewInject(id = R.id.zhifufangshi_panel, click = "onClick")
	LinearLayout mZhifufangshiPanel;

	@ViewInject(id = R.id.kazhong_panel, click = "onClick")
	LinearLayout mKazhongPanel;
	@ViewInject(id = R.id.kazhong)
	TextView kazhong;

	@ViewInject(id = R.id.kazuzhi_panel, click = "onClick")
	LinearLayout mKazuzhiPanel;
	@ViewInject(id = R.id.kazuzhi)
	TextView kazuzhi;

	@ViewInject(id = R.id.zhongduanhao_panel)
	LinearLayout mZhongduanhaoPanel;
	@ViewInject(id = R.id.zhongduanhao)
	EditText mZhongduanhao;

	@ViewInject(id = R.id.picihao_panel)
	LinearLayout mPicihaoPanel;
	@ViewInject(id = R.id.picihao)
	EditText mPicihao;

	@ViewInject(id = R.id.liushuihao_panel)
	LinearLayout mLiushuihaoPanel;
	@ViewInject(id = R.id.liushuihao)
	EditText mLiushuihao;

	@ViewInject(id = R.id.jiansuocankaohao_panel)
	LinearLayout mJiansuocankaohaoPanel;
	@ViewInject(id = R.id.jiansuocankaohao)
	EditText mJiansuocankaohao;
	@ViewInject(id = R.id.start_time_panel, click = "start_time_panel_click")
	View start_time_panel;
	@ViewInject(id = R.id.end_time_panel, click = "end_time_panel_click")
	View end_time_panel;
	@ViewInject(id = R.id.start_time_panel)
	LinearLayout mStartTimePanel;
	@ViewInject(id = R.id.end_time_panel)
	LinearLayout mEndTimePanel;

	@ViewInject(id = R.id.selector_today, click = "locToday")
	TextView selector_today;
	@ViewInject(id = R.id.selector_ok, click = "selector_ok")
	TextView selector_ok;
	@ViewInject(id = R.id.selector_today)
	TextView mSelectorToday;
	@ViewInject(id = R.id.selector_ok)
	TextView mSelectorOk;
	@ViewInject(id = R.id.action_bar_confirm, click = "confirm")
	ImageButton action_bar_confirm;

	@ViewInject(id = R.id.start_time)
	TextView start_time;
	@ViewInject(id = R.id.end_time)
	TextView end_time;
	@ViewInject(id = R.id.start_time)
	TextView mStartTime;
	@ViewInject(id = R.id.end_time)
	TextView mEndTime;
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_search);
		initActionBar();

		// The @ViewInject fields stay null until this runs, and it needs the layout from
		// setContentView to find their ids. Every view access below depends on this order.
		FinalActivity.initInjectedView(this);

		getLayoutInflater().inflate(R.layout.timepicker, null);
		new ScreenInfo(this);
		// Both labels start at today in the same pattern dateFormat parses, so the later parse
		// calls on the label text succeed.
		start_time.setText(DateUtil.toDateStr(new Date(), "yyyy年MM月dd日"));
		end_time.setText(DateUtil.toDateStr(new Date(), "yyyy年MM月dd日"));
		try {
			FendianInfo fendianInfo = AuthInfo.getCurrentAuthInfo().getFendianinfo();
			ArrayList<FenDian> fenDians = fendianInfo.RESULTLIST;
			// The first store is the default. With exactly one store, the arrow is hidden and the
			// panel disabled, so the store picker cannot be opened.
			if (fenDians != null && fenDians.size() > 0) {
				FenDian fendian = fenDians.get(0);
				mMendian.setText(fendian.NAME);
				MERC_ID = fendian.CODE;
				mendianItem = new SelectItem(fendian.NAME, fendian.CODE);
				if (fenDians.size() == 1) {
					mMengdianPanel.findViewById(R.id.imageView7).setVisibility(View.INVISIBLE);
					mMengdianPanel.setEnabled(false);
					mMengdianPanel.setClickable(false);
				}
			}
		} catch (EntityParser.ParserException e1) {
			e1.printStackTrace();
		}
	}

	int type = 0;
	@ViewInject(id = R.id.mengdian_panel, click = "onClick")
	LinearLayout mMengdianPanel;
	/**
	 * Currently chosen store. onClick uses it to work out the preselected position for the picker.
	 */
	SelectItem mendianItem;

	/** 快捷选择项的点击事件 */
	@Override
	public void onClick(View v) {
		// Each option panel sends its list as "data" with a "title" and its own request code: 1
		// trade type, 2 consumer group, 3 payment method, 4 card kind, 5 card organisation, 6
		// store. onActivityResult relies on these codes.
		switch (v.getId()) {
		case R.id.mengdian_panel: {
			// 门店
			Intent intent = new Intent(this, MultiSelectDialogActivity.class);
			ArrayList<SelectItem> mendian = new ArrayList<TradeSearchActivity.SelectItem>();
			try {
				FendianInfo fendianInfo = AuthInfo.getCurrentAuthInfo().getFendianinfo();
				ArrayList<FenDian> fenDians = fendianInfo.RESULTLIST;
				for (FenDian fd : fenDians) {
					SelectItem item = new SelectItem(fd.NAME, fd.CODE);
					// Matching is by the shown store name. If no name matches, mendianItem keeps
					// an item from an earlier list.
					if (fd.NAME.equals(mMendian.getText().toString())) {
						mendianItem = item;
					}
					mendian.add(item);
				}
				intent.putParcelableArrayListExtra("data", mendian);
				// indexOf compares with equals, which SelectItem does not override, so only an
				// item from this same list is found; otherwise the position sent is -1.
				intent.putExtra("curSelectPos", mendian.indexOf(mendianItem));
				intent.putExtra("title", "门店");
				startActivityForResult(intent, 6);
			} catch (EntityParser.ParserException e) {
				e.printStackTrace();
			}
		}
			break;
		case R.id.xiaofeirenqun_panel: {
			// 消费人群
			Intent intent = new Intent(this, MultiSelectDialogActivity.class);
			ArrayList<SelectItem> xfrq = new ArrayList<TradeSearchActivity.SelectItem>();
			xfrq.add(new SelectItem("会员", "1"));
			xfrq.add(new SelectItem("非会员", "2"));
			intent.putParcelableArrayListExtra("data", xfrq);
			intent.putExtra("title", "消费人群");
			startActivityForResult(intent, 2);
		}
			break;
		case R.id.zhifufangshi_panel: {
			// 支付方式
			Intent intent = new Intent(this, MultiSelectDialogActivity.class);
			ArrayList<SelectItem> zffs = new ArrayList<TradeSearchActivity.SelectItem>();
			zffs.add(new SelectItem("刷卡", "1"));
			zffs.add(new SelectItem("现金", "2"));
			zffs.add(new SelectItem("优惠券", "3"));
			zffs.add(new SelectItem("积分", "4"));
			intent.putParcelableArrayListExtra("data", zffs);
			intent.putExtra("title", "支付方式");
			startActivityForResult(intent, 3);
		}
			break;
		case R.id.kazhong_panel: {
			// 卡种
			Intent intent = new Intent(this, MultiSelectDialogActivity.class);
			ArrayList<SelectItem> kz = new ArrayList<TradeSearchActivity.SelectItem>();
			kz.add(new SelectItem("内卡", "0"));
			kz.add(new SelectItem("外卡", "1"));
			intent.putParcelableArrayListExtra("data", kz);
			intent.putExtra("title", "卡种");
			startActivityForResult(intent, 4);
		}
			break;
		case R.id.kazuzhi_panel: {
			// 卡组织
			Intent intent = new Intent(this, MultiSelectDialogActivity.class);
			ArrayList<SelectItem> kzz = new ArrayList<TradeSearchActivity.SelectItem>();
			kzz.add(new SelectItem("VISA", "0"));
			kzz.add(new SelectItem("MASTERCARD", "1"));
			kzz.add(new SelectItem("AMERICAN\tEXPRESS", "2"));
			kzz.add(new SelectItem("大莱", "3"));
			kzz.add(new SelectItem("JCB", "4"));
			kzz.add(new SelectItem("银联", "5"));
			intent.putParcelableArrayListExtra("data", kzz);
			intent.putExtra("title", "卡组织");
			startActivityForResult(intent, 5);
		}
			break;
		case R.id.jiaoyileixing_panel: {
			// 交易类型条目的点击事件
			Intent intent = new Intent(this, MultiSelectDialogActivity.class);
			ArrayList<SelectItem> jylx = new ArrayList<TradeSearchActivity.SelectItem>();
			// The second argument of each item is the code stored under TRADETYPE when it is
			// chosen.
			jylx.add(new SelectItem("消费", "10110001"));
			jylx.add(new SelectItem("消费撤销", "10110002"));
			jylx.add(new SelectItem("预授权完成", "10110005"));
			jylx.add(new SelectItem("预授权完成撤销", "10110006"));
			jylx.add(new SelectItem("退货", "10110008"));
			intent.putParcelableArrayListExtra("data", jylx);
			intent.putExtra("title", "交易类型");
			startActivityForResult(intent, 1);
		}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null result leaves all filters as they were, and the super call still runs.
		if (data != null) {
			if (requestCode == 11) {
				// 开始时间回调
				try {
					Date retTime = (Date) data.getSerializableExtra("date");
					if (retTime == null)
						return;
					Date startDate = retTime;
					// The end date is read back from its label, so this relies on the label
					// keeping the dateFormat pattern.
					Date endDate = dateFormat.parse(end_time.getText().toString());
					// The new start must not be after the end, and only then is the span checked.
					// Each failure shows its own toast and leaves the label unchanged.
					if (isLessThanEndTime(retTime)) {
						if (isMonthSpanValid(startDate, endDate)) {
							start_time.setText(dateFormat.format(retTime));
						} else {
							Toast.makeText(this, "最多只能查询3个月的数据", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(this, R.string.trade_search_start_time_invalid_alert, Toast.LENGTH_SHORT)
								.show();
					}
					// Returning here keeps a date result from reaching the option handling below.
					// After a parse failure, control goes on to that handling instead.
					return;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (requestCode == 12) {
				// 结束时间回调
				try {
					Date retTime = (Date) data.getSerializableExtra("date");
					if (retTime != null) {
						Date startDate = dateFormat.parse(start_time.getText().toString());
						Date endDate = retTime;
						// Same checks as for the start date, but the new end must not be before
						// the current start.
						if (isMoreThanStartTime(retTime)) {
							if (isMonthSpanValid(startDate, endDate)) {
								end_time.setText(dateFormat.format(retTime));
							} else {
								Toast.makeText(this, "最多只能查询3个月的数据", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(this, R.string.trade_search_end_time_invalid_alert, Toast.LENGTH_SHORT)
									.show();
						}
					}
					return;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// 快捷元素回调
			SelectItem ret = data.getParcelableExtra("result");
			if (ret == null) {
				return;
			}
			switch (requestCode) {
			case 1:
				// 交易类型
				mJiaoyileixing.setText(ret.key);
				// Gson's addProperty replaces any value already stored under the key, so choosing
				// again overwrites the earlier choice.
				extra.addProperty("TRADETYPE", ret.value);
				// The "all" entry, whose value is the string "null", drops that filter from extra, so
				// the search sends no value for it.
				if ("null".equals(ret.value)) {
					extra.remove("TRADETYPE");
				}
				break;
			case 2:
				// 消费人群
				mXiaofeirenqun.setText(ret.key);
				extra.addProperty("CONGROUPS", ret.value);
				if ("null".equals(ret.value)) {
					extra.remove("CONGROUPS");
				}
				break;
			case 3:
				// 支付方式
				mZhifufangshi.setText(ret.key);
				extra.addProperty("PAYTYPE", ret.value);
				if ("null".equals(ret.value)) {
					extra.remove("PAYTYPE");
				}
				break;
			case 4:
				// 卡种
				kazhong.setText(ret.key);
				extra.addProperty("ENDFLG", ret.value);
				if ("null".equals(ret.value)) {
					extra.remove("ENDFLG");
				}
				break;
			case 5:
				// 卡组织,ISSORGNO
				kazuzhi.setText(ret.key);
				extra.addProperty("ISSORGNO", ret.value);
				if ("null".equals(ret.value)) {
					extra.remove("ISSORGNO");
				}
				break;
			case 6:
				// 门店
				mMendian.setText(ret.key);
				// The store is kept out of extra; confirm sends it separately as MERC_ID.
				MERC_ID = ret.value;
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * One picker entry: key is the text shown to the user, value is the code used in the search.
	 * Instances travel between activities as Parcelables.
	 */
	public static class SelectItem implements Parcelable {
		public String key;
		public String value;

		public SelectItem(String key, String value) {
			super();
			this.key = key;
			this.value = value;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The field order written here must match the order the Parcel constructor reads back:
			// key first, then value.
			dest.writeString(this.key);
			dest.writeString(this.value);
		}

		public SelectItem(Parcel source) {
			this.key = source.readString();
			this.value = source.readString();
		}

		/**
		 * Android rebuilds items from a Parcel through this creator, for example when the dialog
		 * reads "data" and when "result" comes back.
		 */
		public static final Parcelable.Creator<SelectItem> CREATOR = new Creator<SelectItem>() {

			@Override
			public SelectItem[] newArray(int size) {
				return new SelectItem[size];
			}

			@Override
			public SelectItem createFromParcel(Parcel source) {
				return new SelectItem(source);
			}
		};
	}

	/**
	 * Same pattern as the date labels, so label text and Date values convert both ways.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	/**
	 * Collects filters for the whole life of the activity; confirm serialises it into the "extra"
	 * string.
	 */
	JsonObject extra = new JsonObject();

	/**
	 * Stripping 年, 月 and 日 turns a label of the form yyyy年MM月dd日 into yyyyMMdd digits for
	 * STARTDATE and ENDDATE.
	 */
	public void confirm(View v) {
		Intent intent = new Intent(this, TradeListActivity.class);
		intent.putExtra("STARTDATE", start_time.getText().toString().replace("年", "").replace("月", "")
				.replace("日", ""));
		intent.putExtra("ENDDATE", end_time.getText().toString().replace("年", "").replace("月", "").replace("日", ""));
		// Each typed key is removed first, so a field emptied since an earlier confirm does not
		// keep its old value in extra.
		extra.remove("TRMCODE");
		if (!TextUtils.isEmpty(mZhongduanhao.getText().toString())) {
			extra.addProperty("TRMCODE", mZhongduanhao.getText().toString());
		}

		extra.remove("BATCHCODE");
		if (!TextUtils.isEmpty(mPicihao.getText().toString())) {
			extra.addProperty("BATCHCODE", mPicihao.getText().toString());
		}
		extra.remove("LOGNO");
		if (!TextUtils.isEmpty(mLiushuihao.getText().toString())) {
			extra.addProperty("LOGNO", mLiushuihao.getText().toString());
		}
		extra.remove("QUEWRY_NO");
		if (!TextUtils.isEmpty(mJiansuocankaohao.getText().toString())) {
			extra.addProperty("QUEWRY_NO", mJiansuocankaohao.getText().toString());
		}
		intent.putExtra("MERC_ID", MERC_ID);
		intent.putExtra("extra", extra.toString());
		startActivity(intent);
	}

	/**
	 * The current start label is sent as the picker's initial date; the answer comes back as
	 * "date" under request 11.
	 */
	public void start_time_panel_click(View v) {
		try {
			Intent intent = new Intent(this, DateSelectorActivity.class);
			intent.putExtra("ARG_KEY_DATE", dateFormat.parse(start_time.getText().toString()));
			startActivityForResult(intent, 11);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors the start picker, with the end label and request 12.
	 */
	public void end_time_panel_click(View v) {
		try {
			Intent intent = new Intent(this, DateSelectorActivity.class);
			intent.putExtra("ARG_KEY_DATE", dateFormat.parse(end_time.getText().toString()));
			startActivityForResult(intent, 12);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true when date is before the end label's day or falls on that same day. The text
	 * comparison accepts a same-day date even with a time of day, which before() alone would
	 * reject. Any exception gives false, so the new start is refused.
	 */
	private boolean isLessThanEndTime(Date date) {
		boolean passed = false;
		try {
			if (date.before(dateFormat.parse(end_time.getText().toString())) || end_time.getText().toString().equals(dateFormat.format(date))) {
				passed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return passed;
	}
	
	/**
	 * Mirror of isLessThanEndTime against the start label. It is true when date is after that day
	 * or on the same day, and false on any exception.
	 */
	private boolean isMoreThanStartTime(Date date) {
		boolean passed = false;
		try {
			if (date.after(dateFormat.parse(start_time.getText().toString())) || start_time.getText().toString().equals(dateFormat.format(date))) {
				passed = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return passed;
	}
	
	/**
	 * Counts whole months from the year and month differences, adding one when the end
	 * day-of-month is past the start day. Spans over 3 are refused. Start day 10 of month 1 to day
	 * 10 of month 4 gives 3 and passes; ending on day 11 gives 4 and fails. Across a year, month
	 * index 11 to month index 2 of the next year on the same day gives 12 - 9 = 3.
	 */
	private boolean isMonthSpanValid(Date startDate, Date endDate) {
		boolean valid = true;
		try {
			int month = 0;
			month += (endDate.getYear() - startDate.getYear())*12;
			month += endDate.getMonth() - startDate.getMonth();
			month += endDate.getDate() > startDate.getDate() ? 1 : 0;
			if (month > 3) {
				valid = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return valid;
	}
}
