/*
 * Models a shareable event that can ask for RSVPs, together with the reply and tracker types that
 * carry answers back to its host. CreateReply wraps a Participant in an EventReply that targets
 * the host account, the host device and the event's ID. CreateAutoReply does the same with a
 * participant who accepts. CreateReplyTracker builds an EventTracker, and each reply passed to its
 * PostReply updates the tracker's participant list. The inner classes are not static, so a
 * Participant, EventReply or EventTracker can only be created through an Event instance.
 */
package SyteRa;

import java.util.ArrayList;
import java.util.UUID;

public class Event extends ShareableObject implements IDisplayable, IReplyable {

    private String ID;

    public boolean AllowSharedWithOthers;
    public String HostAccountID;
    public String HostDeviceID;
    public String Name;
    public String EventDescription;
    public String Location;
    public String Time;
    public String LastSentEventResponse;
    private boolean AutoReply;
    
    public boolean RequestRSVP;

    @Override
    public boolean getRequestRSVP()
    {
        return RequestRSVP;
    }
    public Event()
    {
        ID = "";
        AllowSharedWithOthers = false;
        HostAccountID = "";
        HostDeviceID = "";
        Name = "";
        EventDescription = "";
        Location = "";
        Time = "";
        LastSentEventResponse = "";
        AutoReply = false;
    }

    public Event(boolean setID)
    {
        AllowSharedWithOthers = false;
        HostAccountID = "";
        HostDeviceID = "";
        Name = "";
        EventDescription = "";
        Location = "";
        Time = "";
        LastSentEventResponse = "";
        AutoReply = false;
        // This constructor fills in a random UUID through SetEventID when the helper sees the ID
        // as blank, instead of waiting for GetEventID.
        if (HelperTools.IsNullOrWhiteSpace(ID))
        {
            SetEventID(UUID.randomUUID().toString());
        }
    }

    public String GetEventID()
    {
        // The ID is created on first use: the first call on a blank ID fixes a random UUID, and
        // later calls, getIdentifier and CreateReply all return that same value.
        if (HelperTools.IsNullOrWhiteSpace(ID))
        {
            ID = UUID.randomUUID().toString();
        }

        return ID;
    }
    public void SetEventID(String id)
    {
        ID = id;
    }

    @Override
    public String getIdentifier()
    {
        return GetEventID();
    }

    @Override
    public boolean GetAutoReply()
    {
        return AutoReply;
    }
    public void SetAutoReply(boolean autoReply)
    {
        AutoReply = autoReply;
    }

    @Override
    public String getHostAccountID()
    {
        return HostAccountID;
    }

    /**
     * @return the Title
     */
    @Override
    public String getTitle()
    {
        return Name;
    }

    @Override
    public String getDescription()
    {
        return EventDescription;
    }

    @Override
    public String getLongDescription()
    {
        return EventDescription;
    }

    @Override
    public String GetAsTextMsg(boolean ForSMS)
    {
        // Builds four labelled lines, each ending in a newline, and adds "RSVP Required" only when
        // RequestRSVP is set.
        String eventDetails = "Event Name: " + getTitle() + "\n";
        eventDetails += "Location: " + Location + "\n";
        eventDetails += "Time: " + Time + "\n";
        eventDetails += "Description: " + getDescription() + "\n";

        if (RequestRSVP)
        {
            eventDetails += "RSVP Required";
        }

        return eventDetails;
    }

    @Override
    public IReply CreateReply(IParticipant participant)
    {

        // The constructor sets the host account and event ID, and the next lines add the event
        // name and host device. Together they make the reply's target account, device and
        // identifier point back to this event.
        EventReply eventReply = new EventReply(this.HostAccountID, this.GetEventID());

        eventReply.OriginalEventName = this.Name;
        eventReply.EventHostDeviceID = this.HostDeviceID;
        eventReply.Responder = (Participant)participant;

        // Records the responder's answer on the event, for example "Accept". A responder whose
        // EType is still null makes this call throw.
        this.LastSentEventResponse = eventReply.Responder.EType.toString();

        return eventReply;

    }  

    @Override
    public IReply CreateAutoReply(String replierDisplayName, String replierAccountID)
    {
        // The replier account ID becomes the participant's account ID, and the replier display name
        // becomes its display name.
        Participant participant = new Participant(replierAccountID, replierDisplayName);
       
        // An auto reply always answers Accept.
        participant.EType = EventResponse.Accept;
        
        return CreateReply(participant);
    }

    @Override
    public IReplyTracker CreateReplyTracker(String accountID, ArrayList<ITargetInfo> targets, String sharePassword)
    {
        EventTracker Tracker = null;

        // Anyone other than the host account gets null unless AllowSharedWithOthers is set. A null
        // accountID throws here.
        if (accountID.equals(HostAccountID) || AllowSharedWithOthers)
        {
            Tracker = new EventTracker(this);
        }

        return Tracker;
    }

    @Override
    public boolean CheckIsShareable(String accountID, String deviceID)
    {
        boolean shareable = true;

        // Follows the same rule as CreateReplyTracker; deviceID has no effect on the result.
        if (accountID.equals(HostAccountID) || AllowSharedWithOthers)
        {
            shareable = true;
        }
        else
        {
            shareable = false;
        }

        return shareable;
    }


    @Override
    public String GetPostShareMsg()
    {
        
        return "You have requested that people RSVP to this event. You can view their replies at any time by visiting the 'My Shares' tab.";
    }


    @Override
    public boolean CheckVerify() {
        
        boolean isVerified = true;

        // Name, host account and host device must all be non-blank. Only when they are does the
        // check replace a null description, location or time with an empty string, so a failed
        // check leaves those fields untouched.
        if (HelperTools.IsNullOrWhiteSpace(Name) || HelperTools.IsNullOrWhiteSpace(HostAccountID) || HelperTools.IsNullOrWhiteSpace(HostDeviceID))
        {
            isVerified = false;
        }
        else
        {
            if (EventDescription == null)
            {
                EventDescription = "";
            }
            if (Location == null)
            {
                Location = "";
            }
            if (Time == null)
            {
                Time = "";
            }
        }

        return isVerified;
    }

    public enum EventResponse {Accept, Reject, Tentative };

    /// <summary>
    /// A class representing a person as a participant
    /// </summary>
    public class Participant implements IParticipant{

        /**
         * The constructor leaves this null, so it must be set before a reply made from this
         * participant is created or displayed.
         */
        public EventResponse EType;
        private String ParticipantAccountID;
        private String DisplayName;
        

        public Participant(String participantAccountID, String displayName)
        {
            ParticipantAccountID = "";
            DisplayName = "";
            
            this.ParticipantAccountID = participantAccountID;
            this.DisplayName = displayName;
        }
        public String  GetParticipantAccountID()
        {

            return ParticipantAccountID;
        }
        
        
        public String  GetDisplayName()
        {
            return DisplayName;
        }
      
    }

    /**
     * A reply sent back to an event's host. It is addressed by the host's account and device and
     * matched to the original event by ID. It displays as "<event name> RSVP", together with the
     * responder's name and answer.
     */
    public class EventReply extends ShareableObject implements IDisplayable, IReply {

        public Participant Responder;
        public String OriginalEventName;
        private String OriginalEventID;
        private String EventHostAccountID;
        public String EventHostDeviceID;
        

        public EventReply() 
        {  
            OriginalEventName = "";
            OriginalEventID = "";
            EventHostAccountID = "";
            EventHostDeviceID = "";
        }

        /**
         * Sets the defaults first, then the event ID and host account. The name and host device
         * stay empty until the caller sets them, as Event.CreateReply does.
         */
        public EventReply(String originalEventHostAccountID, String originalEventID) 
        {
            
            OriginalEventName = "";
            OriginalEventID = "";
            EventHostAccountID = "";
            EventHostDeviceID = "";
            OriginalEventID = originalEventID;
            EventHostAccountID = originalEventHostAccountID;
        }

        public String GetOriginalEventID()
        {
            return OriginalEventID;
        } 

        @Override
        public String getTargetIdentifier()
        {
            return GetOriginalEventID();
        } 
        public String GetEventHostAccountID()
        {
            return EventHostAccountID;
        }

        @Override
        public String GetTargetDeviceID()
        {
            return EventHostDeviceID;
        }

        @Override
        public String GetTargetAccountID()
        {
            return GetEventHostAccountID();
        }

        /**
         * @return the Title
         */
        @Override
        public String getTitle()
        {
            return OriginalEventName + " RSVP";
        }

        @Override
        public String getDescription()
        {
            String description = "From: ";

            // Responder must be set. A reply built with the no-argument constructor has none, so
            // this method and getLongDescription throw.
            description += Responder.GetDisplayName();        
            return description;
        }

        @Override
        public String getLongDescription()
        {
            return "Attendance: " + Responder.EType.toString();         
        }


        @Override
        public String GetTypeName()
        {
            return "SyteRa.Event+EventReply";
        }

    }

    /**
     * Gathers the replies to one event and keeps a single entry per participant account ID,
     * holding that account's latest answer.
     */
    public class EventTracker extends ShareableObject implements IDisplayable, IReplyTracker{

        public ArrayList<Participant> GetParticipants()
        {
            return Participants;
        }
        private Event AttachedEvent; 

        private ArrayList<Participant> Participants;
        
        public Event GetAttachedEvent()
        {
            return AttachedEvent;
        }

        @Override
        public IReplyable GetAttachedRelyableObject()
        {
            return AttachedEvent; 
        }
        
        
        /**
         * Leaves both the event and the participant list null, so PostReply and the display
         * methods need the other constructor.
         */
        public EventTracker()
        {
        }

        
        public EventTracker(Event attachedEvent) 
        {
            this.AttachedEvent = attachedEvent;
            this.Participants = new ArrayList<Participant>();
        }

        @Override
        public void PostReply(IReply reply)
        {
            Participant participant = ((EventReply)reply).Responder;
            
            // Loops over a copy so the live list can change inside the loop, and matches entries
            // by participant account ID. If the answer has changed, the old entry is removed and
            // the new one is appended. If it is unchanged, the old entry stays. An account not
            // seen before is appended. For example, account A posting Accept and then Reject
            // leaves one entry for A, with Reject.
            for (Participant currentParticipant : new ArrayList<Participant>(this.Participants))
            {
                if (currentParticipant.GetParticipantAccountID().equals(participant.GetParticipantAccountID()))
                {
                    if (currentParticipant.EType != participant.EType)
                    {
                        this.Participants.remove(currentParticipant);
                        this.Participants.add(participant);
                    }
                    return;
                }
            }
            this.Participants.add(participant);
        }

        /**
         * @return the Title
         */
        @Override
        public String getTitle()
        {
            return "Event Tracker: " + this.AttachedEvent.Name;
        }

        @Override
        public String getDescription()
        {
            return "Number of Participants: " + this.Participants.size();
        }

        @Override
        public String getLongDescription()
        {
            return getDescription();
        }

        @Override
        public String GetTypeName()
        {
            return "SyteRa.Event+EventTracker";
        } 
       
    }

}
