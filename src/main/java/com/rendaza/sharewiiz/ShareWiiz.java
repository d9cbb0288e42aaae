/*
 * On every process start, deletes the app's private data directories except lib. It then starts
 * ACRA crash reporting with a toast and a custom sender, and loads Config settings if none are
 * loaded yet. Each step sits in its own try block, so a failure does not stop the steps after it.
 */
package com.rendaza.sharewiiz;

import android.app.Application;
import android.util.Log;

import com.rendaza.sharewiiz.Data.Config;

import java.io.File;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "",
mode = ReportingInteractionMode.TOAST,
forceCloseDialogAfterToast = false,
resToastText = R.string.crash_toast_text)
public class ShareWiiz extends Application 
{
 
    @Override
    public void onCreate() 
    {
        super.onCreate();
        
        try { ClearApplicationData(); } catch (Exception e) {}
        
        try
        {
        	// The following line triggers the initialization of ACRA
        	ACRA.init(this);
        	ACRA.getErrorReporter().setReportSender(new CrashReportSender());
        }
        catch (Exception e)
        {
        	Log.e("Crash Reporter", e.getMessage());
        }
        
        try
        {
        	if (Config.Settings == null) Config.Load();
        }
        catch(Exception e) {}
    }
    
    
    private void ClearApplicationData()
    {
    	try
    	{
	    	File cache = getCacheDir();
	    	// The cache directory's parent is the app's data directory, and every child of it
	    	// except lib is deleted.
	    	File appDir = new File(cache.getParent());
	    	if(appDir.exists())
	    	{
	    	    String[] children = appDir.list();
	    	    for(String child : children)
	    	    {
	    	        if(!child.equals("lib"))
	    	        {
	    	            DeleteDir(new File(appDir, child));
	    	        }
	    	    }
	    	}
    	}
    	catch(Exception e) {}
    }
    
    public static void ClearAllAppData()
    {
    	try
    	{
    		// Runs the package manager's clear command for this package, which wipes all of its
    		// data. Any failure is ignored.
    		Runtime.getRuntime().exec("pm clear com.rendaza.sharewiiz");
    	}
    	catch (Exception e) {}
    }
    
    private boolean DeleteDir(File dir)
    {
    	// Deletion is depth-first and stops at the first child that fails, leaving the rest in
    	// place. A plain file goes straight to delete().
    	if (dir != null && dir.isDirectory())
        {
    		
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = DeleteDir(new File(dir, children[i]));
                if (!success)      	return false;
            }
        }
        return dir.delete();
    }

}
