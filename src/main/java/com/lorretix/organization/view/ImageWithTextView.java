/*
 * Builds a clickable bottom-bar item in code: a FrameLayout holding the icon, with a round badge
 * dot and its count text stacked at its top right, then a label below. Callers fill these through
 * the getters and switch the look with setSelectedBackground and DefaultBackground. The dot starts
 * hidden and the count text starts empty.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One bottom-bar item of AbsActivityGroup: an icon over a label, with a red count badge at the
 * icon's top right. The item builds its own children.
 */
public class ImageWithTextView extends LinearLayout {

	private int num;
	private final ImageView imageView;
	private final TextView textView;
	private final ImageView badgeImageView;
	private final TextView badgeTextView;

	public ImageWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);
		FrameLayout iconFrame = new FrameLayout(context);
		imageView = new ImageView(context);
		// The frame wraps the icon, so the badge's top-right gravity puts it on the icon's corner.
		iconFrame.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// 16 dp in pixels: at density 3.0 the badge is 48 px square, and the int cast drops any
		// fraction.
		int badgeSize = (int) (16 * getResources().getDisplayMetrics().density);
		GradientDrawable dot = new GradientDrawable();
		dot.setShape(GradientDrawable.OVAL);
		dot.setColor(Color.parseColor("#F1437B"));
		badgeImageView = new ImageView(context);
		badgeImageView.setImageDrawable(dot);
		badgeImageView.setVisibility(GONE);
		iconFrame.addView(badgeImageView, new FrameLayout.LayoutParams(badgeSize, badgeSize,
				Gravity.TOP | Gravity.RIGHT));
		badgeTextView = new TextView(context);
		badgeTextView.setTextColor(Color.WHITE);
		badgeTextView.setTextSize(9);
		badgeTextView.setGravity(Gravity.CENTER);
		// Dot and count share size and gravity so the number is centred on the dot, and the text
		// is added later so it draws on top.
		iconFrame.addView(badgeTextView, new FrameLayout.LayoutParams(badgeSize, badgeSize,
				Gravity.TOP | Gravity.RIGHT));
		addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		textView = new TextView(context);
		textView.setTextSize(12);
		textView.setGravity(Gravity.CENTER);
		addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Every item starts in the unselected look.
		DefaultBackground();
	}

	/**
	 * The item's position in the bar.
	 */
	public void setNum(int num) {
		this.num = num;
	}

	public ImageView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}

	public ImageView getBadgeImageView() {
		return badgeImageView;
	}

	public TextView getBadgeTextView() {
		return badgeTextView;
	}

	public void setSelectedBackground() {
		// setSelected also passes the state down to the children, so a selector drawable on the
		// icon changes with it.
		setSelected(true);
		setBackgroundColor(Color.parseColor("#E0E0E0"));
		textView.setTextColor(Color.parseColor("#F18D00"));
	}

	public void DefaultBackground() {
		// Counterpart of setSelectedBackground: both calls always overwrite the selected state,
		// background and label colour, so the last one called wins.
		setSelected(false);
		setBackgroundColor(Color.parseColor("#FFFFFF"));
		textView.setTextColor(Color.parseColor("#898989"));
	}
}
