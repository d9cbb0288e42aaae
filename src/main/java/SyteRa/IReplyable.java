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
    IReplyTracker CreateReplyTracker(String hostAccount, ArrayList<ITargetInfo> targets, String targetObjectID);
    boolean GetAutoReply();
    /**
     * Builds a reply from an account and target without any participant.
     */
    IReply CreateAutoReply(String accountID, String targetIdentifier);
    IReply CreateReply(IParticipant thankYou);

    String GetPostShareMsg();
}
