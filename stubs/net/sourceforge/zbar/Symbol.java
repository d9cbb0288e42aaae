// Stand-in for zbar's Symbol: one decoded code and its text. The stand-in decodes QR codes only.
package net.sourceforge.zbar;

public class Symbol
{
	/** In setConfig: all symbologies. */
	public static final int NONE = 0;
	/** QR code, the one symbology this stand-in reads (the code zbar's callers pass in SCAN_MODES). */
	public static final int QRCODE = 64;

	private final String data;

	Symbol(String data)
	{
		this.data = data;
	}

	public String getData()
	{
		return data;
	}
}
