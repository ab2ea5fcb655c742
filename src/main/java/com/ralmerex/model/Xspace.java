/*
 * Read-only show post with lists of PhotoXpace photos and Goods. createTime stays a raw string,
 * and either list is null when not filled.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * 秀单：上传者手机、时间、内容、图片、关联商品和计数
 */
public class Xspace {
	private String mobile;
	private String createTime;
	private String content;
	private int voteCount;
	private List<PhotoXpace> modelphotoList;
	private List<Goods> goodsList;

	public String getMobile() {
		return mobile;
	}

	public String getCreateTime() {
		return createTime;
	}

	public String getContent() {
		return content;
	}

	public int getVoteCount() {
		return voteCount;
	}

	public List<PhotoXpace> getModelphotoList() {
		return modelphotoList;
	}

	public List<Goods> getGoodsList() {
		return goodsList;
	}
}
