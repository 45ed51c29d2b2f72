/*
 * Draws a circular progress indicator made of a background ring, an optional percentage label, and
 * a progress arc or pie slice starting at the top. Colours, sizes, max, label and style come from
 * XML attributes, with defaults when they are absent. setProgress clamps the value and posts an
 * invalidate under the object lock. onDraw reads the value under the same lock, so progress can be
 * set from any thread.
 */
package com.calmero.howonder_app.appWiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calmero.howonder_app.R;

/**
 * 圆环进度条：底环用 roundColor，进度弧用 roundProgressColor（STROKE 画弧，FILL 画扇形），
 * textIsDisplayable 时在中间显示百分比。setProgress 可在任何线程调用。
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.RED);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.RED);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		// STROKE (0) draws an arc along the ring; FILL (1) draws a filled sector.
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int current;
		synchronized (this) {
			current = progress;
		}
		// Uses the shorter side and centres at (centre, centre), so in a non-square view the
		// circle sits in the top-left square.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// The ring is inset by half its stroke width so that the stroke stays inside the view.
		float radius = centre - roundWidth / 2;

		// 底环
		paint.setShader(null);
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// 百分比
		int percent = (int) (current * 100L / max);
		// The label appears only in STROKE style and is hidden at 0%.
		if (textIsDisplayable && style == STROKE && percent != 0) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			float textWidth = paint.measureText(text);
			// Centres the text horizontally by its measured width and roughly vertically by half
			// the text size.
			canvas.drawText(text, centre - textWidth / 2, centre + textSize / 2, paint);
		}

		// 进度
		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(roundWidth);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// E.g. 25 of 100 sweeps 90 degrees clockwise from -90, which is the top of the circle.
		float sweep = 360f * current / max;
		if (style == STROKE) {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else if (current != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		}
	}

	/** 设置进度（超过 max 时按 max），可在非 UI 线程调用 */
	public void setProgress(int progress) {
		synchronized (this) {
			// Negative values clamp to 0, and values above max clamp to max.
			this.progress = Math.max(0, Math.min(progress, max));
		}
		postInvalidate();
	}
}
