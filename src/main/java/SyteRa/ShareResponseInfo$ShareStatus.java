package SyteRa;

/**
 * NotSupported is the value a new ShareResponseInfo starts with.
 */
public enum ShareResponseInfo$ShareStatus
{
    NotSupported,
    Posted,
    Failed
}
