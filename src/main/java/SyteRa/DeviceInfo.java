package SyteRa;

/// <summary>
/// This class stores the information for a device registered as a Push Device
/// </summary>
public class DeviceInfo implements ITargetInfo{

    public String DeviceID;
    public String DeviceName;
    public String PushServiceRegistrationID;
    public DateTime AddedOn;
    public DeviceType Type;

    public DeviceInfo() {
        
        // New instances count as Android until Type is set.
        Type = DeviceType.Android;
        
    }

    @Override
    public String toString() {

        // Shows the device name, which is null until DeviceName is assigned.
        return DeviceName;


    }

    /// <summary>
    /// Type of connected devices
    /// </summary>
    public enum DeviceType {
        
        Android,
        Windows,
        iOS,
        Mac,
        Linux,
        WindowsPhone
    }
}
