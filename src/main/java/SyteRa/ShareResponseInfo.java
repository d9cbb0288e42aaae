package SyteRa;

public class ShareResponseInfo
{
    /**
     * Stays NotSupported until a status is assigned.
     */
    public ShareResponseInfo$ShareStatus Status = ShareResponseInfo$ShareStatus.NotSupported;

    public boolean AreFriends;
}
