/*
 * Holds one ShareableObject attached to a site, together with the poster's display name. Save
 * first stores the attached object's own saved text in AttachedObjectData, since AttachedObject is
 * transient, and then serializes the wrapper. Load reverses this and falls back to older formats.
 */
package SyteRa;

import com.google.gson.Gson;

public class SiteObjectInfo 
{
    public transient ShareableObject AttachedObject;

    public String AttachedObjectData;

    public String PosterAccountDisplayName;

    public SiteObjectInfo(ShareableObject AttachedObject)
    {
        this.AttachedObject = AttachedObject;
    }
    
    public SiteObjectInfo()
    {
    	super();
    }

    public String Save()
    {
        // AttachedObject must be non-null, or this line throws a NullPointerException.
        this.AttachedObjectData = this.AttachedObject.Save();
        Gson j = new Gson();
        return j.toJson(this);
    }

    public static SiteObjectInfo Load(String s)
    {
        SiteObjectInfo o=null;
        try {
        Gson j = new Gson();
         o = j.fromJson(s,SiteObjectInfo.class);
            o.AttachedObject = ShareableObject.Load(o.AttachedObjectData);
        } catch (Exception ex)
        {
            // Fallback: if the wrapper or its nested object fails to load, the whole string is
            // read as a bare ShareableObject save. If that also fails the result is null, which
            // the Site loaders use to skip the entry.
            try {
                o = new SiteObjectInfo();
                o.AttachedObject = ShareableObject.Load(s);
            } catch (Exception nx)
            {
                o = null;
            }
        }
        //Try 2 levels of compatibility
        return o;
    }
}
