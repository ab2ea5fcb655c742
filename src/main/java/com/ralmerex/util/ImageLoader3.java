package com.ralmerex.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载线程；cancel后停止其中尚未完成的加载
 */
public class ImageLoader3 {

	private final ExecutorService executor = Executors.newSingleThreadExecutor();

	public void cancel() {
		executor.shutdownNow();
	}
}
