/*
 * Converts dp to pixels with the screen density, adding 0.5 before truncating to round: at density
 * 1.5, 15dp gives 22.5 + 0.5 = 23.
 */
package ui.util;

import android.content.Context;

/** 尺寸单位换算 */
public class DensityUtils
{
	/** dp转px，四舍五入 */
	public static int dip2px(Context context, float dpValue)
	{
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
