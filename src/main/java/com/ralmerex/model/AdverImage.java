/*
 * Pairs a carousel image address with its click target; target can be set only through the
 * two-argument constructor.
 */
package com.ralmerex.model;

/**
 * 轮播图的一页：图片地址和点击目标
 */
public class AdverImage {
	private String img;
	private String target;

	public AdverImage() {
	}

	public AdverImage(String img, String target) {
		this.img = img;
		this.target = target;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
