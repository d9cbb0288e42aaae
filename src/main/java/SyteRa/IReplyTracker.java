package SyteRa;

/// <summary>
/// an interface that defines the operations provided by a tracker, that can be used to receive responses
/// to an object previously shared
/// </summary>
public interface IReplyTracker
{
    void PostReply(IReply reply);

    /**
     * Returns the shared object whose replies this tracker collects.
     */
    IReplyable GetAttachedRelyableObject();
}
