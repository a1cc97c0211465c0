// Stand-in for afinal's AjaxCallBack: what a FinalHttp request answers, called on the main thread.
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	/**
	 * @param errorNo the HTTP status of an error reply, 0 when no reply came
	 * @param strMsg the body of the error reply, else the error's message
	 */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
