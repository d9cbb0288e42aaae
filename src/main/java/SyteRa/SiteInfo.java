/*
 * A lightweight summary of a Site that can be shared without the site's objects: its name,
 * description, beacon ID, alias and owner. Its title, description and URL methods mirror Site's.
 * ShareableObject.Load deserializes it with plain Gson, because its type name contains "info".
 */
package SyteRa;

public class SiteInfo extends ShareableObject implements IDisplayable
    {
        public String SiteName;
        public String WebsiteDescription;
        public String SiteBeaconID;
        public String SiteAlias;
        public String SiteOwnerAccountID;

        /**
         * Leaves SiteOwnerAccountID null while the other strings start empty.
         */
        public SiteInfo()
        {
            SiteName = "";
            WebsiteDescription = "";
            SiteBeaconID = "";
            SiteAlias = "";
        }

        /**
         * Copies the Site's five summary fields. None of the site's objects or password data are
         * taken.
         */
        public SiteInfo(Site s)
        {
            this.SiteName = s.SiteName;
            this.WebsiteDescription = s.WebsiteDescription;
            this.SiteBeaconID = s.SiteBeaconID;
            this.SiteAlias = s.SiteAlias;
            this.SiteOwnerAccountID = s.SiteOwnerAccountID;
        }
        
        public SiteInfo(String SiteName,String WebsiteDescription,String SiteBeaconID,String SiteAlias,String SiteOwnerAccountID)
      {
    	  this.SiteName=SiteName;
    	  this.WebsiteDescription=WebsiteDescription;
    	  this.SiteBeaconID=SiteBeaconID;
    	  this.SiteAlias=SiteAlias;
    	  this.SiteOwnerAccountID=SiteOwnerAccountID;
      }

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
            // Uses the same rule as Site.getSiteUrl: a blank alias falls back to the beacon-ID
            // link.
            if (HelperTools.IsNullOrWhiteSpace(SiteAlias))
            {
                return "http://host.example/ShareBeacon/sites.aspx?id=" + SiteBeaconID;
            }
            else
            {
                return "http://host.example/sites/" + SiteAlias;
            }
        }

        @Override
        public String toString()
        {
            return SiteName;
        }
    }
