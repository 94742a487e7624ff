/*
 * Stand-in for the wheel view library's WheelView (com.wx.wheelview.widget): that library is not
 * served by Maven Central. The app only declares fields of this type and never sets or calls them.
 */
package com.wx.wheelview.widget;

public class WheelView {
}
