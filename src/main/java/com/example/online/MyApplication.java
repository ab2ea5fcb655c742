/*
 * Application subclass that stores itself in a static field during onCreate and registers
 * ActivityStack for activity lifecycle callbacks. It holds one Volley RequestQueue, created on
 * first use, which addToRequestQueue callers share. cancelDefaultRequests cancels everything in
 * that queue.
 */
package com.example.online;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.ralmerex.util.ActivityStack;

/**
 * 应用入口，持有全局的Volley请求队列
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private RequestQueue requestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(ActivityStack.getInstance());
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public RequestQueue getRequestQueue() {
		// The queue is created with the application context, so it does not keep any activity
		// alive.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return requestQueue;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		getRequestQueue().add(request);
	}

	/**
	 * 取消队列中尚未完成的请求
	 */
	public void cancelDefaultRequests() {
		if (requestQueue != null) {
			// The filter returns true for every request, so all queued requests are cancelled.
			// Nothing happens if the queue was never created.
			requestQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		}
	}
}
