/*
 * Converts between day strings and epoch milliseconds using the device's default time zone.
 */
package com.pelralia.bolebao.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期文字 "yyyy-M-d" 与毫秒时间的互转
 */
public class DateUtils {

	/** "yyyy-M-d"（补零与否均可）转为当天 0 点的毫秒；null 或无法解析时返回 0 */
	public static long getdaytime(String day) {
		if (day == null) {
			return 0;
		}
		try {
			// A new formatter on each call means SimpleDateFormat's mutable state is never shared
			// between threads; parse(String) ignores any text after the date.
			return new SimpleDateFormat("yyyy-M-d").parse(day).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒转为 "yyyy-MM-dd"，getdaytime 可解析回去 */
	public static String longTime2String(long time) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}
}
