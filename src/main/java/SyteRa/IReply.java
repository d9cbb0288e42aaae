/*
 * Identifies the account, the device and the target of a reply.
 */
package SyteRa;

public interface IReply
{
    String GetTargetAccountID();
    String GetTargetDeviceID();
    String getTargetIdentifier();
}
