package SyteRa;

import java.util.HashMap;
import java.util.UUID;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * A message the server (or a Wi-Fi Direct sender) holds for this device, sent as Gson JSON.
 * MessageContent carries the payload by key; "SharedObjectData" is a Gson SerializableContent
 * wrapping ShareableObject.Save() text. The loaded object lives in AttachedSHObject, which is
 * transient: Config keeps it separately under GetWaitingMsgID().
 */
public class WaitingMessage implements INotificationDisplayable, Comparable<WaitingMessage>
{
	public enum MessageType
	{
		ShareRequestData,
		ShareRequestCompleted,
		FriendInvite,
		InviteAccepted,
		NotificationSync,
		Information,
		ShareTargetInfo
	}

	public MessageType Type;
	public HashMap<String, String> MessageContent = new HashMap<String, String>();
	public String SenderAccountID;
	public DateTime ReceivedTime = new DateTime();
	public String WaitingMsgID = UUID.randomUUID().toString();
	public transient ShareableObject AttachedSHObject;

	public WaitingMessage()
	{
	}

	public MessageType GetMessageType()
	{
		return Type;
	}

	public void SetMessageType(MessageType type)
	{
		Type = type;
	}

	public String GetWaitingMsgID()
	{
		return WaitingMsgID;
	}

	/**
	 * Null when the message has no "SharedObjectData". Content that is not a SerializableContent
	 * (the bare ShareableObject text RetrieveViaWifiDirect stores back) is taken as plain data.
	 */
	public SerializableContent GetAttachedContent()
	{
		String data = MessageContent == null ? null : MessageContent.get("SharedObjectData");
		if (data == null)
		{
			return null;
		}
		try
		{
			JsonElement json = JsonParser.parseString(data);
			if (json.isJsonObject() && json.getAsJsonObject().has("Data"))
			{
				return new Gson().fromJson(json, SerializableContent.class);
			}
		}
		catch (JsonParseException e)
		{
		}
		return new SerializableContent(data, false);
	}

	/**
	 * The share's own id ("UniqueRequestID"), which NotificationSync names; this message's id when
	 * there is none.
	 */
	public String getShareID()
	{
		String id = Content("UniqueRequestID");
		return id.length() > 0 ? id : WaitingMsgID;
	}

	public String getSenderDisplayName()
	{
		String name = Content("SenderAccountDisplayName");
		if (name.length() == 0)
		{
			name = Content("FriendRequestSenderName");
		}
		if (name.length() == 0 && SenderAccountID != null)
		{
			name = SenderAccountID;
		}
		return name;
	}

	public DateTime getReceivedTime()
	{
		return ReceivedTime;
	}

	public String getTitle()
	{
		if (AttachedSHObject instanceof IDisplayable)
		{
			return ((IDisplayable) AttachedSHObject).getTitle();
		}
		if (Type == MessageType.FriendInvite)
		{
			return "Friend invite from " + getSenderDisplayName();
		}
		if (Type == MessageType.InviteAccepted)
		{
			return getSenderDisplayName() + " accepted your friend invite";
		}
		if (Type == MessageType.ShareRequestCompleted)
		{
			return "Return Receipt";
		}
		if (Type == MessageType.ShareRequestData)
		{
			return "Shared item from " + getSenderDisplayName();
		}
		return "ShareWiiz Message";
	}

	public String getDescription()
	{
		if (AttachedSHObject instanceof IDisplayable)
		{
			return ((IDisplayable) AttachedSHObject).getDescription();
		}
		if (Type == MessageType.FriendInvite)
		{
			return Content("FriendRequestMsg");
		}
		return "From: " + getSenderDisplayName();
	}

	public String getLongDescription()
	{
		if (AttachedSHObject instanceof IDisplayable)
		{
			return ((IDisplayable) AttachedSHObject).getLongDescription();
		}
		return getDescription();
	}

	/**
	 * Oldest first.
	 */
	public int compareTo(WaitingMessage other)
	{
		return ReceivedTime.getDateObject().compareTo(other.ReceivedTime.getDateObject());
	}

	private String Content(String key)
	{
		String value = MessageContent == null ? null : MessageContent.get(key);
		return value == null ? "" : value;
	}
}
