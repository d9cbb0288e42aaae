package SyteRa;

/**
 * Represents an application
 */
public class App extends SFile implements IDisplayable
{
	/**
     * The user friendly name of the app
     */
	public String AppName = "";
	
	/**
     * The search name of the app
     */
	public String SearchName = "";
	
	/**
     * The url of the app
     */
	public String AppUrl = "";
	
	/**
     * The Type of device from which the app was install from
     */
	public DeviceInfo.DeviceType SenderDeviceType;
	
	public String getTitle()
	{
		return AppName;
	}
	
	public String getDescription()
	{
		return AppName;
	}
	
	public String getLongDescription()
	{
		return getDescription();
	}

	/**
	 * Formats the object's information to a text message
	 * @param detailed Not used by this type
	 * @return Returns a String containing the app name and search name
	 */
	public String GetAsTextMsg(boolean detailed) 
	{
		String text = "";
		text+= "App Name: " + AppName + "\n";
		text+= "Search Name: " + SearchName + "\n";
		return text;
	}



	@Override
	public boolean CheckVerify() 
	{
		return !HelperTools.IsNullOrWhiteSpace(AppName) && (SenderDeviceType == null);
	}

}
