/*
 * Validates mainland mobile numbers by pattern only.
 */
package ui.util.phone;

import java.util.regex.Pattern;

/** 正则校验 */
public class RegexUtils
{
	// 大陆手机号：11位，1开头，第二位3-9
	private static final Pattern MOBILE_EXACT = Pattern.compile("^1[3-9]\\d{9}$");

	/** 精确校验手机号，null或空串返回false */
	public static boolean isMobileExact(CharSequence input)
	{
		if (input == null || input.length() == 0)
		{
			return false;
		}
		// "13900000000" passes, "12900000000" fails on the second digit, and a 10-digit number
		// fails on length.
		return MOBILE_EXACT.matcher(input).matches();
	}
}
