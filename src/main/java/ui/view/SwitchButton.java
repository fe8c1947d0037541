/*
 * Custom-drawn toggle whose state lives in mChecked. onDraw paints the track and thumb from that
 * state and the padding, and onMeasure asks for 50x28 dp. A touch becomes performClick only when
 * the finger lifts inside the bounds, and performClick is the one place that flips state and calls
 * the listener.
 */
package ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：圆角轨道加圆形滑块，开为绿色轨道、滑块在右，关为灰色轨道、滑块在左。
 * 点击切换状态并通知监听者；setChecked只改状态，不通知监听者。
 */
public class SwitchButton extends View
{
	private static final int TRACK_ON_COLOR = Color.parseColor("#4CD964");	// 开：绿色
	private static final int TRACK_OFF_COLOR = Color.parseColor("#CCCCCC");	// 关：灰色
	private static final int THUMB_COLOR = Color.WHITE;

	private boolean mChecked;
	private OnCheckedChangeListener mOnCheckedChangeListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mTrackRect = new RectF();

	/** 状态改变监听（只在点击时回调） */
	public interface OnCheckedChangeListener
	{
		void onCheckedChanged(SwitchButton view, boolean isChecked);
	}

	public SwitchButton(Context context)
	{
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener)
	{
		mOnCheckedChangeListener = listener;
	}

	/** 设置状态，不通知监听者 */
	public void setChecked(boolean checked)
	{
		if (mChecked != checked)
		{
			mChecked = checked;
			invalidate();
		}
	}

	public boolean isChecked()
	{
		return mChecked;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// A disabled switch consumes no touches, so touch cannot change its state.
		if (!isEnabled())
		{
			return false;
		}
		switch (event.getAction())
		{
			// Returning true on DOWN keeps the later MOVE and UP events coming to this view.
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_UP:
				// 抬起点仍在控件内才算一次点击
				if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight())
				{
					performClick();
				}
				return true;
			default:
				return true;
		}
	}

	/** 点击：切换状态并通知监听者 */
	@Override
	public boolean performClick()
	{
		mChecked = !mChecked;
		invalidate();
		if (mOnCheckedChangeListener != null)
		{
			mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
		}
		// super.performClick still runs any OnClickListener, after the listener has seen the new
		// state.
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		// Desired size is dp times density, rounded: at density 2 this asks for 100 by 56 px;
		// resolveSize keeps an exact parent size or caps at an AT_MOST limit.
		int width = resolveSize((int) (50 * density + 0.5f), widthMeasureSpec);
		int height = resolveSize((int) (28 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Padding can leave no room, and then nothing is drawn.
		if (width <= 0 || height <= 0)
		{
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = height / 2;

		// 轨道
		mPaint.setColor(mChecked ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
		mTrackRect.set(left, top, left + width, top + height);
		canvas.drawRoundRect(mTrackRect, radius, radius, mPaint);

		// 滑块
		float border = height / 14;
		// With height 56: radius 28, border 4, thumb radius 24, so the thumb is inset 4 px from
		// the track edge.
		float thumbRadius = radius - border;
		// With width 100 and height 56, the thumb center is at left + 72 when on and left + 28
		// when off.
		float cx = mChecked ? left + width - radius : left + radius;
		mPaint.setColor(THUMB_COLOR);
		canvas.drawCircle(cx, top + radius, thumbRadius, mPaint);
	}
}
