package com.rendaza.sharewiiz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/**
 * Draws text as a square barcode bitmap with zxing. Only plain text content is encoded; the
 * bundle and the content type are not needed for it.
 */
public class QRCodeEncoder
{
	private final String Contents;
	private final BarcodeFormat Format;
	private final int Dimension;

	public QRCodeEncoder(String data, Bundle bundle, String type, String format, int dimension)
	{
		Contents = data;
		Format = format == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(format);
		Dimension = dimension;
	}

	public Bitmap encodeAsBitmap() throws WriterException
	{
		BitMatrix matrix = new MultiFormatWriter().encode(Contents, Format, Dimension, Dimension);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
