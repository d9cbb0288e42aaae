/*
 * A shareable note with a title and text; it is valid only with a non-blank title, and
 * GuessNoteTitle derives a title from the note text.
 */
package SyteRa;

public class Note extends ShareableObject implements IDisplayable
{
	public String Title = "";
	public String Description = "";
	public Note()
	{
		
	}
	
	public String getTitle()
	{
		return Title;
	}
	
	public String getDescription()
	{
		return Description;
	}
	
	public String getLongDescription()
	{
		return getDescription();
	}
	
	public boolean CheckVerify()
	{
		return !HelperTools.IsNullOrWhiteSpace(getTitle());
	}
	
	public static String GuessNoteTitle(String description)
	{
		String newTitle;
		try{
			newTitle = description.trim();
			// Null or blank text throws here and falls back to New Note; "Shopping list for the
			// weekend" gives "Shopping list for th...".
			char firstChar = newTitle.charAt(0);
			if(!Character.isLetter(firstChar))
			{
				newTitle = "New Note";
			}
			else if(newTitle.length() >= 20)
			{
				newTitle = newTitle.substring(0, 20) + "...";
			}
		}
		catch(Exception ex)
		{
			newTitle = "New Note";
		}		
		return newTitle;
	}
}
