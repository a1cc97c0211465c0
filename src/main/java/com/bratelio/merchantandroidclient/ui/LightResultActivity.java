/*
 * Shows the outcome of a settlement submission from Intent extras, then clears the card photo
 * paths held in static fields of CardholderInfoActivity and LightPhotoInfo. An "isResult" extra of
 * true switches the views to the success image and text. Otherwise the layout's own content stays.
 * Back and the home key open HomeActivity, and back also calls ApplicationEx.get().stackClear()
 * first.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.entity.LightPhotoInfo;

public class LightResultActivity extends BaseActivity{
	private ImageView result_image; 
	private TextView result_image_txet;
	private TextView result_txet;
	boolean isResult;
	private String result_massage;  //获取访问接口失败后返回的信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.light_result);
		
		Intent intent = getIntent();
		// The "Result" message is logged and toasted before isResult is read, so it also shows on
		// the success path.
		result_massage = intent.getStringExtra("Result");
		Log.i("LightResultActivity", "提交返回的失败信息"+result_massage);
		Toast.makeText(getApplicationContext(), result_massage, Toast.LENGTH_LONG).show();
		//判断结算结果
		isResult = intent.getBooleanExtra("isResult", false);
		
		result_image = (ImageView) findViewById(R.id.result_image);
		result_image_txet = (TextView) findViewById(R.id.result_image_txet);
		result_txet = (TextView) findViewById(R.id.result_txet);
		// Only success changes the views; when the extra is missing, getBooleanExtra yields false
		// and the layout's default image and text remain.
		if (isResult) {
			result_image.setImageResource(R.drawable.light_succeed);
			result_image_txet.setTextColor(Color.GREEN);
			result_image_txet.setText("已提交，待审核");
			result_txet.setText("您的结算请求已提交审核，审核通过后，资金将在一小时内到账，实际到账时间以各家银行为准。");
			
			//重置图片
			resetCardholderInfo();
		}	
		
		//隐私信息使用完后一定要释放
		CardholderInfoActivity.id_card_path = null;
		CardholderInfoActivity.bank_card_path = null;
		CardholderInfoActivity.bill_card_path = null;
		
		// These paths are cleared on every entry, success or not, so the static fields set to null
		// by resetCardholderInfo are cleared again just above.
		LightPhotoInfo.setId_card_path(null);
		LightPhotoInfo.setBank_card_path(null);
		LightPhotoInfo.setBill_card_path(null);		   
	}
	
	/**
	 * 将照片重置为默认路径
	 */
	private void resetCardholderInfo() {
		CardholderInfoActivity.id_card_path = null;
		CardholderInfoActivity.bank_card_path = null;
		CardholderInfoActivity.bill_card_path = null;
	}
	
	/**
	 * Opens HomeActivity without finishing this screen, unlike onBackPressed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_back://返回到首页
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// After the default back handling, stackClear runs and a fresh HomeActivity is started
		// before finish().
		super.onBackPressed();
		ApplicationEx.get().stackClear();
		
		Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The home key also starts HomeActivity, and the event is still passed to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
			startActivity(intent);
		}
		return super.onKeyDown(keyCode, event);
	}
}
