/*
 * A friend entry built from an email address that serves as both account ID and email, and that
 * collects the EmailAddressItem values tied to it.
 */
package SyteRa;

import java.util.ArrayList;
import java.util.List;

public class FriendEmailInfo extends FriendInfo {
    public List<EmailAddressItem> AttachedEmails;
    
    /**
     * Leaves AttachedEmails null, so AddEmail needs an object built by the email constructor.
     */
    public FriendEmailInfo() {
        
    }
    
    public FriendEmailInfo(EmailAddressItem email) {
        super();
        
        AttachedEmails = new ArrayList<EmailAddressItem>();
        
        AccountID = email.EmailAddress;
        DisplayName = email.DisplayName;
        // IsNullOrWhiteSpace also treats the text "null" as blank, so such a name is replaced by
        // the address.
        if (HelperTools.IsNullOrWhiteSpace(DisplayName)) {
            DisplayName = email.EmailAddress;
        }
        Email = email.EmailAddress;
        AttachedEmails.add(email);
    }
    
    public void AddEmail(EmailAddressItem email) {
        AttachedEmails.add(email);
    }
}
