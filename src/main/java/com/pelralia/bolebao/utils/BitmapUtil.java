/*
 * Loads a saved image from the icon folder, falling back to a drawn placeholder, and makes rounded
 * copies of bitmaps. getRoundedCornerBitmap returns a new bitmap and leaves its input unchanged.
 */
package com.pelralia.bolebao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.storage.FileStorage;

import java.io.File;

public class BitmapUtil {

	/**
	 * 从图片目录读取 imageName；没有该文件或无法解码时返回默认头像（相机图标），不返回 null
	 */
	public static Bitmap getBitmapIcon(Context context, String imageName) {
		Bitmap bm = null;
		if (imageName != null) {
			File file = new File(new FileStorage().getIconDir(), imageName);
			if (file.exists()) {
				bm = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		if (bm == null) {
			Drawable d = context.getResources().getDrawable(R.drawable.camera);
			// Math.max(1, …) keeps createBitmap from rejecting a drawable with no intrinsic size,
			// such as a color, which reports -1.
			bm = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			d.draw(canvas);
		}
		return bm;
	}

	/**
	 * 圆角副本；半径取宽度一半时为圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. SRC_IN then keeps the bitmap's pixels
		// only where the mask is opaque, so the corners come out transparent. Example: a 100x100
		// bitmap with radius 50 becomes a circle.
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
