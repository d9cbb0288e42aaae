// Stand-in for zbar's Config: the setting names the app passes to ImageScanner.setConfig.
package net.sourceforge.zbar;

public class Config
{
	/** 1 enables a symbology, 0 disables it. */
	public static final int ENABLE = 0;
	/** Scan density along each axis; zxing, which does the decoding here, has no such setting. */
	public static final int X_DENSITY = 1;
	public static final int Y_DENSITY = 2;
}
