/*
 * Read-only shopping tip holding a single content string.
 */
package com.ralmerex.model;

/**
 * 购物提示
 */
public class OrderTip {
	private String content;

	public String getContent() {
		return content;
	}
}
