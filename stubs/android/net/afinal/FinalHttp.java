/*
 * Stand-in for the afinal HTTP client (net.afinal), which no registry serves under this package. It
 * holds only the members the app calls: get(url, token, params, callBack) sends a GET with the params
 * in the query string, post(...) a POST with them as a form body, both with the header
 * "Authorization: Bearer <token>". The caller reads what its callback set right after the call, so
 * the request runs on a worker thread while the caller waits; then the callback gets the body
 * (onSuccess) or the status code and body (onFailure; code 0 when no answer came).
 */
package net.afinal;

import net.afinal.http.AjaxCallBack;
import net.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FinalHttp {

	public void get(String url, String token, AjaxParams params, AjaxCallBack<Object> callBack) {
		send("GET", url + "?" + params, token, null, callBack);
	}

	public void post(String url, String token, AjaxParams params, AjaxCallBack<Object> callBack) {
		send("POST", url, token, params.toString(), callBack);
	}

	private void send(final String method, final String url, final String token, final String form,
			AjaxCallBack<Object> callBack) {
		final Object[] answer = { 0, null };
		Thread worker = new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setRequestProperty("Authorization", "Bearer " + token);
					if (form != null) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						try (OutputStream out = connection.getOutputStream()) {
							out.write(form.getBytes("UTF-8"));
						}
					}
					int status = connection.getResponseCode();
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					if (in != null) {
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							body.write(buffer, 0, n);
						}
						in.close();
					}
					answer[1] = body.toString("UTF-8");
					answer[0] = status;
				} catch (Exception e) {
					answer[1] = e.toString();
				}
			}
		};
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		int status = (Integer) answer[0];
		if (status >= 200 && status < 300) {
			callBack.onSuccess(answer[1]);
		} else {
			callBack.onFailure(status, answer[1]);
		}
	}
}
