/*
 * The clear icon is the right compound drawable, recomputed on every text change and focus change.
 * onTouchEvent treats a finger lift inside that icon's column as a clear, and the other three
 * compound drawables are left as they were.
 */
package com.jaldezo.monitor.ui.component;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear button at its right end, shown while it has focus and text; a tap on
 * the button empties the field.
 */
public class ClearEditText extends EditText {
	private final Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The drawable gets explicit bounds, 1.5 times the text size (32 px text gives a 48 px
		// square), because setCompoundDrawables uses bounds as given.
		clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		int size = (int) (getTextSize() * 1.5f);
		clearDrawable.setBounds(0, 0, size, size);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				updateClearButton();
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Sets the starting state before any focus or text exists.
		updateClearButton();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearButton();
	}

	private void updateClearButton() {
		Drawable[] d = getCompoundDrawables();
		boolean show = isFocused() && length() > 0;
		// Only slot 2 (right) is swapped; left, top and bottom keep whatever was set.
		setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The hit area runs from width minus total right padding (which includes the icon) to
		// width minus plain padding, which is the icon's column. Only the up event is checked, so
		// the down still reaches super.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight() && event.getX() <= getWidth() - getPaddingRight()) {
			// Emptying the text fires onTextChanged, which hides the button again.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
