/*
 * Draws a compass-style wind gauge: a shaded dial with rings, sixteen ticks and E, N, S, W labels,
 * centred text with the wind direction name and speed in m/s, and an arrow at the wind bearing.
 * init reads the direction-name set and the text sizes from the XML attributes, resolves the
 * colours, derives the other shades, and passes sizes through ValueUtil.dip2px. setValues stores
 * speed and bearing. draw computes the centre and radius, then calls drawBack and drawFront in
 * that order, so the arrow is painted over the dial. Both steps share one Paint and set the state
 * each stroke needs as they go.
 */
package beldalor.android.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.util.AttributeSet;

import beldalor.android.app.R;
import beldalor.android.util.ValueUtil;

public class WindWidget extends BaseWidget {
	/**
	 * Eight names at 45-degree steps clockwise from north; dirs2 has sixteen at 22.5 degrees.
	 * Index 0 is north in both.
	 */
	private static final String[] dirs1 = { "北", "东北", "东", "东南", "南", "西南",
			"西", "西北" };
	private static final String[] dirs2 = { "北", "北东北", "东北", "东东北", "东", "东东南",
			"东南", "南东南", "南", "南西南", "西南", "西西南", "西", "西西北", "西北", "北西北" };
	private String[] dirs;

	public WindWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean showDirection = true;

	@Override
	public void init(AttributeSet attrs) {
		super.init(attrs);
		// With attributes, dirs1 is used unless the dirs attribute is 2 (default 1). With no
		// attributes at all, dirs2 is used.
		this.dirs = (attrs != null && 2 != attrs.getAttributeIntValue(null,
				"dirs", 1)) ? dirs1 : dirs2;
		this.textSizeOut = attrs == null ? 20 : attrs.getAttributeIntValue(
				null, "textSizeOut", 20);
		this.textSizeIn = attrs == null ? 12 : attrs.getAttributeIntValue(null,
				"textSizeIn", 12);

		if (isInEditMode()) {
			this.clr0 = 0xff4477aa;
			this.clr4 = 0xffff6666;
			this.color = 0xff333333;
		} else {
			this.clr0 = getResources().getColor(R.color.main_blue_light);
			this.clr4 = getResources().getColor(R.color.main_red_light);
			this.color = getResources().getColor(R.color.main_black_dark);
		}

		// The other shades come from the base colours: clr1 for the gradient edge, clr2 for the
		// gradient centre, clr3 for the inner disc, and clr5 for the darker half of the arrow.
		clr1 = ValueUtil.getLightColor(clr0, 0.5f);
		clr2 = ValueUtil.getDarkColor(clr0, 0.7f);
		clr3 = ValueUtil.getLightColor(clr0, 0.1f);
		clr5 = ValueUtil.getDarkColor(clr4, 0.7f);
		this.textSizeOut = ValueUtil.dip2px(getContext(), this.textSizeOut);
		this.textSizeIn = ValueUtil.dip2px(getContext(), this.textSizeIn);
		this.padding = ValueUtil.dip2px(getContext(), 1);
		if (this.valuePower < 0) {
			this.valuePower = 0;
		}
		while (this.valueDirection < 0) {
			this.valueDirection += 360;
		}
	}

	private float valuePower;
	private float valueDirection;

	/**
	 * Values are stored as given. Out-of-range directions are wrapped when the name is chosen, and
	 * drawFront's trigonometry accepts any angle.
	 */
	public void setValues(float valuePower, float valueDirection) {
		this.valuePower = valuePower;
		this.showDirection = true;
		this.valueDirection = valueDirection;
	}

	private int clr0, clr1, clr2, clr3, clr4, clr5, color;
	private int textSizeOut, textSizeIn, padding;

	@Override
	public void draw(Canvas canvas, int width, int height) {
		final float cx = width / 2;
		final float cy = height / 2;
		// The centre and the halving use integer division, then 0.8 leaves room for labels and
		// arrow barbs that reach past the dial. Width 200, height 300 and padding 2 give min 196,
		// then 98, so radius is 78.4.
		final float radius = Math.min(width - this.padding * 2, height
				- this.padding * 2)
				/ 2 * 0.8f;
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		// drawBack reassigns its radius parameter only locally, so drawFront still gets the full
		// radius.
		this.drawBack(canvas, paint, cx, cy, radius);
		this.drawFront(canvas, paint, cx, cy, radius);
	}

	private void drawBack(Canvas canvas, Paint paint, float cx, float cy,
			float radius) {
		Shader shader = new RadialGradient(cx, cy, radius, new int[] { clr2,
				clr1 }, null, TileMode.CLAMP);
		paint.setShader(shader);
		paint.setStyle(Style.FILL);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);

		// r keeps the outer radius; radius shrinks for the inner rings
		float r = radius;
		// Rings: a disc at 0.75r in clr0, then one at about 0.65r in clr3 with a white outline
		// 0.05r wide.
		radius = 3 * radius / 4;
		paint.setColor(clr0);
		canvas.drawCircle(cx, cy, radius, paint);
		radius = radius - 0.1f * r;

		paint.setColor(clr3);
		canvas.drawCircle(cx, cy, radius, paint);
		radius = radius + 0.05f;

		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(0.05f * r);
		paint.setStyle(Style.STROKE);
		canvas.drawCircle(cx, cy, radius, paint);

		// Sixteen ticks at 22.5 degrees, starting at angle 0 on the right (east) side; with screen
		// y pointing down they run clockwise. Every fourth tick, on E, S, W and N, is r/5 long and
		// the rest are r/8.
		float step = (float) (Math.PI / 8);
		float radian = 0;
		float lineR = 0;
		int splitUnits = 8 * 2;
		for (int i = 0; i < splitUnits; i++) {
			radian = i * step;
			float cosValue = (float) Math.cos(radian);
			float sinValue = (float) Math.sin(radian);
			if (i % 4 == 0) {
				lineR = r / 5;
			} else {
				lineR = r / 8;
			}
			canvas.drawLine(cx + radius * cosValue, cy + radius * sinValue, cx
					+ (radius + lineR) * cosValue, cy + (radius + lineR)
					* sinValue, paint);
		}

		paint.setStyle(Style.FILL);
		paint.setTextSize(this.textSizeOut);
		paint.setTextAlign(Align.LEFT);
		paint.setFakeBoldText(true);
		paint.setColor(clr0);
		final FontMetrics fontMetrics = paint.getFontMetrics();
		float fontHeight = fontMetrics.bottom - fontMetrics.top;
		// This baseline offset centres text vertically on cy and is used for E and W. N sits on
		// its baseline above, and S is pushed down by half the font height.
		float textBaseY = fontHeight / 2 - fontMetrics.bottom;
		canvas.drawText("E", r * 0.9f + cx, cy + textBaseY, paint);
		paint.setTextAlign(Align.CENTER);
		canvas.drawText("N", cx, cy - 0.9f * r, paint);
		canvas.drawText("S", cx, cy + 0.9f * r + fontHeight / 2, paint);
		paint.setTextAlign(Align.RIGHT);
		canvas.drawText("W", cx - r * 0.9f, cy + textBaseY, paint);

		paint.setTextAlign(Align.CENTER);
		paint.setTextSize(this.textSizeIn);
		paint.setColor(this.color);
		if (this.showDirection) {
			String d = "无风";
			// Speeds up to 0.2 show 无风 instead of a direction name.
			if (this.valuePower > 0.2) {
				// each direction covers a sector centred on its angle
				step = 360f / this.dirs.length;
				// The double modulo maps any angle into 0 to 360, and angles within half a step
				// below 360 become 0 so they count as north. With eight names the step is 45: 30
				// degrees gives ceil(52.5 / 45) - 1 = 1, the second name, and 22.5 gives ceil(1) -
				// 1 = 0, so a border angle goes to the lower sector.
				float v = (this.valueDirection % 360 + 360) % 360;
				if (v > 360 - step / 2) {
					v = 0;
				}
				int idx = (int) (Math.ceil((v + step / 2) / step) - 1)
						% this.dirs.length;
				d = this.dirs[idx] + "风";
			}
			canvas.drawText(d, cx, cy - this.textSizeIn / 2, paint);
			paint.setFakeBoldText(false);
			// One decimal in the default locale, so 3.46 becomes 3.5m/s.
			canvas.drawText(String.format("%.1fm/s", this.valuePower), cx, cy
					+ this.textSizeIn * 2 / 3, paint);
		} else {
			// Without a direction line, the speed alone is drawn a little lower, near the centre.
			paint.setFakeBoldText(false);
			canvas.drawText(String.format("%.1fm/s", this.valuePower), cx, cy
					+ this.textSizeIn / 2, paint);
		}
	}

	private void drawFront(Canvas canvas, Paint paint, float cx, float cy,
			float radius) {
		// Zero or negative speed draws no arrow.
		if (this.valuePower <= 0) {
			return;
		}
		paint.setStyle(Style.FILL);
		Path path = new Path();
		paint.setColor(clr4);

		float r = radius * 0.4f;
		// 90 minus the bearing turns a clockwise-from-north angle into a maths angle, and y is
		// negated for the downward screen axis. Direction 90 gives angle 0, a point to the right.
		float vx1 = this.calcXOnCircle(r, 90 - this.valueDirection);
		float vy1 = this.calcYOnCircle(r, 90 - this.valueDirection) * -1;
		// Arrow points: a narrow end at 0.4 radius toward the centre, a notch at 1.05 radius on
		// the bearing, and two barbs at 1.16 radius six degrees either side.
		r = radius * 1.16f;
		float vx2 = this.calcXOnCircle(r, 90 - this.valueDirection - 6);
		float vy2 = this.calcYOnCircle(r, 90 - this.valueDirection - 6) * -1;
		r = radius * 1.05f;
		float vx3 = this.calcXOnCircle(r, 90 - this.valueDirection);
		float vy3 = this.calcYOnCircle(r, 90 - this.valueDirection) * -1;
		r = radius * 1.16f;
		float vx4 = this.calcXOnCircle(r, 90 - this.valueDirection + 6);
		float vy4 = this.calcYOnCircle(r, 90 - this.valueDirection + 6) * -1;
		path = new Path();
		path.moveTo(cx + vx1, cy + vy1);
		path.lineTo(cx + vx2, cy + vy2);
		path.lineTo(cx + vx3, cy + vy3);
		path.lineTo(cx + vx1, cy + vy1);
		canvas.drawPath(path, paint);
		// Both halves share the narrow end and the notch; filling the second in the darker clr5
		// shades one side of the arrow.
		paint.setColor(clr5);
		path.reset();
		path.moveTo(cx + vx1, cy + vy1);
		path.lineTo(cx + vx4, cy + vy4);
		path.lineTo(cx + vx3, cy + vy3);
		path.lineTo(cx + vx1, cy + vy1);
		canvas.drawPath(path, paint);
	}

	/**
	 * Converts degrees to radians, then gives the x or y of that angle on a circle of the given
	 * radius around the origin.
	 */
	private float calcXOnCircle(float radius, float degrees) {
		return (float) (radius * Math.cos(degrees / 180 * Math.PI));
	}

	private float calcYOnCircle(float radius, float degrees) {
		return (float) (radius * Math.sin(degrees / 180 * Math.PI));
	}
}
