/*
 * Reacts to package broadcasts. When this app's own package is installed or replaced, it deletes
 * the downloaded installer at a fixed external-storage path and shows a toast if that worked.
 * Removals of any package are only logged.
 */
package com.example.online;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.ralmerex.util.AppUtils;

import java.io.File;

/**
 * 安装卸载广播
 */
public class BootReceiver extends BroadcastReceiver {

	public String apkPath=Environment.getExternalStorageDirectory()+"/czy/Czy.apk";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppUtils.log(">>>接收到广播");
		// The data string has the form "package:<name>", so comparing it with that prefix plus
		// this app's name skips installs of other apps.
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) && ("package:" + context.getPackageName()).equals(intent.getDataString())) {
			AppUtils.log(">>>安装了:" +intent.getDataString() + "包名的程序");
			if(deleteFile(apkPath)){
				AppUtils.showToast("已删除安装包文件");
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED) && ("package:" + context.getPackageName()).equals(intent.getDataString())) {
			AppUtils.log(">>>替换了:" + intent.getDataString()+ "包名的程序");
			if(deleteFile(apkPath)){
				AppUtils.showToast("已删除安装包文件");
			}
		}
		if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			AppUtils.log(">>>卸载了:" + intent.getDataString()+ "包名的程序");
		}
	}

	/**
	 * 删除单个文件
	 * 
	 * @param filePath
	 *            被删除文件的文件名
	 * @return 文件删除成功返回true，否则返回false
	 */
	public boolean deleteFile(String filePath) {
		File file = new File(filePath);
		// isFile is false for directories and missing paths, so those return false without
		// deleting anything.
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}
}
