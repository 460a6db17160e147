/*
 * Stand-in for the afinal request callback (AjaxCallBack): FinalHttp calls it on the main
 * thread, onSuccess with the answer body, or onFailure with the error, the HTTP status
 * (0 when no answer came) and a message. Only the methods the app overrides.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
