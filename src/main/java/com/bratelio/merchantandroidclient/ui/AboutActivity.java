/*
 * Shows the app's version name on an about screen and turns taps on four contact buttons into a
 * type code, then opens AboutUSDialogActivity with that code. Fields marked with ViewInject are
 * bound, and their click handlers wired, only when FinalActivity.initInjectedView runs in
 * onCreate, so none of them can be used before that call. The menuType field carries the code from
 * the switch in onClick into the intent extra under KEY_TYPE.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.version)
    TextView version;
    @ViewInject(click = "onClick", id = R.id.phone)
    ImageButton phone;
    @ViewInject(click = "onClick", id = R.id.email)
    ImageButton email;
    @ViewInject(click = "onClick", id = R.id.qq)
    ImageButton qq;
    @ViewInject(click = "onClick", id = R.id.weibo)
    ImageButton weibo;
    @ViewInject(id = R.id.logo)
    ImageView logo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, because Android refuses window features once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        // Runs after setContentView because the injected ids are looked up in the inflated layout.
        FinalActivity.initInjectedView(this);
        initActionBar();

        PackageManager manager = getPackageManager();
        PackageInfo info = null;
        try {
            // Flags of 0 ask for no extra package data, since only versionName is read. If the
            // lookup fails, the stack trace is printed and the version view keeps its layout text.
            info = manager.getPackageInfo(getPackageName(), 0);
            version.setText("" + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept between clicks. An id outside the switch leaves the previous code, or 0 on the first
     * click, and the intent is still sent.
     */
    int menuType;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone:
                menuType=AboutUSDialogActivity.TYPE_CALL;
                break;
            case R.id.qq:
                menuType=AboutUSDialogActivity.TYPE_QQ;
                break;
            case R.id.email:
                menuType=AboutUSDialogActivity.TYPE_WECHAT;
                break;
            case R.id.weibo:
                menuType=AboutUSDialogActivity.TYPE_WEIBO;
                break;
        }
        Intent intent=new Intent(AboutActivity.this,AboutUSDialogActivity.class);
        intent.putExtra(AboutUSDialogActivity.KEY_TYPE,menuType);
        startActivity(intent);
    }
}
