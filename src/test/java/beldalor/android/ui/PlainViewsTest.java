/*
 * Renders LineView and BackgroundImageView off screen into bitmaps, using Robolectric's native
 * graphics, and checks single pixels. draw lays the view out at the given size before drawing it,
 * so the tests need no window.
 */
package beldalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import beldalor.android.app.App;

/**
 * The line and the region photo, drawn as on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlainViewsTest {

	static Bitmap draw(View view, int width, int height) {
		view.layout(0, 0, width, height);
		// ARGB_8888 keeps full colour and alpha, so pixel values can be compared exactly.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void anOpaqueLineKeepsItsColour() {
		LineView line = new LineView(App.getApp());
		// Masking the pixel with 0xffffff drops its alpha, so only the RGB must stay pure red
		// where the hairline half covers the pixel.
		line.setColor(Color.RED);
		// the hairline half covers the top row
		assertEquals(0xff0000, draw(line, 20, 4).getPixel(10, 0) & 0xffffff);
	}

	@Test
	public void aPhotoWithoutItsBlurredCopyShowsTheBundledOne() throws Exception {
		// the photo as the download leaves it, but no back_1.blur.jpg beside it
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Mode 0 is Context.MODE_PRIVATE, and the file lands in the app's files directory under
		// the name later passed to centerBackground.
		try (OutputStream out = App.getApp().openFileOutput("back_1.png", 0)) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		BackgroundImageView view = new BackgroundImageView(App.getApp());
		view.centerBackground("back_1.png");
		int pixel = draw(view, 40, 40).getPixel(20, 20);
		// The centre pixel must be opaque and must not be the photo's blue, which shows that
		// something other than the photo was drawn.
		assertEquals(0xff, Color.alpha(pixel));
		assertNotEquals(Color.BLUE, pixel);
	}
}
