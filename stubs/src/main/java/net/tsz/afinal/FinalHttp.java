// Stand-in for afinal's FinalHttp: asynchronous form POSTs, handed on to loopj's AsyncHttpClient.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.client.HttpResponseException;

public class FinalHttp {

	private final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * Posts params form-urlencoded in UTF-8 and hands the reply to callBack on the main thread, also
	 * when called from another thread.
	 */
	public void post(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		Runnable send = new Runnable() {

			@Override
			public void run() {
				// loopj answers on the looper of the thread that creates the response handler
				client.post(url, params, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						callBack.onSuccess(content);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						int errorNo = error instanceof HttpResponseException
								? ((HttpResponseException) error).getStatusCode() : 0;
						callBack.onFailure(error, errorNo, content != null ? content : error.getMessage());
					}
				});
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			send.run();
		} else {
			new Handler(Looper.getMainLooper()).post(send);
		}
	}
}
