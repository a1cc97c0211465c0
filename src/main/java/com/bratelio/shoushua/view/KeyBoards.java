/*
 * Shows a popup keypad at the bottom of the screen for entering a masked code of at most six
 * digits. Its ten digit buttons get a random order each time a keypad is built. Digit presses
 * append to stringBuffer, which the popup's own masked field mirrors, and backspace trims the same
 * buffer. OK copies the popup text into the target EditText given to the constructor, if
 * non-empty, and dismisses. formatMoney is a separate static helper that groups amounts.
 */
package com.bratelio.shoushua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bratelio.merchantandroidclient.R;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Wraps view as its own PopupWindow content but displays a separate inner popupWindow; dismiss
 * closes both.
 */
public class KeyBoards extends PopupWindow implements View.OnClickListener {
	// 定义按钮;
	private Context context;
	private LayoutInflater inflater;
	private View popupwindow_view;
	public final PopupWindow popupwindow;
	private Button backspace_button, ok_button, button1, button2, button3,
			button4, button5, button6, button7, button8, button9, button0;
	private List<String> dataList;
	private EditText inputPwdEdtv;
	private EditText editText;
	private int keyboard_type;
	/**
	 * The window actually shown; dismiss sets it to null, so show must not be called again
	 * afterwards.
	 */
	private PopupWindow popupWindow;
	private Animation animation;
	private String editString;
	private EditText pwdEdtv;
	private View view;

	/**
	 * 
	 * @param context
	 * @param editText
	 *            父咯点的EditText
	 * @param keyboard_type
	 *            键盘的类型
	 */
	@SuppressLint("NewApi")
	public KeyBoards(View view, Context context, EditText editText,
			int keyboard_type) {
		super(view);
		this.view = view;
		this.context = context;
		popupwindow = new PopupWindow(context);
		this.editText = editText;
		this.keyboard_type = keyboard_type;
		inflater = LayoutInflater.from(context);
		editText.setInputType(InputType.TYPE_NULL);
		editText.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
		editString = editText.getText().toString();
		// Starts empty even if editText already holds text, so each keypad begins a new entry that
		// replaces the target text on OK.
		stringBuffer = new StringBuffer();
		// 创建弹出窗体
		popupwindow_view = inflater.inflate(R.layout.keyboard_layout, null);
		// The focusable flag lets the popup take focus while it is open.
		popupWindow = new PopupWindow(popupwindow_view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		// 加载动画
		animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
		popupwindow_view.setAnimation(animation);
		// 初始化键盘控件
		initComponent();
		// initData must follow initComponent, because it writes labels onto the buttons that
		// initComponent looks up.
		initData();
	}

	private void initData() {

		dataList = gridviewList();
		// dataList.get(i) labels button i, so a button's id no longer matches the digit it shows;
		// onClick therefore reads the label, not the id.
		button0.setText(dataList.get(0));
		button1.setText(dataList.get(1));
		button2.setText(dataList.get(2));
		button3.setText(dataList.get(3));
		button4.setText(dataList.get(4));
		button5.setText(dataList.get(5));
		button6.setText(dataList.get(6));
		button7.setText(dataList.get(7));
		button8.setText(dataList.get(8));
		button9.setText(dataList.get(9));
	}

	/**
	 * 创建键盘并初始化
	 */
	@SuppressLint("NewApi")
	private void initComponent() {
		backspace_button = (Button) popupwindow_view
				.findViewById(R.id.backspace_button);
		backspace_button.setOnClickListener(this);
		ok_button = (Button) popupwindow_view.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(this);
		button0 = (Button) popupwindow_view.findViewById(R.id.button0);
		button0.setOnClickListener(this);
		button1 = (Button) popupwindow_view.findViewById(R.id.button1);
		button1.setOnClickListener(this);
		button2 = (Button) popupwindow_view.findViewById(R.id.button2);
		button2.setOnClickListener(this);
		button3 = (Button) popupwindow_view.findViewById(R.id.button3);
		button3.setOnClickListener(this);
		button4 = (Button) popupwindow_view.findViewById(R.id.button4);
		button4.setOnClickListener(this);
		button5 = (Button) popupwindow_view.findViewById(R.id.button5);
		button5.setOnClickListener(this);
		button6 = (Button) popupwindow_view.findViewById(R.id.button6);
		button6.setOnClickListener(this);
		button7 = (Button) popupwindow_view.findViewById(R.id.button7);
		button7.setOnClickListener(this);
		button8 = (Button) popupwindow_view.findViewById(R.id.button8);
		button8.setOnClickListener(this);
		button9 = (Button) popupwindow_view.findViewById(R.id.button9);
		button9.setOnClickListener(this);
		pwdEdtv = (EditText) popupwindow_view.findViewById(R.id.key_edtv);
		pwdEdtv.setInputType(InputType.TYPE_NULL);
		pwdEdtv.setTransformationMethod(PasswordTransformationMethod
				.getInstance());
	}

	/**
	 * 显示popupWindow
	 */
	@SuppressLint("NewApi")
	public void show() {
		// A background drawable, here fully transparent, is set so that outside touches can close
		// the popup together with setOutsideTouchable.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.update();
		popupWindow.showAtLocation(view,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * 准备键盘的数字并随机排列
	 * 
	 * @return
	 */
	private List<String> gridviewList() {
		StringBuffer stringBuffer_temp = new StringBuffer();// 接收从String中随机取出的数字的StringBuffer
		String string = "1234567890";
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(string);
		dataList = new ArrayList<String>();

		// Draws without replacement: each pass removes the picked character. For example, index 2
		// from '1234567890' takes '3' and leaves '124567890', so after ten passes every digit
		// appears once.
		do {
			Random random = new Random();// 实例化Random对象
			int number = random.nextInt(stringBuffer.length());// 得到一个0到字符串长度之间的随机数
			char stringBuffer_char = stringBuffer.charAt(number);// 在字符串中随机取出一个字符
			stringBuffer_temp.append(stringBuffer_char);// 将取出的字符存入StringBuffer
			stringBuffer.delete(number, number + 1);// 删除随机取出位置的字符
		} while (stringBuffer.length() > 0);

		int len = stringBuffer_temp.length();
		// Adding in reverse still gives a random permutation; dataList ends with exactly ten
		// entries, which initData relies on.
		for (int i = len - 1; i >= 0; i--) {
			dataList.add(String.valueOf(stringBuffer_temp.charAt(i)));
		}
		return dataList;
	}

	@Override
	public void onClick(View v) {
		// caseId 0 means a digit key; OK sets 1 and backspace sets -1, so the digit branch below
		// is skipped for them.
		int caseId = 0;
		switch (v.getId()) {
		case R.id.ok_button:
			// 点击确认
			caseId = 1;
			String popupTvStrg = pwdEdtv.getText().toString();
			// The text is read before dismiss, and an empty entry leaves editText unchanged.
			dismiss();
			if (!TextUtils.isEmpty(popupTvStrg)) {
				editText.setText(popupTvStrg);
			}
			break;
		case R.id.backspace_button:
			caseId = -1;
			inputData("", caseId);
			break;
		// Any other id is treated as a digit, which holds because only the ten digit Buttons
		// besides OK and backspace use this listener; the label cast below needs v to be a Button.
		default:
			break;
		}
		if (caseId == 0) {// 数字输入
			String data = ((Button) v).getText().toString();
			inputData(data, caseId);
		}

	}

	/**
	 * 用于在相应的EditText文本框输入相应的数据
	 * 
	 * @param data
	 *            需要输入的数的值
	 * @param caseId
	 *            输入数据的模式，0表示为数字输入;-1表示退格键
	 */
	private void inputData(String data, int caseId) {
		String editText_string = "";
		switch (caseId) {
		case 0:
			editText_string = formatSum(data);
			String lastValue = "";
			// Display is limited to six characters; with '123456' already entered, a seventh press
			// still shows '123456'.
			if (editText_string.length() <= 6) {
				lastValue = editText_string;
			} else if (editText_string.length() > 6) {

				lastValue = editText_string.substring(0, 6);
			}
			pwdEdtv.setText(lastValue);
			// Keeps the cursor after the last character.
			pwdEdtv.setSelection(lastValue.length());
			break;
		case -1:
			backspaceData();
			break;
		default:
			break;
		}
	}

	// 退格键
	private void backspaceData() {
		Log.i("info", "backspaceData----->");
		// Backspace on an empty buffer does nothing; otherwise the shortened buffer is shown,
		// keeping the field and the buffer equal.
		if (stringBuffer.length() > 0) {
			pwdEdtv.setText(stringBuffer.deleteCharAt(stringBuffer.length() - 1));
		}
	}

	// 字符串格式化
	private StringBuffer stringBuffer;

	private String formatSum(String data) {
		stringBuffer.append(data);
		// A seventh digit makes the length 7, and the buffer is rebuilt from the first six, so
		// extra digits are dropped: '123456' plus '7' gives '123456'.
		if (stringBuffer.length() >= 6) {
			String smg = stringBuffer.substring(0, 6);
			stringBuffer = new StringBuffer(smg);
		}
		String result = stringBuffer.toString();
		return result;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Only the first dismiss while the inner window is showing clears it and dataList; later
		// calls skip this because popupWindow is null.
		if (null != popupWindow && popupWindow.isShowing()) {
			popupWindow.dismiss();
			popupWindow = null;
			dataList.clear();
			dataList = null;
		}
	}

	/**
	 * 将字符串类型的总额格式化：加千分位
	 * 
	 * @param s
	 *            总额
	 * @param len
	 *            保留的小数位数
	 * @return
	 */
	public static String formatMoney(String s, int len) {
		String s1 = "";
		// Null or empty input returns an empty string; other non-numeric text makes parseDouble
		// throw NumberFormatException.
		if (s == null || s.length() < 1) {
		} else {
			double num = Double.parseDouble(s.trim());
			NumberFormat formater = null;
			// Builds '###,###.' plus len '#', so len 2 gives '###,###.##'. Optional '#' digits
			// drop trailing zeros, so '1234567.50' becomes '1,234,567.5' with comma grouping.
			if (len != 0) {
				StringBuffer buff = new StringBuffer();
				buff.append("###,###.");
				for (int i = 0; i < len; i++) {
					buff.append("#");
				}
				formater = new DecimalFormat(buff.toString());
			} else {
				formater = new DecimalFormat("###,###");
			}
			// DecimalFormat rounds half-even by default and uses the default locale's symbols;
			// with len 0, '1234.5' gives '1,234' and '1235.5' gives '1,236'.
			s1 = formater.format(num);
		}
		return s1;
	}

}
