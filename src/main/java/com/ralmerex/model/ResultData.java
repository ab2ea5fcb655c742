/*
 * Generic read-only response whose data is an untyped Object that callers must cast or convert.
 */
package com.ralmerex.model;

/**
 * 带数据的接口返回：success、message、data
 */
public class ResultData {
	private boolean success;
	private String message;
	private Object data;

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public Object getData() {
		return data;
	}
}
