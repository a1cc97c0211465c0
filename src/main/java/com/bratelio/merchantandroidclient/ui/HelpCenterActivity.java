/*
 * Shows a fixed FAQ as a list whose rows expand to reveal their answers. onCreate builds the
 * question and answer pairs in display order, adds a footer and sets an anonymous adapter. Each
 * row's ViewHolder is wired by the injection library. Tapping a row or its arrow toggles the
 * answer panel and records that position in expanded. getView reads the same set, so a recycled
 * row view shows the correct state when it is bound again. The adapter and the holders share both
 * list and expanded.
 */
package com.bratelio.merchantandroidclient.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HelpCenterActivity extends BaseActivity {

	/**
	 * Each key is a question and each value is its answer; list order is row order, and the list
	 * is filled once in onCreate.
	 */
	private ArrayList<Map.Entry<String, String>> list;

	/** Positions whose answer panel is currently expanded. */
	private final Set<Integer> expanded = new HashSet<Integer>();

	/**
	 * Filled by initInjectedView in onCreate.
	 */
	@ViewInject(id = R.id.help_list)
	ListView help_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_center);
		FinalActivity.initInjectedView(this);
		initActionBar();

		// All eight entries are added before setAdapter, so getCount sees the full list from the
		// first layout pass.
		list = new ArrayList<Map.Entry<String, String>>();
		list.add(new AbstractMap.SimpleEntry<String, String>("我的交易款一直未结算到账怎么办？",
				"可能的情况和解决办法，如下\n"
						+ "1.确认结算的日期已到达（如T+1天结算，即当天的交易会在下一个工作日的17点前到账）；\n"
						+ "2.查看结算状态正常，如果处于“暂停结算”状态，请向客服咨询原因；\n"
						+ "3.查询结算单正常生成，如果未生成结算单，请向客服咨询原因；\n"
						+ "4.查看结算方式如是“结算至示例付账户”，则需确认进行了支付申请或开通了自动付款申请，您可以在商户后台网站（www.merchant-portal.example）进行支付申请，款项会在T+1个工作日17点前到账，如仍未到账请联系客服。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("POS机没有打印出签购单（交易小票），但是持卡人收到扣款短信怎么办？",
				"请您检查以下情况，\n"
						+ "1.POS机的打印纸如已用完，需更换新的打印纸卷；\n"
						+ "2.尝试进行重打印；\n"
						+ "3.为了检查POS打印机正常，可操作一笔0.01元刷卡交易，如此时POS机能正常打印小票，之前的失败交易将被系统冲正，对应交易金额将返还持卡人，可请持卡人查实。若持卡人未收到返还扣款，请联系客服或运营人员。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("POS机一直无法连接？",
				"请根据您的POS机联网类型，采取对应解决办法，\n"
						+ "1.无线POS：关机重启；\n"
						+ "2.网线POS：\na.检查接口是否插好；\nb.检查网络是否正常（建议将POS端的网线接到电脑上，检查是否可以正常上网），若更换过网络环境，需联系客服或运营经理重新设置IP；\n"
						+ "3.电话线POS：\na.检查接口是否插好；\nb.电话网络是否正常（是否可正常外拨通话），若无分线盒，POS在进行通讯连接时，须确保没有在使用电话进行通话。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("我可以将POS带到其它地址使用么？",
				"POS只允许在装机地址使用，不允许任意移机使用。如果您的经营地址发生变化，您可以联系业务经理做基本信息的变更申请。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("如何撤销刷卡交易？",
				"当日交易可通过POS机进行撤销交易，在POS机主菜单中点击“撤销”；隔日交易的“撤销”可以通过POS机发起退货，同样的在POS机主菜单中点击“退货”。如遇到困难，您可以联系运营经理获得帮助。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("我需要变更基本信息,怎么办?",
				"您可以联系业务经理做基本信息的变更申请。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("如何修改登录密码？",
				"您有两种途径对登录密码进行修改，\n" + "1.登录商户服务系统（www.merchant-portal.example）网站，点击“权限管理”，点击“修改密码”；\n"
						+ "2.登录示例付手机客户端，点击“更多”，点击“修改密码”。"));
		list.add(new AbstractMap.SimpleEntry<String, String>("我如何将余额进行提现？",
				"目前我处提供两种资金结算方式，\n"
						+ "1.结算至银行卡，我处将按照协议约定的结算周期，将您的交易款项结算至您的结算银行卡，此种情况，您无需自行发起提现操作；\n"
						+ "2.结算至示例付账户，此种情况您可以登录商户服务系统（www.merchant-portal.example）网站，进入首页，点击“结算”按钮，按照页面提示发起提现申请。您也可以申请自动提现。"));

		// The footer is added before setAdapter, which older Android versions require. It is not
		// counted by getCount.
		help_list
				.addFooterView(getLayoutInflater().inflate(R.layout.help_footerview, null));
		help_list.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns null for positions outside 0 to size-1 instead of throwing.
				if (position >= 0 && position < list.size()) {
					return list.get(position);
				} else {
					return null;
				}
			}

			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so nothing here depends on stable ids.
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder vh;
				// Only newly inflated rows are injected, which binds both clickable views to this
				// holder's click method. Recycled rows reuse the holder stored in their tag.
				if (convertView == null) {
					convertView = View.inflate(HelpCenterActivity.this,
							R.layout.help_list_item, null);
					vh = new ViewHolder();
					FinalActivity.initInjectedView(vh, convertView);
					convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
				vh.help_item_title.setText(list.get(position).getKey());
				vh.help_item_detail_text.setText(list.get(position).getValue());
				// The position must be reset on every bind, because a recycled holder's click uses
				// it to update expanded.
				vh.position = position;
				// Visibility is restored from expanded because a recycled view may still show
				// another position's state. Example: if position 2 is expanded and its view is
				// reused for position 9, the row shows collapsed because 9 is not in the set.
				if (expanded.contains(position)) {
					vh.help_item_detail_panel.setVisibility(View.VISIBLE);
					vh.help_item_ctrl.setImageResource(R.drawable.common_ic_shrink);
				} else {
					vh.help_item_detail_panel.setVisibility(View.GONE);
					vh.help_item_ctrl.setImageResource(R.drawable.common_ic_expaned);
				}
				return convertView;
			}
		});
	}

	/**
	 * One holder exists per row view and is kept as that view's tag. As an inner class it reaches
	 * the activity's expanded set.
	 */
	public class ViewHolder {
		@ViewInject(id = R.id.help_item, click = "click")
		View help_item;
		@ViewInject(id = R.id.help_item_title)
		TextView help_item_title;
		@ViewInject(id = R.id.help_item_ctrl, click = "click")
		ImageView help_item_ctrl;
		@ViewInject(id = R.id.help_item_detail_panel)
		View help_item_detail_panel;
		@ViewInject(id = R.id.help_item_detail_text)
		TextView help_item_detail_text;
		int position;

		/**
		 * Toggles based on the panel's current visibility and keeps expanded in step with what is
		 * shown.
		 */
		public void click(View v) {
			if (help_item_detail_panel.getVisibility() == View.GONE) {
				help_item_detail_panel.setVisibility(View.VISIBLE);
				help_item_ctrl.setImageResource(R.drawable.common_ic_shrink);
				expanded.add(position);
			} else {
				help_item_detail_panel.setVisibility(View.GONE);
				help_item_ctrl.setImageResource(R.drawable.common_ic_expaned);
				// Set.remove takes an Object, so the int is boxed and the matching value is
				// removed.
				expanded.remove(position);
			}
		}
	}

}
