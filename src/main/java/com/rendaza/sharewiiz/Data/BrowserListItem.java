/*
 * Holds one file or directory row for a file browser list: name, display data, date, path, size,
 * icon resource, and a checked flag that starts false. Items sort by name, ignoring case, and
 * count as equal when their paths match.
 */
package com.rendaza.sharewiiz.Data;

public class BrowserListItem implements Comparable<BrowserListItem> {
	
	private String Name;
	private String Data;
	private String Date;
	private String Path;
	private int ImageResource;
	private long FileLength;
	private boolean Checked;
	private boolean isDirectory;
	
	public BrowserListItem(String fileName, String fileData, String fileDate, String path, long fileLength, int imageResource, boolean isDirectory){
		Name = fileName;
		Data = fileData;
		Date = fileDate;
		Path = path;
		FileLength = fileLength;
		ImageResource = imageResource;
		this.isDirectory = isDirectory;
		Checked = false;
	}
	public long getFileLength() { return FileLength; }
	public String getName(){
		return Name;
	}
	public String getData() {
		return Data;
	}
	public String getDate() {
		return Date;
	}
	public String getPath() {
		return Path;
	}
	public int getImageResource() {
		return ImageResource;
	}

	public boolean isDirectory() {
		return isDirectory;
	}
			
	@Override
	public int compareTo(BrowserListItem oBrowserListItem) {
		// Throws when this item's name is null; a null name on the other item raises
		// NullPointerException instead. Example: "b.txt" against "A.txt" compares "b.txt" with
		// "a.txt", so A.txt sorts first.
		if(this.Name != null)
			return this.Name.toLowerCase().compareTo(oBrowserListItem.getName().toLowerCase());
		else 
			throw new IllegalArgumentException("Error comparing file browser items.");
	}
	
	
	public boolean isChecked() {
		return Checked;
	}

	public void setChecked(boolean checked) {
		Checked = checked;
	}

	@Override
	public boolean equals(Object object) {
		// Equality depends only on the path. A null argument throws NullPointerException, and an
		// argument of another class throws ClassCastException.
		BrowserListItem another = (BrowserListItem) object;
		return another.getPath().equals(this.getPath());		
	}
	
	
	
}
