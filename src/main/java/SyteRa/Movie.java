/*
 * A shareable movie entry with a title and a link; it is valid only when the title is not blank.
 */
package SyteRa;

public class Movie extends ShareableObject implements IDisplayable
{
	public String Title;
	public String Url;
	
	public Movie()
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
