/*
 * Read-only pair of image addresses for one show-post photo.
 */
package com.ralmerex.model;

/**
 * 秀单的一张图片：photoMobile用于显示，photoSrc为原图（下载用）
 */
public class PhotoXpace {
	private String photoMobile;
	private String photoSrc;

	public String getPhotoMobile() {
		return photoMobile;
	}

	public String getPhotoSrc() {
		return photoSrc;
	}
}
