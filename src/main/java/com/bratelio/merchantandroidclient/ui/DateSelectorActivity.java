/*
 * Shows a date wheel preloaded from an optional Date extra and returns the chosen day to the
 * caller. onCreate builds the WheelMain, seeds it from the Calendar, and reveals the root with an
 * upward fade after layout. The today label resets the wheels to the current date. The OK label
 * parses the wheel text back into the Calendar, sets RESULT_CODE_CONFIRM with the Date and
 * finishes. finish is overridden so each close first plays a downward fade.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.util.ViewUtil;
import com.widget.time.ScreenInfo;
import com.widget.time.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * @title DateSelectorActvity.java
 * @description 时间选择器Activity
 */
public class DateSelectorActivity extends Activity {

	/**
	 * 传入 Activity 的参数名，用于指定默认显示的时间参数类型 为 java.util.Date
	 * 若为null或不指定则显示为当前系统时间
	 */
	public final static String ARG_KEY_DATE = "ARG_KEY_DATE";

	/**
	 * 传入 Activity 的返回值参数名 用于获得返回值的参数名，参数类型为 java.util.Date
	 */
	public static final String RESULT_KEY_DATE = "date";
	/**
	 * 选择时返回的返回value
	 */
	public static final int RESULT_CODE_CONFIRM = 1;

	/**
	 * The pattern must match the text wheelMain.getTime returns, or parsing fails and selector_ok
	 * returns the Calendar's earlier value.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	WheelMain wheelMain;
	private Calendar calendar;
	@ViewInject(id = R.id.date_selector_place_holder, click = "cancel")
	LinearLayout dateSelectorPlaceHolder;

	@ViewInject(click = "selector_ok", id = R.id.selector_ok)
	TextView selectorOk;

	@ViewInject(click = "locToday", id = R.id.selector_today)
	TextView selectorToday;

	@ViewInject(id = R.id.date_selector_root)
	LinearLayout dateSelectorRoot;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_selector);
		FinalActivity.initInjectedView(this);

		View timepickerview = getLayoutInflater().inflate(R.layout.timepicker,
				null);
		wheelMain = new WheelMain(timepickerview, false);
		// 设置一个可获取屏幕高度的对象
		ScreenInfo screenInfo = new ScreenInfo(this);
		// 将高度传入对象中
		wheelMain.screenheight = screenInfo.getHeight();
		calendar = Calendar.getInstance();
		// 从Intent中取出默认显示的时间，若不传入则默认为系统时间
		Date argDate = (Date) getIntent().getSerializableExtra(ARG_KEY_DATE);
		if (argDate != null) {
			calendar.setTime(argDate);
		}
		// 获取指定参数的值
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so January is 0; initDateTimePicker receives it unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// 传入从上面获取的参数给wheelMain
		wheelMain.initDateTimePicker(year, month, day);
		// 将timepickerview添加到所属的Activity中
		dateSelectorRoot.addView(timepickerview);

		// The root is made visible and animated from the global layout callback registered through
		// ViewUtil, so the fade starts once the view has been laid out.
		ViewUtil.onGlobalLayoutOnce(dateSelectorRoot,
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						dateSelectorRoot.setVisibility(View.VISIBLE);
						// 设置一个从下到上的显示动画
						Animation dialogFadeUp = AnimationUtils.loadAnimation(
								DateSelectorActivity.this, R.anim.fade_up);
						dateSelectorRoot.startAnimation(dialogFadeUp);
					}
				});

	}

	/**
	 * @Title: selector_ok
	 * @Description: 确认时的结果返回 有待改进 ：不进行时间合法性判定 直接返回calendar解析结果 不影响数据可靠性
	 * @param v 
	 * @return void 返回数据类型
	 */
	public void selector_ok(View v) {
		// On a parse failure the exception is only printed and the Calendar keeps its earlier
		// value: the Intent date, the start-up time, or the time set by locToday.
		try {
			calendar.setTime(dateFormat.parse(wheelMain.getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Intent data = new Intent();
		// The key "date" equals RESULT_KEY_DATE, which callers use to read the result.
		data.putExtra("date", calendar.getTime());
		setResult(RESULT_CODE_CONFIRM, data);

		finish();
	}

	/**
	 * @Title: cancel
	 * @Description: 点击空白区域，不做处理
	 * @param v
	 * @return void 返回数据类型
	 */
	public void cancel(View v) {
	}

	/**
	 * Replaces the Calendar with the current time and reloads the wheels with today's year,
	 * zero-based month and day, so a later failed parse in selector_ok returns today.
	 */
	public void locToday(View v) {
		// 设置为系统时间
		calendar = Calendar.getInstance();
		// 获取指定参数的值
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		wheelMain.initDateTimePicker(year, month, day);

	}

	@Override
	public void finish() {
		Animation dialogFadeUp = AnimationUtils.loadAnimation(
				DateSelectorActivity.this, R.anim.fade_down);
		dialogFadeUp.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// 无需实现的
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// 无需实现的
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// 结束动画后，finish
				realFinish();
			}
		});
		dateSelectorRoot.startAnimation(dialogFadeUp);
	}

	/**
	 * Calls the superclass directly; calling finish here would start the animation again and never
	 * close.
	 */
	public void realFinish() {
		super.finish();
	}

}
