/*
 * Connects the card reader, signs it in, refreshes its IC card data, then hands off to the
 * transaction screen chosen by the caller. onCreate reads the intent extras, takes the LandiMPOS
 * singleton into the static reader and calls linkPos(true). linkPos opens the saved device and
 * arms a 60-second timeout, or sends the user to ChooseBluActivity; a RESULT_OK from there retries
 * linkPos(false). Once the device opens, getDeviceInfo signs in when needed and downloads the IC
 * public key and IC parameters when their versions differ, then startActivity routes by type. When
 * the launched screen comes back, onResume returns result code 55 with mPOSData.result.
 */
package com.bratelio.suixingpayplugin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.landicorp.mpos.reader.BasicReaderListeners;
import com.landicorp.mpos.reader.model.MPosDeviceInfo;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.ctrl.BaseCtrl;
import com.bratelio.suixingpayplugin.ctrl.ICPara;
import com.bratelio.suixingpayplugin.ctrl.ICPublicKey;
import com.bratelio.suixingpayplugin.ctrl.SignIn;
import com.bratelio.suixingpayplugin.linkpos.ChooseBluActivity;
import com.bratelio.suixingpayplugin.linkpos.ParamSet;
import com.bratelio.suixingpayplugin.preferences.AipSharedPreferences;
import com.bratelio.suixingpayplugin.ui.BaseActivity;
import com.bratelio.suixingpayplugin.ui.GatheringActivity;
import com.bratelio.suixingpayplugin.ui.HomeActivity;
import com.bratelio.suixingpayplugin.ui.banktransfer.BankTransferPaymentActivity;
import com.bratelio.suixingpayplugin.ui.ProcessingActivity;
import com.bratelio.suixingpayplugin.ui.creditcard.CreditcardPaymentActivity;
import com.bratelio.suixingpayplugin.util.LogUtil;
import com.bratelio.suixingpayplugin.util.MessageUtil;
import com.bratelio.suixingpayplugin.util.UiUtil;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PluginMainActivity extends BaseActivity {
    public final static String TAG = PluginMainActivity.class.getSimpleName();
    /**
     * Extra key read in onCreate; when true, sign-in runs even if SignIn.isNeedSignIn reports it
     * is not needed.
     */
    public static final String IS_JUST_SIGN = "is_just_sign";
    /**
     * Static reader is set in onCreate and nulled in onDestroy; linkPos and getDeviceInfo do
     * nothing with the device while it is null.
     */
    public static LandiMPOS reader;

    // 通过intent传递的参数
    Intent intent;
    /**
     * Comes from the "KEY" extra and is matched in startActivity against "mpos_sign" and the TYPE
     * constants; null opens HomeActivity.
     */
    String type;    // 具体类型
    boolean isJustSign;
    /**
     * Set true just before a transaction screen is launched, so the next onResume ends this
     * activity with the result instead of staying open.
     */
    boolean flagDestroy;        // 页面是否处于销毁状态
    /**
     * Together with isTimeOut, decides the race between the openDevice callback and the timeout:
     * each side sets its flag so the other side does nothing.
     */
    boolean isOpenDeviceBack;
    boolean isTimeOut;

    /**
     * Status text that shows the current stage (connecting, signing in, downloading).
     */
    @ViewInject(id = R.id.title, click = "start")
    TextView title;

    // 连接设备超时处理
    private Handler mHandler = new BaseHandler(this) {
        @Override
        public void baseHandleMessage(Message msg) {
            super.baseHandleMessage(msg);
            // Marked first so an openSucc or onError that arrives later is ignored by their
            // isTimeOut checks.
            isTimeOut = true;
            // The prompt appears only when no open callback has come back within the 60 seconds;
            // the chooser's result reaches onActivityResult.
            if (!isOpenDeviceBack) {
                UiUtil.showDialog(PluginMainActivity.this, "提示", "请选择连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent mIntent = new Intent(PluginMainActivity.this,
                                ChooseBluActivity.class);
                        startActivityForResult(mIntent, ParamSet.SEARCHDEVICECODE);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishConfig = true;
        setContentView(R.layout.act_main);
        // Views are injected after setContentView so that title is bound before linkPos writes to
        // it.
        FinalActivity.initInjectedView(this);

        intent = getIntent();
        type = intent.getStringExtra("KEY");
        isJustSign = intent.getBooleanExtra(IS_JUST_SIGN, false);
        // POS data is prepared before any stage reads mPOSData; onDestroy releases it with
        // destroyPOSData.
        ApplicationEx.initPOSData();
        // 获得单例mpos设备（读卡器），相关操作、接口调用均从此对象入手
        reader = LandiMPOS.getInstance(this.getApplicationContext());

        // true marks the first attempt: an open failure then goes straight to the device chooser
        // without a dialog.
        linkPos(true);

        this.setFinishOnTouchOutside(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (flagDestroy) {
            // Returns code 55 with the text the transaction screen left in mPOSData.result;
            // startActivity resets that to "" when it launches the screen.
            setResult(55, new Intent().putExtra("DATA", mPOSData.result));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close result is not acted on; the static reader is dropped right after.
        reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
            @Override
            public void closeSucc() {
            }
        });
        reader = null;
        ApplicationEx.destroyPOSData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other outcome, such as leaving the chooser without a device, closes this activity.
        if (requestCode == ParamSet.SEARCHDEVICECODE && resultCode == RESULT_OK) {
            linkPos(false);
        } else {
            finish();
        }
    }

    /**
     * 连接设备
     *
     * @param isFirst
     */
    private void linkPos(final boolean isFirst) {
        DeviceInfo mDeviceInfo = AipSharedPreferences.getInstance(this)
                .getDeviceInfo();
        // A saved device counts only when it has a name; otherwise the user must pick one.
        if (mDeviceInfo!=null && mDeviceInfo.getName() != null) {
            Log.d(TAG, "存在设备记录");
            if (reader != null) {
                // 设置超时确切说是回调等待
                isOpenDeviceBack = false;
                isTimeOut = false;
                // Clears a timeout left over from an earlier attempt so only one 60 000 ms timer
                // (message 1) is pending.
                mHandler.removeMessages(1);
                mHandler.sendEmptyMessageDelayed(1, 1000 * 60);
                title.setText("正在链接设备");
                reader.openDevice(mDeviceInfo, new BasicReaderListeners.OpenDeviceListener() {
                    @Override
                    public void openSucc() {
                        // Callbacks arriving after the timeout fired are ignored, since the
                        // timeout dialog already took over.
                        if (!isTimeOut) {
                            isOpenDeviceBack = true;
                            getDeviceInfo();
                        }
                    }

                    @Override
                    public void onError(int errCode, String errDesc) {
                        if (!isTimeOut) {
                            isOpenDeviceBack = true;
                            // On the first attempt the chooser opens directly; on a retry after
                            // choosing a device, a dialog explains the failure first.
                            if (isFirst) {
                                Intent mIntent = new Intent(PluginMainActivity.this,
                                        ChooseBluActivity.class);
                                startActivityForResult(mIntent, ParamSet.SEARCHDEVICECODE);
                            } else {
                                UiUtil.showDialog(PluginMainActivity.this, "提示", "请选择连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent mIntent = new Intent(PluginMainActivity.this,
                                                ChooseBluActivity.class);
                                        startActivityForResult(mIntent, ParamSet.SEARCHDEVICECODE);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        } else {
            // With no saved device there is nothing to open, so the chooser is shown and its
            // result retries linkPos(false).
            Log.d(TAG, "无设备记录");
            Intent mIntent = new Intent(this, ChooseBluActivity.class);
            startActivityForResult(mIntent, ParamSet.SEARCHDEVICECODE);
        }
    }

    // -------------------------------设备启动配置-------------------------------

    /**
     * 获取设备信息
     */
    private void getDeviceInfo() {
        LogUtil.i("main", "getDeviceInfo");
        if (reader != null) {
            reader.getDeviceInfo(new BasicReaderListeners.GetDeviceInfoListener() {
                @Override
                public void onGetDeviceInfoSucc(MPosDeviceInfo deviceInfo) {
                    // MessageUtil is initialised with the reader and device info before SignIn,
                    // ICPublicKey or ICPara run.
                    MessageUtil.init(PluginMainActivity.this, reader, deviceInfo);
                    // 需要时重新签到，签到完成之后再判断其它信息
                    if (SignIn.isNeedSignIn(deviceInfo.deviceSN) || isJustSign) {
                        title.setText("正在签到");
                        new SignIn(PluginMainActivity.this, reader, deviceInfo.deviceSN, new BaseCtrl.CallBack() {
                            @Override
                            public void back(boolean ret, Object obj) {
                                if (!ret) {
                                    // The failure dialog appends RSP_INF_82 when present, and its
                                    // button ends the activity.
                                    UiUtil.showDialog(
                                            PluginMainActivity.this,
                                            "提示",
                                            "签到失败 " + (ApplicationEx.mPOSData.RSP_INF_82 == null ? "" : ApplicationEx.mPOSData.RSP_INF_82),
                                            android.R.drawable.ic_dialog_alert,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    finish();
                                                }
                                            });
                                } else {
                                    // 重新签到成功后，判断IC卡公钥和IC卡参数
                                    if (ApplicationEx.mPOSData.isSameIcPukVer() && ApplicationEx.mPOSData.isSameIcParaVer()) {
                                        startActivity();
                                    } else if (!ApplicationEx.mPOSData.isSameIcPukVer()) {
                                        title.setText("正在下载IC卡公钥");
                                        // The public key is downloaded first and the parameters
                                        // after, chained through callbacks; ret is not checked, so
                                        // startActivity runs however each download ends.
                                        new ICPublicKey(PluginMainActivity.this, reader, new BaseCtrl.CallBack() {
                                            @Override
                                            public void back(boolean ret, Object obj) {
                                                // After the key download, the parameter version is
                                                // checked again to decide whether a second download
                                                // is needed.
                                                if (!ApplicationEx.mPOSData.isSameIcParaVer()) {
                                                    title.setText("正在下载IC卡参数");
                                                    new ICPara(PluginMainActivity.this, reader, new BaseCtrl.CallBack() {
                                                        @Override
                                                        public void back(boolean ret, Object obj) {
                                                            startActivity();
                                                        }
                                                    }).start();
                                                } else {
                                                    startActivity();
                                                }
                                            }
                                        }).start();
                                    } else if (!ApplicationEx.mPOSData.isSameIcParaVer()) {
                                        title.setText("正在下载IC卡参数");
                                        new ICPara(PluginMainActivity.this, reader, new BaseCtrl.CallBack() {
                                            @Override
                                            public void back(boolean ret, Object obj) {
                                                startActivity();
                                            }
                                        }).start();
                                    }
                                }
                            }
                        }).start();
                    } else {
                        startActivity();
                    }
                }

                @Override
                public void onError(int errCode, String errDesc) {
                    // Without device info none of the later stages can run, so the dialog only
                    // closes the activity.
                    UiUtil.showDialog(PluginMainActivity.this, "提示", "无法获取设备信息，请重新连接设备", android.R.drawable.ic_dialog_alert, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }

            });
        }
    }

    // -------------------------------设备启动配置（end）-------------------------------

    /**
     * 启动交易流程
     */
    private void startActivity() {
        // 设备签到类型
        if ("mpos_sign".equals(type)) {
            // The "mpos_sign" type only signs the device in, so it ends here without opening a
            // transaction screen.
            Toast.makeText(this, "设备签到成功！", Toast.LENGTH_SHORT).show();
            finish();
        } else {    // 下接各种交易类型
            Class<?> c = null;
            // A missing MERC_CD extra leaves null here, which the equals check below never
            // matches, so the mismatch dialog appears.
            mPOSData.MERC_CD_TRANSMIT = intent.getStringExtra("MERC_CD");
            LogUtil.i("GatheringActivity", mPOSData.MERC_CD_TRANSMIT, ",", mPOSData.getMERC_CD());
            // 判断签到ID是否与设备一致
            if (!mPOSData.getMERC_CD().equals(mPOSData.MERC_CD_TRANSMIT)) {
                UiUtil.showDialog(this, "警告", "登陆商户与设备不匹配，无法交易", android.R.drawable.ic_dialog_alert,
                        "确定", new DialogInterface.OnClickListener() {  //添加确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }, "搜索设备", new DialogInterface.OnClickListener() { //添加搜索设备按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "Search device" closes the current device and reopens the
                                // chooser; a RESULT_OK then reruns linkPos(false).
                                reader.closeDevice(new BasicReaderListeners.CloseDeviceListener() {
                                    @Override
                                    public void closeSucc() {
                                    }
                                });
                                Intent mIntent = new Intent(PluginMainActivity.this, ChooseBluActivity.class);
                                startActivityForResult(mIntent, ParamSet.SEARCHDEVICECODE);
                            }
                        });
            } else {
                // Set before launching so that returning to this activity finishes it with the
                // result.
                flagDestroy = true;
                if (type == null) {
                    c = HomeActivity.class;
                } else if (TYPE.GATHERING.equals(type)) {
                    c = GatheringActivity.class;
                } else if (TYPE.GATHERING_CANCEL.equals(type)) {
                    // A reversal needs the original amount, reference number, trace number and
                    // batch number from the caller.
                    mPOSData.TTXN_AMT_4_SHOW = intent.getStringExtra("TTXN_AMT_4");
                    mPOSData.RET_RE_NO_37 = intent.getStringExtra("RET_RE_NO_37");
                    mPOSData.CSEQ_NO_11_OLD = intent.getStringExtra("CSEQ_NO_11");
                    mPOSData.Batch_No_OLD = intent.getStringExtra("Batch_No");

                    // Strips the decimal point and left-pads to 12 digits, e.g. "12.50" → "1250" →
                    // 8 zeros + "1250" = "000000001250"; the digits must fit in 12 characters.
                    String sum = mPOSData.TTXN_AMT_4_SHOW.replaceAll("\\.", "");
                    sum = "000000000000".substring(0, 12 - sum.length()) + sum;
                    mPOSData.TTXN_AMT_4 = sum;
                    // The displayed amount gets a minus sign because the reversal returns the
                    // money.
                    mPOSData.TTXN_AMT_4_SHOW = "-" + mPOSData.TTXN_AMT_4_SHOW;
                    c = ProcessingActivity.class;
                } else if (TYPE.BALANCE.equals(type)) {
                    // Balance enquiry uses the ProcessingActivity from the balance package, not
                    // the one imported for reversals.
                    c = com.bratelio.suixingpayplugin.ui.balance.ProcessingActivity.class;
                } else if (TYPE.CREDIT_CARD.equals(type)) {
                    c = CreditcardPaymentActivity.class;
                } else if (TYPE.BANK_TRANSFER.equals(type)) {
                    c = BankTransferPaymentActivity.class;
                }

                // 有效入口
                if (c != null) {
                    Intent mIntent = new Intent(this, c);
                    startActivity(mIntent);
                    // Cleared so that onResume returns only what the launched screen writes.
                    ApplicationEx.mPOSData.result = "";
                } else {    // 无效入口直接关闭页面
                    // An unrecognised type has no screen to open, so the activity closes.
                    finish();
                }
            }
        }
    }

    /**
     * 返回按钮控制，禁止返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the user cannot leave while connecting, signing in or downloading;
        // exits go through the dialogs or the result path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
