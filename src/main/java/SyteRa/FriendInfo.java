package SyteRa;

import com.owlike.genson.annotation.JsonProperty;

import java.util.HashMap;

/**
 * Equality and hash use only AccountID, while ordering uses DisplayName. A null AccountID makes
 * equals and hashCode throw.
 */
public class FriendInfo implements ITargetInfo, Comparable<FriendInfo> {
    @JsonProperty
    protected String AccountID;
    
    @JsonProperty
    protected String DisplayName;
    
    @JsonProperty
    protected String Email;
    
    public String GetAccountID() {
        return AccountID;
    }
    
    public String GetDisplayName() {
        return DisplayName;
    }
    
    public String GetEmail() {
        return Email;
    }
    
    public FriendInfo() {
    	
    }
    
    public FriendInfo(String accountProfileID, HashMap<String,String> friendInfo) {
    	this.AccountID = accountProfileID;
    	this.DisplayName = friendInfo.get("Name");
    	this.Email = friendInfo.get("Email");
    }
    
    @Override
    public String toString() {
        return GetDisplayName();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FriendInfo)) {
            return false;
        } else {
            FriendInfo friendObj = (FriendInfo)obj;
            return this.AccountID.equals(friendObj.GetAccountID());
        }
    }
    
    @Override
    public int compareTo(FriendInfo arg0) {
        String str1 = this.GetDisplayName();
        String str2 = arg0.GetDisplayName();
        
        // Only the first character is lowercased, so "amy" sorts before "Zed". An empty display
        // name makes substring throw.
        str1 = str1.substring(0,1).toLowerCase() + str1.substring(1);
        str2 = str2.substring(0,1).toLowerCase() + str2.substring(1);
        
        return str1.compareTo(str2);
    }
    
    public int hashCode() {
        return this.AccountID.hashCode();
    }
    
}
