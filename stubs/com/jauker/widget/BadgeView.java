// Stand-in for the BadgeView library (com.jauker.widget.BadgeView), which no registry here serves.
// Written from the app's callers: only the members they use.
package com.jauker.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 角标：一个TextView，显示在目标控件的右上角。
 */
public class BadgeView extends TextView
{
	public BadgeView(Context context)
	{
		super(context);
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setBackground(8, Color.RED);
	}

	/**
	 * 把角标放到target的右上角：父控件是RelativeLayout且target有id时，直接对齐target的上边和右边；
	 * 否则用一个FrameLayout在原位置替换target，里面装target和角标。
	 */
	public void setTargetView(View target)
	{
		ViewParent oldParent = getParent();
		if (oldParent instanceof ViewGroup)
		{
			((ViewGroup) oldParent).removeView(this);
		}
		if (target == null || !(target.getParent() instanceof ViewGroup))
		{
			return;
		}
		ViewGroup parent = (ViewGroup) target.getParent();

		// A FrameLayout parent that is not this stub's own container gets wrapped again below,
		// while the library's BadgeView adds the badge straight into any FrameLayout parent.
		if (parent instanceof BadgeContainer)
		{
			// 已经包过一次（同一目标的第二个角标）
			parent.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		}
		else if (parent instanceof RelativeLayout && target.getId() != View.NO_ID)
		{
			// The library's BadgeView has no RelativeLayout case and wraps such a target in a
			// FrameLayout, as the last branch here does.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_TOP, target.getId());
			params.addRule(RelativeLayout.ALIGN_RIGHT, target.getId());
			parent.addView(this, params);
		}
		else
		{
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams targetParams = target.getLayoutParams();
			parent.removeView(target);
			BadgeContainer container = new BadgeContainer(getContext());
			container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
			parent.addView(container, index, targetParams);
		}
	}

	/**
	 * 圆角纯色背景
	 * @param radiusDip 圆角半径，单位dp
	 * @param color 填充色
	 */
	public void setBackground(int radiusDip, int color)
	{
		float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radiusDip,
				getResources().getDisplayMetrics());
		GradientDrawable drawable = new GradientDrawable();
		drawable.setShape(GradientDrawable.RECTANGLE);
		drawable.setCornerRadius(radius);
		drawable.setColor(color);
		setBackground(drawable);
	}

	/** 包住目标控件和角标的容器 */
	private static class BadgeContainer extends FrameLayout
	{
		BadgeContainer(Context context)
		{
			super(context);
		}
	}
}
