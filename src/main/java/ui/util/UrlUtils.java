/*
 * Checks whether text, after trimming, is an http or https address.
 */
package ui.util;

import java.util.regex.Pattern;

/** 网址校验 */
public class UrlUtils
{
	// http或https开头，主机(可带端口)不能为空，后面可接路径、参数
	private static final Pattern URL_PATTERN = Pattern.compile("^https?://[^\\s/?#]+([/?#]\\S*)?$", Pattern.CASE_INSENSITIVE);

	/** 是否为http/https网址，null返回false */
	public static boolean isURL(String str)
	{
		if (str == null)
		{
			return false;
		}
		return URL_PATTERN.matcher(str.trim()).matches();
	}
}
