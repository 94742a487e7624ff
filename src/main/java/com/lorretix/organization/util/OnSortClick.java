/*
 * Callback handed the chosen SortModel when a sort item is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.SortModel;

/**
 * 点击排序项回调
 * 
 * 
 */
public interface OnSortClick {
	void onPopupMenuClick(SortModel sort);
}
