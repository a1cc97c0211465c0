/*
 * Hosts one home-section fragment in R.id.body, chosen by the drawable resource id passed as the
 * int extra "KEY": account, settlement record, trading record or more.
 */
package com.bratelio.merchantandroidclient.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.util.LogUtil;

public class CommonActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common);

        FragmentManager mFragmentManager = getFragmentManager();
        FragmentTransaction mTransaction = mFragmentManager.beginTransaction();
        FragmentBase mFragmentBase;

        // A missing extra defaults to R.drawable.home_account, and an unknown id falls to the
        // default case, so both show the account fragment.
        int img = getIntent().getIntExtra("KEY", R.drawable.home_account);
        LogUtil.i("commonimg", img);
        switch (img) {
            case (R.drawable.home_account):
                mFragmentBase = new HomeAccountFragment();
                break;
            case (R.drawable.home_settlement_record):
                mFragmentBase = new HomeSettlementFragment();
                break;
            case (R.drawable.home_trading_record):
                mFragmentBase = new HomeTradeFragment();
                break;
            case (R.drawable.home_more):
                mFragmentBase = new HomeMoreFragment();
                break;
            default:
                mFragmentBase = new HomeAccountFragment();
                break;
        }
        // add inserts the fragment without replacing anything already in R.id.body; commit
        // schedules the transaction rather than running it at once.
        mTransaction.add(R.id.body, mFragmentBase);
        mTransaction.commit();
    }
}
