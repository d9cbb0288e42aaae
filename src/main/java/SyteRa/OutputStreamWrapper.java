package SyteRa;

public class OutputStreamWrapper 
{
	public ByteArrayOutputStream Stream = null;
	public OutputStreamWrapper()
	{
		
	}
}
