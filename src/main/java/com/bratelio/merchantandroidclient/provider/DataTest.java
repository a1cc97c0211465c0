/*
 * Builds a fixed list of nineteen home entries, each pairing a drawable resource id with a
 * hard-coded label; nothing is fetched or read from storage.
 */
package com.bratelio.merchantandroidclient.provider;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.HomeItem;

import java.util.ArrayList;
import java.util.List;

public class DataTest {

    /**
     * Returns a fresh ArrayList on every call, so a caller may add, remove or reorder items
     * without affecting later calls. The list order follows the add calls below, from the entry at
     * index 0 to the one at index 18.
     */
    public static List<HomeItem> getHomeItem() {
        List<HomeItem> list = new ArrayList<>();

        // Index 0. Only img and text are set on each item, so an entry's position and label are
        // what tell it apart from the others.
        HomeItem h_accInfo = new HomeItem();
        h_accInfo.img = R.drawable.home_account;
        h_accInfo.text = "账户总览";
        list.add(h_accInfo);

        HomeItem h_trading_record = new HomeItem();
        h_trading_record.img = R.drawable.home_trading_record;
        h_trading_record.text = "交易记录";
        list.add(h_trading_record);

        HomeItem h_settlement_record = new HomeItem();
        h_settlement_record.img = R.drawable.home_settlement_record;
        h_settlement_record.text = "结算记录";
        list.add(h_settlement_record);

        HomeItem h_recharge = new HomeItem();
        h_recharge.img = R.drawable.home_recharge;
        h_recharge.text = "账户充值";
        list.add(h_recharge);

        // Index 4. Items keep their add order, so moving a block anywhere above shifts the
        // positions of every later entry.
        HomeItem h_lighting = new HomeItem();
        h_lighting.img = R.drawable.home_light_to;
        h_lighting.text = "闪电到账";
        list.add(h_lighting);

        HomeItem h_suiyicun = new HomeItem();
        h_suiyicun.img = R.drawable.home_sui_yi_cun;
        h_suiyicun.text = "随易存";
        list.add(h_suiyicun);

        HomeItem h_suiyibao = new HomeItem();
        h_suiyibao.img = R.drawable.home_sui_yi_bao;
        h_suiyibao.text = "随意宝";
        list.add(h_suiyibao);

        HomeItem h_zhouzhuandai = new HomeItem();
        h_zhouzhuandai.img = R.drawable.home_zhou_zhuan_dai;
        h_zhouzhuandai.text = "周转贷";
        list.add(h_zhouzhuandai);

        HomeItem h_auto_bid = new HomeItem();
        h_auto_bid.img = R.drawable.home_auto_bid;
        h_auto_bid.text = "自动投资";
        list.add(h_auto_bid);

        // Index 9. Each entry uses its own drawable, and none is reused.
        HomeItem h_gathering = new HomeItem();
        h_gathering.img = R.drawable.home_gathering;
        h_gathering.text = "收款";
        list.add(h_gathering);

        HomeItem h_msg = new HomeItem();
        h_msg.img = R.drawable.home_msg;
        h_msg.text = "消息中心";
        list.add(h_msg);

        HomeItem h_change_password = new HomeItem();
        h_change_password.img = R.drawable.home_change_password;
        h_change_password.text = "修改密码";
        list.add(h_change_password);

        HomeItem h_feedback = new HomeItem();
        h_feedback.img = R.drawable.home_feedfack;
        h_feedback.text = "建议反馈";
        list.add(h_feedback);

        HomeItem h_transfer_accounts = new HomeItem();
        h_transfer_accounts.img = R.drawable.home_transfer_accounts;
        h_transfer_accounts.text = "转账";
        list.add(h_transfer_accounts);

        // Index 14. Only this variable lacks the h_ prefix the others use, which has no effect on
        // the list.
        HomeItem creditcard = new HomeItem();
        creditcard.img = R.drawable.home_creditcard;
        creditcard.text = "信用卡还款";
        list.add(creditcard);

        HomeItem h_phone_replally = new HomeItem();
        h_phone_replally.img = R.drawable.home_phone;
        h_phone_replally.text = "手机充值";
        list.add(h_phone_replally);

        HomeItem h_qq_replally = new HomeItem();
        h_qq_replally.img = R.drawable.home_qq;
        h_qq_replally.text = "QQ充值";
        list.add(h_qq_replally);

        HomeItem h_select_balance = new HomeItem();
        h_select_balance.img = R.drawable.home_balance;
        h_select_balance.text = "查询余额";
        list.add(h_select_balance);

        // Index 18, the last entry. Any item appended after it becomes index 19 and grows the list
        // past nineteen.
        HomeItem h_more_service = new HomeItem();
        h_more_service.img = R.drawable.home_more;
        h_more_service.text = "更多服务";
        list.add(h_more_service);

        return list;
    }
}
