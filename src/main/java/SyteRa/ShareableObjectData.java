/*
 * Envelope that pairs a type name with the object's JSON, and is itself converted to and from JSON
 * by Gson. A Site payload is produced by Site.SerializeToJson, so its object list is first turned
 * into saved strings.
 */
package SyteRa;

import com.google.gson.Gson;

public class ShareableObjectData
{
    public String TypeName;
    public String JsonData;
    private ShareableObjectData()
    {
    }

    public ShareableObjectData(ShareableObject o)
    {
        // A null object leaves both TypeName and JsonData null.
        if (o != null)
        {
            this.TypeName = o.GetTypeName();
            Gson gson = new Gson();
            if (o instanceof Site)
            {
                this.JsonData = Site.SerializeToJson((Site)o);
            }
            else
            {
                this.JsonData = gson.toJson(o);
            }
        }
    }

    public static ShareableObjectData Load(String Data)
    {
        Gson j = new Gson();
        return j.fromJson(Data, ShareableObjectData.class);
    }
}
