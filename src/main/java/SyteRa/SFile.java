/*
 * A shareable file described by name, description, size, part count and chunk size, with a random
 * encryption key made for each instance. Its local path is kept out of serialization and falls
 * back to the downloaded path on first read. Two files are equal when their name, description and
 * temp folder URL match.
 */
package SyteRa;

import java.util.UUID;

public class SFile extends ShareableObject implements IDisplayable 
{
	public	String		FileName;
	public	String		DownloadedFilePath;
	public transient String ExtensionFilter;
	public String getLocalFilePath()
	{
		// Copies DownloadedFilePath in only while the local path is blank, so a value set through
		// setLocalFilePath is kept.
		if(HelperTools.IsNullOrWhiteSpace(LocalFilePath) && !HelperTools.IsNullOrWhiteSpace(DownloadedFilePath))
			LocalFilePath = DownloadedFilePath;
		return LocalFilePath;
	}
	public void setLocalFilePath(String value)
	{
		LocalFilePath = value;
	}
	private transient String  LocalFilePath;
	
	public 	String		Description;
	public 	long 		FileLength;
	public  int NumFileParts = 0;
	public  long ChunkSize = 0;
	public  String UniqueTempFolderUrl;
	public  String EncryptionKey = UUID.randomUUID().toString();
	
	
	public SFile()
	{
		
	}

	public String getDescription() 
	{
		return Description;
	}

	public String getLongDescription() 
	{
		return Description;
	}

	public String getTitle() 
	{
		return FileName;
	}
	
	public boolean CheckVerify()
	{
		return (FileLength > 0) && !HelperTools.IsNullOrWhiteSpace(FileName); 
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof SFile))
			return false;
		SFile cmpAgainst = (SFile)obj;
		try{
			if(cmpAgainst.getTitle().equals(this.getTitle()) && cmpAgainst.getDescription().equals(this.getDescription()) && cmpAgainst.UniqueTempFolderUrl.equals(UniqueTempFolderUrl))
				return true;
			return false;
		}
		catch(Exception ex)
		{
			// a missing field falls back to reference equality
			return super.equals(obj);
		}
	}
	
}
