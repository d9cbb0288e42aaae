/*
 * Joins the non-blank address parts into one line, and treats an address as valid when it has a
 * type and at least one such part.
 */
package SyteRa;

public class Address 
{
	public String Type = "Home";
	public String StreetAddress;
	public String City;
	public String State;
	public String ZipCode;
	public String Country;
	
	public String getFormattedAddress()
	{
		String full = "";
		if (!HelperTools.IsNullOrWhiteSpace(StreetAddress))
			full+= StreetAddress + " ";
		if (!HelperTools.IsNullOrWhiteSpace(City))
			full+= City + " ";
		if (!HelperTools.IsNullOrWhiteSpace(State))
			full+= State;
		if (!HelperTools.IsNullOrWhiteSpace(ZipCode))
			full+= ", " + ZipCode;
		if (!HelperTools.IsNullOrWhiteSpace(Country))
		{
			// Without a zip code the comma goes before the country instead; e.g. City "A", State
			// "B", Country "C" gives "A B, C".
			if (HelperTools.IsNullOrWhiteSpace(ZipCode))
				full+= ",";
			full+= " " + Country;
		}
		return full;
	}
	
	public String toString()
	{
		return getFormattedAddress();
	}
	
	public boolean isValid()
	{
		return !HelperTools.IsNullOrWhiteSpace(Type) && !HelperTools.IsNullOrWhiteSpace(getFormattedAddress());
	}
	
}
