/*
 * A custom-drawn wheel whose state is the data list, the selected index and offset, the pixel
 * shift of the rows during a drag. Dragging changes offset and steps selected whenever offset
 * passes half a row, stopping at the ends. On release offset snaps to 0 and the stop is reported.
 * onDraw paints up to three rows on each side of the selected one, shrinking and fading them with
 * distance.
 */
package com.jaldezo.monitor.ui.component.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text entries, "0" to "9" unless setData gives others. A vertical drag turns it; the
 * listener hears every entry passed while turning and the entry it stops on.
 */
public class NumberPicker extends View {

	public interface OnSelectListener {
		/** The wheel came to rest on this entry; id is the wheel's view id. */
		void endSelect(int id, String text);

		/** The wheel is passing this entry while being turned. */
		void selecting(int id, String text);
	}

	/**
	 * The view's height is split into this many rows; rowHeight is height / 3.
	 */
	private static final int VISIBLE_ROWS = 3;
	private List<String> data = new ArrayList<String>();
	private int selected;
	/**
	 * Kept within plus or minus half a row after each move.
	 */
	private float offset;
	private float lastY;
	private OnSelectListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float textSize;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		textSize = 18 * getResources().getDisplayMetrics().scaledDensity;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i <= 9; i++) {
			data.add(String.valueOf(i));
		}
	}

	public void setData(List<String> list) {
		data = new ArrayList<String>(list);
		// Keeps the selection in range; an empty list gives max(0, -1) = 0.
		selected = Math.max(0, Math.min(selected, data.size() - 1));
		invalidate();
	}

	/** Shows the entry at this index, without telling the listener. */
	public void setDefault(int index) {
		// An out-of-range index is ignored and leaves the wheel as it was.
		if (index >= 0 && index < data.size()) {
			selected = index;
			offset = 0;
			invalidate();
		}
	}

	public String getSelectedText() {
		return data.isEmpty() ? "" : data.get(selected);
	}

	public int getSelectedIndex() {
		return selected;
	}

	public void setOnSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	private float rowHeight() {
		// Before layout the height is 0, so twice the text size is used instead.
		return getHeight() > 0 ? getHeight() / (float) VISIBLE_ROWS : textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for 3 text sizes wide and 6 tall; resolveSize gives way to an exact or tighter
		// parent spec.
		int w = resolveSize((int) (textSize * 3), widthMeasureSpec);
		int h = resolveSize((int) (textSize * 2 * VISIBLE_ROWS), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float row = rowHeight();
		float centerY = getHeight() / 2f;
		paint.setColor(0xFF27BDBE);
		// Two lines frame the middle row band.
		canvas.drawLine(0, centerY - row / 2, getWidth(), centerY - row / 2, paint);
		canvas.drawLine(0, centerY + row / 2, getWidth(), centerY + row / 2, paint);
		// Draws from selected-3 to selected+3, cut to the list bounds.
		for (int i = Math.max(0, selected - VISIBLE_ROWS); i < Math.min(data.size(), selected + VISIBLE_ROWS + 1); i++) {
			float y = centerY + (i - selected) * row + offset;
			// Nearness is 1 at the centre and 0 two rows away; one row away it is 0.5, giving 0.85
			// times the text size and alpha 167.
			float nearness = Math.max(0f, 1f - Math.abs(y - centerY) / (row * 2));
			paint.setTextSize(textSize * (0.7f + 0.3f * nearness));
			paint.setColor(Color.argb((int) (80 + 175 * nearness), 0x22, 0x22, 0x22));
			// Shifting by half of (descent + ascent) centres the glyphs vertically on y.
			canvas.drawText(data.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data the touch is not consumed.
		if (data.isEmpty()) {
			return false;
		}
		float row = rowHeight();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops a scrolling parent from taking over vertical drags on the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				offset += event.getY() - lastY;
				lastY = event.getY();
				int before = selected;
				// A downward drag (positive offset) brings earlier entries up. With 60 px rows, an
				// offset of 70 moves selected back by one and leaves 10.
				while (offset > row / 2 && selected > 0) {
					selected--;
					offset -= row;
				}
				while (offset < -row / 2 && selected < data.size() - 1) {
					selected++;
					offset += row;
				}
				// No turning past the first or last entry.
				offset = Math.max(-row / 2, Math.min(row / 2, offset));
				if (before != selected && listener != null) {
					listener.selecting(getId(), getSelectedText());
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Snaps back onto the row; endSelect fires even when nothing changed, for example
				// on a plain tap.
				offset = 0;
				invalidate();
				if (listener != null) {
					listener.endSelect(getId(), getSelectedText());
				}
				break;
		}
		return true;
	}
}
