/*
 * Callback handed the chosen CourseSencondModel when a second-level category is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.CourseSencondModel;

/**
 * 点击了二级分类回调
 * 
 * 
 */
public interface OnSecondCategoryClick {
	void onPopupMenuClick(CourseSencondModel courseSencondModel);
}
