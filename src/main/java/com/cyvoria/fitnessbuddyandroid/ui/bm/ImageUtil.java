package com.cyvoria.fitnessbuddyandroid.ui.bm;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

/**
 * Turns photos upright: reads the EXIF orientation of an image file and rotates a bitmap by it.
 */
public class ImageUtil {

	/**
	 * The rotation in degrees (0, 90, 180 or 270) that the EXIF orientation of the file at path
	 * asks for; 0 when the file has none or cannot be read.
	 */
	public static int getExifOrientation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * A copy of b turned clockwise by degrees; b itself when degrees is 0.
	 */
	public static Bitmap rotate(Bitmap b, int degrees) {
		if (degrees != 0) {
			Matrix m = new Matrix();
			m.setRotate(degrees, (float) b.getWidth() / 2, (float) b.getHeight() / 2);
			b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
		}
		return b;
	}
}
