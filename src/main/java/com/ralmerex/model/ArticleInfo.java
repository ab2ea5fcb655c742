/*
 * Read-only mall notice entry holding an id and a title.
 */
package com.ralmerex.model;

/**
 * 商城公告
 */
public class ArticleInfo {
	private int article_id;
	private String ctitle;

	public int getArticle_id() {
		return article_id;
	}

	public String getCtitle() {
		return ctitle;
	}
}
