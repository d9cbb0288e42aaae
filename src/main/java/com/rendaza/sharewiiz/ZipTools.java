package com.rendaza.sharewiiz;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipTools 
{
	/**
	 * 
	 * @param source - The files or directories to be zipped. Directories are added as folders. 
	 * @param destination - The destination to zip the files into
	 * @throws Exception 
	 */
	public static void Zip(final String[] source, final String destination) throws Exception
	{
		// Validate Strings
		if(source.length == 0 ||
		   destination.trim().length() == 0)
		{
			// A null source or destination throws a NullPointerException instead.
			throw new Exception("Empty source or destination path");
		}
		
		String output = destination; 
		// For example, "out" becomes "out.zip".
		if(! output.endsWith(".zip"))
			output += ".zip"; 
		
		ZipFile zip4jZip = new ZipFile(output);
		for(String file : source)
		{
			File f = new File(file);
			// Only the text after the last "/" is kept, so "/sdcard/a/b.txt" is stored as "b.txt".
			String polishedFileName = f.getAbsolutePath().substring(f.getAbsolutePath().lastIndexOf("/") + 1);
			ZipParameters params = new ZipParameters();
			// Entries are stored without compression.
			params.setCompressionLevel(0); 
			params.setCompressionMethod(Zip4jConstants.COMP_STORE); 
			params.setFileNameInZip(polishedFileName);
			
			File dir = new File(file);
			if (dir.isDirectory())
			{
				zip4jZip.addFolder(dir, params);
			}
			else
			{
				zip4jZip.addFile(dir, params);
			}
		}
	}
	
	/**
	 * 
	 * @param source - An abstract string that points to a zip file
	 * @param destination - An abstract string that points to the folder to extract the files in the zip to 
	 */
	public static ProgressMonitor Extract(final String source, final String destination) throws CloneNotSupportedException, ZipException
	{
		ZipFile zipFile = new ZipFile(source);
		// Extraction runs on a background thread, so Extract returns before it finishes. Use the
		// returned monitor to track progress.
		zipFile.setRunInThread(true);
		ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
		// Every entry is validated before extractAll, so nothing is written if any entry resolves
		// outside the destination.
		checkEntriesInside(zipFile, destination);
		zipFile.extractAll(destination);
		return progressMonitor;
	}
	
	private static void checkEntriesInside(ZipFile zipFile, String destination) throws ZipException
	{
		try
		{
			String base = new File(destination).getCanonicalPath();
			// The separator is appended so that "/data/out2" does not match the prefix of
			// "/data/out".
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			List headers = zipFile.getFileHeaders();
			if (headers == null)
				return;
			for (Object header : headers)
			{
				String name = ((FileHeader) header).getFileName();
				// The canonical path resolves "..", so "../x" under /data/out becomes /data/x and
				// is rejected.
				String path = new File(base, name).getCanonicalPath();
				if (!path.equals(base) && !path.startsWith(prefix))
					throw new ZipException("Entry outside destination: " + name);
			}
		}
		catch (IOException e)
		{
			throw new ZipException(e);
		}
	}
}
