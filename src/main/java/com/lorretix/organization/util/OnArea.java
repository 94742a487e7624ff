/*
 * Callback handed the chosen AreaRight when a popup item is clicked.
 */
package com.lorretix.organization.util;

import com.lorretix.organization.model.AreaRight;

/**
 * 点击包含二,三级项目的窗口回调
 * 
 * 
 */
public interface OnArea {
	void onPopupMenuClick(AreaRight area);
}
