/*
 * Holds a person's first and last names, along with keyed maps of emails, phone numbers and IMs
 * and a list of addresses, as one shareable item. The display name is built from the two name
 * fields and can be split back into them. getDisplayName also resets blank names to empty strings,
 * and getTitle and CheckVerify both depend on that. A contact with no non-blank name is titled
 * "Unknown Contact" and fails verification.
 */
package SyteRa;

import java.util.ArrayList;
import java.util.HashMap;

public class Contact extends ShareableObject implements IDisplayable{

    //not sure if we need this
    private transient long ContactID = -1;
    public String FirstName = "", LastName = "";
    public HashMap<String,String> Emails;
    public HashMap<String,String> PhoneNumbers;
    public HashMap<String,String> IMs;
    public ArrayList<Address> Addresses;

    public Contact()
    {
        Emails = new HashMap<String,String>();
        PhoneNumbers = new HashMap<String,String>();
        IMs = new HashMap<String, String>();
        Addresses = new ArrayList<Address>();
    }
    //<summary>
    /// Instantiates a new contact and copies the data from the passed-in contact
    //</summary>
    public Contact(Contact contact) 
    {
        // this() runs first so the empty maps and list exist before the copies are added. A null
        // source makes the first read throw; the exception is caught, and the result is an empty
        // contact.
        this();
        try
        {            
            FirstName = contact.FirstName;
            LastName = contact.LastName;
            Emails.putAll(contact.Emails);            
            PhoneNumbers.putAll(contact.PhoneNumbers);
            IMs.putAll(contact.IMs);
            Addresses.addAll(contact.Addresses);
        }
        catch(Exception exc)
        {

        }
    }

    public Contact(long contactID) 
    {        
        this();            
        ContactID = contactID;
    }

    @Override
    public String getTitle() {
        
        return HelperTools.IsNullOrWhiteSpace(getDisplayName()) ? "Unknown Contact" : getDisplayName();        
    }

    @Override
    public String getDescription() {
        return "From: ";
    }

    @Override
    public String getLongDescription() {
        
        return getDescription();
    }

    public String getDisplayName() {
        // Names the helper reports as blank are written back as empty strings, so reading the
        // display name can change the fields. With only a last name "Ray", the result is "" + " "
        // + "Ray", which trims to "Ray".
        if (HelperTools.IsNullOrWhiteSpace(FirstName))
        {
            FirstName = "";            
        }
        if (HelperTools.IsNullOrWhiteSpace(LastName))
        {
            LastName = "";            
        }
        return ((FirstName.trim() + " " + LastName.trim()).trim());
    }



    public void setDisplayName(String displayName)
    {
        try
        {
            if (!HelperTools.IsNullOrWhiteSpace(displayName))
            {
                // Splits on single spaces. The first part becomes the first name, and the other
                // non-blank parts are joined with one space each. "Ann  Marie Ray" gives the parts
                // ["Ann", "", "Marie", "Ray"], so the last name is "Marie Ray". Blank input leaves
                // both names unchanged.
                String parts[] = displayName.split(" ");

                FirstName = parts[0].trim();
                LastName = "";
                for (int i = 1; i < parts.length; i++)
                {
                    if (!HelperTools.IsNullOrWhiteSpace(parts[i]))
                    {
                        LastName += parts[i].trim() + " ";
                    }
                }

                LastName = LastName.trim();
            }
        }catch(Exception exc)
        {

        }

    }

    public long getContactID() {
        
        return ContactID;
    }

 

    @Override
    public boolean CheckVerify() {
        
        boolean isVerified = true;
        
        if(HelperTools.IsNullOrWhiteSpace(getDisplayName()))
            isVerified = false;
        
        return isVerified;
    }

    
    
}
