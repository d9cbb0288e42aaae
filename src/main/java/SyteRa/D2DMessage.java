package SyteRa;

import java.util.HashMap;

/// <summary>
/// Represents a device-to-device message
/// </summary>
public class D2DMessage {

    public D2DMsgType MsgType;

    public HashMap<String,String> Data;

    public D2DMessage() 
    {
        // New messages start as Info with an empty data map.
        MsgType = D2DMsgType.Info;
        Data = new HashMap<String,String>();
    }

    /// <summary>
    /// The type of device-to-device messages
    /// </summary>
    public enum D2DMsgType { 

        Info,
        ShareTargetInfo,
        ShareableObject,
        FriendInvite,
        WifiDirect,
        ShareBeaconMsg
    }
    
}
