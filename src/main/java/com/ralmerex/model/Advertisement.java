/*
 * Read-only home-page ad with content, a numeric target type and a target; with no setters, its
 * fields can only be filled reflectively.
 */
package com.ralmerex.model;

/**
 * 首页轮播广告：图片地址、跳转类型和跳转目标
 */
public class Advertisement {
	private String ad_content;
	private int target_type;
	private String target;

	public String getAd_content() {
		return ad_content;
	}

	public int getTarget_type() {
		return target_type;
	}

	public String getTarget() {
		return target;
	}
}
