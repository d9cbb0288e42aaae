/*
 * Carries one in-memory byte output stream, null until a caller sets it.
 */
package SyteRa;

import java.io.ByteArrayOutputStream;

public class OutputStreamWrapper 
{
	public ByteArrayOutputStream Stream = null;
	public OutputStreamWrapper()
	{
		
	}
}
