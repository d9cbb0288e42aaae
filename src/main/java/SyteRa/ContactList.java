/*
 * Groups several contacts into one shareable item whose title gives the count, as in "1 Contact"
 * or "3 Contacts".
 */
package SyteRa;

import java.util.ArrayList;

public class ContactList extends ShareableObject implements IDisplayable
{
    
    
    public ArrayList<Contact> Contacts;

    public ContactList() 
    {
        Contacts = new ArrayList<Contact>();        
    }
    
    @Override
    public String getTitle() {
        
        return Contacts.size() == 1 ? "1 Contact" : Contacts.size() + " Contacts";
    }

    @Override
    public String getDescription() {
        
        return "From: ";
        
        
    }

    @Override
    public String getLongDescription() {
        
        return getDescription();
        
    }

    @Override
    public boolean CheckVerify() {

        // An empty list fails verification. Otherwise the loop stops at the first contact whose
        // own check fails, and the whole list then fails.
        boolean verified = Contacts.size() == 0 ? false : true;

        if(!verified)
            return false;
        
        for(Contact contact : Contacts)
        {
            if(!contact.CheckVerify())
            {                
                verified = false;
                break;
            }
        }        
        
        return verified;
    }

    

    
    
    
    
}
