/*
 * Does the same work as DataFetcher but takes String parameters, so subclasses can read their
 * input from the execute arguments instead of fields. onPostExecute posts on this instance's bus
 * an ErrorEvent when exceptionInDoBackground is set, else an ExecuteCompletedEvent for a non-null
 * result, else nothing. Its nested event classes are separate types from DataFetcher's.
 * Subscribers therefore need handlers declared for these types, and FetcherEventToCallback cannot
 * take this class.
 */
package com.bratelio.merchantandroidclient.provider;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.util.List;

public class NewDataFetcher<Result> extends AsyncTask<String, Integer, Result> {

    private EventBus eventBus = new EventBus();

    public Exception exceptionInDoBackground;

    @Override
    protected Result doInBackground(String... strings) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        // The stored exception takes precedence over any returned result.
        if (exceptionInDoBackground != null)
            getEventBus().post(new ErrorEvent(this, exceptionInDoBackground));
        else if (result != null) {
            if (result instanceof List) {
                Class eleClass = Object.class;
                List list = (List) result;
                // The element class comes from the first item only; an empty list keeps
                // Object.class.
                if (list.size() > 0)
                    eleClass = list.get(0).getClass();
                getEventBus().post(new ExecuteCompletedEvent<Result>(this, result, eleClass, result instanceof List));
            } else {
                getEventBus().post(new ExecuteCompletedEvent<Result>(this, result));
            }
        }

    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public static class ErrorEvent {
        public Object sender;
        public Exception e;

        public ErrorEvent(Object sender, Exception e) {
            this.sender = sender;
            this.e = e;
        }
    }


    public static class ExecuteCompletedEvent<TResult> {
        public TResult result;
        public Class resultElementClass;
        public boolean isListResult;
        public Object tag;
        public Object sender;


        /**
         * onPostExecute calls this constructor only with a non-null, non-list result, so
         * result.getClass() can be called here.
         */
        public ExecuteCompletedEvent(Object sender, TResult result) {
            this(sender, result, result.getClass(), false, null);
        }

        public ExecuteCompletedEvent(Object sender, TResult result, Class resultElementClass, boolean isListResult) {
            this(sender, result, resultElementClass, isListResult, null);
        }

        public ExecuteCompletedEvent(Object sender, TResult result, Class resultElementClass, boolean isListResult, Object tag) {
            this.result = result;
            this.resultElementClass = resultElementClass;
            this.isListResult = isListResult;
            this.tag = tag;
            this.sender = sender;
        }
    }
}
