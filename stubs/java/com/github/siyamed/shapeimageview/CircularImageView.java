/*
 * Stand-in for the shape image view library's CircularImageView
 * (com.github.siyamed.shapeimageview): the served 0.9.3 is only an AAR, which the pom cannot put
 * on the compile class path. An ImageView that draws its image clipped to the largest circle
 * that fits its content area.
 */
package com.github.siyamed.shapeimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	private final Path mClip = new Path();

	/**
	 * Border attributes from layout XML are ignored. The library's view draws a border of
	 * configurable width and color.
	 */
	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		mClip.reset();
		mClip.addCircle(getPaddingLeft() + w / 2, getPaddingTop() + h / 2, Math.min(w, h) / 2, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(mClip);
		super.onDraw(canvas);
		canvas.restore();
	}
}
