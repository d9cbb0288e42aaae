/*
 * A shareable site with a name, description, owner, alias, password hash and a list of attached
 * objects. The live list SiteObjects and the plain SitePassword are transient, so Gson skips both.
 * SaveSiteObjects turns the list into SiteObjectsSavedData strings, which are AES-encrypted with
 * the password when the site is protected, and LoadSiteObjects rebuilds the list from them.
 * SerializeToJson and DeserializeFromJson wrap Gson with those two steps, so a plain Gson call
 * would lose the list.
 */
package SyteRa;

import com.google.gson.Gson;

import java.util.ArrayList;

public class Site extends ShareableObject implements IDisplayable
{
    public String SiteName = "";
    public String WebsiteDescription = "";
    /**
     * Not written to JSON. It is persisted only through SiteObjectsSavedData.
     */
    public transient ArrayList<SiteObjectInfo> SiteObjects;
    public String SiteOwnerAccountID = "";
    public String SiteBeaconID = "";
    public String Permissions = "Private";
    public ArrayList<String> UserStorageDirs;
    public String SiteAlias = "";
    /**
     * Any non-blank value marks the site as password protected, which switches saving and loading
     * to encrypted mode.
     */
    public String HashedSitePassword;
    public ArrayList<String> SiteObjectsSavedData;
    /**
     * Never written to JSON, so it is null right after deserialization.
     */
    public transient String SitePassword;

    // IDisplayable

    @Override
    public String getTitle()
    {
        return SiteName;
    }

    @Override
    public String getDescription()
    {
        return WebsiteDescription;
    }

    @Override
    public String getLongDescription() { return getDescription(); }

    public String getSiteUrl()
    {
        // A blank alias falls back to the beacon-ID link. Otherwise the link is built from the
        // alias.
        if (HelperTools.IsNullOrWhiteSpace(SiteAlias))
        {
            return "http://host.example/ShareBeacon/sites.aspx?id=" + SiteBeaconID;
        }
        else
        {
            return "http://host.example/sites/" + SiteAlias;
        }
    }


    /**
     * Gson uses this no-argument constructor, so fields missing from the JSON keep these defaults,
     * and SiteObjects starts as an empty list.
     */
    public Site()
    {
        SiteName = "My Website";
        WebsiteDescription = "My website description.";
        SiteObjects = new ArrayList<SiteObjectInfo>();
        UserStorageDirs = new ArrayList<String>();
    }

    public boolean IsPasswordProtected()
    {
        return !HelperTools.IsNullOrWhiteSpace( HashedSitePassword);
    }

    public SiteInfo CreateSiteInfo()
    {
        return new SiteInfo(this.SiteName,this.WebsiteDescription,this.SiteBeaconID ,this.SiteAlias,this.SiteOwnerAccountID);
    }


    @Override
    public String GetAsTextMsg(boolean include_header)
    {
        String result = "Site Name: " + SiteName + "\n";
        result += "Link: " + getSiteUrl();
        return result;
    }

    @Override
    public boolean CheckVerify()
    {
        // The name and the description are checked differently: IsNullOrWhiteSpace for the name,
        // IsNullOrEmpty for the description.
        if (HelperTools.IsNullOrWhiteSpace(SiteName) || HelperTools.IsNullOrEmpty(WebsiteDescription))
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return SiteName;
    }

    public void LoadSiteObjects(String sitePassword)
    {
        // The list is reset first, so a protected site given a blank password ends up with an
        // empty list.
        this.SiteObjects = new ArrayList<SiteObjectInfo>();
        if (IsPasswordProtected())
        {
            if (!HelperTools.IsNullOrWhiteSpace(sitePassword))
            {
                for (String s : SiteObjectsSavedData)
                {
                	SiteObjectInfo si = null;
                    try
                    {
                        // A failed decryption or parse is swallowed and that entry is skipped, so
                        // a wrong password yields an empty list rather than an error.
                        String decdata = BasicAES.decrypt(s,sitePassword);
                        si = SiteObjectInfo.Load(decdata);
                    }
                    catch (Exception ex)
                    {

                    }
                    if (si != null)
                    {
                        SiteObjects.add(si);
                    }
                }
            }
        }
        else
        {
            // This branch needs SiteObjectsSavedData to be non-null. DeserializeFromJson checks
            // for that before calling.
            for (String s : SiteObjectsSavedData)
            {
            	SiteObjectInfo si=null;
                try
                {
                    si = SiteObjectInfo.Load(s);
                }
                catch (Exception ex)
                {

                }
                if (si != null)
                {
                    SiteObjects.add(si);
                }
            }
        }
    }

    public void SaveSiteObjects(String sitePassword)
    {
        // without its password a protected site cannot encrypt its objects: its encrypted saved data stays as it is
        if (IsPasswordProtected() && HelperTools.IsNullOrWhiteSpace(sitePassword))
        {
            return;
        }
        // A fresh list is built, so objects removed from SiteObjects also disappear from the saved
        // data.
        SiteObjectsSavedData = new ArrayList<String>();
        if (!IsPasswordProtected())
        {
            for (SiteObjectInfo si : SiteObjects)
            {
                SiteObjectsSavedData.add(si.Save());
            }
        }
        else
        {
            // Stored in the transient field, so a later SerializeToJson on the same instance can
            // encrypt again.
            SitePassword = sitePassword;
            for (SiteObjectInfo si : SiteObjects)
            {
                try
                {
                    String saveddata = si.Save();
                    // If encryption fails, that object is left out of the saved data silently.
                    String encdata = BasicAES.encrypt(saveddata,sitePassword);
                    SiteObjectsSavedData.add(encdata);
                }
                catch (Exception ex)
                {

                }
            }
        }
    }

    public static Site DeserializeFromJson(String data)
    {
        Gson j = new Gson();
        Site site = j.fromJson(data,Site.class);
        if (site.SiteObjectsSavedData != null)
        {
            // SitePassword is transient and still null here, so a protected site comes back with
            // an empty SiteObjects until LoadSiteObjects is called again with the password.
            site.LoadSiteObjects(site.SitePassword);
        }
        return site;
    }

    public static String SerializeToJson(Site site)
    {
        Gson j = new Gson();
        if (site.SiteObjects != null)
        {
            // Refreshes the saved strings from the current list before Gson writes them.
            site.SaveSiteObjects(site.SitePassword);
        }
        return j.toJson(site);
    }

}
