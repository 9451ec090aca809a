package com.bridalio.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap helpers for avatars.
 */
public class ImageUtils {

	/**
	 * Crops the centre square of the bitmap to a circle. The result is a new ARGB_8888 bitmap whose
	 * side is the shorter side of the source; outside the circle it is transparent.
	 */
	public static Bitmap getCircularBitmap(Bitmap bitmap) {
		// The side of the square is the shorter side, so the whole circle lies inside the source.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		Matrix matrix = new Matrix();
		// Shifts the image so the centre square starts at the origin; e.g. a 300x200 source gives
		// size 200 and moves it 50 px left and 0 px up.
		matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
		shader.setLocalMatrix(matrix);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		Canvas canvas = new Canvas(output);
		// The radius is half the side, so the circle touches all four edges and the corners stay
		// transparent.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
