/*
 * A shareable picture with a title and raw image bytes; it is valid when the title is not blank,
 * whatever the bytes.
 */
package SyteRa;

public class Picture extends ShareableObject implements IDisplayable
{
	public String Title;
	public byte[] ImageData;
	public Picture()
	{
		
	}
	
	public String getTitle()
	{
		return Title;
	}
	
	public String getDescription()
	{
		return "From: " ;
	}
	
	public String getLongDescription()
	{
		return getDescription();
	}
	
	public boolean CheckVerify()
	{
		return !HelperTools.IsNullOrWhiteSpace(getTitle());
	}
}
