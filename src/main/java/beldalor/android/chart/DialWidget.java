/*
 * Draws a semicircular gauge with a graduated scale, an optional three-colour band, a centre dot
 * and a needle pointing at the current value. Scale bounds, step, band limits, value and text size
 * come from layout attributes read in init, with defaults when there are none. Sizes are converted
 * from dip to pixels once, in init. draw fits a half-circle box into the view and passes the same
 * box and centre to drawPanel, drawGood and drawValue, in that order, so the needle paints over
 * the scale and band.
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

public class DialWidget extends BaseWidget {

	// XML 基本属性
	private int startValue;
	private int endValue;
	private int stepValue;
	private boolean showGood;
	/**
	 * Band limits are in scale units, not degrees; the band is drawn only when goodStart < goodEnd
	 * and both lie within startValue..endValue.
	 */
	private float goodStart;
	private float goodEnd;
	private int textSize;

	// 内部计算值
	private float goodWidth;
	private float lineWidth;
	private float lineOut;
	private float spaceWidth;
	private float pointRadius;
	private float pointWidth;
	private int padding;

	// 待显示值
	private float value;

	// 颜色
	private int color;
	private int colorGreen;
	private int colorRed;

	public DialWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(AttributeSet attrs) {
		super.init(attrs);
		this.startValue = attrs == null ? 0 : attrs.getAttributeIntValue(null,
				"startValue", 0);
		this.endValue = attrs == null ? 100 : attrs.getAttributeIntValue(null,
				"endValue", 100);
		this.stepValue = attrs == null ? 20 : attrs.getAttributeIntValue(null,
				"stepValue", 20);
		this.showGood = attrs == null ? false : attrs.getAttributeBooleanValue(
				null, "showGood", false);
		this.goodStart = attrs == null ? 0 : attrs.getAttributeFloatValue(null,
				"goodStart", 0);
		this.goodEnd = attrs == null ? 0 : attrs.getAttributeFloatValue(null,
				"goodEnd", 0);
		this.value = attrs == null ? 0 : attrs.getAttributeFloatValue(null,
				"value", 0);
		this.textSize = attrs == null ? 14 : attrs.getAttributeIntValue(null,
				"textSize", 14);

		// 需要dip转换的字段
		this.goodWidth = ValueUtil.dip2px(getContext(), 4);
		this.lineWidth = ValueUtil.dip2px(getContext(), 1);
		this.lineOut = ValueUtil.dip2px(getContext(), 2);
		this.spaceWidth = ValueUtil.dip2px(getContext(), 2);
		this.pointRadius = ValueUtil.dip2px(getContext(), 4);
		this.pointWidth = ValueUtil.dip2px(getContext(), 2);
		this.padding = ValueUtil.dip2px(getContext(), 1);
		// textSize is overwritten in place, so after init it holds pixels, not dip.
		this.textSize = ValueUtil.dip2px(getContext(), this.textSize);

		// The layout editor preview gets fixed colours instead of the app's colour resources.
		if (isInEditMode()) {
			this.color = 0xFF555555;
			this.colorGreen = 0xFF99CC66;
			this.colorRed = 0xFFFF6666;
		} else {
			this.color = getResources().getColor(R.color.main_black_light);
			this.colorGreen = getResources().getColor(R.color.main_green_light);
			this.colorRed = getResources().getColor(R.color.main_red_light);
		}
	}

	/**
	 * Only stores the value; it shows up the next time draw runs, and drawValue clamps it then.
	 */
	public void setValue(float value) {
		this.value = value;
	}

	/**
	 * 1、坐标系是：圆点为中心，X轴从左至右，Y轴从上至下，角度也是顺时针增加
	 */
	@Override
	public void draw(Canvas canvas, int width, int height) {
		float x, y, w, h, cx, cy;
		x = padding;
		y = padding;
		int cw = width - padding * 2;
		int ch = height - padding * 2;
		w = cw;
		// The box is half as tall as it is wide, plus pointRadius so the centre dot fits below the
		// arc's centre; e.g. width 202, padding 1, pointRadius 4 gives cw 200 and h 104.
		h = cw / 2 + pointRadius;
		if (ch >= h) {
			// 高度足够：宽度顶满，垂直居中
			y += (ch - h) / 2;
		} else {
			// 高度不足：高度顶满，水平居中
			h = ch;
			// When height is the limit, the width is recomputed so the arc radius (h -
			// pointRadius) is still exactly half the width.
			w = 2 * (h - pointRadius);
			x += (cw - w) / 2;
		}
		cx = x + w / 2;
		// The arc centre sits pointRadius above the box bottom, leaving room for the dot.
		cy = y + h - pointRadius;

		// 初始化画笔
		Paint pp = new Paint();
		pp.setAntiAlias(true);
		pp.setTextAlign(Paint.Align.CENTER);
		pp.setTextSize(textSize);
		drawPanel(canvas, pp, x, y, w, h, cx, cy);
		if (this.showGood && this.goodStart < this.goodEnd
				&& this.goodStart >= this.startValue
				&& this.goodEnd <= this.endValue) {
			float deg = 0f;
			int total = this.endValue - this.startValue;
			if (this.goodStart > this.startValue) {
				// Each value maps to total/180 per degree; with 0..100, good 20..60: neutral 0 to
				// 34.5°, green 36° sweeping 72°, red from 109.5° sweeping 70.5°, which ends at
				// 180°. The 1.5° trims leave gaps between the colours.
				float tmp = (this.goodStart - this.startValue) * 180f / total;
				drawGood(canvas, pp, x, y, w, h, cx, cy, deg, tmp - 1.5f,
						this.color);
				deg += tmp;
			}
			float tmp = (this.goodEnd - this.goodStart) * 180f / total;
			drawGood(canvas, pp, x, y, w, h, cx, cy, deg, tmp, this.colorGreen);
			deg += tmp;
			if (this.goodEnd < this.endValue) {
				tmp = (this.endValue - this.goodEnd) * 180f / total;
				drawGood(canvas, pp, x, y, w, h, cx, cy, deg + 1.5f,
						tmp - 1.5f, this.colorRed);
			}
		}
		drawValue(canvas, pp, x, y, w, h, cx, cy);
	}

	/**
	 * 1、画刻度线和值，比如：0、20、40、60、80、100
	 */
	private void drawPanel(Canvas canvas, Paint pp, float x, float y, float w,
			float h, float cx, float cy) {
		float x0 = x + lineWidth / 2;
		float y0 = y + lineWidth / 2;
		float w0 = w - lineWidth;
		// h0 is the scale radius: the box height without the dot room and half the stroke, so the
		// stroke stays inside the box.
		float h0 = h - pointRadius - lineWidth / 2;
		if (this.showGood) {
			// With the band shown, the scale shrinks inward by the band width plus a gap so the
			// band sits outside it.
			w0 -= 2f * spaceWidth + 2f * goodWidth;
			h0 -= spaceWidth + goodWidth;
			x0 += spaceWidth + goodWidth;
			y0 += spaceWidth + goodWidth;
		}
		pp.setColor(this.color);
		pp.setStyle(Paint.Style.STROKE);
		pp.setStrokeWidth(lineWidth);
		canvas.drawArc(new RectF(x0, y0, x0 + w0, y0 + 2 * h0), 180f, 180f,
				false, pp);
		// Five minor ticks per step; 0..100 step 20 gives 25 intervals of 7.2°, and each fifth
		// tick is drawn twice as long to mark a labelled step.
		int segment = (this.endValue - this.startValue) * 5 / this.stepValue;
		float deg = 180f;
		float tmp = deg / segment;
		for (int i = 0; i <= segment; i++) {
			float tickLength = i % 5 == 0 ? lineOut * 2 : lineOut;
			canvas.drawLine(
					cx + calcXOnCircle(h0, deg),
					cy + calcYOnCircle(h0, deg),
					cx + calcXOnCircle(h0 - tickLength, deg),
					cy + calcYOnCircle(h0 - tickLength, deg),
					pp);
			deg += tmp;
		}
		pp.setStyle(Paint.Style.FILL);
		deg = 180f;
		segment /= 5;
		tmp = deg / segment;
		int val = this.startValue;
		// Labels sit inside the longest ticks, one text height further in; drawText puts the
		// baseline at that point, centred horizontally.
		float labelRadius = h0 - lineOut * 2 - textSize;
		for (int i = 0; i <= segment; i++) {
			canvas.drawText(String.valueOf(val), cx + calcXOnCircle(labelRadius, deg),
					cy + calcYOnCircle(labelRadius, deg), pp);
			deg += tmp;
			val += this.stepValue;
		}
	}

	/**
	 * 1、画good区域的一段弧形色块，从start角度开始，扫过sweep角度
	 */
	private void drawGood(Canvas canvas, Paint pp, float x, float y, float w,
			float h, float cx, float cy, float start, float sweep, int clr) {
		// h becomes the outer radius of the band, which matches the box's half width.
		h -= pointRadius;
		Path path = new Path();
		path.arcTo(new RectF(x, y, x + w, y + h * 2), 180f + start, sweep);
		// Closes the ring segment: outer arc forward, across to the inner radius, the inner arc
		// backward (negative sweep), then back to the outer start.
		path.lineTo(
				cx
						+ calcXOnCircle(h - goodWidth, 180f + start + sweep),
				cy
						+ calcYOnCircle(h - goodWidth, 180f + start + sweep));
		path.arcTo(new RectF(x + goodWidth, y + goodWidth, x + w - goodWidth, y
				+ h * 2 - goodWidth), 180f + start + sweep, -sweep);
		path.lineTo(cx + calcXOnCircle(h, 180f + start),
				cy + calcYOnCircle(h, 180f + start));
		pp.setColor(clr);
		pp.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, pp);
	}

	/**
	 * 1、画中心圆点和指向value的指针
	 */
	private void drawValue(Canvas canvas, Paint pp, float x, float y, float w,
			float h, float cx, float cy) {
		// 1、先画圆点
		pp.setColor(this.color);
		pp.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, pointRadius, pp);
		// 2、再画指针
		if (this.value < this.startValue) {
			// Clamping writes back to the field, so an out-of-range value stays pinned after this
			// draw.
			this.value = this.startValue;
		}
		if (this.value > this.endValue) {
			this.value = this.endValue;
		}
		pp.setStyle(Paint.Style.STROKE);
		pp.setStrokeWidth(pointWidth);
		h -= pointRadius;
		if (this.showGood) {
			h -= goodWidth + spaceWidth;
		}
		// 180° is the left end and 360° the right; value 50 on 0..100 gives 270°, pointing
		// straight up.
		float deg = 180f + (this.value - this.startValue) * 180f
				/ (this.endValue - this.startValue);
		canvas.drawLine(cx, cy,
				cx + calcXOnCircle(h, deg),
				cy + calcYOnCircle(h, deg),
				pp);
	}

	private float calcXOnCircle(float r, float deg) {
		// Angles are in degrees with y growing downward, so angles between 180 and 360 give
		// negative y, above the centre.
		return (float) (r * Math.cos(deg / 180 * Math.PI));
	}

	private float calcYOnCircle(float r, float deg) {
		return (float) (r * Math.sin(deg / 180 * Math.PI));
	}

}
