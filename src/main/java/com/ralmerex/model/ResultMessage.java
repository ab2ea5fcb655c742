/*
 * Read-only operation result with the capitalised fields Type and Content.
 */
package com.ralmerex.model;

/**
 * 操作结果：Type为"Success"表示成功，Content为提示内容
 */
public class ResultMessage {
	private String Type;
	private String Content;

	public String getType() {
		return Type;
	}

	public String getContent() {
		return Content;
	}
}
