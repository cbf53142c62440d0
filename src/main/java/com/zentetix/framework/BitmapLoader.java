package com.zentetix.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Images of the downloaded image pack, by file name (the value of an image setting), and scaled
 * copies of drawable resources. A missing or unreadable image-pack file gives null, not an
 * exception.
 */
public final class BitmapLoader {

	private BitmapLoader() {
	}

	/**
	 * The image pack file as a BitmapDrawable, or null.
	 */
	public static Drawable getImage(String fileName, Context context) {
		Bitmap bitmap = getImageBitmap(fileName, context);
		return bitmap != null ? new BitmapDrawable(context.getResources(), bitmap) : null;
	}

	/**
	 * The image pack image by file name, looked up as ImageManager does (image folder, then the
	 * image bytes stored with the settings), or null.
	 */
	public static Bitmap getImageBitmap(String fileName, Context context) {
		try {
			return new ImageManager(context).getImageFromLocal(fileName);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The image pack file recoloured: its shape (alpha) is filled with a vertical gradient from
	 * colors[0] at the top to colors[1] at the bottom (one color when both are the same). With
	 * null colors the image is returned as it is. Null when there is no such image.
	 */
	public static Drawable getMaskedImage(String fileName, Context context, int[] colors) {
		Bitmap image = getImageBitmap(fileName, context);
		if (image == null || colors == null || colors.length < 2) {
			return image != null ? new BitmapDrawable(context.getResources(), image) : null;
		}
		Bitmap masked = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(masked);
		canvas.drawBitmap(image, 0, 0, null);
		Paint paint = new Paint();
		paint.setShader(new LinearGradient(0, 0, 0, image.getHeight(), colors[0], colors[1], Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawRect(0, 0, image.getWidth(), image.getHeight(), paint);
		return new BitmapDrawable(context.getResources(), masked);
	}

	/**
	 * The drawable resource drawn at scale times its intrinsic size, as a BitmapDrawable.
	 */
	public static Drawable getScaledImageDrawable(int drawableResId, float scale, Context context) {
		Drawable drawable = context.getResources().getDrawable(drawableResId);
		int width = Math.max(1, Math.round(drawable.getIntrinsicWidth() * scale));
		int height = Math.max(1, Math.round(drawable.getIntrinsicHeight() * scale));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(new Canvas(bitmap));
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
