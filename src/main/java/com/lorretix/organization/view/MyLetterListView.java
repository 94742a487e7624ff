/*
 * Draws the 26 letters in equal vertical cells, centred across, sizing the text from the view's
 * current size on every draw.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical index bar of the letters A to Z.
 */
public class MyLetterListView extends View {

	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#898989"));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 520 px tall, 40 px wide view gives 20 px cells and 16 px text, 0.8 of the smaller of
		// cell height and width.
		float cell = (float) getHeight() / LETTERS.length();
		paint.setTextSize(Math.min(cell, getWidth()) * 0.8f);
		for (int i = 0; i < LETTERS.length(); i++) {
			// Each baseline sits 0.2 cell above its cell's bottom: A at 20 - 4 = 16 px in that
			// example.
			canvas.drawText(LETTERS.substring(i, i + 1), getWidth() / 2f, cell * (i + 1) - cell * 0.2f,
					paint);
		}
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
