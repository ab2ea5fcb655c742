/*
 * IntentService that takes a url extra and, on its worker thread, downloads it into czy/Czy.apk
 * under external storage using three DownloadThread instances. On success it opens the package
 * installer with a FileProvider content URI. download gets the length with a HEAD request, deletes
 * any previous file and starts the threads. It then joins them in order and accepts the result
 * only if each reports finished and their byte counts add up to the length.
 */
package com.ralmerex.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.ralmerex.util.AppUtils;
import com.ralmerex.util.DownloadThread;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 分块下载升级安装包到 czy/Czy.apk，完成后请求安装
 */
public class DownloadUpdateService extends IntentService {

	/** 下载线程数 */
	private static final int THREAD_COUNT = 3;

	public DownloadUpdateService() {
		super("DownloadUpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent == null ? null : intent.getStringExtra("url");
		if (url == null) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory() + "/czy/Czy.apk");
		if (download(url, file)) {
			// The authority must match a FileProvider declared with packageName plus
			// .fileprovider.
			Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(uri, "application/vnd.android.package-archive");
			// A new task is required to start an activity from a service, and the read grant lets
			// the installer open the content URI.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(install);
		}
	}

	/**
	 * 按线程数分块下载，全部完成且字节数一致时返回true
	 */
	private boolean download(String address, File file) {
		try {
			URL url = new URL(address);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("HEAD");
			int contentLength = connection.getContentLength();
			connection.disconnect();
			// A missing length header gives -1, and the download is abandoned.
			if (contentLength <= 0) {
				return false;
			}
			file.getParentFile().mkdirs();
			file.delete();
			// Integer division: 10 bytes with three threads gives a block size of 3. The total
			// length is also passed to each thread.
			int blockSize = contentLength / THREAD_COUNT;
			DownloadThread[] threads = new DownloadThread[THREAD_COUNT];
			for (int i = 0; i < THREAD_COUNT; i++) {
				threads[i] = new DownloadThread(url, file, blockSize, i + 1, THREAD_COUNT, contentLength);
				threads[i].start();
			}
			int total = 0;
			for (DownloadThread thread : threads) {
				// Blocks this worker thread; the first unfinished thread makes the whole download
				// fail.
				thread.join();
				if (!thread.isFinished()) {
					return false;
				}
				total += thread.getTotalBytes();
			}
			return total == contentLength;
		} catch (Exception e) {
			AppUtils.log("download>>>" + e);
			return false;
		}
	}
}
