/*
 * Builds a fixed list of HomeItem entries, each pairing a drawable resource from the app's R class
 * with a Chinese label. The single static method keeps no state, so every call yields an
 * independent list of fifteen items in the same order.
 */
package com.bratelio.suixingpayplugin;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.suixingpayplugin.data.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class DataTest {
    /**
     * Allocates new HomeItem objects and a new ArrayList on each call, so a caller may add, remove
     * or reorder entries without affecting what later calls return.
     */
    public static List<HomeItem> getHomeItem() {
        List<HomeItem> list = new ArrayList<HomeItem>();
        // Each block sets the public img and text fields directly and then appends, so list
        // position follows block order; this entry is index 0.
        HomeItem homeItem0 = new HomeItem();
        homeItem0.img = R.drawable.home_account;
        homeItem0.text = "账户总览";
        list.add(homeItem0);

        HomeItem homeItem1 = new HomeItem();
        homeItem1.img = R.drawable.home_trading_record;
        homeItem1.text = "交易记录";
        list.add(homeItem1);

        HomeItem homeItem2 = new HomeItem();
        homeItem2.img = R.drawable.home_settlement_record;
        homeItem2.text = "结算记录";
        list.add(homeItem2);

        HomeItem homeItem3 = new HomeItem();
        homeItem3.img = R.drawable.home_operator;
        homeItem3.text = "操作员管理";
        list.add(homeItem3);

        HomeItem homeItem4 = new HomeItem();
        homeItem4.img = R.drawable.home_safety;
        homeItem4.text = "安全中心";
        list.add(homeItem4);

        HomeItem homeItem5 = new HomeItem();
        homeItem5.img = R.drawable.home_gathering;
        homeItem5.text = "收款";
        list.add(homeItem5);

        HomeItem homeItem6 = new HomeItem();
        homeItem6.img = R.drawable.home_msg;
        homeItem6.text = "消息中心";
        list.add(homeItem6);

        HomeItem homeItem7 = new HomeItem();
        homeItem7.img = R.drawable.home_transfer_accounts;
        homeItem7.text = "转账";
        list.add(homeItem7);

        HomeItem homeItem8 = new HomeItem();
        homeItem8.img = R.drawable.home_balance;
        homeItem8.text = "查询余额";
        list.add(homeItem8);

        HomeItem homeItem9 = new HomeItem();
        homeItem9.img = R.drawable.home_creditcard;
        homeItem9.text = "信用卡还款";
        list.add(homeItem9);

        HomeItem homeItem10 = new HomeItem();
        homeItem10.img = R.drawable.home_phone;
        homeItem10.text = "手机充值";
        list.add(homeItem10);

        HomeItem homeItem11 = new HomeItem();
        homeItem11.img = R.drawable.home_qq;
        homeItem11.text = "QQ充值";
        list.add(homeItem11);

        HomeItem homeItem12 = new HomeItem();
        homeItem12.img = R.drawable.home_feedfack;
        homeItem12.text = "建议反馈";
        list.add(homeItem12);

        HomeItem homeItem13 = new HomeItem();
        homeItem13.img = R.drawable.home_recharge;
        homeItem13.text = "账户充值";
        list.add(homeItem13);

        HomeItem homeItem14 = new HomeItem();
        homeItem14.img = R.drawable.home_more;
        homeItem14.text = "更多";
        // Final entry, at index 14; inserting a block earlier in the method shifts the index of
        // every block after it.
        list.add(homeItem14);
        return list;
    }
}
