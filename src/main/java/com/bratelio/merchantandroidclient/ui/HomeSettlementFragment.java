/*
 * Shows the merchant's settlement summary: today's and this month's settled amounts, plus a line
 * chart of recent settlements with labels for the selected point. Data comes from a
 * SettHomeInfoFetcher whose event bus delivers a completed or an error event to the
 * onEventMainThread methods, and refresh swaps in a new fetcher each time. A refresh runs when the
 * view is first created, on pull-to-refresh, and in onResume when the stored fetch time is over an
 * hour old. Tapping the chart rebuilds it with the tapped point highlighted. The two summary rows
 * open the latest settlement's detail or this month's settlement list.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.chart.LineChart;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.merchantandroidclient.core.Database;
import com.bratelio.merchantandroidclient.entity.SettHomeInfo;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.SettHomeInfoFetcher;
import com.bratelio.merchantandroidclient.util.AChartUtil;
import com.bratelio.merchantandroidclient.util.DateUtil;
import com.bratelio.merchantandroidclient.util.DrawableUtil;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;
import com.bratelio.merchantandroidclient.util.TextUtil;

import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.achartengine.GraphicalView;
import org.achartengine.model.SeriesSelection;

public class HomeSettlementFragment extends FragmentBase {

  @ViewInject(id = R.id.action_bar_back, click = "action_bar_back")
  ImageButton action_bar_back;

  @ViewInject(id = R.id.action_bar_search, click = "search")
  ImageButton action_bar_search;

  @ViewInject(id = R.id.home_sett_frag_today_amount)
  TextView mHomeSettFragTodayAmount;

  @ViewInject(id = R.id.home_sett_frag_cur_month_amount)
  TextView mHomeSettFragCurMonthAmount;

  /**
   * Labels under the chart showing the selected point's date and amount. Both createChart and
   * ChartClickListener set them.
   */
  TextView clickinfoDate;
  TextView clickinfoValue;

  private RelativeLayout home_sett_frag_chart_wrapper;

  private RelativeLayout dataChart2Wrapper;

  private View viewRoot;

  /**
   * Current chart view. It is replaced on every rebuild, and ChartClickListener reads it to find
   * the tapped point.
   */
  GraphicalView mChartView;

  /**
   * Fetcher whose bus this fragment is registered on. refresh replaces it, and onDestroy
   * unregisters from it.
   */
  private SettHomeInfoFetcher homeInfoFetcher;

  /**
   * Last non-null result. It stays null until the first successful fetch, which the today-detail
   * click checks for.
   */
  private SettHomeInfo homeBean;

  PullToRefreshScrollView home_sett_frag_scroll_root;

  /**
   * Shown only for the first load and set to null once dismissed, so later refreshes rely on the
   * pull indicator alone.
   */
  LoadingDialog loadingDialog;

  RelativeLayout home_sett_frag_today_detail;

  RelativeLayout home_sett_frag_cur_month_list;

  public void action_bar_back(View btn) {
    getActivity().finish();
  }

  public void search(View v) {
    Intent intent = new Intent(getActivity(), SettSearchActivity.class);
    startActivity(intent);
  }

  /**
   * Each refresh leaves the last fetcher's bus, creates a new fetcher and registers this fragment
   * on it. The result arrives in one of the onEventMainThread methods. The view argument is not
   * used, so callers pass null.
   */
  public void refresh(View v) {
    home_sett_frag_scroll_root.setRefreshing(true);
    // Leaving the old bus first means a late result from a replaced fetch is no longer delivered
    // to this fragment.
    if (homeInfoFetcher != null) {
      homeInfoFetcher.getEventBus().unregister(this);
    }
    homeInfoFetcher = new SettHomeInfoFetcher();
    homeInfoFetcher.getEventBus().register(this);
    homeInfoFetcher.execute();
  }

  void updateViews() {
    List<SettHomeInfo.ListItem> list = homeBean.getSTLLIST();
    mHomeSettFragTodayAmount.setText(TextUtil.toStandardMoneyFormat(homeBean
        .getDAYSTLBALENCE()));
    mHomeSettFragCurMonthAmount.setText(TextUtil.toStandardMoneyFormat(homeBean
        .getMONTHSTLBALENCE()));
    createChart();
  }

  public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<SettHomeInfo> event) {
    // The time is saved even when the result is null, so onResume waits another hour before
    // refreshing again.
    Database.setHomeSettTime(System.currentTimeMillis());
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;

    }

    home_sett_frag_scroll_root.onRefreshComplete();
    // A null result keeps the previous data and views unchanged.
    if (event.result != null) {
      homeBean = event.result;
      updateViews();
    }

  }

  public void onEventMainThread(DataFetcher.ErrorEvent event) {
    if (loadingDialog != null) {
      loadingDialog.dismiss();
      loadingDialog = null;
    }

    home_sett_frag_scroll_root.onRefreshComplete();
    ExceptionHandler.toastShort(getActivity(), event.e);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (this.viewRoot != null) {
      ViewGroup parent = (ViewGroup) this.viewRoot.getParent();
      if (parent != null) {
        parent.removeView(this.viewRoot);
      }
    } else {
      this.viewRoot = inflater.inflate(R.layout.home_sett_frag, null);
      FinalActivity.initInjectedView(this, viewRoot);
      // These views have no @ViewInject fields, so they are looked up by hand after injection.
      clickinfoDate = (TextView) viewRoot.findViewById(R.id.clickinfodate);
      clickinfoValue = (TextView) viewRoot.findViewById(R.id.clickinfopoint);

      home_sett_frag_chart_wrapper = (RelativeLayout) viewRoot
          .findViewById(R.id.home_sett_frag_chart_wrapper);

      dataChart2Wrapper = (RelativeLayout) viewRoot.findViewById(R.id.dataChart2Wrapper);

      home_sett_frag_scroll_root = (PullToRefreshScrollView) viewRoot
          .findViewById(R.id.home_sett_frag_scroll_root);
      home_sett_frag_today_detail = (RelativeLayout) viewRoot
          .findViewById(R.id.home_sett_frag_today_detail);

      home_sett_frag_cur_month_list = (RelativeLayout) viewRoot
          .findViewById(R.id.home_sett_frag_cur_month);
      home_sett_frag_cur_month_list.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(final View v) {
          // The row is disabled for 1000 ms after a tap, so a quick second tap cannot open the
          // list twice.
          v.setClickable(false);
          v.postDelayed(new Runnable() {

            @Override
            public void run() {
              if (v != null) {
                v.setClickable(true);
              }
            }
          }, 1000);

          Intent intent = new Intent(getActivity(), SettlementListActivity.class);
          // The range runs from the first to the last day of the current month, both as yyyyMMdd
          // strings.
          intent
              .putExtra("STARTDATE",
                  DateUtil.toDateStr(DateUtil.getFirstDayOfCurMonth(), "yyyyMMdd"));
          intent.putExtra("ENDDATE",
              DateUtil.toDateStr(DateUtil.getLastDayOfCurMonth(), "yyyyMMdd"));
          startActivity(intent);

        }
      });

      home_sett_frag_today_detail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
          v.setClickable(false);
          v.postDelayed(new Runnable() {

            @Override
            public void run() {
              if (v != null) {
                v.setClickable(true);
              }
            }
          }, 1000);

          // 数据尚未加载
          if (homeBean == null) {
            return;
          }
          // The last STLLIST entry supplies both STLID and MERC_ID. With an empty list, both
          // extras are null.
          List<SettHomeInfo.ListItem> list2 = homeBean.getSTLLIST();
          String stlId = null;
          if (list2.size() > 0) {
            stlId = list2.get(list2.size() - 1).getSTLID();
          }

          Intent intent = new Intent(getActivity(), SettlementDetailActivity.class);
          intent.putExtra("STLID", stlId);
          intent.putExtra("MERC_ID",
              list2.size() > 0 ? list2.get(list2.size() - 1).getMERC_ID() : null);
          startActivity(intent);
        }
      });

      home_sett_frag_scroll_root.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
          refresh(null);

        }
      });

      // The dialog and the first refresh happen only when the root is first inflated. A recreated
      // view reuses the cached root and skips both.
      loadingDialog = new LoadingDialog(getActivity(), R.style.LoadingDialog);
      loadingDialog.show();

      refresh(null);

    }

    return viewRoot;
  }

  private void createChart() {
    // addFirst reverses the list order for the chart: entries A, B, C become C, B, A.
    LinkedList<AChartUtil.ChartDataItem> dataItems = new LinkedList<AChartUtil.ChartDataItem>();
    List<SettHomeInfo.ListItem> list2 = homeBean.getSTLLIST();
    for (SettHomeInfo.ListItem mListItem : list2) {
      AChartUtil.ChartDataItem dataItem = new AChartUtil.ChartDataItem();
      dataItem.key = mListItem.getSTLDATE();
      dataItem.value = mListItem.getSTLBALENCE();
      dataItems.addFirst(dataItem);
    }
    // With data, the labels show the date and amount of the last STLLIST entry, with the date
    // turned from yyyyMMdd into yyyy-MM-dd. The chart is built with index size - 1 selected, so 3
    // items give index 2.
    if (dataItems != null && dataItems.size() > 0) {
      clickinfoDate.setText(DateUtil.formatDateStr("yyyyMMdd", "yyyy-MM-dd", homeBean.getSTLLIST()
          .get(dataItems.size() - 1).getSTLDATE()));
      clickinfoValue.setText(TextUtil.toStandardMoneyFormat(homeBean.getSTLLIST()
          .get(dataItems.size() - 1).getSTLBALENCE()));

      LineChart chart = AChartUtil.buildLineChart(getActivity(), "结算金额", dataItems, dataItems.size() - 1);
      // The previous chart or placeholder is removed so that the wrapper holds only one view. On the
      // first build nothing has been added yet.
      if (dataChart2Wrapper.getChildCount() > 0) {
        dataChart2Wrapper.removeAllViews();
      }

      // Each point is drawn with the grey circle drawable, converted to a bitmap.
      chart.getPointsChart().setPointBitmap(
          DrawableUtil.drawableToBitmap(ApplicationEx.get().getResources()
              .getDrawable(R.drawable.circle_grey)));
      mChartView = new GraphicalView(getActivity(), chart);
      dataChart2Wrapper.addView(mChartView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT));
      mChartView.setOnClickListener(new ChartClickListener(dataItems));

    } else {
      // With an empty list, the chart area shows the nosett layout instead of a chart.
      dataChart2Wrapper.removeAllViews();
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT);
      lp.addRule(RelativeLayout.END_OF);
      dataChart2Wrapper.addView(getActivity().getLayoutInflater().inflate(R.layout.nosett, null),
          lp);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // 1000 * 60 * 60 is one hour in milliseconds. It is compared with the time saved by the last
    // completed fetch.
    if (System.currentTimeMillis() - Database.getHomeSettTime() > 1000 * 60 * 60) {
      refresh(null);
    }

  }

  @Override
  public void onDestroy() {
    // Unregistering stops the fetcher's bus from delivering events to a destroyed fragment.
    homeInfoFetcher.getEventBus().unregister(this);
    super.onDestroy();
  }

  /**
   * Rebuilds the chart around the tapped point. It keeps the dataItems list the chart was built
   * from, so the selection's point index picks the same item the chart shows.
   */
  class ChartClickListener implements View.OnClickListener {
    LinkedList<AChartUtil.ChartDataItem> dataItems;

    ChartClickListener(LinkedList<AChartUtil.ChartDataItem> dataItems) {
      this.dataItems = dataItems;
    }

    @Override
    public void onClick(View v) {
      // getCurrentSeriesAndPoint returns null when the tap is not on a point, and then the chart
      // is left as it is.
      SeriesSelection seriesSelection = mChartView.getCurrentSeriesAndPoint();
      if (seriesSelection != null) {
        int clickPointIndex = seriesSelection.getPointIndex();
        LineChart line = AChartUtil.buildLineChart(getActivity(), "结算金额", dataItems, clickPointIndex);
        line.getPointsChart().setPointBitmap(
            DrawableUtil.drawableToBitmap(ApplicationEx.get().getResources()
                .getDrawable(R.drawable.circle_grey)));
        dataChart2Wrapper.removeAllViews();
        mChartView = new GraphicalView(getActivity(), line);
        dataChart2Wrapper.addView(mChartView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT));
        // The same listener is attached to the new view so that later taps work on the rebuilt
        // chart.
        mChartView.setOnClickListener(this);
        // The labels look up the tapped index in STLLIST, and a trailing space is added after the
        // date.
        String dates = DateUtil.formatDateStr("yyyyMMdd", "yyyy-MM-dd", homeBean.getSTLLIST()
            .get(seriesSelection.getPointIndex()).getSTLDATE());
        clickinfoDate.setText(dates + " ");
        clickinfoValue.setText(TextUtil.toStandardMoneyFormat(homeBean.getSTLLIST()
            .get(seriesSelection.getPointIndex()).getSTLBALENCE()));
      }

    }

  }
}
