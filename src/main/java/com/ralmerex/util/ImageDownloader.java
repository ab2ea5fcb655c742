package com.ralmerex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * 把图片保存到手机：逐张下载到source对应的目录（0相册，1下载）下的czy文件夹，
 * 完成后在主线程提示张数、复制描述并回调OnDownloadFinishListener
 */
public class ImageDownloader {

	public interface OnDownloadFinishListener {
		void onPicsSaved();
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String description;
	private OnDownloadFinishListener listener;

	public ImageDownloader(Context context) {
		this.context = context;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setOnDownloadFinishListener(OnDownloadFinishListener listener) {
		this.listener = listener;
	}

	/** 后台下载urls中的图片（跳过null） */
	public void download(final String[] urls, final int source) {
		final File dir = new File(Environment.getExternalStoragePublicDirectory(
				source == 1 ? Environment.DIRECTORY_DOWNLOADS : Environment.DIRECTORY_PICTURES), "czy");
		new Thread(new Runnable() {
			@Override
			public void run() {
				dir.mkdirs();
				final ArrayList<String> saved = new ArrayList<String>();
				for (String url : urls) {
					if (url == null) {
						continue;
					}
					File file = new File(dir, System.currentTimeMillis() + "_" + url.substring(url.lastIndexOf('/') + 1));
					try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) > 0) {
							out.write(buffer, 0, n);
						}
						saved.add(file.getAbsolutePath());
					} catch (IOException e) {
						AppUtils.log("download>>>" + url + " " + e);
						file.delete();
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						finished(saved);
					}
				});
			}
		}).start();
	}

	private void finished(ArrayList<String> saved) {
		if (!saved.isEmpty()) {
			MediaScannerConnection.scanFile(context, saved.toArray(new String[saved.size()]), null, null);
		}
		if (!TextUtils.isEmpty(description)) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText("description", description));
		}
		AppUtils.showToast("已保存" + saved.size() + "张图片");
		if (listener != null) {
			listener.onPicsSaved();
		}
	}
}
