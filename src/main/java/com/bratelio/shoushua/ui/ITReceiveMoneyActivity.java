/*
 * Takes a payment amount on the custom number pad and a same-day receipt toggle. It builds an
 * ITReveiveMoneyRequest holding the merchant id, a new order id and order time, and starts
 * ITPayforActivity with that request as an extra. One second after the launch, a Timer task posts
 * message 1 to the handler. The handler then clears the amount and resets the toggle, so the form
 * is blank when the user comes back.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.utils.timeUtil;
import com.bratelio.shoushua.view.PayKeyBoards;

import java.util.Timer;
import java.util.TimerTask;

/**
 * <H2>输入金额activity</H2>
 */
public class ITReceiveMoneyActivity extends Activity implements View.OnClickListener, android.view.View.OnFocusChangeListener {

	private Button backBtn;
	private Button inputSureBtn;
	private EditText inputSumEdtv;
	private ImageView is_receive_money_today_iv;
	private InputMethodManager inputManager;
	private PayKeyBoards payKeyBoards;
	private ITReveiveMoneyRequest mReceiveMoneyRequest;
	/**
	 * Same-day toggle state, false at start; it is flipped by the image button and copied into the
	 * request on confirm.
	 */
	private boolean is_receive_money_today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		// Keeps the screen on while this activity is in front.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.it_receive_money);

		/**
		 * 查找界面组件
		 */
		initView();
		/**
		 * 设置组件监听器
		 */
		setOnClickListener();
		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 当天不可用
		is_receive_money_today = false;

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides any soft keyboard tied to the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	public void setOnClickListener() {
		backBtn.setOnClickListener(this);
		inputSureBtn.setOnClickListener(this);
		inputSumEdtv.setOnClickListener(this);
		inputSumEdtv.setOnFocusChangeListener(this);
		is_receive_money_today_iv.setOnClickListener(this);
	}

	public void initView() {
		backBtn = (Button) findViewById(R.id.back_btn);
		inputSureBtn = (Button) findViewById(R.id.input_sure_btn);
		inputSumEdtv = (EditText) findViewById(R.id.input_sum_edtv);
		// TYPE_NULL stops the system keyboard, so PayKeyBoards writes the amount text.
		inputSumEdtv.setInputType(InputType.TYPE_NULL);
		is_receive_money_today_iv = (ImageView) findViewById(R.id.is_receive_money_toady_btn);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		switch (v.getId()) {
		case R.id.input_sum_edtv:
			if (hasFocus) {
				// Both a focus gain and a click open the pad, so either way of reaching the field
				// shows it.
				payKeyBoards = new PayKeyBoards(v, ITReceiveMoneyActivity.this, inputSumEdtv, 1);
				payKeyBoards.show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.input_sum_edtv:
			payKeyBoards = new PayKeyBoards(v, ITReceiveMoneyActivity.this, inputSumEdtv, 1);
			payKeyBoards.show();
			break;

		case R.id.is_receive_money_toady_btn:
			changeIsMoneyReceiveToadyBtn();
			break;

		case R.id.input_sure_btn:
			// Every path in this case returns, so control never falls into the back_btn case and
			// its finish.
			String inputSum = inputSumEdtv.getText().toString();
			Log.i("info", "inputSum----->" + inputSum);
			if (!TextUtils.isEmpty(inputSum)) {
				// The field text carries the "￥：" prefix and the pad's grouping commas, which are
				// stripped before the empty and zero checks, as the withdrawal screen does.
				String sumMoney = inputSum.replace("￥：", "").replace(",", "").trim();
				if ((sumMoney == null) || ("".equals(sumMoney))) {
					Toast.makeText(ITReceiveMoneyActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
					return;
				} else if ("0.00".equals(sumMoney)) {
					Toast.makeText(ITReceiveMoneyActivity.this, "消费金额不允许为0", Toast.LENGTH_SHORT).show();
					return;
				}
				// Drops only the first character before counting. For "￥：1,234.56" that leaves
				// "：1234.56", which is 8 characters. Over 12, the field is reset to "￥：0.00".
				if (inputSum.substring(1).replace(",", "").length() > 12) {
					Toast.makeText(ITReceiveMoneyActivity.this, "金额超限，请重新输入", Toast.LENGTH_SHORT).show();
					inputSumEdtv.setText("￥：0.00");
					return;
				} else {
					mReceiveMoneyRequest = new ITReveiveMoneyRequest();
					// The merchant id comes from the current AuthInfo.
					mReceiveMoneyRequest.setUserId(AuthInfo.getCurrentAuthInfo().getMERC_ID());
					mReceiveMoneyRequest.setOrderId(timeUtil.genOrderID());
					mReceiveMoneyRequest.setOrderTime(timeUtil.genOrderTime());
					mReceiveMoneyRequest.setTransAmt(sumMoney);
					mReceiveMoneyRequest.set_receive_money_toady(is_receive_money_today);

					Intent intentPay = new Intent();
					intentPay.setClass(ITReceiveMoneyActivity.this, ITPayforActivity.class);
					intentPay.putExtra(ITPayforActivity.RECEIVEMONEY_MODEL, mReceiveMoneyRequest);
					startActivity(intentPay);
					// The timer's one task sends the reset message through CleanTask.run, then
					// cancels the timer so that its thread ends.
					final Timer timer = new Timer();
					try {
						timer.schedule(new CleanTask() {
							@Override
							public void run() {
								super.run();
								timer.cancel();
							}
						}, 1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				}
			} else {
				Toast.makeText(ITReceiveMoneyActivity.this, "请输入金额", Toast.LENGTH_SHORT).show();
				return;
			}
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}

	}

	/**
	 * Flips the flag and swaps the image between close and open.
	 */
	private void changeIsMoneyReceiveToadyBtn() {
		if (is_receive_money_today) {
			is_receive_money_today = false;
			is_receive_money_today_iv.setImageResource(R.drawable.close);
		} else {
			is_receive_money_today = true;
			is_receive_money_today_iv.setImageResource(R.drawable.open);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the pad if it is still showing when the activity goes away.
		if ((payKeyBoards != null) && (payKeyBoards.isShowing() == true)) {
			payKeyBoards.dismiss();
			payKeyBoards = null;
		}
	}

	/**
	 * Handles message 1 from CleanTask on the handler's thread: it empties the amount and turns
	 * the same-day toggle back off.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				inputSumEdtv.setText("");
				is_receive_money_today_iv.setImageResource(R.drawable.close);
				is_receive_money_today = false;
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * Posts message 1 to handler, so that the view reset runs there rather than on the timer
	 * thread.
	 */
	class CleanTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}

	}

}
