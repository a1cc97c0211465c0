/*
 * Shows a small confirm-or-cancel screen for one contact channel, chosen by the integer extra sent
 * under KEY_TYPE. onCreate reads the type once into a field and sets the content text and buttons
 * to match. confirm later acts on that same stored type, and cancel only closes the screen. The
 * call and Weibo types keep the confirm button with a new label, while QQ and WeChat hide it and
 * its separator so only cancel remains.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutUSDialogActivity extends Activity {
    /**
     * The extra key and type codes are shared with AboutActivity, so a sender must use these
     * constants for onCreate and confirm to match a case.
     */
    public static final String KEY_TYPE = "type";
    public static final int TYPE_CALL = 1;
    public static final int TYPE_WECHAT = 2;
    public static final int TYPE_QQ = 3;
    public static final int TYPE_WEIBO = 4;
    /**
     * Set in onCreate and read by confirm. It is 0 when the extra is absent.
     */
    private int type;
    @ViewInject(id = R.id.title)
    TextView title;
    @ViewInject(id = R.id.content)
    TextView content;
    @ViewInject(click = "cancel", id = R.id.cancel)
    TextView cancel;
    @ViewInject(click = "confirm", id = R.id.confirm)
    TextView confirm;
    @ViewInject(id = R.id.btn_seprator)
    ImageView btnSeprator;
    /**
     * Bound by name through the ViewInject click attribute, so renaming it breaks the link. The
     * call type uses ACTION_CALL, which dials directly and needs the call-phone permission. The
     * Weibo type opens a web page with ACTION_VIEW. Every other type only closes the screen.
     */
    public void confirm(View view) {
        switch (type) {
            case TYPE_CALL:
                Intent intent = new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:4000123456"));
                startActivity(intent);
                break;
            case TYPE_WEIBO:
                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weibo.com/examplepay"));
                startActivity(intent1);
                break;
        }
        this.finish();
    }

    public void cancel(View view) {
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_dialog);
        FinalActivity.initInjectedView(this);
        // A default of 0 matches no case, so the layout's own text and both buttons stay as
        // inflated.
        type = getIntent().getIntExtra(KEY_TYPE, 0);
        switch (type) {
            case TYPE_CALL:
                content.setText("客服电话 4000123456");
                confirm.setText("拨打");
                break;
            case TYPE_QQ:
                content.setText("客服QQ 4000123456");
                // The separator is hidden along with confirm so the lone cancel button has no
                // stray divider beside it.
                confirm.setVisibility(View.GONE);
                btnSeprator.setVisibility(View.GONE);
                break;
            case TYPE_WECHAT:
                content.setText("微信号 示例商户");
                confirm.setVisibility(View.GONE);
                btnSeprator.setVisibility(View.GONE);
                break;
            case TYPE_WEIBO:
                content.setText("微博号 @示例商户");
                confirm.setText("关注");
                break;
        }
    }
}
