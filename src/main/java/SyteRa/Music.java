/*
 * A shareable music entry with artist, album, title and link; validity depends only on a non-blank
 * title, not on the other fields.
 */
package SyteRa;

public class Music extends ShareableObject implements IDisplayable
{
	public String Artist;
	public String Album;
	public String Title;
	public String Url;
	
	public Music()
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
