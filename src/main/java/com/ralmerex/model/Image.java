/*
 * Mutable holder whose two fields are set independently, so either may be null while the other is
 * present.
 */
package com.ralmerex.model;

/**
 * 发布秀单时选中的一张图片：small_pic为本地路径，img_name为上传的文件名
 */
public class Image {
	private String small_pic;
	private String img_name;

	public String getSmall_pic() {
		return small_pic;
	}

	public void setSmall_pic(String small_pic) {
		this.small_pic = small_pic;
	}

	public String getImg_name() {
		return img_name;
	}

	public void setImg_name(String img_name) {
		this.img_name = img_name;
	}
}
