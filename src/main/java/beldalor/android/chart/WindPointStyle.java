/*
 * Both drawing methods build the same triangle from the size and colour given at construction.
 * They ignore the size and colour the chart passes in. The draw counter is the only state kept
 * between calls.
 */
package beldalor.android.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;

import java.util.List;

import org.achartengine.chart.CustomPointStyle;

/**
 * Draws the points of the wind level series as small triangles turned to the wind direction of
 * the same reading. Both lists hold {label, hour offset, value} entries in series order. Points
 * arrive in series order on every draw, so they are matched to the entries by counting. A calm
 * point (level 0) or one without a direction is a plain dot.
 */
public class WindPointStyle implements CustomPointStyle {
	private List<Object[]> levels;
	private List<Object[]> directions;
	private float size;
	private int color;
	/**
	 * Counts the points drawn so far. It wraps modulo the level count, so a redraw lines up again
	 * when every pass draws all the points.
	 */
	private int index = 0;

	public WindPointStyle(List<Object[]> levels, List<Object[]> directions,
			float size, int color) {
		this.levels = levels;
		this.directions = directions;
		this.size = size;
		this.color = color;
	}

	@Override
	public void drawSeries(Canvas canvas, Paint paint, float x, float y,
			float size, int color) {
		if (this.levels == null || this.levels.isEmpty()) {
			return;
		}
		// For example, with 24 levels, after 24 points index is 24 and the next point uses i = 24
		// % 24 = 0.
		int i = this.index % this.levels.size();
		this.index = i + 1;
		// The entry's third element must be a Float or null, or the cast throws.
		Float level = (Float) this.levels.get(i)[2];
		Float direction = null;
		// When the direction list is shorter than the level list, the remaining points get no
		// direction and are drawn as dots.
		if (this.directions != null && i < this.directions.size()) {
			direction = (Float) this.directions.get(i)[2];
		}
		paint.setColor(this.color);
		paint.setStyle(Style.FILL);
		if (direction == null || level == null || level <= 0) {
			canvas.drawCircle(x, y, this.size / 3, paint);
			return;
		}
		// The tip points along the direction, a bearing in degrees clockwise from north.
		canvas.save();
		// The rotation is about the point itself. Canvas rotation is clockwise on screen, so 90
		// turns the upward tip to the right.
		canvas.rotate(direction, x, y);
		canvas.drawPath(this.triangle(x, y), paint);
		// restore undoes the rotation so later points and labels are drawn unturned.
		canvas.restore();
	}

	@Override
	public void drawLegendShape(Canvas canvas, Paint paint, float x, float y,
			float size) {
		paint.setColor(this.color);
		paint.setStyle(Style.FILL);
		canvas.drawPath(this.triangle(x, y), paint);
	}

	/**
	 * A triangle centred on (x, y) with its tip up.
	 */
	private Path triangle(float x, float y) {
		// Size 12 gives h = 9: the tip sits 9 above the centre and the base 9 below it, with a
		// base width of 9.
		float h = this.size * 0.75f;
		Path path = new Path();
		path.moveTo(x, y - h);
		path.lineTo(x + h * 0.5f, y + h);
		path.lineTo(x - h * 0.5f, y + h);
		path.close();
		return path;
	}
}
