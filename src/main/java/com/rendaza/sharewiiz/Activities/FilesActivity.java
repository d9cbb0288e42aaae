/*
 * Lets the user browse external storage and pick files to fill in the SFile that arrives as this
 * activity's message. onCreate reads that SFile, registers with Config and lists the storage root.
 * SendMessage handles checkbox clicks by updating SelectedFiles, and handles directory clicks by
 * opening the folder and clearing the selection. The Select menu item either records a single
 * chosen file or zips every selected entry on a worker thread. onDestroy then sends the SFile to
 * MainActivity with "OpenEditor".
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;
import SyteRa.SFile;

import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.BrowserListItem;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.FileBrowserListAdapter;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ZipTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.UUID;

public class FilesActivity extends SherlockActivity implements ISWActivity
{
	private ListView			fileListView;
	private File				currentDir;
	private FileBrowserListAdapter	adapter;
	/**
	 * Set by the first back press at the root and reset by a Runnable posted for 2000 ms later, so
	 * only a second press inside that window closes the activity.
	 */
	boolean					doubleBackPressedOnce	= false;
	/**
	 * Entries whose checkbox is ticked, kept by ListViewItemCheckChanged; it is cleared whenever a
	 * directory is opened, so a selection covers one folder's listing.
	 */
	ArrayList<BrowserListItem>	SelectedFiles;
	/**
	 * FilesChosen sets its path, name and length, and onDestroy passes it on to MainActivity.
	 */
	SFile					theFile;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		try
		{
			// A first element that is not an SFile throws ClassCastException, and the catch below
			// closes the activity.
			theFile = (SFile) Config.GetActivityMessage(FilesActivity.class)[0];
			SelectedFiles = new ArrayList<BrowserListItem>();
			setContentView(R.layout.activity_files);
			getSupportActionBar().setIcon(R.drawable.folder);
			// Paired with UnregisterInvokableActivity in onDestroy.
			Config.RegisterInvokableActivity(this);
			fileListView = (ListView) findViewById(R.id.listViewLocalFiles);
			// Get the current directory path
			currentDir = new File(Environment.getExternalStorageDirectory().getPath());
			FillListView(currentDir);
		}
		catch (Exception e)
		{
			Config.CloseActivity(this);
		}
	}

	/**
	 * Lists directories first and files after, each group sorted on its own, with an optional ".."
	 * row on top, and swaps in a new adapter.
	 */
	private void FillListView(File Directory)
	{
		// listFiles returns null for an unreadable folder; the loop below then throws, the empty
		// catch swallows it, and at most the ".." row is shown.
		File[] files = Directory.listFiles();
		ServiceProvider.SetActivityTitle(this, getSupportActionBar(), " \\" + Directory.getName());
		ArrayList<BrowserListItem> SubDirs = new ArrayList<BrowserListItem>();
		ArrayList<BrowserListItem> SubFiles = new ArrayList<BrowserListItem>();

		try
		{
			// If one entry throws, the entries added before it stay and the rest are skipped.
			for (File f : files)
			{
				String fileModDate = new SimpleDateFormat("MM/dd/yyyy h:mm a").format(new Date(f.lastModified()));
				if (f.isDirectory())
				{
					File[] subDir_Files = f.listFiles();
					String childCount = "";
					// Example: null gives "0 Item", 1 child gives "1 Item", 3 children give "3
					// Items"; only counts above 1 get the "s".
					childCount = subDir_Files == null ? "0 " : subDir_Files.length + " ";
					childCount += "Item";
					if (subDir_Files != null && subDir_Files.length > 1)
						childCount += "s";
					SubDirs.add(new BrowserListItem(f.getName(), childCount, fileModDate, f.getAbsolutePath(), -1, R.drawable.folder, true));
				}
				else
				{
					// Files carry their byte length and a readable size, while directories use -1
					// as length.
					SubFiles.add(new BrowserListItem(f.getName(), HelperTools.GetReadableFileSize(f.length()), fileModDate, f.getAbsolutePath(), f.length(), R.drawable.browser_file, false));
				}
			}
		}
		catch (Exception e)
		{
		}

		// Uses BrowserListItem's own ordering.
		Collections.sort(SubDirs);
		Collections.sort(SubFiles);

		SubDirs.addAll(SubFiles);

		// The match is on the folder name, ignoring case; elsewhere the up row points at
		// getParent(), which may be null at the filesystem root.
		if (!Directory.getName().equalsIgnoreCase("sdcard"))
		{
			SubDirs.add(0, new BrowserListItem("..", "Folder Up", "", Directory.getParent(), -1, R.drawable.folder_gray, true));
		}

		adapter = new FileBrowserListAdapter(this, R.layout.browser_listview_layout, SubDirs);
		fileListView.setAdapter(adapter);
	}

	@SuppressWarnings("static-access")
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getSupportMenuInflater().inflate(R.menu.file_browser_menu, menu);
		return true;
	};

	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		switch (item.getItemId())
		{
			case R.id.menuItemSelect:
				FilesChosen();
				break;

			case R.id.menuItemFBCancel:
				Config.CloseActivity(this);
				break;

			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * Below the storage root this moves up one level and relists. At the root, or at a folder with
	 * no parent, it needs two presses within 2000 ms to close.
	 */
	public void onBackPressed()
	{
		try
		{
			if (!currentDir.getAbsolutePath().equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath()) && currentDir.getParent() != null)
			{
				currentDir = currentDir.getParentFile();
				FillListView(currentDir);
			}
			else
			{
				if (doubleBackPressedOnce)
				{
					Config.CloseActivity(this);
				}
				else
				{
					this.doubleBackPressedOnce = true;
					Toast.makeText(this, "Press again to exit", Toast.LENGTH_SHORT).show();
					// The Handler posts to the thread that builds it, which is the UI thread here.
					new Handler().postDelayed(new Runnable()
					{

						public void run()
						{
							doubleBackPressedOnce = false;
							overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
					}, 2000);
				}
			}
		}
		catch (Exception e)
		{

		}
	}

	/**
	 * No selection shows a toast, and exactly one non-directory is used as it is. Anything else,
	 * meaning a directory or two or more entries, is zipped.
	 */
	private void FilesChosen()
	{
		if (SelectedFiles.size() == 0)
		{
			Toast.makeText(this, "No file was selected.", Toast.LENGTH_SHORT).show();
		}
		else if (SelectedFiles.size() == 1 && !SelectedFiles.get(0).isDirectory())
		{
			theFile.setLocalFilePath(SelectedFiles.get(0).getPath());
			theFile.FileName = SelectedFiles.get(0).getName();
			theFile.FileLength = new File(theFile.getLocalFilePath()).length();
			Config.CloseActivity(this);
		}
		else
		{
			AndroidTools.ShowProgressDialog(this, "Compressing files...", false, null);
			new Thread(new Runnable()
			{
				public void run()
				{
						// The folder name is the first 10 hex characters of a random UUID with
						// dashes removed, so each run writes into its own folder.
						String tempDirPath = Config.GetAppFolderPath() + "/Temp/" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
						
						File tempDir = new File(tempDirPath);
						if (!tempDir.exists())
						{
							tempDir.mkdirs();
						}
						String zipFilePath = tempDirPath + "/SharedFiles.zip";
						File zipFile = new File(zipFilePath);
						// The text after the last "/", which is "SharedFiles.zip".
						String zipFileName = zipFile.getAbsolutePath().substring(zipFile.getAbsolutePath().lastIndexOf("/") + 1);
						String[] firstLevelFiles = new String[SelectedFiles.size()];					
						for(int i=0; i < SelectedFiles.size(); i++)
						{
							firstLevelFiles[i] = SelectedFiles.get(i).getPath();
						}
						try
						{
							// Runs on the worker thread. The activity closes on the UI thread only
							// after the zip is written and theFile updated.
							ZipTools.Zip(firstLevelFiles, zipFilePath);
							theFile.setLocalFilePath(zipFilePath);
							theFile.FileName = zipFileName;
							theFile.FileLength = new File(theFile.getLocalFilePath()).length();
							runOnUiThread(new Runnable()
							{								
								public void run()
								{
									AndroidTools.CloseProgressDialog();
									Config.CloseActivity(FilesActivity.this);									
								}
							});
							
						}
						catch (Exception e)
						{
							Log.e("Files Activity Error: error zipping files", e.toString());
							// If Zip throws, theFile keeps its previous values and the activity
							// stays open.
							AndroidTools.CloseProgressDialog();
						}
				}
			}).start();
		}
	}

	@Override
	public void onDestroy()
	{
		// This runs on every destroy, including Cancel and the double-back exit, so MainActivity
		// gets theFile whether or not FilesChosen filled it. Failures are ignored.
		new Thread(new Runnable()
		{
			public void run()
			{
				try
				{
					Config.SendActivityMsg(MainActivity.class, "OpenEditor", new Object[] { theFile });
				}
				catch(Exception ex)
				{
					
				}
			}
		}).start();
		Config.UnregisterInvokableActivity(this);
		super.onDestroy();
	}

	/**
	 * args[0] is expected to be the BrowserListItem. Messages other than the two handled here, and
	 * null args, are ignored.
	 */
	public void SendMessage(String message, Object[] args)
	{
		if (message.equals("CheckBox Clicked"))
		{
			if (args != null)
			{
				try
				{
					BrowserListItem item = (BrowserListItem) args[0];
					ListViewItemCheckChanged(item);
				}
				catch (Exception e)
				{
					Log.e("Files Activity Error", "Error checking listview item");
				}
			}
		}
		else if (message.equals("Item Clicked"))
		{
			if (args != null)
			{
				try
				{
					BrowserListItem item = (BrowserListItem) args[0];
					// Clicks on files do nothing; only directories are opened.
					if (item.isDirectory())
					{
						currentDir = new File(item.getPath());
						if(SelectedFiles != null)
							SelectedFiles.clear();
						FillListView(currentDir);
					}
				}
				catch (Exception e)
				{
					Log.e("Files Activity Error", "Error on listview item click");
				}
			}
		}
	}

	/**
	 * Brings SelectedFiles in line with the item's checked state. An item is added only when
	 * absent, so it never appears twice.
	 */
	private void ListViewItemCheckChanged(BrowserListItem item)
	{
		if (SelectedFiles.contains(item))
		{
			if (!item.isChecked())
			{
				SelectedFiles.remove(item);
			}
		}
		else
		{
			if (item.isChecked())
			{
				SelectedFiles.add(item);
			}
		}
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<BrowserListItem> GetSelectedFiles()
	{
		return SelectedFiles;
	}
}
