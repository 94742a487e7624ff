/*
 * Turns a yyyy-MM-dd HH:mm:ss string into a Chinese relative-time phrase, returning the input
 * unchanged if parsing fails.
 */
package com.lorretix.organization.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	
	public static String timeAgo(String date){
		Date d = null;
		try {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d = formatter.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		long timeStamp = d.getTime();     //获取时间戳
		Date now = new Date();
		long nowTimeStamp = now.getTime();	
		// Future times give negative seconds and fall into the first branch.
		long seconds = (nowTimeStamp -timeStamp)/1000;
		long minutes = Math.abs(seconds/60);
		long hours = Math.abs(minutes/60);
		long days = Math.abs(hours/24);
		String result = "";
		// Example: 90 seconds ago gives the one-minute text; 3 hours ago gives minutes 180, hours
		// 3.
		if (seconds <=15) {
			result = "刚刚";
		} else if (seconds < 60) {
			result = seconds + "秒前";
		} else if (seconds < 120) {
			result = "1分钟前";
		} else if (minutes < 60) {
			result = minutes + "分钟前";
		} else if (minutes < 120) {
			result = "1小时前";
		} else if (hours < 24) {
			result = hours + "小时前";
		} else if (hours < 48) {
			result = "1天前";
		} else if (days < 30) {
			result = days + "天前";
		} else {
			// Thirty days or more shows the calendar date.
			SimpleDateFormat dayFormatter = new SimpleDateFormat("yyyy年MM月dd日");
			result = dayFormatter.format(d);
		}
		return result;
	}
}
