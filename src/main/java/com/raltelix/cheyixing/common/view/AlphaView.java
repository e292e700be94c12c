/*
 * Draws A to Z stacked in equal slots over the view's height and maps each touch's y coordinate to
 * one slot. The listener hears about a letter only when the slot under the finger changes. Any
 * action other than down or move resets the selection, so the next touch reports a letter again,
 * even the same one.
 */
package com.raltelix.cheyixing.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 右侧首字母索引条: 竖排显示A-Z, 触摸或滑过某个字母时回调该字母
 */
public class AlphaView extends View {

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;

	/**
	 * Index of the letter under the finger, -1 when not touched, so a letter is reported once
	 * per change.
	 */
	private int choose = -1;

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		// 12sp, so the letters follow the user's font-size setting.
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Example: a 520 px tall view gives 20 px per letter.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// each letter is centred in its own slot of the view's height
			canvas.drawText(LETTERS[i], getWidth() / 2f, singleHeight * i
					+ (singleHeight - paint.ascent() - paint.descent()) / 2,
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: y 110 in a 520 px view gives 110 / 520 * 26 = 5.5, truncated to index 5, which
		// is F. A finger far enough above or below the view gives an index outside 0..25, and the
		// check below ignores it.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener
							.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			break;
		default:
			choose = -1;
			break;
		}
		// Every event is consumed, so that move and up events keep arriving after down.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
