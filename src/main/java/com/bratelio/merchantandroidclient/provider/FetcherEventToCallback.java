/*
 * Bridges one DataFetcher's bus events to a FetcherCallback on the main thread. Registration
 * happens in the constructor, so this must be built before the fetcher finishes, and each event
 * type goes to its own callback method.
 */
package com.bratelio.merchantandroidclient.provider;

public class FetcherEventToCallback {
    DataFetcher fetcher;
    FetcherCallback callback;

    public FetcherEventToCallback(DataFetcher fetcher, FetcherCallback callback)
    {
        this.fetcher = fetcher;
        this.callback = callback;

        this.fetcher.getEventBus().register(this);
    }

    public void onEventMainThread(DataFetcher.ExecuteCompletedEvent e)
    {
        callback.onComplete(e);
    }

    public void onEventMainThread(DataFetcher.ErrorEvent e)
    {
        callback.onError(e);
    }


    public interface FetcherCallback {
        void onComplete(DataFetcher.ExecuteCompletedEvent e);
        void onError(DataFetcher.ErrorEvent e);
    }
}
