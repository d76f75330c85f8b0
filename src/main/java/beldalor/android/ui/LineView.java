/*
 * Draws a horizontal stroke along the view's top edge, solid or dashed, in a colour from
 * unprefixed XML attributes or the setters.
 */
package beldalor.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import beldalor.android.util.ValueUtil;

public class LineView extends View
{
	private boolean dash = false;
	private int color = Color.WHITE;
	private float dashWidth = 2f;
	private Path path;
	private Paint paint;

	public LineView(Context context)
	{
		super(context);
	}

	public LineView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public LineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		getParams(attrs);
	}

	private void getParams(AttributeSet attrs)
	{
		dash = attrs.getAttributeBooleanValue(null, "isDash", false);
		color = attrs.getAttributeIntValue(null, "lineColor", Color.WHITE);
	}

	public void setDash(boolean dash)
	{
		this.dash = dash;
	}

	public void setColor(int color)
	{
		this.color = color;
	}

	/**
	 * The paint is built once, on the first draw, so dash and color only take effect if set before
	 * then; the path is rebuilt on each draw so it spans the current canvas width.
	 */
	private void initPaint(Canvas canvas)
	{
		if (paint == null) {
			paint = new Paint();
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(color);

			if (dash) {
				dashWidth = ValueUtil.dip2px(getContext(), 2);
				// Dashes and gaps are both 2dp long, with the pattern shifted by a phase of 1
				// pixel.
				paint.setPathEffect(new DashPathEffect(new float[] { dashWidth, dashWidth }, 1));
			}
		}

		path = new Path();
		path.moveTo(0, 0);
		path.lineTo(canvas.getWidth(), 0);
	}

	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		initPaint(canvas);
		canvas.drawPath(path, paint);
	}
}
