/*
 * Holds global screen metrics as static fields that other code fills in and reads; nothing here
 * sets them, so they start at zero or null.
 */
package com.norvolio.common;

import android.graphics.Bitmap;

public final class Dimens
{
	public static int screenWidth;
	public static int screenHeight;
	public static String resolution;
	public static String themeFolder;
	public static float scaleX;
	public static float scaleY;
	public static float widthScale320;
	public static float heightScale480;
	public static float widthScale480;
	public static float heightScale800;
	public static float scale;
	public static float assetScale;
	public static float unitSize;
	public static float density;
	public static float densityScale;
	public static float screenScale;
	public static float widthScale;
	public static float heightScale;
	public static int unitPx;
	public static int bottomPadding;

	public static Bitmap scaleBitmap(Bitmap b)
	{
		// Width and height scale separately and truncate, so a 100x50 bitmap with scales 1.5 and
		// 0.5 becomes 150x25. Filtering is off.
		return Bitmap.createScaledBitmap(b, (int) (b.getWidth() * scaleX), (int) (b.getHeight() * scaleY), false);
	}
}
