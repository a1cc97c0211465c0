/*
 * Shows a merchant's home account screen: a profile header, a balance or pending-settlement
 * figure, and a pull-to-refresh list of notice messages. onCreateView builds the view once and
 * caches it, moves the header into the list as a list header, and starts the first load under a
 * loading dialog. freshData creates three fetchers, subscribes this fragment to each one's event
 * bus and starts them. Each result arrives in onEventMainThread, which counts completions and
 * picks the screen section to update by the result's type. An error ends the refresh with a toast,
 * and onResume reloads when the last completion is over an hour old.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.MerchantAccData;
import com.bratelio.merchantandroidclient.entity.MerchantSimpleProfile;
import com.bratelio.merchantandroidclient.entity.NoticeMessage;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.HomeMsgListFetcher;
import com.bratelio.merchantandroidclient.provider.MerchantAccDataFetcher;
import com.bratelio.merchantandroidclient.provider.MerchantInfoFetcher;
import com.bratelio.merchantandroidclient.provider.MsgReadStatusChecker;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class HomeAccountFragment extends FragmentBase {

    @ViewInject(id = R.id.action_bar)
    RelativeLayout mActionBar;

    @ViewInject(id = R.id.action_bar_back, click = "action_bar_back")
    ImageButton action_bar_back;

    @ViewInject(id = R.id.action_bar_refresh, click = "refresh")
    ImageButton action_bar_refresh;

    @ViewInject(id = R.id.home_acc_frag_to_see_cards)
    LinearLayout mHomeAccFragToSeeCards;

    @ViewInject(id = R.id.banlancetitleimage)
    ImageView banlanceImage;

    @ViewInject(id = R.id.nonews)
    ImageView nonewsImg;

    @ViewInject(id = R.id.fzzh1)
    TextView fzzh1;

    @ViewInject(id = R.id.daijiesuanimage)
    ImageView daijiesuanImage;

    @ViewInject(id = R.id.home_acc_banlance_title)
    TextView mHomeAccBanlanceTitle;

    /**
     * Not injected: assigned by findViewById in onCreateView because it is a CustomPTRListView.
     */
    CustomPTRListView notice_list;
    /**
     * Set in onCreateView and set to null once dismissed, so the null checks in both event
     * handlers keep it from being dismissed twice.
     */
    LoadingDialog loadingDialog;

    /**
     * Replaced on every freshData; the previous instances are kept only so their event buses can
     * be left.
     */
    private MerchantInfoFetcher merchantInfoFetcher;
    private MerchantAccDataFetcher merchantAccDataFetcher;
    private HomeMsgListFetcher messageFetcher;

    @ViewInject(id = R.id.home_acc_name)
    TextView mHomeAccName;
    @ViewInject(id = R.id.home_acc_no)
    TextView mHomeAccNo;
    @ViewInject(id = R.id.home_acc_lastest_login)
    TextView mHomeAccLastestLogin;
    @ViewInject(id = R.id.home_acc_cards_count)
    TextView mHomeAccCardsCount;
    @ViewInject(id = R.id.home_acc_sett_cycle)
    TextView mHomeAccSettCycle;
    @ViewInject(id = R.id.home_acc_sett_state)
    TextView mHomeAccSettState;

    @ViewInject(id = R.id.home_acc_wait_sett_amount)
    TextView mHomeAccWaitSettAmount;

    @ViewInject(id = R.id.home_acc_banlance)
    TextView mHomeAccBanlance;

    @ViewInject(id = R.id.home_acc_frag_img_see_detail)
    ImageView mHomeAccFragImgSeeDetail;

    @ViewInject(id = R.id.home_account_fragment_banner_bg)
    ImageView mHomeAccountFragmentBannerBg;

    /**
     * Cached so that a later onCreateView returns the same view, with its data, instead of
     * inflating and loading again.
     */
    private View viewRoot;

    @Override
    public void onResume() {
        super.onResume();

        // 60 * 60 * 1000 = 3,600,000 ms, one hour since the last completion event stamped the
        // time. Resumed 59 minutes after it, nothing happens; after 61 minutes, freshData runs. On
        // first show this can run right after the freshData in onCreateView and replace the
        // fetchers it just started.
        if (System.currentTimeMillis() - Database.getHomeAccountTime() > 60 * 60 * 1000) {
            freshData();
            System.out.println("HOME AUTO REFRESH");
        }
    }

    /**
     * Closes the whole host activity, not only this fragment.
     */
    public void action_bar_back(View btn) {
        getActivity().finish();
    }

    public void refresh(View v) {
        freshData();
    }

    View header_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // reuse the already built view, detaching it from its old parent
            if (viewRoot != null) {
                // A view that still has a parent cannot be added to the new container, so the
                // cached root is detached first.
                ViewGroup oldParent = (ViewGroup) viewRoot.getParent();
                if (oldParent != null) {
                    oldParent.removeView(viewRoot);
                }
                return viewRoot;
            }

            viewRoot = inflater.inflate(R.layout.home_acc_frag, null);
            // From here on the @ViewInject fields and their click handlers are bound.
            FinalActivity.initInjectedView(this, viewRoot);
            header_view = viewRoot.findViewById(R.id.home_acc_frag_header);
            // This first listener always opens the card list; it is replaced once the profile
            // arrives, depending on the card count.
            home_acc_frag_to_see_cards = viewRoot.findViewById(R.id.linearLayout);
            home_acc_frag_to_see_cards.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                    startActivity(intent);
                }
            });
            // The header is taken out of its place in the layout and added to the list as a
            // non-selectable header, so it scrolls with the messages; this header is why list
            // positions are offset in onItemClick.
            ViewGroup parent = (ViewGroup) header_view.getParent();
            if (parent != null) {
                parent.removeView(header_view);
            }
            notice_list = (CustomPTRListView) viewRoot.findViewById(R.id.home_acc_frag_notice_list);
            notice_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // A list header needs AbsListView.LayoutParams rather than the params it had in its
            // old parent.
            header_view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            notice_list.getRefreshableView().addHeaderView(header_view, null, false);
            notice_list.getRefreshableView().setFooterDividersEnabled(true);

            //initial heading label background image
            BitmapDrawable bg = (BitmapDrawable) getResources().getDrawable(R.drawable.home_account_banner_bg);
            // Repeat tiling in both directions makes the banner bitmap fill the banner area
            // instead of being stretched.
            bg.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
            viewRoot.findViewById(R.id.home_account_fragment_banner_bg).setBackgroundDrawable(bg);

            notice_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                    freshData();
                }

            });
            // Posted so the scroll runs after the list has been laid out.
            notice_list.post(new Runnable() {
                @Override
                public void run() {
                    notice_list.scroll(2);
                }
            });
            // The dialog shown after this stays up until three results or an error have arrived.
            freshData();
            loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
            loadingDialog.show();
            return viewRoot;
        }

    View home_acc_frag_to_see_cards;

    /**
     * New fetchers are built on every refresh. This fragment leaves the last ones' buses and
     * registers on each of the new ones, so results come back through onEventMainThread.
     */
    private void freshData() {
        // Reset so that the end of loading is judged on this round's three results only.
        dataFetchCount = 0;
        // Only one fetcher is null-checked because all three are always created together below.
        // Leaving the old buses means results from a superseded round no longer reach this
        // fragment.
        if (merchantInfoFetcher != null) {
            merchantInfoFetcher.getEventBus().unregister(this);
            messageFetcher.getEventBus().unregister(this);
            merchantAccDataFetcher.getEventBus().unregister(this);
        }
        merchantInfoFetcher = new MerchantInfoFetcher();
        messageFetcher = new HomeMsgListFetcher();

        merchantAccDataFetcher = new MerchantAccDataFetcher();
        merchantAccDataFetcher.getEventBus().register(this);

        merchantInfoFetcher.getEventBus().register(this);
        messageFetcher.getEventBus().register(this);

        // The three requests run side by side, so their results can arrive in any order.
        merchantAccDataFetcher.execute();
        merchantInfoFetcher.execute();
        messageFetcher.get(0, 5, -1);
        // Shows the refresh indicator even when the reload came from the button or onResume rather
        // than a pull.
        notice_list.setRefreshing(true);
    }

    /**
     * Completion events received since the last freshData; one is expected per fetcher.
     */
    int dataFetchCount = 0;

    public void onEventMainThread(DataFetcher.ExecuteCompletedEvent event) {
        // Every completion, whatever its type, stamps the time that onResume's one-hour check
        // reads.
        Database.setHomeAccountTime(System.currentTimeMillis());

        dataFetchCount++;
        // Exactly 3 means one result per fetcher; the equality test keeps later events from
        // repeating this. If a fetcher reports an error instead, the count stays below 3 and the
        // error handler closes the dialog.
        if (dataFetchCount == 3) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            notice_list.onRefreshComplete();
        }

        // The result's type decides the section: a profile fills the header, a List fills the
        // messages, and account data fills the balance area.
        if (event.result instanceof MerchantSimpleProfile) {
            MerchantSimpleProfile data = (MerchantSimpleProfile) event.result;
            mHomeAccName.setText(data.getMERC_CNM());
            mHomeAccNo.setText("编号     " + data.getMERC_SN());
            // A STLCYCLE of 1, for example, displays as "T+1".
            mHomeAccSettCycle.setText("T+" + data.getSTLCYCLE());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // When the launching intent carries isfirstlogin true, the last-login label is hidden
            // entirely.
            if (getActivity().getIntent().getBooleanExtra("isfirstlogin", false)) {
                mHomeAccLastestLogin.setVisibility(View.GONE);
            }

            // With a login time present, the label is emptied on the app's first run and otherwise
            // shows the time as "yyyy-MM-dd HH:mm:ss".
            if (data.getLASTLOGINTIME() != null) {
                if (ApplicationEx.isFirstRun) {
                    Log.d("debug", "第一次运行");
                    mHomeAccLastestLogin.setText("");
                } else {
                    mHomeAccLastestLogin.setText("最后登录  " + dateFormat.format(data.getLASTLOGINTIME()));
                    Log.d("debug", "不是第一次运行");
                }


            }

            // Concatenating "" passes a String; setText with a bare int would treat the count as a
            // resource id.
            mHomeAccCardsCount.setText(data.getBNKCRDCOUNT() + "");
            // With zero cards a tap shows a toast instead of opening an empty card list.
            if (data.getBNKCRDCOUNT() == 0) {
                home_acc_frag_to_see_cards.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(getActivity(), R.string.home_acc_alter_no_cards, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                home_acc_frag_to_see_cards.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), BankCardListActivity.class);
                        startActivity(intent);
                    }
                });
            }

            // ACCOUNTTYP 1 clears the left icon, and any other value shows the abnormal-account
            // icon. setBounds is required because setCompoundDrawables draws nothing for a
            // drawable without bounds.
            switch (data.getACCOUNTTYP()) { //0 不正常，1正常
                case 1:
                    mHomeAccName.setCompoundDrawables(null, null, null, null);
                    break;
                default:
                    Drawable img_off = getResources().getDrawable(R.drawable.account_abnormal);
                    img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
                    mHomeAccName.setCompoundDrawables(img_off, null, null, null);
                    break;
            }

            // STLTYP 0 shows the normal state, and any other value shows paused.
            switch (data.getSTLTYP()) { //0 正常，1暂停
                case 0:
                    mHomeAccSettState.setText("正常");
                    break;
                default:
                    mHomeAccSettState.setText("暂停");
                    break;
            }
        } else if (event.result instanceof List) {
            // A new adapter is built for each list result and wraps that result; the cast assumes
            // the List holds NoticeMessage items.
            notice_list_adapter = new BaseAdapter() {
                List<NoticeMessage> dataSource;

                {
                    dataSource = (List<NoticeMessage>) event.result;
                }

                @Override
                public int getCount() {
                    return dataSource.size();
                }

                @Override
                public Object getItem(int position) {
                    // Out-of-range positions give null, which onItemClick relies on to ignore taps
                    // on headers.
                    return position >= 0 && position < dataSource.size() ? dataSource.get(position) : null;
                }

                @Override
                public long getItemId(int position) {
                    // Every row id is 0, so the click handler works from the position, not the id.
                    return 0l;
                }

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    final NoticeMessage item = (NoticeMessage) getItem(position);
                    ViewHolder vh = null;
                    // Rows are recycled: a ViewHolder is injected once per inflated row and kept
                    // in its tag, so reused rows skip inflation and injection.
                    if (convertView == null) {
                        convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_acc_frag_notice_list_item, null);
                        vh = new ViewHolder();
                        FinalActivity.initInjectedView(vh, convertView);
                        convertView.setTag(vh);
                    } else {
                        vh = (ViewHolder) convertView.getTag();
                    }

                    vh.notice_title.setText(item.getTITLE());
                    // Read state is checked per message ID and per current merchant; read titles
                    // are gray (#c9c9c9), unread ones blue (#2b7fbd).
                    if (MsgReadStatusChecker.isReaded(item.getMID(), AuthInfo.getCurrentAuthInfo().getMERC_ID())) {
                        vh.notice_title.setTextColor(Color.parseColor("#c9c9c9"));
                    } else {
                        vh.notice_title.setTextColor(Color.parseColor("#2b7fbd"));
                    }
                    return convertView;
                }

            };
            notice_list.setAdapter(notice_list_adapter);
            // The empty image shows unless the list has at least one message.
            nonewsImg.setVisibility(View.VISIBLE);
            if (notice_list_adapter != null && notice_list_adapter.getCount() != 0){
                nonewsImg.setVisibility(View.GONE);
            }
            notice_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count header views, so the header count is subtracted to
                    // get the data index. With 2 headers, position 2 maps to item 0 and a header
                    // tap gives a negative index, so getItem returns null.
                    NoticeMessage item = (NoticeMessage) notice_list_adapter.getItem(position - notice_list.getRefreshableView().getHeaderViewsCount());
                    ViewHolder vh = (ViewHolder) view.getTag();
                    if (item != null && vh != null) {
                        // The title turns gray at once so the row looks read without reloading the
                        // list; the message ID is passed under "key".
                        vh.notice_title.setTextColor(Color.parseColor("#c9c9c9"));
                        Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                        intent.putExtra("key", item.getMID());
                        startActivity(intent);
                    }
                }
            });

        } else if (event.result instanceof MerchantAccData) {
            MerchantAccData merchantAccData = (MerchantAccData) event.result;
            // ISUSEREXIST 0 hides the wait-settlement row and shows the pending-settlement amount
            // (NOCURRENTSTL) as the main yellow figure with the money icon. Any other value shows
            // the cash account balance in white with the wait-settlement row visible.
            if (merchantAccData.getISUSEREXIST() == 0) {
                fzzh1.setVisibility(View.INVISIBLE);
                daijiesuanImage.setVisibility(View.INVISIBLE);
                mHomeAccWaitSettAmount.setVisibility(View.INVISIBLE);
                mHomeAccBanlanceTitle.setText("待结算金额");
                mHomeAccBanlance.setText(TextUtil.toStandardMoneyFormat(merchantAccData.getNOCURRENTSTL()));
                mHomeAccBanlanceTitle.setTextColor(Color.parseColor("#f3ffb4"));
                banlanceImage.setImageResource(R.drawable.account_icon_money);
                mHomeAccBanlance.setTextColor(Color.parseColor("#f3ffb4"));

            } else {
                banlanceImage.setImageResource(R.drawable.account_acon_card);
                fzzh1.setVisibility(View.VISIBLE);
                daijiesuanImage.setVisibility(View.VISIBLE);
                mHomeAccWaitSettAmount.setVisibility(View.VISIBLE);
                mHomeAccBanlance.setTextColor(Color.parseColor("#ffffff"));
                mHomeAccBanlanceTitle.setTextColor(Color.parseColor("#ffffff"));
                mHomeAccBanlance.setText(TextUtil.toStandardMoneyFormat(merchantAccData.getCASHACCOUNTBAL()));
            }
            // Set in both branches, even when the row is hidden, so it is current if a later
            // result shows it.
            mHomeAccWaitSettAmount.setText(TextUtil.toStandardMoneyFormat(merchantAccData.getNOCURRENTSTL()));
        }

    }

    private final double INVALID_CASH_VALUE = -99.9999;

    /**
     * An error from any single fetcher ends the refresh and closes the dialog without waiting for
     * the others; their later results still update their own sections.
     */
    public void onEventMainThread(DataFetcher.ErrorEvent event) {
        notice_list.onRefreshComplete();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        ExceptionHandler.toastShort(getActivity(), event.e);
    }

    private BaseAdapter notice_list_adapter;

    private void initTypeface() {
    }

    /**
     * Holds one message row's views; it is injected from the row layout and cached in the row's
     * tag.
     */
    class ViewHolder {

        @ViewInject(id = R.id.notice_title)
        TextView notice_title;
        @ViewInject(id = R.id.notice_time)
        TextView notice_time;
        @ViewInject(id = R.id.notice_list_item_prior)
        ImageView notice_list_item_prior;

    }

    @Override
    public void onDestroy() {
        // All three buses are left so no result is delivered to a destroyed fragment; the fetchers
        // exist once onCreateView has run freshData.
        merchantInfoFetcher.getEventBus().unregister(this);
        messageFetcher.getEventBus().unregister(this);
        merchantAccDataFetcher.getEventBus().unregister(this);
        super.onDestroy();
    }
}
