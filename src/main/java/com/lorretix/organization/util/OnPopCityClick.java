/*
 * Callback handed the chosen CityItem when a popup item is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.CityItem;

/**
 * 点击次级菜单回调
 * 
 * 
 */
public interface OnPopCityClick {
	void onPopupMenuClick(CityItem item);
}
