/*
 * Loads the merchant's bank cards in the background and sorts them into two lists: cards whose
 * purpose is "1" and all other cards. refresh builds a DataFetcher, subscribes this activity to
 * its event bus and shows a loading dialog. The bus then calls one of the two onEventMainThread
 * overloads on the UI thread, which close the dialog and either fill the adapters or show a toast.
 * Each list's wrapper stays hidden until a result arrives and is shown only if its list holds at
 * least one card. onDestroy unregisters from the bus so no event reaches a destroyed activity.
 */
package com.bratelio.merchantandroidclient.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratelio.merchantandroidclient.R;
import com.bratelio.merchantandroidclient.customview.CustomListview;
import com.bratelio.merchantandroidclient.entity.BankCardInfo;
import com.bratelio.merchantandroidclient.provider.DataFetcher;
import com.bratelio.merchantandroidclient.server.Api;
import com.bratelio.merchantandroidclient.util.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

public class BankCardListActivity extends BaseActivity {


    /**
     * Kept as a field so onDestroy can unregister from the same fetcher's bus.
     */
    private DataFetcher<List<BankCardInfo>> cardsFetcher;
    /**
     * Non-null only while a load is pending. Both event handlers dismiss it and set it back to
     * null.
     */
    LoadingDialog loadingDialog;
    /**
     * settCardListAdapter receives cards whose purpose is not "1", and cashCardListAdapter
     * receives those whose purpose is "1".
     */
    CardAdapter settCardListAdapter = new CardAdapter();
    CardAdapter cashCardListAdapter = new CardAdapter();
    CustomListview settCardListView;
    CustomListview cashCardListView;
    @ViewInject(id = R.id.tixian_cards_wrapper)
    View tixian_cards_wrapper;
    @ViewInject(id = R.id.jiesuan_cards_wrapper)
    View jiesuan_cards_wrapper;

    void refresh() {
        cardsFetcher = new DataFetcher<List<BankCardInfo>>() {
            @Override
            protected List<BankCardInfo> doInBackground(Integer... params) {
                // Exceptions are stored in exceptionInDoBackground instead of being thrown, and
                // null is returned. The completed handler fills the lists only for a non-null
                // result.
                try {
                    return Api.getMerchant().getCards();
                } catch (Exception e) {
                    exceptionInDoBackground = e;
                }
                return null;
            }
        };
        // Registration comes before execute so this activity is already listening when the fetcher
        // posts its event.
        cardsFetcher.getEventBus().register(this);
        cardsFetcher.execute();
        // Both handlers run on the main thread, which is still busy here, so the dialog is
        // assigned before either handler can check it.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    /**
     * The bus picks this overload or the ErrorEvent one by event type. Cards are appended and the
     * adapters are never cleared. For example, purposes "1", "2", "1" give two cash rows and one
     * settlement row, so both wrappers become visible.
     */
    public void onEventMainThread(DataFetcher.ExecuteCompletedEvent<List<BankCardInfo>> event) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }

        if (event.result != null) {
            for (BankCardInfo cardBean : event.result) {
                if (cardBean.getPURPOSE().equals("1")) {
                    cashCardListAdapter.add(cardBean);
                } else {
                    settCardListAdapter.add(cardBean);
                }

            }
            // Visibility is set from the adapter counts after the loop, so an empty list keeps its
            // whole section hidden.
            if(cashCardListAdapter.getCount()==0){
                tixian_cards_wrapper.setVisibility(View.GONE);
            }else{
                tixian_cards_wrapper.setVisibility(View.VISIBLE);
            }
            if(settCardListAdapter.getCount()==0){
                jiesuan_cards_wrapper.setVisibility(View.GONE);
            }else{
                jiesuan_cards_wrapper.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onEventMainThread(DataFetcher.ErrorEvent event) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // Dismissing first keeps the loading dialog from staying on screen behind the toast.
        ExceptionHandler.toastShort(this, event.e);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bank_card_list);
        FinalActivity.initInjectedView(this);
        initActionBar();

        // These two views are not injected, so they are looked up after setContentView and given
        // their adapters.
        settCardListView = (CustomListview) findViewById(R.id.bank_card_list_jiesuan);
        cashCardListView = (CustomListview) findViewById(R.id.bank_card_list_tixian);
        settCardListView.setAdapter(settCardListAdapter);
        cashCardListView.setAdapter(cashCardListAdapter);

        // Both sections start hidden so empty sections never flash before the result arrives.
        tixian_cards_wrapper.setVisibility(View.GONE);
        jiesuan_cards_wrapper.setVisibility(View.GONE);

        refresh();

    }

    @Override
    protected void onDestroy() {
        if (cardsFetcher != null) {
            cardsFetcher.getEventBus().unregister(this);
        }
        super.onDestroy();
    }


    /**
     * Holds one row's views, filled by injecting against the inflated row and stored as its tag
     * for reuse.
     */
    class ViewHolder {
        @ViewInject(id = R.id.bank_logo)
        ImageView bankLogo;
        @ViewInject(id = R.id.bank_name)
        TextView bankName;
        @ViewInject(id = R.id.bank_acc_name)
        TextView bankAccName;
        @ViewInject(id = R.id.bank_acc_no)
        TextView bankAccNo;
    }

    class CardAdapter extends BaseAdapter {
        List<BankCardInfo> list = new ArrayList<BankCardInfo>();

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // A position outside the list returns null instead of throwing.
            return (position >= 0 && position < list.size()) ? list.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BankCardInfo data = (BankCardInfo) getItem(position);
            ViewHolder vh;
            // New rows are inflated and injected once. Recycled rows reuse the holder from their
            // tag instead of searching the view tree again.
            if (convertView == null) {
                convertView = LayoutInflater.from(BankCardListActivity.this).inflate(R.layout.bank_card_list_item, null);
                vh = new ViewHolder();
                FinalActivity.initInjectedView(vh, convertView);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.bankAccName.setText(data.getACCOUNTNAME());
            vh.bankAccNo.setText(data.getBANKCORD());
            vh.bankName.setText(data.getBANKNAME());
            // The empty-logo bitmap fills both placeholder arguments, so the row shows it until,
            // or instead of, the bank's photo.
            BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.bank_logo_empty);
            FinalBitmap.create(BankCardListActivity.this).display(vh.bankLogo, data.getBANKPHOTO(),
                    drawable.getBitmap(), drawable.getBitmap());
            return convertView;
        }

        /**
         * Each add notifies the list, so a result with n cards triggers n refreshes.
         */
        public void add(BankCardInfo cardBean) {
            list.add(cardBean);
            notifyDataSetChanged();
        }
    }
}
