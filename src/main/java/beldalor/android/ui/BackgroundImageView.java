/*
 * Draws a region's background photo scaled to cover the view, with a blurred copy of the same
 * image laid over it at an adjustable alpha. The view size is read from the canvas on the first
 * draw. Until then, centerBackground only records the file name, and onDraw loads it once the size
 * is known. changeRegion shows the region's photo when its local files exist; otherwise it reverts
 * to the bundled images and asks DownloadService to fetch the file. centerBackground loads both
 * bitmaps, falls back to bundled resources, and builds the matrix that onDraw applies.
 */
package beldalor.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import beldalor.android.api.ApiConst;
import beldalor.android.app.R;
import beldalor.android.app.service.DownloadService;
import beldalor.android.model.region.Region;
import beldalor.android.util.FileUtil;
import beldalor.android.util.Util;

public class BackgroundImageView extends ImageView {

	/**
	 * Alpha for the blurred layer, applied on every draw; at the default 0 only the sharp image
	 * shows.
	 */
	private int alpha;

	/**
	 * Set by init on the first onDraw; width and height hold the view size only once this is true.
	 */
	private boolean inited = false;
	private float width;
	private float height;
	private String fileName;
	private BitmapDrawable bitmap;
	private BitmapDrawable bitmapBlur;
	private Matrix matrix;

	public BackgroundImageView(Context context) {
		super(context);
	}

	public BackgroundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BackgroundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBlurAlpha(int alpha) {
		// Redraws only when the value actually changes.
		if (this.alpha != alpha) {
			this.alpha = alpha;
			this.invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!inited) {
			// On the first draw the size is captured, then the pending file is loaded without
			// invalidate, since a draw is already under way.
			this.init(canvas);
			this.centerBackground(this.fileName, false);
		}
		if (bitmap == null || bitmapBlur == null) {
			return;
		}
		// The canvas state is saved and restored so the matrix does not carry over to later
		// drawing.
		int save = canvas.getSaveCount();
		canvas.save();
		canvas.concat(matrix);
		bitmap.draw(canvas);
		// The blur is drawn over the sharp image, so alpha 255 shows only the blurred one.
		bitmapBlur.setAlpha(this.alpha);
		bitmapBlur.draw(canvas);
		canvas.restoreToCount(save);
	}

	private void init(Canvas canvas) {
		Rect rect = canvas.getClipBounds();
		width = rect.width();
		height = rect.height();
		inited = true;
	}

	public void changeRegion(Region region) {
		String file = region == null ? null : region.getPhoto();

		if (Util.isEmpty(file)) {
			// With no photo, the view reverts to the bundled images only if a downloaded file is
			// currently shown.
			if (!Util.isEmpty(this.fileName)) {
				this.centerBackground(null, true);
			}
			return;
		}

		// The same file is already shown, so nothing is reloaded.
		if (file.equals(this.fileName)) {
			return;
		}

		// All three local checks must pass: the sidecar with suffix ".d", the file itself, and the
		// FileUtil check made with the flag true.
		if (FileUtil.exists(file + ".d") && FileUtil.exists(file) && FileUtil.exists(file, true)) {
			this.centerBackground(file, true);
		} else {
			if (!Util.isEmpty(this.fileName)) {
				this.centerBackground(null, true);
			}
			// The service gets the region id, the URL formed from ApiConst.PHOTO_URL plus the file
			// name, and the name to save under.
			Intent intent = new Intent(this.getContext(), DownloadService.class);
			intent.putExtra(DownloadService.EXTRA_TYPE, DownloadService.TYPE_DOWNLOAD_BACK);
			intent.putExtra(DownloadService.EXTRA_REGION_ID, region.getId());
			intent.putExtra(DownloadService.EXTRA_URL, ApiConst.PHOTO_URL + file);
			intent.putExtra(DownloadService.EXTRA_SAVEAS, file);
			this.getContext().startService(intent);
		}
	}

	public void centerBackground(String filename) {
		this.centerBackground(filename, true);
	}

	public void centerBackground(String filename, boolean invalidate) {
		// Before the first draw the size is unknown, so only the name is stored and a draw is
		// requested; onDraw calls back here.
		if (!inited) {
			this.fileName = filename;
			this.invalidate();
			return;
		}

		this.bitmap = null;
		this.bitmapBlur = null;

		// A zero-size view leaves both bitmaps null, so onDraw draws nothing, and fileName keeps
		// its old value.
		if (width == 0 || height == 0) {
			return;
		}

		this.fileName = filename;

		float bw = 0, bh = 0;

		if (!Util.isEmpty(this.fileName)) {
			Bitmap bmp = FileUtil.readAsBitmap(this.fileName, false);
			if (bmp != null) {
				this.bitmap = new BitmapDrawable(getResources(), bmp);
				bmp = FileUtil.readAsBitmap(this.fileName, true);
				if (bmp != null) {
					this.bitmapBlur = new BitmapDrawable(getResources(), bmp);
				}
			}
			if (this.bitmap != null) {
				bw = this.bitmap.getIntrinsicWidth();
				bh = this.bitmap.getIntrinsicHeight();
			}
		}

		// A missing or unreadable file, or blurred copy, falls back to the bundled images. fileName
		// is reset to null, so a later changeRegion with the same file tries again.
		if (this.bitmap == null || this.bitmapBlur == null) {
			this.bitmap = new BitmapDrawable(getResources(), //
					BitmapFactory.decodeResource(getResources(), R.drawable.region_bg));
			this.bitmapBlur = new BitmapDrawable(getResources(), //
					BitmapFactory.decodeResource(getResources(), R.drawable.region_bg_blur));
			this.fileName = null;
			bw = this.bitmap.getIntrinsicWidth();
			bh = this.bitmap.getIntrinsicHeight();
		}

		// A zero-size image cannot be scaled, so both layers are cleared and nothing is drawn.
		if (bw <= 0 || bh <= 0) {
			this.bitmap = null;
			this.bitmapBlur = null;
			return;
		}

		this.bitmap.setBounds(0, 0, (int) bw, (int) bh);
		this.bitmapBlur.setBounds(0, 0, (int) bw, (int) bh);

		matrix = new Matrix();
		float s, tx = 0, ty = 0;
		// Center-crop scaling fits the side that would fall short and lets the other overflow
		// evenly. E.g. a 400x200 image in a 100x100 view: ir 2 > sr 1, so s = 100/200 = 0.5 and tx
		// = (100 - 200)/2 = -50, cropping 50 px on each side.
		float ir = bw / bh;
		float sr = width / height;
		if (ir > sr) {
			tx = (width - height * ir) / 2;
			s = height / bh;
		} else {
			ty = (height - width / ir) / 2;
			s = width / bw;
		}
		// Scaling happens first and translation after, so tx and ty are in view pixels.
		matrix.postScale(s, s);
		matrix.postTranslate(tx, ty);

		if (invalidate) {
			this.invalidate();
		}
	}
}
