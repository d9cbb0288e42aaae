/*
 * The body of an upload request sent by ShareWiizFileServer.CreateFile: the file bytes, the file
 * name, the encrypted server info and the target folder ID. SerializeObject encodes it as UTF-8
 * JSON through GsonHelper.BinarySupportedGson.
 */
package SyteRa;

import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;

public class UploadFileRequest
{
    public byte[] FileData;
    public String FileName;
    public String ServerInfo;
    public String UniqueFolderID;
     public byte[] SerializeObject() throws UnsupportedEncodingException
    {
        return GsonHelper.BinarySupportedGson.toJson(this).getBytes("UTF-8");
    }
     public static UploadFileRequest DeSerializeObject(byte[] data)
    {
         String js = new String ( data );
         Gson g = new Gson();
         return g.fromJson(js, UploadFileRequest.class);
     }
}
