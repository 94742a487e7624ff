/*
 * Callback handed the chosen CourseModel when a popup item is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.CourseModel;

/**
 * 点击次级菜单回调
 * 
 * 
 */
public interface OnCourseClick {
	void onPopupMenuClick(CourseModel courseModel);
}
