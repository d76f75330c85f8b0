/*
 * Checks for and loads files from the app's private file area, optionally using the blurred copy
 * of an image.
 */
package beldalor.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import beldalor.android.app.App;

public class FileUtil {
	public static boolean exists(String fileName) {
		return exists(fileName, false);
	}

	/**
	 * With blurMd5, everything from the last dot is replaced, so "a.png" becomes "a.blur.jpg"; a
	 * name with no dot or a leading dot gives false. Any exception during the lookup also gives
	 * false.
	 */
	public static boolean exists(String fileName, boolean blurMd5) {
		boolean exists = false;
		if (!Util.isEmpty(fileName)) {
			if (blurMd5) {
				int pos = fileName.lastIndexOf('.');
				if (pos <= 0 || pos >= fileName.length()) {
					return exists;
				}
				fileName = fileName.substring(0, pos) + ".blur.jpg";
			}
			try {
				exists = App.getApp().getFileStreamPath(fileName).exists();
			} catch (Exception e) {
			}
		}
		return exists;
	}

	/**
	 * Uses the same blurred-name rule as exists; returns null for an empty name, a bad name, a
	 * failed lookup, or a file BitmapFactory cannot decode.
	 */
	public static Bitmap readAsBitmap(String fileName, boolean blurMd5) {
		Bitmap bitmap = null;
		if (!Util.isEmpty(fileName)) {
			if (blurMd5) {
				int pos = fileName.lastIndexOf('.');
				if (pos <= 0 || pos >= fileName.length()) {
					return bitmap;
				}
				fileName = fileName.substring(0, pos) + ".blur.jpg";
			}
			try {
				File file = App.getApp().getFileStreamPath(fileName);
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			} catch (Exception e) {
			}
		}
		return bitmap;
	}
}
