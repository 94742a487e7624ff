/*
 * Places radio buttons left to right in wrapped rows, each row as tall as its tallest child.
 * onMeasure and onLayout run the same wrapping walk over visible children, so a change to one must
 * be mirrored in the other. onLayout uses only the sizes onMeasure stored.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

/**
 * A RadioGroup that lays its buttons out left to right and starts a new row when the next button
 * does not fit.
 */
public class FlowRadioGroup extends RadioGroup {

	public FlowRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Row width available to children is the offered width minus horizontal padding.
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		int width = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// GONE children take no space in either pass.
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// x > 0 keeps a row's first child on that row even when it is wider than maxWidth, so
			// no empty row is made. With maxWidth 300 and widths 120, 120, 120, the first two fill
			// 240 and the third wraps, since 240 + 120 > 300.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			x += w;
			// width tracks the widest row, so under wrap_content the group can be narrower than
			// the space offered.
			width = Math.max(width, x);
			rowHeight = Math.max(rowHeight, h);
		}
		// Height is the finished rows (y) plus the last row; resolveSize then fits both sizes to
		// the parent's specs.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
		int x = 0;
		int y = 0;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// Same wrap rule as onMeasure, so children land on the rows that were measured.
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			// Each child's slot width w includes both margins, so the left margin is added here
			// and the right one lies between this child and the next.
			int left = getPaddingLeft() + x + lp.leftMargin;
			int top = getPaddingTop() + y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, h);
		}
	}
}
