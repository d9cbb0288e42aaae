package SyteRa;

public class Link extends ShareableObject implements IDisplayable
{
	public String URL = "";
	public String Description = "";

	public Link()
	{

	}

	/**
	 * The description (the page title when it was fetched), else the address itself.
	 */
	public String getTitle()
	{
		return HelperTools.IsNullOrWhiteSpace(Description) ? URL : Description;
	}

	public String getDescription()
	{
		return URL;
	}

	public String getLongDescription()
	{
		return getDescription();
	}

	public boolean CheckVerify()
	{
		return !HelperTools.IsNullOrWhiteSpace(URL);
	}
}
