/*
 * Draws a translucent cylinder whose coloured fill rises with the current value, beside an 11-tick
 * scale labelled at 0, half and full scale. init runs from the BaseWidget constructor, converts
 * sizes from dp to pixels and picks colours. setValue stores the value and derives the scale
 * maximum. draw lays out the shapes from the view size and paints them back to front.
 */
package beldalor.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import beldalor.android.app.R;
import beldalor.android.util.ValueUtil;

/**
 * 图表控件：伪3D杯子形状
 */
public class CupWidget extends BaseWidget {
	// 内圆颜色浅色渐变比例
	private static final float PERCENT_INNER_COLOR = 0.7f;

	// 文字颜色
	private int color;
	// 内部填充颜色及其浅色
	private int clr0, clr1;

	// 杯子宽度缩减量
	private float lw;
	// 内边距
	private int padding;
	// 边框粗细(dp)
	private int lineWidth;
	// 刻度长度(dp)
	private int pointLength;
	// 刻度粗细(dp)
	private int pointWidth;
	// 文字大小(dp)
	private int textSize;

	private float value = 0;
	private float valueMax = 20;

	/**
	 * 构造方法.
	 * 
	 * @param context
	 *            执行上下文
	 * @param attrs
	 *            布局文件参数
	 */
	public CupWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 初始化.
	 */
	@Override
	public void init(AttributeSet attrs) {
		super.init(attrs);
		
		// 提取文字大小属性
		this.textSize = attrs != null ? attrs
				.getAttributeIntValue(null, "textSize", 14) : 14;
		// textSize is read without a namespace, defaults to 14, and is treated as dp like the
		// fixed sizes below.
		this.textSize = ValueUtil.dip2px(this.getContext(), this.textSize);
		this.lw = ValueUtil.dip2px(this.getContext(), 25f);
		this.lineWidth = ValueUtil.dip2px(this.getContext(), 2f);
		this.pointLength = ValueUtil.dip2px(this.getContext(), 6f);
		this.pointWidth = ValueUtil.dip2px(this.getContext(), 1f);
		this.padding = ValueUtil.dip2px(this.getContext(), 1f);
		// 计算文字颜色
		if(this.isInEditMode()){
			this.color = 0xff555555;
			this.clr0 = 0xcc336699;
		} else {
			this.color = this.getResources().getColor(
					R.color.main_black_light);
			this.clr0 = this.getResources().getColor(
					R.color.main_blue_dark_trans);
		}

		this.clr1 = ValueUtil.getLightColor(clr0,
				CupWidget.PERCENT_INNER_COLOR);
	}
	
	public void setValue(float value) {
		// The scale maximum rounds the value up to a multiple of 25: 30 gives 50, 25 gives 25, and
		// zero or less gives 50. Nothing is redrawn here.
		this.value = value;

		// 计算最大值（向上取25整数）
		if (value > 0)
			this.valueMax = 25 * (float) Math.ceil(value / 25);
		else
			this.valueMax = 50;

		// 计算当前值
		if (value < 0)
			value = 0;
		else if (value > this.valueMax)
			value = this.valueMax;
	}

	/**
	 * 实现绘图方法
	 * 
	 * @param canvas
	 * @param width
	 * @param height
	 */
	@Override
	public void draw(Canvas canvas, int width, int height) {
		width = width - this.padding * 2;
		height = height - this.padding * 2;
		// 计算杯子区域宽度
		float w1 = Math.min(width, height) / 2 * 0.8f * 2;

		// 计算杯身横向、纵向半径
		float w0 = w1 - this.lw;
		// w1 is about 0.8 of the shorter inner side, and w0 is w1 less lw. With a 200 px square
		// and an lw of 50 px, w1 = 160 and w0 = 110, giving ellipse radii of h0 = 27.5 across and
		// h1 = min(8.25, 32) = 8.25 down.
		float h0 = w0 / 4;
		// x0 centres the cup w0 / 2 into the w1 box, plus padding, leaving lw on its right for the
		// scale. y0 is the bottom of that box, and y1 lies h1 + 12 px below its top.
		float h1 = Math.min(0.3f * h0, w1 / 5f);
		// 左右围绕点横坐标
		float x0 = (width - w1) / 2f + (w1 - this.lw) / 2 + this.padding;
		// 底圆中心点纵坐标
		float y0 = (height - w1) / 2f + w1;
		// 最大料位顶圆中心点纵坐标
		float y1 = (height - w1) / 2f + h1 + 12;
		
		// The full-scale line sits below the rim y1, and further down once the value reaches 80%
		// of valueMax. y2 interpolates linearly: 0 gives y0, valueMax gives yValueMax, and half of
		// valueMax lands midway.
		float yValueMax;
		if (this.value < this.valueMax * 0.8)
			yValueMax = y1 + Math.min(h1, w1 / 10f);
		else
			yValueMax = y1 + Math.min(2 * h1 + 4, w1 / 5f);
		// 计算当前值纵坐标
		float y2 = y0 - (y0 - yValueMax) * value / this.valueMax;
		
		// 加载画笔
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.LEFT);
		paint.setTextSize(this.textSize);

		// Later shapes cover earlier ones, so the translucent back goes under the fill and the
		// front outline over it. y0 is raised by the line width after the base ring.
		this.drawBottom(canvas, paint, x0, y0, h0, h1);

		y0 -= this.lineWidth;
		
		this.drawBack(canvas, paint, x0, y0, h0, h1, y1);

		this.drawInner(canvas, paint, x0, y0, h0, h1, y2);

		this.drawFront(canvas, paint, x0, y0, h0, h1, y1);

		this.drawRule(canvas, paint, w1, x0, y0, h0, yValueMax);
	}

	private void drawBottom(Canvas canvas, Paint paint, float x0, float y0,
			float xr, float yr) {
		// Grows both radii by the line width, so the grey base ring sits just outside the body.
		xr += this.lineWidth;
		yr += this.lineWidth;

		paint.setStrokeWidth(this.lineWidth);
		paint.setColor(0xcccccccc);
		paint.setStyle(Paint.Style.STROKE);

		RectF rect = new RectF(x0 - xr, y0 - yr, x0 + xr, y0 + yr);

		canvas.drawOval(rect, paint);
	}

	private void drawBack(Canvas canvas, Paint paint, float x0, float y0,
			float xr, float yr, float y1) {
		paint.setColor(0x80ffffff);
		paint.setStyle(Paint.Style.FILL);

		Path path = new Path();
		// Traces the lower half of the bottom ellipse left to right (start 180, sweep -180), goes
		// up the right side, back over the upper half of the top ellipse, then down the left side.
		// The shape is filled with half-alpha white, then outlined.
		path.moveTo(x0 - xr, y0);
		path.arcTo(new RectF(x0 - xr, y0 - yr, x0 + xr, y0 + yr), 180, -180);
		path.lineTo(x0 + xr, y1);
		path.arcTo(new RectF(x0 - xr, y1 - yr, x0 + xr, y1 + yr), 0, -180);
		path.lineTo(x0 - xr, y0);

		canvas.drawPath(path, paint);

		paint.setColor(0x80cccccc);
		paint.setStyle(Paint.Style.STROKE);

		canvas.drawPath(path, paint);
	}

	private void drawInner(Canvas canvas, Paint paint, float x0, float y0,
			float xr, float yr, float y2) {
		// Nothing is drawn for zero or negative values. The radii shrink by half the line width
		// (integer division), so the fill sits inside the outline.
		if(this.value <= 0)
			return;
		
		xr -= this.lineWidth / 2;
		yr -= this.lineWidth / 2;

		// 绘制圆柱体
		paint.setColor(this.clr0);
		paint.setStyle(Paint.Style.FILL);

		Path path = new Path();
		path.moveTo(x0 - xr, y0);
		path.arcTo(new RectF(x0 - xr, y0 - yr, x0 + xr, y0 + yr), 180, -180);
		path.lineTo(x0 + xr, y2);
		path.arcTo(new RectF(x0 - xr, y2 - yr, x0 + xr, y2 + yr), 0, -180);
		path.lineTo(x0 - xr, y0);

		canvas.drawPath(path, paint);

		// 绘制顶部圆，使得色彩有渐变效果
		paint.setStrokeWidth(this.lineWidth / 2);
		paint.setColor(this.clr1);
		paint.setStyle(Paint.Style.STROKE);

		// The surface ring is inset by half its own stroke width, so its outer edge meets the
		// fill's top ellipse.
		RectF rect = new RectF(x0 - xr + this.lineWidth / 4, y2 - yr
				+ this.lineWidth / 4, x0 + xr - this.lineWidth / 4, y2 + yr
				- this.lineWidth / 4);

		canvas.drawOval(rect, paint);
	}

	private void drawFront(Canvas canvas, Paint paint, float x0, float y0,
			float xr, float yr, float y1) {
		paint.setColor(0x80cccccc);
		paint.setStyle(Paint.Style.STROKE);

		Path path = new Path();
		path.moveTo(x0 - xr, y0);
		path.arcTo(new RectF(x0 - xr, y0 - yr, x0 + xr, y0 + yr), 180, -180);
		path.lineTo(x0 + xr, y1);
		// Unlike drawBack, this arc sweeps +180 and traces the near half of the top ellipse. The
		// full rim ellipse is then stroked over it.
		path.arcTo(new RectF(x0 - xr, y1 - yr, x0 + xr, y1 + yr), 0, 180);
		path.lineTo(x0 - xr, y0);

		canvas.drawPath(path, paint);

		RectF rect = new RectF(x0 - xr, y1 - yr, x0 + xr, y1 + yr);

		canvas.drawOval(rect, paint);
	}

	private void drawRule(Canvas canvas, Paint paint, float w1, float x0,
			float y0, float xr, float y1) {
		// The scale starts half a radius right of the cup's edge. Its 11 ticks are spaced evenly
		// from y0 up to the full-scale line, with longer ticks at 0, 5 and 10.
		float x1 = x0 + 1.5f * xr;
		float yh = y0 - y1;
		float dy = yh / 10;

		paint.setStrokeWidth(this.pointWidth);
		paint.setColor(this.color);
		paint.setStyle(Paint.Style.STROKE);

		float y = y0;
		for (int i = 0; i <= 10; i++) {
			if (i % 5 == 0)
				canvas.drawLine(x1, y, x1 + this.pointLength, y, paint);
			else
				canvas.drawLine(x1, y, x1 + this.pointLength * 0.6f, y, paint);

			y -= dy;
		}

		y = y0;
		paint.setStyle(Paint.Style.FILL);

		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		float baseline = (fontMetrics.bottom - fontMetrics.top) / 2
				- fontMetrics.bottom;

		for (int i = 0; i <= 10; i++) {
			if (i % 5 == 0) {
				float data = this.valueMax * i / 10;
				// Labels show one decimal below 100 and none from 100 up: valueMax 25 gives "0.0",
				// "12.5" and "25.0", while 250 gives "0.0", "125" and "250".
				String s = String.format(data < 100 ? "%.1f" : "%.0f", data);

				canvas.drawText(s, x1 + this.pointLength * 1.5f, y + baseline,
						paint);
			}

			y -= dy;
		}
	}
}
