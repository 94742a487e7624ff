/*
 * Gives layouts their own round image class name, while all drawing and clipping come from
 * CircularImageView.
 */
package com.lorretix.organization.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.siyamed.shapeimageview.CircularImageView;

/**
 * A round avatar image; the shape library's CircularImageView does the work.
 */
public class CircleImageView extends CircularImageView {

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
