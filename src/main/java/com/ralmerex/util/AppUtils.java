package com.ralmerex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.example.online.MyApplication;

import java.math.BigDecimal;

/**
 * 通用工具：日志、提示、网络状态、布局加载
 */
public class AppUtils {

	private static final String TAG = "online";

	public static Context getContext() {
		return MyApplication.getInstance();
	}

	public static void log(String msg) {
		Log.d(TAG, "" + msg);
	}

	public static void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToastRes(int resId) {
		Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static View inflate(int layoutId) {
		return inflate(getContext(), layoutId);
	}

	public static View inflate(Context context, int layoutId) {
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	public static String[] getStringArray(int arrayId) {
		return getContext().getResources().getStringArray(arrayId);
	}

	/**
	 * 客户端标识，登录时上报
	 */
	public static String getClientId() {
		return Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 金额保留两位小数
	 */
	public static String formatPrice(double price) {
		return new BigDecimal(Double.toString(price)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
	}
}
