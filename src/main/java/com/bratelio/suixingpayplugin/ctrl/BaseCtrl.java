/*
 * Template for each transaction controller: a subclass overrides doInBackground and optionally the
 * other hooks, and start runs them through the inner MyAsyncTask, whose callbacks forward to these
 * hooks. The constructor binds the shared POSData from ApplicationEx and publishes the task on the
 * activity's mMyAsyncTask field, which the task clears when it finishes. onPostExecute hands the
 * Boolean result and errorCode to the CallBack.
 */
package com.bratelio.suixingpayplugin.ctrl;

import android.os.AsyncTask;

import com.landicorp.android.mpos.reader.LandiMPOS;
import com.bratelio.merchantandroidclient.core.ApplicationEx;
import com.bratelio.suixingpayplugin.POSData;
import com.bratelio.suixingpayplugin.ui.BaseActivity;

/**
 * 业务逻辑模板类
 */

public class BaseCtrl {
    /**
     * Values a subclass may place in errorCode, which stays 0 until one is set and reaches the
     * CallBack as its second argument.
     */
    public static final int ERROR_CODE_NET_NO = 1;
    public static final int ERROR_CODE_NET_EXCEPTION = 2;
    public static final int ERROR_CODE_TRANSACTION_FAILURE = 3;
    protected BaseActivity c;
    protected LandiMPOS reader;
    protected MyAsyncTask mMyAsyncTask;
    protected CallBack mCallBack;
    protected POSData mPOSData;
    int errorCode;

    public BaseCtrl(BaseActivity c, LandiMPOS reader, CallBack mCallBack) {
        this.c = c;
        this.reader = reader;
        this.mCallBack = mCallBack;
        mPOSData = ApplicationEx.mPOSData;
        // AsyncTask.execute may be called only once per task, so each controller instance can be
        // started a single time.
        mMyAsyncTask = new MyAsyncTask();
        this.c.mMyAsyncTask = mMyAsyncTask;
    }

    public void start() {
        mMyAsyncTask.execute();
    }

    protected void onPreExecute() {
    }

    protected Object doInBackground(Void... params) {
        return null;
    }

    protected void onProgressUpdate(String... values) {
    }

    protected void onPostExecute(Object result) {
        // The cast unboxes the result, so a subclass's doInBackground must return a non-null
        // Boolean.
        if (this.mCallBack != null) mCallBack.back((boolean) result,errorCode);
    }

    public interface CallBack {
        void back(boolean result, Object o);

    }

    public class MyAsyncTask extends AsyncTask<Void, String, Object> {

        @Override
        protected void onPreExecute() {
            BaseCtrl.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            // A task cancelled before its work starts returns false without calling the subclass.
            return isCancelled() ? false : BaseCtrl.this.doInBackground(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The activity's reference is cleared before the callback, and a cancelled task skips
            // the callback.
            c.mMyAsyncTask = null;
            if (!isCancelled()) BaseCtrl.this.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (!isCancelled()) BaseCtrl.this.onProgressUpdate(values);
        }
    }


}
