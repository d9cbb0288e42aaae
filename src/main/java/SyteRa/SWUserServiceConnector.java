/*
 * Wraps a remote user service: each public operation fills a string map with named fields and
 * passes it, with an action name, to the public SendToServer. That method adds a request ID and
 * the instance's pass key, encrypts the map as JSON with a random client secret, encrypts that
 * secret with the server's public key, and posts both through the private SendToServer. The
 * private SendToServer moves to the next server in the list when a call throws. The public key,
 * client secret and server index are static, so all instances share them.
 */
package SyteRa;

import com.google.gson.Gson;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SWUserServiceConnector
{
    /**
     * Fetched from the service the first time it is needed, and cleared when the service answers
     * "Security Check Failed" so that the next pass fetches it again.
     */
    private static String ServerPublicKey = null;
    /**
     * Replaced by a fresh random UUID each time the public key is fetched, so the secret always
     * pairs with the current key.
     */
    private static String ClientSecret = null;

    /**
     * Stored per instance and written into every request map as LoginPassKey.
     */
    public SWUserServiceConnector(String Key)
    {
        LoginPassKey = Key;
    }

    public boolean IsAlive() throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        DataToSend.put("Message", "Test");
        // TestStorage is only sent if the echo comes back as exactly "Test". Both calls use the
        // same map, so the RequestID added on the first call is reused by the second.
        return "Test".equals(SendToServer("Echo", DataToSend)) && !SendToServer("TestStorage", DataToSend).contains("Error:");
    }

    public void SentInvitationEmail(String Email, String Password, String AccountToInviteNumber, String RecipientEmail) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        DataToSend.put("LoginAccountNumber", AccountToInviteNumber);
        DataToSend.put("LoginEmail", Email);
        DataToSend.put("LoginPassword", Password);
        DataToSend.put("RecipientEmail", RecipientEmail);
        SendToServer("SendInviteEmail", DataToSend);
    }

    public void SendStats(String DeviceUniqueID, String UserName, String UserEmail, List<String> Details) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        DataToSend.put("UniqueDeviceID", DeviceUniqueID);
        DataToSend.put("User Name", UserName);
        DataToSend.put("User Email", UserEmail);
        // Details is sent as one JSON array string, for example ["a","b"], because every map value
        // must be a string.
        DataToSend.put("EventInfo", new Gson().toJson(Details));
        SendToServer("PostStats", DataToSend);
    }

    public void SendFeedback(String DeviceID, String AccountID, String FeedbackMsg) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        DataToSend.put("DeviceID", DeviceID);
        DataToSend.put("AccountID", AccountID);
        DataToSend.put("FeedbackMsg", FeedbackMsg);
        SendToServer("SendFeedback", DataToSend);
    }

    public boolean SendReferralStats(String DeviceUniqueID, String ReferralURI)
    {
        boolean ReturnValue = false;
        try {
            HashMap<String, String> DataToSend = new HashMap<String, String>();
            DataToSend.put("DeviceUniqueID", DeviceUniqueID);
            DataToSend.put("ReferralURI", ReferralURI);

            // parseBoolean gives true only for "true" in any letter case; any other reply, or any
            // exception during the call, leaves false.
            ReturnValue = Boolean.parseBoolean(SendToServer("InstallByReferrer", DataToSend));
        } catch (Exception ex) {
            // in case of a fail
        }

        return ReturnValue;
    }

    public void AddNewAccount(String FirstName, String LastName, String Email, String PasswordHash, String InviteCode) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        // A null or whitespace-only invite code is sent as an empty string, so InviteID is present
        // in every request.
        if (InviteCode == null) InviteCode = "";
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        if (HelperTools.IsNullOrWhiteSpace(InviteCode)) InviteCode = "";

        DataToSend.put("FirstName", FirstName);
        DataToSend.put("LastName", LastName);
        DataToSend.put("Email", Email);
        DataToSend.put("Password", PasswordHash);
        DataToSend.put("InviteID", InviteCode);

        SendToServer("AddTempAccount", DataToSend);
    }

    public void ConfirmAccountWeb(String PendingAccountID) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        DataToSend.put("PendingAccountID", PendingAccountID);
        SendToServer("ConfirmAccount", DataToSend);
    }

    /**
     * Returns the server's reply string as received. It changes the caller's map by adding
     * RequestID and LoginPassKey.
     */
    public String SendToServer(String Action, HashMap<String, String> DataToSend) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        // An existing RequestID is kept, so a map that is sent again keeps its ID; LoginPassKey is
        // overwritten on each call.
        if (!DataToSend.containsKey("RequestID"))
            DataToSend.put("RequestID", UUID.randomUUID().toString());
        DataToSend.put("LoginPassKey", LoginPassKey);

        String Result = "";
        // fetching the public key does not count as a try
        for (int i = 3; i > 0; )
        {
            // Only a "Security Check Failed" reply uses up one of the three tries. Example: the
            // reply clears the key, the next pass fetches a new key and secret, and the one after
            // that sends again. After three such replies the loop ends and that reply is returned
            // instead of an exception.
            if (HelperTools.IsNullOrWhiteSpace(ServerPublicKey))
            {
                    ServerPublicKey = SendToServer("GetPublicKey", "");
                    ClientSecret = UUID.randomUUID().toString();
            }
            else
            {
                // Only the short secret goes through the public-key step; the JSON map itself is
                // encrypted with the symmetric secret.
                String NewData = BasicAES.encrypt(new Gson().toJson(DataToSend), ClientSecret);
                String EncryptedSecret = AsymmetricEncryption.EncryptText(ClientSecret, ServerPublicKey);

                // The body is a two-element JSON array: the encrypted secret first, then the
                // encrypted data.
                Result = SendToServer(Action, new Gson().toJson(new String[]{EncryptedSecret, NewData}));

                if (Result.equals("Security Check Failed"))
                {
                    ServerPublicKey = null;
                    i--;
                    continue;
                }

                break;
            }
        }
        return Result;
    }

    private static String SendToServer(String Action, String DataToSend) throws IOException
    {
        String ReturnValue;
        // Gives one first attempt plus one retry per server entry. With three entries that is four
        // attempts, and the fourth goes back to the first server after the index wraps. The
        // exception from the last attempt is rethrown.
        int NumberOfTries = Servers.length;
        {
            while (true)
            {
                try
                {
                    // A new client is built on every attempt so that it uses the server picked by
                    // the current, possibly advanced, index.
                    BasicClient client = new BasicClient(getServerAddress());
                    client.Credentials = GetCredentials();
                    client.Timeout = 15000;

                    ReturnValue = client.SendToServer(Action, DataToSend);
                }
                catch (Exception ex)
                {
                    // The index is static and is not reset after a success, so later calls start
                    // at the server that last answered.
                    LastUsedServerIndex++;
                    if (NumberOfTries <= 0) throw ex;
                    NumberOfTries--;
                    continue;
                }
                break;
            }
        }
        return ReturnValue;
    }

    public void UpgradeAccount(String AccountID) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, ParserConfigurationException, SAXException
    {
        HashMap<String, String> DataToSend = new HashMap<String, String>();
        DataToSend.put("AccountID", AccountID);
        SendToServer("UpgradeToPro", DataToSend);
    }

    /**
     * Entries are tried in order, and the length of this list also sets the retry count in the
     * private SendToServer.
     */
    private static String[] Servers = new String[] {
        "https://usvc.example/HWebService.svc/PostInvoke",
        "https://usvc.example/HWebService.svc/PostInvoke",
        "https://usvc.example/HWebService.svc/PostInvoke"
    };

    private String LoginPassKey = "";

    /**
     * Shared by all instances. It may be left past the end of Servers and is only set back to zero
     * when getServerAddress reads it.
     */
    private static int LastUsedServerIndex = 0;

    private static String getServerAddress()
    {
        // Example with three servers: index 3 becomes 0, so rotation starts again at the first
        // entry.
        if (LastUsedServerIndex > Servers.length - 1)
        {
            LastUsedServerIndex = 0;
        }
        return Servers[LastUsedServerIndex];
    }

    private static NetworkCredential GetCredentials()
    {
        return new NetworkCredential("SERVICE_USER", "SERVICE_PASSWORD");
    }
}
