/*
 * Device and account identifiers for both sides of a share, plus extra parameters.
 */
package SyteRa;

public class ShareTargetInfo
{
    public String RequestingDeviceID;
    public String TargetDeviceID;
    public String RequestingAccountNumber;
    public String TargetAccountNumber;
    public String AdditionalParams;
}
