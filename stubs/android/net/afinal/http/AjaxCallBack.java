/*
 * Stand-in for the result callback of the afinal HTTP client (net.afinal.http), which no registry
 * serves: onSuccess gets the response body, onFailure(errorNo, strMsg) the HTTP status code (0 when
 * no answer came) and the error body or message. Both do nothing unless overridden.
 */
package net.afinal.http;

public class AjaxCallBack<T> {

	public void onSuccess(T t) {
	}

	public void onFailure(int errorNo, Object strMsg) {
	}
}
