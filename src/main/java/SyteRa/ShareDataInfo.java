/*
 * Describes shared content by its runtime class name and a tag map. For SFile content, the
 * Extension tag holds the text after the last dot.
 */
package SyteRa;

import java.util.HashMap;

public class ShareDataInfo
{

    /**
     * Leaves ShareableObjectTags null.
     */
    public ShareDataInfo() { }

    public ShareDataInfo(ShareableObject Content)
    {
        ShareableObjectTags = new HashMap<String, Object>();
        ShareableObjectType = Content.getClass().getName();

        if (Content instanceof SFile)
        {
            try
            {
                String FullName = ((SFile)Content).FileName;
                // Example: "a.tar.gz" gives "gz". With no dot the whole name is used; a null name
                // throws, and the catch leaves no tag.
                String Extension = FullName.substring(FullName.lastIndexOf('.') + 1);
                ShareableObjectTags.put("Extension", Extension);
            }
            catch (Exception ex) { }
        }
    }

    public String ShareableObjectType = "";
    public HashMap<String, Object> ShareableObjectTags;
}
