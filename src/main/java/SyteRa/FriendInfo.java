/*
 * A friend record with account ID, display name and email; Genson's JsonProperty marks the
 * protected fields for serialization. Equality and hashing use only the account ID, which
 * FriendRecommender relies on when it deduplicates with HashSet and indexOf. toString and ordering
 * use the display name instead.
 */
package SyteRa;

import com.owlike.genson.annotation.JsonProperty;

import java.util.HashMap;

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
    	// A missing "Name" or "Email" key leaves that field null.
    	this.DisplayName = friendInfo.get("Name");
    	this.Email = friendInfo.get("Email");
    }
    
    @Override
    public String toString() {
        return GetDisplayName();
    }
    
    @Override
    public boolean equals(Object obj) {
        // A null argument fails the instanceof test and gives false.
        if (!(obj instanceof FriendInfo)) {
            return false;
        } else {
            FriendInfo friendObj = (FriendInfo)obj;
            return this.AccountID.equals(friendObj.GetAccountID());
        }
    }
    
    @Override
    public int compareTo(FriendInfo other) {
        String thisName = this.GetDisplayName();
        String otherName = other.GetDisplayName();
        
        // Only the first letter is lowercased, so "Alice" and "alice" compare equal, but "aLICE"
        // still sorts apart from "alice".
        thisName = thisName.substring(0,1).toLowerCase() + thisName.substring(1);
        otherName = otherName.substring(0,1).toLowerCase() + otherName.substring(1);
        
        return thisName.compareTo(otherName);
    }
    
    public int hashCode() {
        return this.AccountID.hashCode();
    }
    
}
