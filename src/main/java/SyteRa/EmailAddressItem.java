/*
 * Pairs an email address with a display name. Equality and hashing use the address alone, so two
 * items with the same address but different names are equal.
 */
package SyteRa;

/// <summary>
/// This class contains the email address and display name for an email address
/// </summary>
public class EmailAddressItem {

    public String EmailAddress;
    public String DisplayName;

    public EmailAddressItem(String DisplayName, String EmailAddress) {
        this.DisplayName = DisplayName;
        this.EmailAddress = EmailAddress;
        if (HelperTools.IsNullOrWhiteSpace(this.DisplayName)) {
            this.DisplayName = EmailAddress;
        }
    }

    @Override
    public boolean equals(Object obj) {
        boolean be = false;
        try {
            // A null argument, an object of another type, or another item with a null address all
            // throw inside the try and return false.
            be = ((EmailAddressItem) obj).EmailAddress.equals(EmailAddress);
        } catch (Exception exc) {
        }
        return be;
    }

    @Override
    public int hashCode() {
        return EmailAddress == null ? 0 : EmailAddress.hashCode();
    }

    @Override
    public String toString() {
        String displayed = "";

        if(DisplayName == null)
            DisplayName = "";        
        
        if (!HelperTools.IsNullOrWhiteSpace(DisplayName)) 
        {
            displayed = DisplayName + " <" + EmailAddress + ">";            
            
        } else 
        {
            
            displayed = EmailAddress;
            
        }
        return displayed;

    }
}
