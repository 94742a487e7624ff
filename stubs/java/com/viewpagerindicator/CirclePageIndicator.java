/*
 * Stand-in for the page indicator library's CirclePageIndicator (com.viewpagerindicator): it is
 * served only as an apklib that does not build against SDK 35. Draws one dot per page of the
 * support ViewPager it is given, the current page filled, and follows page changes (it becomes the
 * pager's OnPageChangeListener).
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint mPageFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mCurrentFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mRadius;
	private ViewPager mViewPager;
	private int mCurrentPage;
	private int mMeasuredCount;

	/**
	 * Ignores styled attributes: the radius is fixed at 3dp and the colours at translucent and
	 * solid white, whereas the library reads radius, colours and stroke from attributes.
	 */
	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRadius = 3 * getResources().getDisplayMetrics().density;
		mPageFill.setColor(0x88FFFFFF);
		mCurrentFill.setColor(Color.WHITE);
	}

	/**
	 * Accepts a pager with no adapter, which the library rejects with an IllegalStateException. It
	 * also has no way to forward page changes to another listener, as the library can.
	 */
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		mMeasuredCount = getCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + mMeasuredCount * 4 * mRadius);
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float step = 4 * mRadius;
		float left = (getWidth() - count * step) / 2 + step / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mCurrentFill : mPageFill);
		}
	}

	private void update() {
		if (getCount() != mMeasuredCount) {
			requestLayout();
		}
		invalidate();
	}

	/**
	 * Only redraws, whereas the library also slides the filled dot with the scroll offset unless
	 * snapping is on.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		update();
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		update();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
