/*
 * Holds a string payload and an encrypted flag; only the constructor can set the flag.
 */
package SyteRa;

public class SerializableContent
{

    public boolean IsEncrypted()
    {
        return Encrypted;
    }
    private boolean Encrypted = false;

    public SerializableContent(String Content, boolean Encrypted)
    {
        Data = Content;
        this.Encrypted = Encrypted;
    }

    public String Data;
}
