/*
 * Callback handed the chosen ItemModel when a popup item is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.ItemModel;

/**
 * 点击次级菜单回调
 * 
 * 
 */
public interface OnMenuClick {
	void onPopupMenuClick(ItemModel item);
}
