/*
 * Failure screen for a payment: it shows the card number, passed through
 * CardNumUtil.disposeCardNumber, and the amount from the ITReveiveMoneyRequest kept in DataStore
 * under "RECEIVE_MONEY_MODEL", plus an error message carried in the launching Intent under
 * ERROR_MSG. Views are bound first, then the confirm listener, then the data, since initData
 * writes into the views. Confirming simply closes the screen.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.utils.CardNumUtil;
import com.bratelio.shoushua.utils.DataStore;

/**
 * 支付失败的Activity
 *
 */
public class ITPayFailureNomal extends Activity implements View.OnClickListener
{
    /**
    *返回Btn
    */
    private Button back_btn;
    
    /**
     * 确认Btn
     */
    private Button confirm_btn;
    
    /**
     * 卡号的TextView
     */
    private TextView card_num_tv;
    
    /**
     * 收款金额的TextView
     */
    private TextView receive_money_tv;
    
    /**
     * 错误消息的TextView
     */
    private TextView errorMsg_tv;
    
    /**
     * Intent extra key; the starting activity puts the message text under it.
     */
    public static final String ERROR_MSG = "error_msg";
    
    /**
     * 错误消息
     */
    private String error_msg;

    private ITReveiveMoneyRequest mReceiveMoneyRequest;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.it_pay_failure);
        initView();
        initOnClick();
        initData();
    }
    
    /**
     * 數據的初始化
     */
    private void initData()
    {
        mReceiveMoneyRequest = (ITReveiveMoneyRequest) DataStore.getMap().get("RECEIVE_MONEY_MODEL");
        // Without a stored request, the card and amount views keep whatever text the layout
        // defines.
        if (mReceiveMoneyRequest != null)
        {
            card_num_tv.setText(CardNumUtil.disposeCardNumber(mReceiveMoneyRequest.getAccountNumber()));
            receive_money_tv.setText(mReceiveMoneyRequest.getTransAmt());
        }
        
        error_msg = getIntent().getStringExtra(ERROR_MSG);
        // A null or empty message leaves the layout's default text in place.
        if (!TextUtils.isEmpty(error_msg))
        {
            errorMsg_tv.setText(error_msg);
        }
    }
    
    private void initOnClick()
    {
        confirm_btn.setOnClickListener(this);
    }
    
    private void initView()
    {
        back_btn = (Button)findViewById(R.id.back_btn);
        // Hidden while still occupying its layout space; only the confirm button gets a click
        // listener.
        back_btn.setVisibility(View.INVISIBLE);
        confirm_btn = (Button)findViewById(R.id.confirm_btn);
        card_num_tv = (TextView)findViewById(R.id.card_num_tv);
        receive_money_tv = (TextView)findViewById(R.id.cash_num_tv);
        errorMsg_tv = (TextView)findViewById(R.id.msg_tv);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.confirm_btn:
                finish();
                break;
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
