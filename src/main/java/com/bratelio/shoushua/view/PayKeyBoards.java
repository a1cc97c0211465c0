/*
 * Shows an on-screen numeric keypad in a popup and writes what is typed into a given EditText,
 * whose own soft keyboard is turned off. Typed characters are kept in a StringBuffer that is the
 * single source of the field's text. In mode 1 the buffer holds amount digits in cents, shown as
 * "￥：" plus a grouped value with two decimals. In mode 2 the field masks its text as a password.
 * Construct the keyboard first, then call show(); OK tells the optional listener and closes the
 * popup.
 */
package com.bratelio.shoushua.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.listener.ConfirmListener;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PayKeyBoards extends PopupWindow implements OnClickListener
{
	public static final String TAG = PayKeyBoards.class.getSimpleName();
	public final PopupWindow popupwindow;
	/**
	 * Anchor view whose window show() places the keypad against, at the bottom and centred
	 * horizontally.
	 */
	public final View view;
	private Button backspace_button, ok_button, clear_button,
			double_zero_button, point_button, button0, button1, button2,
			button3, button4, button5, button6, button7, button8, button9;
	private PopupWindow popupWindow;
	private LayoutInflater inflater;
	private Context context;
	private Animation animation;
	private View popupwindow_view;
	private EditText editText;
	private String editString;
	/**
	 * Raw input behind the EditText; in mode 1 it holds cent digits, and after returnResult also a
	 * decimal point.
	 */
	private StringBuffer stringBuffer;
	/**
	 * 1:分 2：位密码
	 */
	private int keyboard_type;
	/**
	 * Told when OK is pressed; null with the four-argument constructor, so OK then only closes the
	 * keypad.
	 */
	private ConfirmListener confirmListener;

	private List<String> dataList;

	/**
	 * Seeds the buffer from the field's current text so typing continues it; in mode 1,
	 * "￥：1,234.50" becomes the cent digits "123450".
	 */
	@SuppressLint("NewApi")
	public PayKeyBoards(View view, Context context, EditText editText,
			int keyboard_type, ConfirmListener confirmListener)
	{
		super(view);
		this.confirmListener = confirmListener;
		this.view = view;
		this.context = context;
		popupwindow = new PopupWindow(context);
		this.editText = editText;
		this.keyboard_type = keyboard_type;
		inflater = LayoutInflater.from(context);
		editText.setInputType(InputType.TYPE_NULL); // 键盘不显示

		editString = editText.getText().toString();
		stringBuffer = new StringBuffer();
		popupwindow_view = inflater.inflate(R.layout.pay_keyboard, null);
		popupWindow = new PopupWindow(popupwindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);// 从半透明开始渐渐显现
		popupwindow_view.setAnimation(animation);

		editText.setCursorVisible(false);

		if (keyboard_type == 1)
		{
			editString = editString.replace("￥：", "").replace(",", "")
					.replace(".", "");
			stringBuffer.append(editString);

		}
		else if (keyboard_type == 2)
		{
			editText.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			stringBuffer.append(editString);
		}
		else
			stringBuffer.append(editString);

		initComponent();
	}

	/**
	 * Same set-up as the other constructor but with no confirm listener.
	 */
	@SuppressLint("NewApi")
	public PayKeyBoards(View view, Context context, EditText editText,
			int keyboard_type)
	{
		super(view);
		this.view = view;
		this.context = context;
		popupwindow = new PopupWindow(context);
		this.editText = editText;
		this.keyboard_type = keyboard_type;
		inflater = LayoutInflater.from(context);
		editText.setInputType(InputType.TYPE_NULL); // 键盘不显示

		editString = editText.getText().toString();
		stringBuffer = new StringBuffer();
		popupwindow_view = inflater.inflate(R.layout.pay_keyboard, null);
		popupWindow = new PopupWindow(popupwindow_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);// 从半透明开始渐渐显现
		popupwindow_view.setAnimation(animation);
		editText.setCursorVisible(false);
		if (keyboard_type == 1)
		{
			editString = editString.replace("￥：", "").replace(",", "").replace(".", "");
			stringBuffer.append(editString);

		}
		else if (keyboard_type == 2)
		{
			editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
			stringBuffer.append(editString);
		}
		else
			stringBuffer.append(editString);

		initComponent();
	}

	/**
	 * 随机 初始化按钮数据
	 */
	private void initData()
	{
		// Gives the ten digit keys the shuffled labels from gridviewList, in key order 0 to 9.
		dataList = gridviewList();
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

	private void initComponent()
	{
		backspace_button = (Button) popupwindow_view.findViewById(R.id.backspace_button);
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
	}

	@SuppressLint("NewApi")
	public void show()
	{
		popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000)); // 要为popWindow设置一个背景才有效

		popupWindow.setOutsideTouchable(false);
		// 设置了这个属性后，其他区域可以点，不消失；软键盘可以调出了
		popupWindow.setFocusable(false);

		// 设置点击窗口外边窗口消失
		popupWindow.setTouchInterceptor(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// 如果点击了popupwindow的外部，popupwindow也会消失
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					popupWindow.dismiss();
				}
				// Returns false so the touch still goes on to normal handling after any dismissal.
				return false;
			}
		});

		// Applies the settings above to the popup before it is placed on screen.
		popupWindow.update();

		// 设置popupWindow显示的位置，参数依次是参照View，对齐方式，x轴的偏移量，y轴的偏移量
		popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		// 如果不设置popupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
	}

	private List<String> gridviewList()
	{
		StringBuffer buffer = new StringBuffer();
		String seed = "1234567890";
		StringBuffer sb = new StringBuffer();
		sb.append(seed);
		dataList = new ArrayList<String>();
		// Draws one of the remaining digits at random and removes it, so after ten passes each
		// digit appears exactly once.
		do
		{
			// 从剩余数字中随机取出一个
			Random r = new Random();
			int i1 = r.nextInt(sb.length());
			buffer.append(sb.charAt(i1));
			sb.delete(i1, i1 + 1);

		} while (sb.length() > 0);

		// Copies the shuffled digits in reverse order, which keeps the result a random
		// permutation.
		for (int i = 9; i >= 0; i--)
		{
			dataList.add(String.valueOf(buffer.charAt(i)));
		}

		return dataList;
	}

	@Override
	public void onClick(View v)
	{
		// Action codes: 0 types the key's label, -1 deletes one character, -3 confirms. Keys
		// without a case here count as typing.
		int action = 0;
		switch (v.getId())
		{
		case R.id.backspace_button:
			action = -1;
			break;
		case R.id.ok_button:
			action = -3;
			if (null != confirmListener)
			{
				Log.i("--", confirmListener + "shi  null  !!!!");
				confirmListener.onConfirm();
			}
			// Closes both popups after the listener has run; the OK key's label then reaches
			// inputData with -3, which changes nothing.
			dismiss();
			break;
		default:
			break;
		}

		// Every clicked view is cast to Button; the label is used only when the action is 0.
		String data = ((Button) v).getText().toString();
		inputData(data, action);
	}

	private void inputData(String data, int action)
	{
		switch (action)
		{
		case 0:
			String result = formatSum(data);
			editText.setText(result);
			// Keeps the caret at the end, since input is always appended.
			editText.setSelection(result.length());
			break;
		case -1:
			backspaceData();
			break;
		case -2:
			clearData();
			break;
		default:
			break;
		}
	}

	/**
	 * 删除一个键盘字符等于已经输入字符放在了 StringBuffer中，删除一次 就重新格式化数据并显示
	 */
	private void backspaceData()
	{
		if (keyboard_type == 1)
		{
			// Works on digits only, so "123.45" is read as "12345"; with no digits there is
			// nothing to delete.
			String oldString = stringBuffer.toString().replace(".", "").trim();
			if (null == oldString || "".equals(oldString)
					|| oldString.length() == 0)
				return;
			// clearData empties the buffer and shows the zero amount; the digits are then put back
			// minus the last, so "12345" becomes "1234" and shows "￥：12.34".
			clearData();
			stringBuffer.append(oldString);

			stringBuffer.deleteCharAt(stringBuffer.length() - 1);
			String result = returnResult();
			editText.setText(result);

		}
		else
		{
			// Other modes drop the last character as it is and show the shortened buffer.
			if (stringBuffer.length() > 0)
			{
				editText.setText(stringBuffer.deleteCharAt(stringBuffer
						.length() - 1));

			}
		}

	}

	/**
	 * 清空数据 ，并在输入框中显示
	 */
	private void clearData()
	{
		// Empties the buffer; mode 1 shows a zero amount and other modes an empty field.
		stringBuffer.delete(0, stringBuffer.length());

		if (keyboard_type == 1)
		{
			editText.setText("￥：0.00");

		}
		else
			editText.setText("");
	}

	/**
	 * 判断金额位数和“ . ”符号位置
	 * 
	 * @param data
	 * 
	 * @return
	 */
	private String formatSum(String data)
	{
		// Appends the key first, so the buffer length decides the layout: one digit "5" gives
		// "￥：0.05", two digits "12" give "￥：0.12".
		stringBuffer.append(data);
		String result = "";
		if (keyboard_type == 1)
		{
			if (stringBuffer.length() == 0)
			{
				result = "￥：0.00";
			}
			else if (stringBuffer.length() == 1)
			{
				result = "￥：0.0" + stringBuffer.toString();
			}
			else if (stringBuffer.length() == 2)
			{
				result = "￥：0." + stringBuffer.toString();
			}
			else
			{
				// From three characters on, returnResult places the point and adds grouping, for
				// example "123" gives "￥：1.23".
				result = returnResult();
			}
		}
		else
			result = stringBuffer.toString();
		return result;
	}

	private String returnResult()
	{
		String result = "";// 字符缓存
		// 获取原数
		String oldString = stringBuffer.toString().replace(".", "");
		stringBuffer.delete(0, stringBuffer.length());
		stringBuffer.append(oldString);
		// 字符串缓存长度
		int length = stringBuffer.length();
		// 补全0字符
		if (length == 0)
		{
			// Pads with leading zeros to at least two digits so there is room for two decimals.
			stringBuffer.insert(0, "0");
			length++;
		}
		if (length == 1)
		{
			stringBuffer.insert(0, "0");
			length++;
		}
		try
		{
			// Puts the point before the last two digits, so "1234" becomes "12.34"; the buffer
			// keeps this point.
			result = stringBuffer.insert(length - 2, ".").toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Parses the value and adds thousands separators; "123456" becomes "1234.56" and then
		// "1,234.56".
		result = "￥：" + formatMoney(result, 2);// 添加人民币符号
		// 补全两位小数点
		int indexpoint = result.indexOf(".") + 1;
		if (indexpoint == 0)
		{
			result = result + ".00";
		}
		else
		{
			String str = result.substring(indexpoint);
			if (str.length() == 1)
			{
				result = result + "0";
			}
		}
		return result;
	}

	@Override
	public void dismiss()
	{
		// Closes the outer window, then the inner keypad popup if it is showing, and clears that
		// field.
		super.dismiss();
		if (popupWindow != null && popupWindow.isShowing())
		{
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	// 3位一格式
	public static String formatMoney(String s, int type)
	{
		String amountString = "";
		// A null or empty string gives ""; other text must parse as a double, or parseDouble
		// throws.
		if (s != null && s.length() >= 1)
		{
			double num = Double.parseDouble(s.trim());
			NumberFormat formater = null;
			// Builds "###,###." plus one "#" per decimal place, so type 2 gives "###,###.##" and
			// 1234567.5 is formatted as "1,234,567.5"; type 0 groups whole numbers only.
			if (type != 0)
			{
				StringBuffer buff = new StringBuffer();
				buff.append("###,###.");
				for (int i = 0; i < type; i++)
				{
					buff.append("#");
				}
				formater = new DecimalFormat(buff.toString());
			}
			else
			{
				formater = new DecimalFormat("###,###");
			}
			amountString = formater.format(num);
		}
		return amountString;
	}

}
