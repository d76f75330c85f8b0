/*
 * Writes a bitmap as a JPEG at quality 90 into a folder under external storage, creating the
 * folder first, and names the file from Util.toStringSimple of the current time.
 */
package beldalor.android.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * 图片
 * 
 */
public class ImageUtil {


	public static String save(Bitmap bitmap, String path) {
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+path+File.separator;
		File folder = new File(dir);
		if(!folder.exists()){
			folder.mkdirs();
		}
		boolean done = false;
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(dir + Util.toStringSimple(new Date()) + ".jpg");
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
			fileOutputStream.flush();
			fileOutputStream.close();
			fileOutputStream = null;
			done = true;
		} catch (Exception e) {
			Log.e("SAVEIMG", e.getMessage());
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (Exception ex) {
				}
			}
		}
		// Success returns the folder path with its trailing separator, not the file path; a
		// failure is logged and gives null.
		return !done ? null : dir;
	}

}
