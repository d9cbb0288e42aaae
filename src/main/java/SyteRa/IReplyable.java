package SyteRa;

import java.util.ArrayList;

/// <summary>
/// an interface that allows the object to track responses from various targets
/// </summary>
public interface IReplyable
{
    String getIdentifier();
    String getHostAccountID();
    boolean getRequestRSVP();

    /**
     * Builds a tracker for replies to this object from the given targets.
     */
    IReplyTracker CreateReplyTracker(String accountID, ArrayList<ITargetInfo> targets, String sharePassword);
    boolean GetAutoReply();
    /**
     * Builds a reply from an account and target without any participant.
     */
    IReply CreateAutoReply(String replierDisplayName, String replierAccountID);
    IReply CreateReply(IParticipant participant);

    String GetPostShareMsg();
}
