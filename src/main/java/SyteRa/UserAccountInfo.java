/*
 * An account record holding profile fields, a password, a contact card, a share quota, a creation
 * time and a sharing preference. GetLimitedClone makes a separate copy through a Gson round trip,
 * with the password and share count cleared. UpdateSettings applies only the keys present in a
 * change map.
 */
package SyteRa;

import com.google.gson.Gson;

import java.util.HashMap;

public class UserAccountInfo
    {
        public String FirstName;
        public String LastName;
        public String AccountID;
        private String DisplayName;
        public String Email;
        private String Password;
        public BusinessCard ContactCard;
        public int RemainingShares;
        public DateTime CreatedOn;
        public boolean OnlyAcceptSharesFromFriends;
        private final String PassHashKey = "PASS_HASH_KEY_PLACEHOLDER";

        public String getDisplayName()
        {
            // Built from FirstName and LastName, and ignores the DisplayName field. A null part
            // appears as the text "null".
            return FirstName + " " + LastName;
        }
        
        
        
        public UserAccountInfo()
        {
        	// Stamped at construction. Because Gson uses this constructor, JSON that lacks
        	// CreatedOn keeps the time the object was deserialized.
        	CreatedOn = new DateTime();
        }

        public String getPassword() {
            return Password;
        }

        public void setPassword(String password) {
            this.Password = password;
        }

        public UserAccountInfo GetLimitedClone()
        {
            Gson j = new Gson();
            // Serializing to JSON and back gives a copy that shares no mutable objects with this
            // one, and it includes the private fields.
            UserAccountInfo result = j.fromJson(j.toJson(this),UserAccountInfo.class);
            // Cleared to an empty string, not null, so the copy carries no password.
            result.Password = "";
            result.RemainingShares = 0;
            return result;
        }

        public void UpdateSettings(HashMap<String,String> data)
        {
            // Only keys present in the map change a field. A key mapped to null sets that field to
            // null.
            if (data.containsKey("FirstName"))
                this.FirstName = data.get("FirstName");
            if (data.containsKey("LastName"))
                this.LastName = data.get("LastName");
            if (data.containsKey("Email"))
                this.Email = data.get("Email");
            if (data.containsKey("Password"))
                this.Password = data.get("Password");
            if (data.containsKey("OnlyAcceptSharesFromFriends"))
                this.OnlyAcceptSharesFromFriends =  Boolean.parseBoolean(data.get("OnlyAcceptSharesFromFriends"));
        }
    }
