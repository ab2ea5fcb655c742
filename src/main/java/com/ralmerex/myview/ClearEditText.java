/*
 * Edit text that uses its right compound drawable as a clear button. The icon is fully transparent
 * while the text is empty and opaque otherwise, and lifting a finger over the right padding area
 * clears the text.
 */
package com.ralmerex.myview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 有内容时右侧显示清除图标的输入框
 */
public class ClearEditText extends EditText implements TextWatcher {

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(this);
		updateClearIcon();
	}

	private Drawable clearIcon() {
		return getCompoundDrawables()[2];
	}

	private void updateClearIcon() {
		Drawable icon = clearIcon();
		if (icon != null) {
			// Alpha rather than visibility hides the icon, so it keeps its space and the text
			// width does not jump.
			icon.setAlpha(length() > 0 ? 255 : 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Drawable icon = clearIcon();
		if (icon != null && length() > 0 && event.getAction() == MotionEvent.ACTION_UP
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateClearIcon();
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
