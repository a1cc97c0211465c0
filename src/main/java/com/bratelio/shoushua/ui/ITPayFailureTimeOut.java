/*
 * Shows a cash withdrawal whose outcome is unknown and lets the user retry it. onCreate reads the
 * card number, amount and signature bitmap from the shared DataStore map. The refresh button
 * either uploads the signature and then resends the withdrawal, or, if the request already holds a
 * signature path, sends the user to the trading record screen. Network calls run on background
 * threads and post their raw reply to the handler, with what 1 for the signature upload and 2 for
 * the withdrawal. The handler decrypts the reply with this screen's 3DES key, checks it against
 * the server's MD5 and opens the success or failure screen. A 90-second TimerTask dismisses the
 * progress dialog if no reply arrives.
 */
package com.bratelio.shoushua.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.ui.CommonActivity;
import com.bratelio.shoushua.encryption.Des3;
import com.bratelio.shoushua.encryption.MD5;
import com.bratelio.shoushua.model.ITPicSignatureRes;
import com.bratelio.shoushua.model.ITReceiverMoneyRes;
import com.bratelio.shoushua.model.ITReveiveMoneyRequest;
import com.bratelio.shoushua.net.ITNetServer;
import com.bratelio.shoushua.utils.CardNumUtil;
import com.bratelio.shoushua.utils.DataStore;
import com.bratelio.shoushua.utils.DialogUtils;
import com.bratelio.shoushua.utils.ImageUtils;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

import org.bouncycastle.util.encoders.Base64;

/**
 * 交易结果未知提示界面<br>
 */
public class ITPayFailureTimeOut extends Activity implements View.OnClickListener {
    private Context mContext;

    // 返回
    private Button back_btn;
    // 重新刷新
    private Button refresh_btn;
    // 取消按钮
    private Button cancel_btn;
    // 卡号
    private TextView card_num_tv;
    // 取现金額
    private TextView receive_money_tv;
    // 签名图片
    private Bitmap mSignBitmap;
    // 取现交易请求的model
    private ITReveiveMoneyRequest mReceiveMoneyRequest;

    /**
     * Key generated once in initData, passed to every server call and used to decode each reply,
     * so it must not change between a request and its response.
     */
    private String desResStrg;

    /**
     * Progress dialog of the current request; the handler acts on a reply only while it is
     * non-null and showing, and the timeout task sets it to null.
     */
    private ProgressDialog proDialog;

    /**
     * Base64 text of the shrunk signature image, read by the upload thread.
     */
    private String posImageStr;

    /**
     * Replaced on each request; the worker thread cancels it once the network call returns.
     */
    private Timer mTimer;

    // 是否已开始上传签名
    private boolean status_uploading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mContext = ITPayFailureTimeOut.this;
        setContentView(R.layout.it_pay_failure_timeout);
        initView();
        initOnClick();
        // Runs after initView because it writes into the text views found there.
        initData();
    }

    private void initData() {
        // A new key for each instance of this screen, shared by both requests it makes.
        desResStrg = Des3.generate32Key();
        // 获取签名图片
        mSignBitmap = (Bitmap) DataStore.getMap().get("singnaturePic");
        // The model may be missing; then the fields stay blank and refresh does nothing.
        mReceiveMoneyRequest = (ITReveiveMoneyRequest) DataStore.getMap().get("RECEIVE_MONEY_MODEL");
        if (mReceiveMoneyRequest != null) {
            card_num_tv.setText(CardNumUtil.disposeCardNumber(mReceiveMoneyRequest.getAccountNumber()));
            receive_money_tv.setText(mReceiveMoneyRequest.getTransAmt());
        }
    }

    private void initOnClick() {
        refresh_btn.setOnClickListener(ITPayFailureTimeOut.this);
        cancel_btn.setOnClickListener(ITPayFailureTimeOut.this);
        back_btn.setOnClickListener(ITPayFailureTimeOut.this);
    }

    private void initView() {
        back_btn = (Button) findViewById(R.id.back_btn);
        refresh_btn = (Button) findViewById(R.id.refresh_btn);
        cancel_btn = (Button) findViewById(R.id.cancel_btn);
        card_num_tv = (TextView) findViewById(R.id.card_num_tv);
        receive_money_tv = (TextView) findViewById(R.id.cash_num_tv);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refresh_btn:
                // 重新刷新交易结果
                refreshDealResult();
                break;
            case R.id.cancel_btn:
                // 取消按钮
                finish();
                break;
            case R.id.back_btn:
                // 返回按钮
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新交易结果<br>
     */
    private void refreshDealResult() {
        if (mReceiveMoneyRequest != null) {
            // Without a signature path the signature is uploaded and the withdrawal resent; with
            // one the user is only told to check the trading record.
            if (TextUtils.isEmpty(mReceiveMoneyRequest.getSignaturePath())) {
                // 上传签名图片信息
                upload_Signature();
            } else {
                Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示")
                        .setMessage("请到交易记录内查看该笔交易否是成功").setIcon(R.drawable.ic_launcher)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens CommonActivity with the trading-record drawable id as the
                                // KEY extra, then closes this screen.
                                Intent intent = new Intent(mContext, CommonActivity.class);
                                intent.putExtra("KEY", R.drawable.home_trading_record);
                                startActivity(intent);
                                finish();
                            }
                        }).create();
                alertDialog.show();
            }
        }
    }

    // 上传签名图片
    private void upload_Signature() {
        // From here the back key is swallowed by onKeyDown until showUploadFailed clears the flag.
        status_uploading = true;
        mTimer = new Timer();
        // 1000 * 90 ms = 90 seconds before the dialog is dismissed.
        mTimer.schedule(new TimeOutTimerTask(), 1000 * 90);
        Bitmap cutBitmap = ImageUtils.smallSignImage(mSignBitmap);
        byte[] imageByte = ImageUtils.getBitmapByte(cutBitmap);
        posImageStr = new String(Base64.encode(imageByte));
        // The dialog and request start only when encoding produced text; the timer is scheduled
        // either way.
        if (!TextUtils.isEmpty(posImageStr)) {
            proDialog = DialogUtils.showProDialog(ITPayFailureTimeOut.this);
            proDialog.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread because the server call blocks until the reply
                    // arrives.
                    String userId = AuthInfo.getCurrentAuthInfo().getMERC_ID();
                    String resultInfo = ITNetServer.getSignatureInfo(posImageStr, userId, desResStrg);
                    Message message = new Message();
                    message.obj = resultInfo;
                    message.what = 1;
                    // Stops the timeout before the reply is handed to the handler.
                    mTimer.cancel();
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    private void showUploadFailed() {
        // Re-enables the back key and leaves refresh free to try the upload again.
        status_uploading = false;
        Toast.makeText(mContext, "签名上传失败，请重试！", Toast.LENGTH_SHORT).show();
    }

    /**
     * Created on the main thread, so handleMessage runs on the UI thread where dialogs and
     * activity starts are made.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // If the timeout task already dismissed and cleared the dialog, the reply is
                    // dropped with no screen change.
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        String realMsg = (String) msg.obj;
                        String[] strArray = realMsg.split("\\|");
                        // A reply is handled only if "|" splits it into exactly three fields, e.g.
                        // "1|<cipher>|<digest>"; anything else is ignored.
                        if (strArray.length == 3) {
                            try {
                                // With "1" first, field two is 3DES-encrypted JSON and field three
                                // is the Base64 of its MD5; with any other value field three is a
                                // Base64 error message.
                                if ("1".equals(strArray[0])) {
                                    String datastr = Des3.decode(strArray[1], desResStrg);
                                    Log.i("info", "响应数据为:" + datastr);
                                    String md5Strg = new String(Base64.decode(strArray[2].getBytes("UTF-8")));
                                    String str = strArray[1];
                                    String resultStrg = MD5.encode(datastr);
                                    Log.i("info", "md5加密后---->" + resultStrg);
                                    Log.i("info", "服务器返回的MD5-->" + md5Strg);
                                    // The payload is accepted only if the MD5 of the decrypted
                                    // text equals the decoded digest; otherwise the upload counts
                                    // as failed.
                                    if (resultStrg.equals(md5Strg)) {
                                        Gson gson = new Gson();
                                        ITPicSignatureRes response = gson.fromJson(datastr, ITPicSignatureRes.class);
                                        // Only reqCode "0000" leads on to the withdrawal.
                                        if ("0000".equals(response.getReqCode())) {
                                            // 签名上传成功
                                            if (mReceiveMoneyRequest != null) {
                                                String signpic = response.getSignaturePath();
                                                if (!TextUtils.isEmpty(signpic)) {
                                                    // An empty path in the reply keeps whatever path the
                                                    // request already had.
                                                    mReceiveMoneyRequest.setSignaturePath(signpic);
                                                }
                                                // 重新取现请求
                                                requestCashReceive(mReceiveMoneyRequest);
                                                // Leaves the switch so showUploadFailed below is
                                                // skipped.
                                                break;
                                            }
                                        }
                                    }
                                    // Reached on digest mismatch, a reqCode other than "0000" or a
                                    // missing request model.
                                    showUploadFailed();
                                } else {
                                    String str = strArray[1];
                                    String ErrorMsg = new String(Base64.decode(strArray[2].getBytes("UTF-8")));
                                    // The failure screen receives the decoded server message as
                                    // the error_msg extra.
                                    Intent intent = new Intent(mContext, ITPayFailureNomal.class);
                                    intent.putExtra("error_msg", ErrorMsg);
                                    mContext.startActivity(intent);
                                    finish();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any decoding or parsing error counts as a failed upload, so the
                                // user can retry.
                                showUploadFailed();
                            }
                        }
                    }

                    break;
                case 2:
                    // 取现交易请求
                    if (proDialog != null && proDialog.isShowing()) {
                        proDialog.dismiss();
                        String payrealMsg = (String) msg.obj;
                        Log.i(getClass().getName(), payrealMsg);
                        String[] payStrArray = payrealMsg.split("\\|");
                        // Same three-field reply format and checks as the signature upload.
                        if (payStrArray.length == 3) {
                            if ("1".equals(payStrArray[0])) {
                                try {
                                    String datastr = Des3.decode(payStrArray[1], desResStrg);
                                    Log.i("info", "响应数据为:" + datastr);
                                    String md5Strg = new String(Base64.decode(payStrArray[2].getBytes("UTF-8")));
                                    String str = payStrArray[1];
                                    String resultStrg = MD5.encode(datastr);
                                    Log.i("info", "md5加密后---->" + resultStrg);
                                    Log.i("info", "服务器返回的MD5-->" + md5Strg);
                                    if (resultStrg.equals(md5Strg)) {
                                        Gson gson = new Gson();
                                        ITReceiverMoneyRes response = gson.fromJson(datastr, ITReceiverMoneyRes.class);
                                        // The success screen reads the card and amount from the
                                        // same DataStore model.
                                        if ("0000".equals(response.getReqCode())) {
                                            // 成功后的界面
                                            Intent intent = new Intent(mContext, ITPaySuccess.class);
                                            mContext.startActivity(intent);
                                            finish();
                                            return;
                                        }
                                    }
                                    // Digest mismatch or any other reqCode opens the failure
                                    // screen without an error message.
                                    Intent failIntent = new Intent(mContext, ITPayFailureNomal.class);
                                    mContext.startActivity(failIntent);
                                    finish();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                String str = payStrArray[1];
                                String ErrorMsg = null;
                                try {
                                    // If decoding fails, ErrorMsg stays null and the failure
                                    // screen still opens.
                                    ErrorMsg = new String(Base64.decode(payStrArray[2].getBytes("UTF-8")));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                Intent intent = new Intent(mContext, ITPayFailureNomal.class);
                                intent.putExtra("error_msg", ErrorMsg);
                                mContext.startActivity(intent);
                                finish();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }

        ;
    };

    /**
     * 取现交易请求<br>
     * 
     * @param receiveMoneyRequest 取现交易请求的model
     */
    private void requestCashReceive(final ITReveiveMoneyRequest receiveMoneyRequest) {
		/* 定时器，请求在N秒内没有回应就取消转圈的提示 */
        mTimer = new Timer();
        // A new timer replaces the upload one, which the upload thread already cancelled.
        mTimer.schedule(new TimeOutTimerTask(), 1000 * 90);
        proDialog = DialogUtils.showProDialog(ITPayFailureTimeOut.this);
        proDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultInfo = ITNetServer.getReceiverInfo(receiveMoneyRequest, desResStrg);
                Log.i(getClass().getName() + " resultInfo", "resultInfo:  " + resultInfo);
                Message message = new Message();
                message.obj = resultInfo;
                message.what = 2;
                handler.sendMessage(message);
                mTimer.cancel();
            }
        }).start();
    }

    // 请求超时，关闭进度对话框
    class TimeOutTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's thread; clearing proDialog makes the handler ignore a later
            // reply.
            if (proDialog != null) {
                if (proDialog.isShowing()) {
                    proDialog.dismiss();
                }
                proDialog = null;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // 已开始上传签名时，不允许返回到前次界面
                if (status_uploading) {
                    // Returning true consumes the back key while the upload flag is set.
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
