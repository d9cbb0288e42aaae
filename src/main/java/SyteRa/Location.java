/*
 * Models a place that can be shared, shown and later refreshed, and builds a tracker that stands
 * for an ongoing share of it. Location holds a title, coordinates, address, link and a share
 * duration kept as a time-span string, and getShareTime and setShareTime convert that string
 * through DateTime. CreateReplyTracker wraps the location in an inner LocationTracker that records
 * the targets, the password and the post time. The tracker reports the time left by subtracting
 * the elapsed time from the share duration. PostUpdate lets a newer Location overwrite the
 * coordinates and address of the tracked one.
 */
package SyteRa;

import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class Location extends ShareableObject implements IDisplayable, IReplyable, IUpdatable
{
	public String Title = "";
	public String Longitude = "";
	public String Latitude = "";
	public String Address = "";
	public String Url = "";
	/**
	 * Kept as text so it serializes as a string; the all-zero default means no timed share, which
	 * getRequestRSVP checks.
	 */
	public String shareTime = "0.00:00:00.0000";
	
	
	private String ID = "";
	private String HostAccountID = "";
	
	/**
	 * transient keeps it out of Java serialization; -1 is its starting value, and Clone still
	 * copies it.
	 */
	public transient int LocationAccuracy = -1;
	public boolean GetAutoReply()
	{
		return AutoReply;
	}
	
	
	private boolean AutoReply = false;
	
	/**
	 * The share time goes through getShareTime and setShareTime, so it is parsed and formatted
	 * again rather than copied as text.
	 */
	public Location Clone()
	{
		Location newL = new Location();
		newL.Title = Title;
		newL.Longitude = Longitude;
		newL.Latitude = Latitude;
		newL.Address = Address;
		newL.Url = Url;
		newL.HostAccountID = HostAccountID;
		newL.ID = ID;
		newL.LocationAccuracy = LocationAccuracy;
		newL.setShareTime(getShareTime());
		return newL;
	}
	
	public Location(String hostAccountID)
	{
		this();
		// this() leaves ID empty, so every Location built with a host account gets a fresh random
		// UUID.
		if(HelperTools.IsNullOrWhiteSpace(ID))
			ID = UUID.randomUUID().toString();
		HostAccountID = hostAccountID;
	}
	
	public Location()
	{
		shareTime = "0.00:00:00.0000";
	}
	
	public String getTitle()
	{
		return Title;	
	}
	
	
	public String getDescription()
	{
		return Address;
	}
	
	public String getLongDescription()
	{
		return getDescription();
	}
	
	
	public String getHostAccountID()
	{
		return HostAccountID;
	}
	
	public DateTime getShareTime()
	{
		return DateTime.fromTimeSpanString(shareTime);
	}
	
	public void setShareTime(DateTime shareTime)
	{
		this.shareTime = shareTime.toTimeSpanString();
	}
	
	/**
	 * Valid only with a non-blank title; as a side effect, null text fields become empty strings
	 * so later string joins such as GetAsTextMsg don't print null.
	 */
	public boolean CheckVerify()
	{
		if(HelperTools.IsNullOrWhiteSpace(Title))
			return false;
		if(Url == null)
			Url = "";
		if(Longitude == null)
			Longitude = "";
		if(Latitude == null)
			Latitude = "";
		if(Address == null)
			Address = "";
		return true;
	}
	
	
	public String GetAsTextMsg(boolean browserView)
	{
		String msg;
		
		// browserView gives an HTML link with the title as its text; otherwise a plain label line
		// followed by the raw URL.
		if(browserView)
		{
			msg = "<a href=\"" + Url + "\">" + Title + "</a>\n";
		}
		else
		{
			msg = "Location Name: " + Title + "\n";
			msg += Url;
		}
		return msg;
	}
	
	public String GetLocationID()
	{
		// The ID is created lazily, so a location without one still gets a stable ID after the
		// first call.
		if(HelperTools.IsNullOrWhiteSpace(ID))
			ID = UUID.randomUUID().toString();
		return ID;
	}
	public void SetLocationID(String sID)
	{
		ID = sID;
	}
	
	public void PostUpdate(IUpdatable update)
	{
		try{
			// Only coordinates and address are taken from the update; title, link and share time
			// stay as they were, and anything other than a Location is ignored.
			if(update instanceof Location)
			{
				Location updatedLocation = (Location)update;
				Longitude = updatedLocation.Longitude;
				Latitude = updatedLocation.Latitude;
				Address = updatedLocation.Address;
			}
			
		}
		catch(Exception ex)
		{
		}
	}
	
	/**
	 * Inner, non-static class, so each tracker also holds a reference to the Location instance
	 * that created it.
	 */
	public class LocationTracker extends ShareableObject implements ICallbackTracker, IDisplayable, IReplyTracker
	{
		private Location AttachedLocation;
		private ArrayList<ITargetInfo> OriginalTargets;
		private DateTime PostedTime;
		public String OriginalSharePassword;
		public boolean AutoReply = false;
		
		/**
		 * @return the attachedLocation
		 */
		public Location GetAttachedLocation() {
			return AttachedLocation;
		}

		@Override
		public IReplyable GetAttachedRelyableObject()
		{
			return AttachedLocation;
		}
		
		/**
		 * @return the originalTargets
		 */
		public ArrayList<ITargetInfo> GetOriginalTargets() {
			return OriginalTargets;
		}
		
		
		
		/**
		 * @return the postedTime
		 */
		public DateTime GetPostedTime() 
		{
			return PostedTime;
		}

		public LocationTracker()
		{
			
		}
		
		public LocationTracker(ArrayList<ITargetInfo> targets, Location attachedLocation)
		{
			OriginalTargets = targets;
			AttachedLocation = attachedLocation;
			// The post time is set at construction and is the base for the countdown in
			// getDescription.
			PostedTime = new DateTime();
		}
		
		
		
		public ShareableObject GetPostShareRequests() 
		{
			ShareableObject newObj = null;
			try{
				// Round-trips the attached location through Save and Load; if that throws, null is
				// returned.
				newObj = Location.Load(AttachedLocation.Save());
			}
			catch(Exception ex)
			{
				
			}
			return newObj;
		}
		
		@Override
		public ArrayList<ITargetInfo> GetTargets() {
			return OriginalTargets;
		}

		@Override
		public String GetSharePassword() 
		{
			return OriginalSharePassword;
		}

		@Override
		public void PostReply(IReply reply)
		{
			
		}

		public String getTitle() 
		{
			return "Shared Persistent Location";
		}

		public String getDescription() 
		{
			Date now = new Date();
			// Subtracts the milliseconds elapsed since PostedTime from the millisecond value of
			// the share time; if that value is 7,200,000 and 1,800,000 have elapsed, 5,400,000
			// remain, and the result turns negative once elapsed time passes it.
			long elapsedTime = now.getTime() - PostedTime.getDateObject().getTime();
			long DeathTime = AttachedLocation.getShareTime().getDateObject().getTime() - elapsedTime;
			return "Time Before Expiration: " + HelperTools.GetTimeAsString(DeathTime);
			
		}
		
		public String getLongDescription()
		{
			return getDescription();
		}

		@Override
		public String GetTypeName() 
		{
			return "SyteRa.Location+LocationTracker";
		}

		public IReply CreateReply(IParticipant p)
		{
			return null;
		}

		
		public IReply CreateAutoReply(String replierDisplayName,String replierAccountID)
		{
			return null;
		}
	}

	public IReply CreateReply(IParticipant p)
	{
		return null;
	}

	public IReplyTracker CreateReplyTracker(String accountID, ArrayList<ITargetInfo> originalTargets, String sharePassword)
	{
		// Ties the tracker to this very location, so later PostUpdate changes show up in the
		// copies the tracker hands out.
		LocationTracker tracker = new LocationTracker(originalTargets, this);
		tracker.OriginalSharePassword = sharePassword;
		return tracker;
	}
	
	public IReply CreateAutoReply(String replierDisplayName,String replierAccountID)
	{
		return null;
	}
	
	public boolean UseTxtForNativeShare()
	{
		return true;
	}
	
	public boolean getRequestRSVP()
	{
		// Strips every 0, colon and dot, and anything left means a non-zero duration: the default
		// 0.00:00:00.0000 leaves nothing and gives false, while 0.01:00:00.0000 leaves 1 and gives
		// true.
		return !HelperTools.IsNullOrWhiteSpace(shareTime.replace("0", "").replace(":", "").replace(".", ""));
	}
	
	/**
	 * Returns the message shown after the location has been shared.
	 */
	public String GetPostShareMsg()
	{
		return "You have requested that the recipients of this share be kept updated on your location. " 
				+ "An Location Tracker item has been added to you history. You can stop sharing your location at any time by deleting this item.";
		
	}
	
	@Override
	public String getIdentifier()
	{
		// Uses the location ID, which also creates one if none is set yet.
		return GetLocationID();
	}
	
	
}
