/*
 * Screen where the payer may enter a phone number for the pending payment request. It takes the
 * ITReveiveMoneyRequest an earlier step left in DataStore's shared map under
 * "RECEIVE_MONEY_MODEL", sets the validated number on it, writes it back under the same key and
 * opens ITSignatureConfirmActivity, closing itself so this step is not returned to. A skip link
 * reaches the same next screen without changing the request.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.utils.DataStore;

/**
 * 輸入手機號碼的界面Activity
 *
 */
public class ITInputPhoneNumberActivity extends Activity implements View.OnClickListener
{
    /**
    *返回Btn
    */
    private Button backBtn;
    
    /**
     *下一步Btn
     */
    private Button nextBtn;
    
    /**
     *手機號碼輸入框
     */
    private EditText phoneEditText;
    
    /**
     * 清空手機號碼輸入框的ImageView
     */
    private ImageView cleanIV;
    
    /**
     *跳過Btn
     */
    private TextView jumpTV;
    
    /**
    *上下文Context
    */
    private Context mContext;
    
    /**
    *收款的對象
    */
    private ITReveiveMoneyRequest mReceiveMoneyRequest;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Must come before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = ITInputPhoneNumberActivity.this;
        setContentView(R.layout.it_input_phone_number);
        // Views are looked up before listeners are attached to them, and data is loaded last.
        initView();
        initOnClick();
        initData();
    }
    
    /**
     * 數據的初始化
     */
    private void initData()
    {
        // Precondition: an earlier screen has stored the request under this key.
        mReceiveMoneyRequest = (ITReveiveMoneyRequest)DataStore.getMap().get("RECEIVE_MONEY_MODEL");
    }
    
    /**
     * view的初始化
     */
    private void initView()
    {
        backBtn = (Button)findViewById(R.id.back_btn);
        // Hidden while still taking its layout space, and no click listener is attached to it.
        backBtn.setVisibility(View.INVISIBLE);
        
        nextBtn = (Button)findViewById(R.id.next_btn);
        phoneEditText = (EditText)findViewById(R.id.phone_number_edtv);
        cleanIV = (ImageView)findViewById(R.id.clean_iv);
        jumpTV = (TextView)findViewById(R.id.action_tv);
        jumpTV.setVisibility(View.VISIBLE);
    }
    
    private void initOnClick()
    {
        nextBtn.setOnClickListener(this);
        cleanIV.setOnClickListener(this);
        jumpTV.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v)
    {
        Intent intent;
        switch (v.getId())
        {
            case R.id.next_btn:
                if (checkPhoneNumber())
                {
                    mReceiveMoneyRequest.setPhoneNum(phoneEditText.getText().toString());
                    // Written back so later readers of this key see the request with the phone
                    // number set.
                    DataStore.getMap().put("RECEIVE_MONEY_MODEL", mReceiveMoneyRequest);
                    intent = new Intent(ITInputPhoneNumberActivity.this, ITSignatureConfirmActivity.class);
                    startActivity(intent);
                    // finish() removes this screen from the back stack, so going back from the
                    // next screen skips it.
                    finish();
                }
                break;
            
            case R.id.clean_iv:
                phoneEditText.setText("");
                break;
            
            case R.id.back_btn:
                finish();
                break;
            // Skipping leaves the stored request as it was, with no phone number added by this
            // screen.
            case R.id.action_tv:
                intent = new Intent(ITInputPhoneNumberActivity.this, ITSignatureConfirmActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }
    
    /**
     * 輸入验证,二次校驗
     * @return
     */
    private boolean checkPhoneNumber()
    {
        boolean flag = false;
        String strPhoneNumber = phoneEditText.getText().toString();
        // Only the length is checked: exactly 11 characters passes (e.g. "12345678901"), while an
        // empty field or 10 or 12 characters shows a toast and returns false; non-digit characters
        // are not rejected here.
        if (!TextUtils.isEmpty(strPhoneNumber) && strPhoneNumber.length() == 11)
        {
            flag = true;
        }
        else
        {
            Toast.makeText(mContext, "手机号不合法！", Toast.LENGTH_SHORT).show();
        }
        
        return flag;
    }
}
