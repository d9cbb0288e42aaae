// Stand-in for zbar's ImageScanner, written from the app's callers: hands the decoding of a Y800 (grey) frame on to
// zxing and reports the QR codes found in it.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageScanner
{
	private boolean qrEnabled = true;
	private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

	/**
	 * Config.ENABLE for Symbol.QRCODE, or for Symbol.NONE (all symbologies), turns QR reading on or off; other
	 * symbologies are not read by this stand-in, and the density settings do not apply to zxing.
	 */
	public void setConfig(int symbol, int config, int value)
	{
		if (config == Config.ENABLE && (symbol == Symbol.NONE || symbol == Symbol.QRCODE))
			qrEnabled = value != 0;
	}

	/** Returns the number of symbols found, which getResults then holds. */
	public int scanImage(Image image)
	{
		List<Symbol> found = new ArrayList<Symbol>();
		if (qrEnabled)
		{
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
					0, 0, image.width, image.height, false);
			Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
			hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
			try
			{
				for (Result r : new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints))
					found.add(new Symbol(r.getText()));
			}
			catch (NotFoundException e)
			{
				// no QR code in this frame
			}
		}
		results = new SymbolSet(found);
		return found.size();
	}

	public SymbolSet getResults()
	{
		return results;
	}
}
