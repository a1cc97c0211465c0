/*
 * Success screen for a card payment: it shows the masked card number and amount from the request
 * model left in DataStore, hides the back button and closes when confirm is pressed.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.utils.CardNumUtil;
import com.bratelio.shoushua.utils.DataStore;

/**
 * 刷卡成功的界面<br>
 */
public class ITPaySuccess extends Activity implements View.OnClickListener {
    // 返回
    private Button back_btn;
    // 确定
    private Button confirm_btn;
    // 卡号
    private TextView card_num_tv;
    // 金額
    private TextView receive_money_tv;
    /**
     * Read from DataStore under the same key the timeout screen uses; if absent, the fields stay
     * empty.
     */
    private ITReveiveMoneyRequest mReceiveMoneyRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.it_pay_success);
        initView();
        initOnClick();
        initData();
    }

    private void initData() {
        mReceiveMoneyRequest = (ITReveiveMoneyRequest) DataStore.getMap().get("RECEIVE_MONEY_MODEL");
        if (mReceiveMoneyRequest != null) {
            card_num_tv.setText(CardNumUtil.disposeCardNumber(mReceiveMoneyRequest.getAccountNumber()));
            receive_money_tv.setText(mReceiveMoneyRequest.getTransAmt());
        }
    }

    private void initOnClick() {
        confirm_btn.setOnClickListener(ITPaySuccess.this);
    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        // The back button is hidden and gets no listener, so confirm is the only on-screen way
        // out.
        back_btn.setVisibility(View.GONE);
        confirm_btn = (Button) findViewById(R.id.confirm_btn);
        card_num_tv = (TextView) findViewById(R.id.card_num_tv);
        receive_money_tv = (TextView) findViewById(R.id.cash_num_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.confirm_btn:
                // Closes only this screen; nothing is written back to DataStore.
                finish();
                break;
        }
    }

}
