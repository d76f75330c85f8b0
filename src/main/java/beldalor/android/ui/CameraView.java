/*
 * Shows a network camera as a still image refreshed about once a second on a SurfaceView. Surface
 * creation starts a thread running run(), which downloads a bitmap from the URL built by
 * loadCamera and paints it; surface destruction stops that thread and joins it. The running and
 * drawing flags are shared with that thread, and bitmap is swapped under the view's monitor so
 * getCurrentImage can copy it.
 */
package beldalor.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import beldalor.android.api.ApiConst;
import beldalor.android.app.App;
import beldalor.android.util.HttpUtil;
import beldalor.android.util.Util;
import beldalor.android.util.ValueUtil;

public class CameraView extends SurfaceView implements Runnable, SurfaceHolder.Callback
{
	private static final int DELAY = 1000;
	private boolean inited = false;
	private boolean running = false;
	private boolean drawing = false;
	private int count = 0;

	private String url;
	private Bitmap bitmap;
	private int width, height, fontSize;
	private boolean landscape = false;
	private SurfaceHolder holder;
	private Thread thread;
	private int id;

	public CameraView(Context context)
	{
		super(context);
		init();
	}

	public CameraView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		if (!inited) {
			inited = true;
			bitmap = null;
			fontSize = ValueUtil.dip2px(getContext(), 12);
			holder = getHolder();
			holder.addCallback(this);
		}
	}

	public int getCameraId()
	{
		return id;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Keeps a 4:3 frame: in landscape a measured height of 300 gives width 400, otherwise a
		// measured width of 480 gives height 360.
		if (landscape) {
			this.height = this.getMeasuredHeight();
			this.width = height * 4 / 3;
		} else {
			this.width = this.getMeasuredWidth();
			this.height = width * 3 / 4;
		}
		this.setMeasuredDimension(width, height);
	}

	public void surfaceCreated(SurfaceHolder holder)
	{
		if (!running) {
			running = true;
			thread = new Thread(this);
			thread.start();
			Log.e("CAMERA", "RUNNING");
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Clearing both flags ends both loops in run(); interrupt wakes a pending sleep and join
		// waits for the thread to exit.
		if (running || thread != null && thread.isAlive()) {
			running = false;
			drawing = false;
			try {
				thread.interrupt();
				thread.join();
			} catch (Exception e) {}
			thread = null;
			Log.e("CAMERA", "STOPED");
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{}

	public void setLandscape(boolean landscape)
	{
		this.landscape = landscape;
	}

	public Bitmap getCurrentImage()
	{
		synchronized (this) {
			// The copy is taken under the same lock used when the frame is replaced, so the
			// polling thread recycling the old frame leaves the caller's bitmap intact.
			return bitmap == null ? null : bitmap.copy(Bitmap.Config.RGB_565, false);
		}
	}

	public boolean isConnected()
	{
		return bitmap != null;
	}

	public void loadCamera(int id)
	{
		// A different id rebuilds the URL and clears drawing and bitmap, so run() leaves its inner
		// loop and repaints the connecting message; the interrupt cuts short a pending sleep.
		if (this.id != id) {
			this.id = id;
			this.url = String.format(ApiConst.CAMERA_URL, id, App.getApp().getClientDeviceId());
			drawing = false;
			bitmap = null;
			try {
				thread.interrupt();
			} catch (Exception e) {}
		}
	}

	private void showMsg(Canvas c, String msg)
	{
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.BLACK);
		c.drawRect(new Rect(0, 0, width, height), paint);
		paint.setTextSize(fontSize);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.LEFT);
		// Text starts one font size (12dp) from the left, with its baseline two font sizes down.
		c.drawText(msg, fontSize, fontSize * 2, paint);
	}

	/**
	 * The outer pass draws the last image, or a connecting message if there is none. The inner
	 * loop then polls until drawing or running is cleared.
	 */
	public void run()
	{
		while (running) {
			drawing = true;
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				if (bitmap != null) {
					c.drawBitmap(bitmap, null, new RectF(0, 0, width, height), null);
				} else {
					showMsg(c, "正在连接，请稍候 ...");
				}
			} finally {
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}

			while (drawing && running) {
				c = null;
				try {
					// count holds consecutive failures; after more than 20, each pass paints the
					// second status message and drops the frame, so isConnected turns false.
					if (count > 20) {
						c = holder.lockCanvas();
						showMsg(c, "摄像头连接失败，正在继续尝试 ...");
						holder.unlockCanvasAndPost(c);
						c = null;
						bitmap = null;
					}
					// Nothing is fetched until a URL is set and the view has been measured.
					if (!Util.isEmpty(url) && width > 0) {
						Bitmap b = HttpUtil.downloadBitmap(url);
						if (b != null) {
							count = 0;
							synchronized (this) {
								if (bitmap != null) {
									bitmap.recycle();
								}
								bitmap = b;
							}
							c = holder.lockCanvas();
							c.drawBitmap(b, null, new RectF(0, 0, width, height), null);
							holder.unlockCanvasAndPost(c);
							c = null;
						} else {
							count++;
						}
					}
					Thread.sleep(DELAY);
				} catch (Exception e) {
					count++;
					Log.e("CAMERA", "Connect failed: " + e.getMessage());
				} finally {
					if (c != null) {
						holder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	}
}
