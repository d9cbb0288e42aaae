/*
 * Base type for objects that can be stored as text. Save wraps the object in a ShareableObjectData
 * holding its type name and JSON, and Load reverses this by looking up the class by name and
 * deserializing with Gson. Site goes through its own serializer in both directions, so that its
 * object list is kept. The remaining methods are default hooks for subclasses to override.
 */
package SyteRa;

import com.google.gson.Gson;

public class ShareableObject
{
    public static ShareableObject Load(String s) throws ClassNotFoundException
    {
        ShareableObjectData data = ShareableObjectData.Load(s);
        Class type = ShareableObject.GetClassFromTypeName(data.TypeName);
        // Rejects any named class that is not a ShareableObject or a subclass of it, throwing
        // ClassNotFoundException.
        if (!ShareableObject.class.isAssignableFrom(type)) {
            throw new ClassNotFoundException(data.TypeName);
        }
        Gson j = new Gson();
        // Type names that contain "site" but not "info", ignoring case, are routed to
        // Site.DeserializeFromJson. So "SyteRa.Site" takes this path, while "SyteRa.SiteInfo" uses
        // plain Gson.
        if (data.TypeName.toLowerCase().contains("site") == true && !data.TypeName.toLowerCase().contains("info")) {
            return Site.DeserializeFromJson(data.JsonData);
        }
        return (ShareableObject)j.fromJson(data.JsonData, type);
    }

    public String Save()
    {
        ShareableObjectData data = new ShareableObjectData(this);
        Gson j = new Gson();
        return j.toJson(data);
    }

    public String GetAsTextMsg(boolean include_header)
    {
        return null;
    }

    public boolean UseTxtForNativeShare()
    {
        return false;
    }

    public boolean CheckVerify()
    {
        return true;
    }

    public boolean CheckIsShareable(String accountID, String deviceID)
    {
        return true;
    }

    public String GetTypeName()
    {
        // The fully qualified runtime class name, which is what Load resolves later. A nested
        // class appears as "Outer$Inner".
        return this.getClass().getName();
    }

    public static Class GetClassFromTypeName(String TypeName) throws ClassNotFoundException
    {
        // Replaces "+" with "$", so a name written as "Outer+Inner" still finds the nested class.
        // The class is loaded through this class's loader without running its static initializers.
        return Class.forName(TypeName.replace("+", "$"), false, ShareableObject.class.getClassLoader());
    }
}
