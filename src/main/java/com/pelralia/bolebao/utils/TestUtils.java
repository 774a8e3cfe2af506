package com.pelralia.bolebao.utils;

import com.pelralia.bolebao.util.Md5Utils;

import java.util.regex.Pattern;

/**
 * 手机号、密码的校验与 md5
 */
public class TestUtils {

	/** 11 位手机号，以 1 开头 */
	public static boolean isMobileNum(String mobile) {
		return mobile != null && Pattern.matches("^1\\d{10}$", mobile);
	}

	/** 密码至少 6 位（提示语为 tip_password_too_short） */
	public static boolean isRightPWD(String pwd) {
		return pwd != null && pwd.length() >= 6;
	}

	/** 小写 16 进制 md5；null 或 "" 返回 null */
	public static String md5(String str) {
		return Md5Utils.toMd5(str);
	}
}
