/*
 * Read-only aggregate of the home screen payload: ads, articles, four Product lists and one nested
 * flash-sale activity. Any part the payload omits stays null.
 */
package com.ralmerex.model;

import java.util.List;

/**
 * 首页数据：广告、文章、严选、排行、拼团、经销商商品和限时购活动
 */
public class HomeData {
	private List<Advertisement> ad;
	private List<ArticleInfo> article;
	private List<Product> best;
	private List<Product> top;
	private List<Product> fightgroup;
	private List<Product> distro;
	private SaleActivity activity;

	public List<Advertisement> getAd() {
		return ad;
	}

	public List<ArticleInfo> getArticle() {
		return article;
	}

	public List<Product> getBest() {
		return best;
	}

	public List<Product> getTop() {
		return top;
	}

	public List<Product> getFightgroup() {
		return fightgroup;
	}

	public List<Product> getDistro() {
		return distro;
	}

	public SaleActivity getActivity() {
		return activity;
	}

	/**
	 * 限时购活动：剩余时间（时:分:秒）和活动商品
	 */
	public static class SaleActivity {
		/**
		 * Remaining time is kept as the raw string; nothing here parses or counts it down.
		 */
		private String over_time;
		private List<Product> list;

		public String getOver_time() {
			return over_time;
		}

		public List<Product> getList() {
			return list;
		}
	}
}
