/*
 * Immutable home menu entry; type is stored but has no accessor, so only icon and title are ever
 * read.
 */
package com.ralmerex.model;

/**
 * 首页菜单项：图标和标题
 */
public class HomeCate {
	private int type;
	private int icon;
	private String title;

	public HomeCate(int type, int icon, String title) {
		this.type = type;
		this.icon = icon;
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}
}
