/*
 * Holds contact details for a card and renders them as labelled text lines, skipping blank fields
 * other than Name. A card verifies when Name is not blank, and two cards are equal when all nine
 * text fields match exactly.
 */
package SyteRa;

public class BusinessCard extends ShareableObject implements IDisplayable
{
	
	public String Name = "";
	public String Position = "";
	public String Email = "";
	public String Phone  = "";
	public String Fax ="";
	public String Address ="";
	public String Website ="";
	public String Company ="";
	public String Department ="";
	
	
	public String getTitle() 
	{
		return Name + " Business Card";
	}

	public String getDescription() 
	{
		return "From: ";
	}

	@Override
	public String getLongDescription() 
	{
		return getTitle();
	}

	

	@Override
	public String GetAsTextMsg(boolean detailed) 
	{
		String text = "";

		// Name is always written, even when blank, so the output is never empty; e.g. Name "A" and
		// Email "b" give "Name: A\nEmail: b\n".
		text+= "Name: " + Name + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Position))
			text+= "Position: " + Position + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Email))
			text+= "Email: " + Email + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Phone))
			text+= "Phone: " + Phone + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Fax))
			text+= "Fax: " + Fax + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Address))
			text+= "Address: " + Address + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Website))
			text+= "Website: " + Website + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Company))
			text+= "Company: " + Company + "\n";
		if(!HelperTools.IsNullOrWhiteSpace(Department))
			text+= "Department: " + Department + "\n";

		return text;
	}


	@Override
	public boolean CheckVerify() 
	{
		return !HelperTools.IsNullOrWhiteSpace(Name);
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj  instanceof BusinessCard)
		{
			BusinessCard card = (BusinessCard)obj;
			// Comparison is case-sensitive; a card with only Name set equals another only if the
			// other eight fields there are also empty strings.
			return this.Name.equals(card.Name) 
			&& this.Position.equals(card.Position)
			&& this.Email.equals(card.Email)
			&& this.Phone.equals(card.Phone)
			&& this.Fax.equals(card.Fax)
			&& this.Address.equals(card.Address)
			&& this.Website.equals(card.Website)
			&& this.Company.equals(card.Company)
			&& this.Department.equals(card.Department);
		}
		else
			return false;
	}
	
	
}
