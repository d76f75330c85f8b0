/*
 * Draws a round pan-tilt pad with four arrow zones and a central stop square, and turns touches on
 * it into camera movement commands. draw stores the center and radius that checkTouchArea later
 * uses for hit testing, so touches map to zones only after a first draw. A press on a zone sets
 * one event flag, repaints with that zone highlighted and sends the matching command. Release or
 * cancel clears the flags and sends stop. Commands go only to the attached CameraView, and only
 * when its id is positive.
 */
package beldalor.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import beldalor.android.api.ApiInvoker;
import beldalor.android.api.DefaultInvoker;
import beldalor.android.api.actions.ApiCameraAction;
import beldalor.android.app.R;
import beldalor.android.chart.BaseWidget;
import beldalor.android.util.ValueUtil;

public class CameraPTZWidget extends BaseWidget {

	/**
	 * Target camera set through setCamera; while it is null, every touch goes to the default
	 * handling.
	 */
	private CameraView camera;

	private float cx, cy, radius;
	/**
	 * clr0 is the base fill, clr1 and clr2 are the gradient ends derived from it, clr3 is the ring
	 * color and clr4 highlights the pressed zone.
	 */
	private int clr0, clr1, clr2, clr3, clr4;

	/**
	 * checkTouchArea sets at most one flag per press, and release or cancel clears them all
	 * together.
	 */
	private boolean eventStop = false;
	private boolean eventLeft = false;
	private boolean eventRight = false;
	private boolean eventUp = false;
	private boolean eventDown = false;

	public CameraPTZWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void init(AttributeSet attrs) {
		super.init(attrs);

		// In the layout editor, fixed colors are used instead of reading attributes and resources.
		if (isInEditMode()) {
			clr0 = 0xff4477aa;
			clr4 = 0xffff6666;
		} else {
			clr0 = attrs.getAttributeIntValue(null, "fillColor", getResources().getColor(R.color.main_item_checked_bg));
			clr4 = getResources().getColor(R.color.main_item_focused_bg);
		}
		clr1 = ValueUtil.getLightColor(clr0, 0.8f);
		clr2 = ValueUtil.getDarkColor(clr0, 0.9f);
		clr3 = ValueUtil.getLightColor(clr0, 0.1f);

		setFocusable(true);
	}

	public void setCamera(CameraView camera) {
		this.camera = camera;
	}

	/**
	 * The touch area is a plus shape: a central square of half-width r, which is 3/7 of the
	 * radius, with arms along the axes out to the full radius. E.g. radius 70 gives r 30, and a
	 * touch at (cx - 50, cy) lands in the left arm. Corners and points outside the plus return
	 * false without setting a flag.
	 */
	private boolean checkTouchArea(float x, float y) {
		float r = radius * 3 / 7;
		if (y >= cy - r && y <= cy + r) {
			if (x >= cx - r && x <= cx + r) {
				eventStop = true;
			} else if (x >= cx - radius && x < cx - r) {
				eventLeft = true;
			} else if (x > cx + r && x <= cx + radius) {
				eventRight = true;
			} else {
				return false;
			}
		} else if (x >= cx - r && x <= cx + r) {
			if (y >= cy - radius && y < cy - r) {
				eventUp = true;
			} else if (y > cy + r && y <= cy + radius) {
				eventDown = true;
			} else {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	private void sendCommand() {
		// No command is sent without a camera or when its id is zero or less.
		if (this.camera == null || this.camera.getCameraId() <= 0) {
			return;
		}

		ApiInvoker invoker = new DefaultInvoker();

		// Flag order decides the command: stop carries no speed, and moves use "60". With no flag
		// set, as after a release clears them, stop is sent.
		if (eventStop) {
			ApiCameraAction.setParams(invoker, this.camera.getCameraId(), "stop", "");
		} else if (eventLeft) {
			ApiCameraAction.setParams(invoker, this.camera.getCameraId(), "left", "60");
		} else if (eventRight) {
			ApiCameraAction.setParams(invoker, this.camera.getCameraId(), "right", "60");
		} else if (eventUp) {
			ApiCameraAction.setParams(invoker, this.camera.getCameraId(), "up", "60");
		} else if (eventDown) {
			ApiCameraAction.setParams(invoker, this.camera.getCameraId(), "down", "60");
		} else {
			ApiCameraAction.setParams(invoker, this.camera.getCameraId(), "stop", "");
		}

		invoker.post(null, new ApiCameraAction());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean ret = true;

		// Without a connected camera, presses go to the default handling. A release still sends
		// stop for a held zone.
		if (this.camera == null || !this.camera.isConnected() && event.getAction() == MotionEvent.ACTION_DOWN) {
			ret = super.onTouchEvent(event);

		} else {
			boolean inv = false;

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only a press on a zone claims the gesture, and the parent is told not to
				// intercept so a scrolling container cannot take over the held press.
				if (checkTouchArea(event.getX(), event.getY())) {
					inv = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// A release after a flagged press clears all flags and lets the parent intercept
				// again; sendCommand then sends stop.
				if (eventLeft || eventRight || eventUp || eventDown || eventStop) {
					inv = true;
					eventLeft = eventRight = eventUp = eventDown = eventStop = false;
					getParent().requestDisallowInterceptTouchEvent(false);
				}
				break;
			}

			if (inv) {
				invalidate();
				sendCommand();
			} else {
				// Touches not handled here, such as presses off the pad or moves, go to the base
				// class.
				ret = super.onTouchEvent(event);
			}
		}
		return ret;
	}

	@Override
	public void draw(Canvas canvas, int width, int height) {
		// Center and radius use integer division and are kept for hit testing. The radius is 90%
		// of half the shorter side, e.g. 200x160 gives cx 100, cy 80 and radius 72.
		this.cx = width / 2;
		this.cy = height / 2;
		this.radius = Math.min(width, height) / 2 * 0.9f;

		Paint paint = new Paint();
		paint.setAntiAlias(true);

		drawBack(canvas, paint);
		drawFront(canvas, paint);
	}

	private void drawBack(Canvas canvas, Paint paint) {

		// Radial fill runs from clr2 at the center to clr1 at the edge, followed by a ring at the
		// stop zone's edge, 3/7 of the radius out.
		Shader shader = new RadialGradient(cx, cy, radius, new int[] { clr2, clr1 }, null, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setShader(null);

		paint.setColor(clr3);
		paint.setStrokeWidth(radius * 0.05f);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawCircle(cx, cy, radius * 3 / 7 + 0.05f, paint);
	}

	private void drawFront(Canvas canvas, Paint paint) {

		// Each arrow is a triangle with a base of 2r at radius - 2r from the center and its tip at
		// radius - r, drawn white unless its flag is set.
		float r = radius / 6;

		paint.setStyle(Paint.Style.FILL);

		// top

		Path path = new Path();

		path.moveTo(cx - r, cy - (radius - r * 2));
		path.lineTo(cx + r, cy - (radius - r * 2));
		path.lineTo(cx, cy - (radius - r));
		path.lineTo(cx - r, cy - (radius - r * 2));
		paint.setColor(eventUp ? clr4 : 0xffffffff);
		canvas.drawPath(path, paint);

		// bottom

		path = new Path();
		path.moveTo(cx - r, cy + (radius - r * 2));
		path.lineTo(cx + r, cy + (radius - r * 2));
		path.lineTo(cx, cy + (radius - r));
		path.lineTo(cx - r, cy + (radius - r * 2));
		paint.setColor(eventDown ? clr4 : 0xffffffff);
		canvas.drawPath(path, paint);

		// left

		path = new Path();
		path.moveTo(cx - (radius - r * 2), cy - r);
		path.lineTo(cx - (radius - r * 2), cy + r);
		path.lineTo(cx - (radius - r), cy);
		path.lineTo(cx - (radius - r * 2), cy - r);
		paint.setColor(eventLeft ? clr4 : 0xffffffff);
		canvas.drawPath(path, paint);

		// right

		path = new Path();
		path.moveTo(cx + (radius - r * 2), cy - r);
		path.lineTo(cx + (radius - r * 2), cy + r);
		path.lineTo(cx + (radius - r), cy);
		path.lineTo(cx + (radius - r * 2), cy - r);
		paint.setColor(eventRight ? clr4 : 0xffffffff);
		canvas.drawPath(path, paint);

		// stop

		float re = radius / 20;
		// The drawn stop square has a half-width of 0.9 * radius / 6, smaller than its 3/7-radius
		// touch area, and a corner radius of 1/20 of the radius.
		r *= 0.9f;
		paint.setColor(eventStop ? clr4 : 0xffffffff);
		canvas.drawRoundRect(new RectF(cx - r, cy - r, cx + r, cy + r), re, re, paint);
	}
}
