/*
 * Callback handed the chosen TypeModel when a top-level category is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.TypeModel;

/**
 * 课程和图书的一级分类
 * 
 * 
 */
public interface OnTypeClick {
	void onPopupMenuClick(TypeModel typeModel);
}
