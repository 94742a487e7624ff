/*
 * Callback handed the chosen CityModel when a popup item is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.CityModel;

/**
 * 点击包含二,三级项目的窗口回调
 * 
 * 
 */
public interface OnAreaClick {
	void onPopupMenuClick(CityModel city);
}
