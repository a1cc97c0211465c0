/*
 * Runs one background request on an AsyncTask and then, back on the main thread, turns its outcome
 * into an event posted on the fetcher's own EventBus. Subclasses override doInBackground, store
 * any caught failure in exceptionInDoBackground and return their data. onPostExecute then posts an
 * ErrorEvent, or an ExecuteCompletedEvent for a non-null result, or nothing when the result is
 * null and no error was stored. Listeners must register on this instance's bus before
 * onPostExecute runs, or they miss the event.
 */
package com.bratelio.merchantandroidclient.provider;

import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DataFetcher<Result> extends AsyncTask<Integer, Integer, Result> {

    /**
     * Each fetcher has its own bus, so events from different fetchers never reach each other's
     * subscribers.
     */
    private EventBus eventBus = new EventBus();

    public Exception exceptionInDoBackground;

    @Override
    protected Result doInBackground(Integer... integers) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        // A stored exception wins even if a result was also returned.
        if(exceptionInDoBackground != null)
            getEventBus().post(new ErrorEvent(this, exceptionInDoBackground));
        else if(result != null) {
            if(result instanceof List) {
                // An empty list reports Object.class as its element class; otherwise the class of
                // the first item is used.
                Class eleClass = Object.class;
                List list = (List)result;
                if(list.size() > 0)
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
        public ErrorEvent(Object sender, Exception e)
        {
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
