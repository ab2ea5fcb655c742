/*
 * Plain GridView subclass that adds no behaviour and can be inflated from XML through its
 * two-argument constructor.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 发布秀单的图片网格
 */
public class DragGridView extends GridView {

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
