/*
 * Signature step: it keeps the screen on, opens a SignatureDialog with itself as listener and
 * waits for the dialog to hand back the drawn signature. When refreshActivity receives it, the
 * bitmap is stored in DataStore's shared map and shown in the image view. The flow then moves to
 * ITInputPhoneNumberActivity while this screen closes.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.shoushua.listener.SignatureDialogListener;
import com.bratelio.shoushua.utils.DataStore;
import com.bratelio.shoushua.view.SignatureDialog;

/**
 * 簽名的顯示的activity
 *
 */
public class ITMakeSignatureActivity extends Activity implements SignatureDialogListener
{
    private Context mContext;
    
    /**
     * Key under which the signature bitmap is put in DataStore; anything reading it back must use
     * the same string.
     */
    public static final String SIGN_PIC_NAME = "singnaturePic";
    
    private Bitmap mSignBitmap;
    
    private ImageView ivSign;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mContext = ITMakeSignatureActivity.this;
        setContentView(R.layout.it_make_signature);
        initView();
        initOnClick();
    }
    
    /**
     * 显示签名框，并屏蔽返回键
     */
    private void initView()
    {
        ivSign = (ImageView)findViewById(R.id.sig_iv);
        SignatureDialog signatureDialog = new SignatureDialog(mContext, this);
        signatureDialog.show();
        
        // Returning true for the back key consumes it, so the dialog cannot be dismissed that way;
        // every other key returns false and gets default handling.
        signatureDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean flag = false;
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_BACK:
                        flag = true;
                }
                return flag;
            }
        });
        
    }
    
    private void initOnClick()
    {
        
    }
    
    @Override
    public void refreshActivity(Object object)
    {
        // Throws ClassCastException if the dialog passes anything other than a Bitmap.
        mSignBitmap = (Bitmap)object;
        // Stored before finish() so the bitmap stays reachable after this activity closes.
        DataStore.getMap().put(SIGN_PIC_NAME, mSignBitmap);
        ivSign.setVisibility(View.VISIBLE);
        ivSign.setImageBitmap(mSignBitmap);
        Intent intent = new Intent(ITMakeSignatureActivity.this, ITInputPhoneNumberActivity.class);
        startActivity(intent);
        finish();
    }
    
}
