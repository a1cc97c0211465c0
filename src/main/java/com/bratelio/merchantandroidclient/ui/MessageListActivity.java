/*
 * Paged list of notice messages in a pull-to-refresh list. Pulling from the top or pressing the
 * refresh button calls refresh, which fetches page 1 and replaces the rows. Pulling from the
 * bottom calls append, which asks for 20 more after the last row's id and adds them. Both paths
 * share the historyMsgDataFetcher field and the opType flag, which the single completion handler
 * reads to choose between clearing and appending. Read rows are grey and unread rows blue, and
 * tapping a row opens MessageDetailActivity with its id.
 */
package com.bratelio.merchantandroidclient.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.entity.NoticeMessage;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ErrorEvent;
import com.bratelio.merchantandroidclient.provider.DataFetcher.ExecuteCompletedEvent;
import com.bratelio.merchantandroidclient.provider.MsgReadStatusChecker;
import com.bratelio.merchantandroidclient.server.Api;
import com.bratelio.merchantandroidclient.server.AuthInfo;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class MessageListActivity extends BaseActivity{

  PullToRefreshListView msg_list_history_list;

  @ViewInject(id = R.id.action_bar_refresh, click = "refresh_Btn")
  ImageButton action_bar_refresh;
  
  private HistoryMsgAdapter historyMsgAdapter = new HistoryMsgAdapter();
  /**
   * 0 means the running fetch replaces the rows and 1 means it appends; each fetch sets it just
   * before starting, and the completion handler reads it.
   */
  int opType = 0;
  /**
   * Only refresh assigns page, always to 1; append sends that same value and pages by the last
   * row's id instead.
   */
  int page = 1;

  class ViewHolder {
    @ViewInject(id = R.id.notice_time)
    TextView notice_time;
    @ViewInject(id = R.id.notice_list_item_prior)
    ImageView notice_list_item_prior;
    @ViewInject(id = R.id.notice_title)
    TextView notice_title;
  }

  class HistoryMsgAdapter extends BaseAdapter {
    List<NoticeMessage> dataSource = new ArrayList<NoticeMessage>();

    public void addAll(List<NoticeMessage> list) {
      dataSource.addAll(list);
    }

    @Override
    public int getCount() {
      return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
      // Out-of-range positions give null; the click listener relies on this after subtracting
      // header rows.
      return position >= 0 && position < dataSource.size() ? dataSource.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0, so ids cannot tell rows apart.
      return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
      NoticeMessage item = (NoticeMessage) getItem(position);
      ViewHolder vh;
      if (view == null) {
        view = LayoutInflater.from(MessageListActivity.this).inflate(R.layout.home_acc_frag_notice_list_item, null);
        vh = new ViewHolder();
        FinalActivity.initInjectedView(vh, view);
        view.setTag(vh);
      } else {
        vh = (ViewHolder) view.getTag();
      }
      vh.notice_title.setText(item.getTITLE());

      // 根据是否已读显示不同颜色
      if(MsgReadStatusChecker.isReaded(item.getPID(), AuthInfo.getCurrentAuthInfo().getMERC_ID())){
        vh.notice_title.setTextColor(Color.parseColor("#c9c9c9"));
      }else{
        vh.notice_title.setTextColor(Color.parseColor("#2b7fbd"));
      }

      return view;
    }

    public void clear() {
      dataSource.clear();
      notifyDataSetChanged();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.msg_list);
    FinalActivity.initInjectedView(this);
    initActionBar();
    msg_list_history_list = (PullToRefreshListView) findViewById(R.id.msg_list_history_list);
    // BOTH allows pulling from the top to refresh and from the bottom to load more; the labels
    // below are set per direction.
    msg_list_history_list.setMode(Mode.BOTH);
    msg_list_history_list.setAdapter(historyMsgAdapter);
    msg_list_history_list.setPullLabel(getString(R.string.common_list_view_label_load_more), Mode.PULL_FROM_END);
    msg_list_history_list.setPullLabel(getString(R.string.common_list_view_label_pull_to_refresh), Mode.PULL_FROM_START);
    msg_list_history_list.setReleaseLabel(getString(R.string.common_list_view_label_release_to_refresh), Mode.PULL_FROM_START);
    msg_list_history_list.setReleaseLabel(getString(R.string.common_list_view_label_release_to_load_more), Mode.PULL_FROM_END);
    msg_list_history_list.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header views, so the header count is subtracted; with one header,
        // tapping position 1 reads item 0.
        NoticeMessage item = (NoticeMessage) historyMsgAdapter.getItem(position - msg_list_history_list.getRefreshableView().getHeaderViewsCount());
        ViewHolder vh = (ViewHolder) view.getTag();
        if (item != null && vh != null) {
          // The row turns grey at once; the stored read mark is set only when the detail screen
          // loads successfully.
          vh.notice_title.setTextColor(Color.parseColor("#c9c9c9"));
          Intent intent = new Intent(MessageListActivity.this, MessageDetailActivity.class);
          intent.putExtra("key", item.getPID());
          startActivity(intent);
        }
      }
    });
    msg_list_history_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        refresh(null);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        append();
      }
    });
    refresh(null); 
  }    
  
  void append() {
	opType = 1;
    // When the adapter is empty the cursor is "-1", as in refresh; otherwise it is the last row's
    // getLastId(), with a page size of 20.
    historyMsgDataFetcher = new DataFetcher<List<NoticeMessage>>() {
      @Override
      protected List<NoticeMessage> doInBackground(Integer... params) {
        try {
          String s = "-1";
          if(historyMsgAdapter.getCount() != 0){
            s = ((NoticeMessage)historyMsgAdapter.getItem(historyMsgAdapter.getCount()-1)).getLastId();
          }
          return Api.getMerchant().getHistoryMsg(page, 20, s);
        }
        catch (Exception e) {
          exceptionInDoBackground = e;
          return null;
        }
      }
    };
    historyMsgDataFetcher.getEventBus().register(this);
    historyMsgDataFetcher.execute();
  }

  public void refresh(View v) {    
	opType = 0;
	page = 1;
    // Dropping the old fetcher's registration keeps its late result from being applied after a new
    // refresh starts.
    if (historyMsgDataFetcher != null) {
      historyMsgDataFetcher.getEventBus().unregister(this);
    }
    historyMsgDataFetcher = new DataFetcher<List<NoticeMessage>>() {
      @Override
      protected List<NoticeMessage> doInBackground(Integer... params) {
        try {
          return Api.getMerchant().getHistoryMsg(page, 20, "-1");
        }
        catch (Exception e) {
          exceptionInDoBackground = e;
          return null;
        }
      }
    };
    historyMsgDataFetcher.getEventBus().register(this);
    historyMsgDataFetcher.execute();
  }
  
  public void refresh_Btn(View v) {
    // Switching briefly to PULL_FROM_START makes setRefreshing show the top header; setRefreshing
    // runs no listener, so refresh(null) follows. BOTH is then restored so paging up works again.
    msg_list_history_list.setMode(Mode.PULL_FROM_START);
    msg_list_history_list.setRefreshing(true);
    msg_list_history_list.setMode(Mode.BOTH);
    refresh(null);
  }

  /**
   * Shared by refresh and append; only refresh unregisters the previous instance before replacing
   * it.
   */
  private DataFetcher<List<NoticeMessage>> historyMsgDataFetcher;

  @SuppressWarnings("unused")
  public void onEventMainThread(ExecuteCompletedEvent<List<NoticeMessage>> event) {
    // This stops the pull header or footer animation on success; the error handler does the same
    // on failure.
    msg_list_history_list.onRefreshComplete();
    if (event.result != null) {
   	  
      	// An empty page shows "no more data". With opType 0 the rows are cleared as well, so a
      	// refresh that returns nothing empties the list.
      	if(event.result.size() == 0){
        	msg_list_history_list.onRefreshComplete();
        	Toast.makeText(this, R.string.error_no_more_data, Toast.LENGTH_SHORT).show();
        }
      	if (opType == 0) {
          	historyMsgAdapter.clear();
        }
        historyMsgAdapter.addAll(event.result);
        historyMsgAdapter.notifyDataSetChanged();
    }
  }

  @SuppressWarnings("unused")
  public void onEventMainThread(ErrorEvent event) {
    // On error the rows already shown stay; only the refresh animation stops and the exception is
    // toasted.
    msg_list_history_list.onRefreshComplete();
    ExceptionHandler.toastShort(this, event.e);
  }
}
