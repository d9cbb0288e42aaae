package com.rendaza.sharewiiz;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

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
		if (Contents == null)
			return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		// Non-ASCII text needs an explicit character set, or zxing writes it as ISO-8859-1.
		if (!Charset.forName("US-ASCII").newEncoder().canEncode(Contents))
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new MultiFormatWriter().encode(Contents, Format, Dimension, Dimension, hints);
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
