/*
 * Outcome of a share request; Status stays NotSupported until it is set.
 */
package SyteRa;

public class ShareResponseInfo
{
    public ShareStatus Status = ShareStatus.NotSupported;

    public boolean AreFriends;

    public enum ShareStatus
    {
        NotSupported,
        Posted,
        Failed
    }
}
