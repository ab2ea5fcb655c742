/*
 * Wraps one page of notice rows; rows stays null if never filled.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * 公告列表的一页
 */
public class Articles {
	private List<ArticleInfo> rows;

	public List<ArticleInfo> getRows() {
		return rows;
	}
}
