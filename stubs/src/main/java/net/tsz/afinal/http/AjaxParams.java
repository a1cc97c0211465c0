// Stand-in for afinal's AjaxParams: the form fields of a FinalHttp request, kept by loopj's RequestParams (a null key or value is skipped).
package net.tsz.afinal.http;

import com.loopj.android.http.RequestParams;

public class AjaxParams extends RequestParams {
}
