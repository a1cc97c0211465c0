// Stand-in for com.widget.time's WheelMain: the year, month and day wheels of the timepicker layout.
package com.widget.time;

import android.view.View;
import android.widget.NumberPicker;

import com.bratelio.merchantandroidclient.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class WheelMain {

	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	/** The screen height in pixels, set by the caller. */
	public int screenheight;
	private final NumberPicker wv_year;
	private final NumberPicker wv_month;
	private final NumberPicker wv_day;

	/** hasSelectTime: whether hour and minute are picked too; the timepicker layout holds the date only. */
	public WheelMain(View view, boolean hasSelectTime) {
		wv_year = (NumberPicker) view.findViewById(R.id.year);
		wv_month = (NumberPicker) view.findViewById(R.id.month);
		wv_day = (NumberPicker) view.findViewById(R.id.day);
		wv_year.setMaxValue(END_YEAR);
		wv_year.setMinValue(START_YEAR);
		wv_month.setMaxValue(12);
		wv_month.setMinValue(1);
		updateDays();
		wv_day.setMinValue(1);
		NumberPicker.OnValueChangeListener daysOfMonth = new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDays();
			}
		};
		wv_year.setOnValueChangedListener(daysOfMonth);
		wv_month.setOnValueChangedListener(daysOfMonth);
	}

	/** month counts from 0, as in Calendar. */
	public void initDateTimePicker(int year, int month, int day) {
		wv_year.setValue(year);
		wv_month.setValue(month + 1);
		updateDays();
		wv_day.setValue(day);
	}

	/** The date shown, as yyyy-MM-dd. */
	public String getTime() {
		return String.format(Locale.US, "%04d-%02d-%02d", wv_year.getValue(), wv_month.getValue(), wv_day.getValue());
	}

	private void updateDays() {
		Calendar month = new GregorianCalendar(wv_year.getValue(), wv_month.getValue() - 1, 1);
		wv_day.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
	}
}
