// Stand-in for the Dropbox v1 SDK's DropboxAPI, written from the app's callers: a working store that keeps the
// files in a folder on this machine, set by the system property "dropbox.standin.dir" (default:
// <java.io.tmpdir>/dropbox-standin), read when the API object is made. Paths are relative to that folder, with or
// without a leading "/". Failures are unchecked (UncheckedIOException), as several callers declare no throws.
package com.dropbox.client2;

import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

public class DropboxAPI<SESS_T extends Session>
{
	public static final String DIR_PROPERTY = "dropbox.standin.dir";

	private final SESS_T session;
	private final Path root;

	public DropboxAPI(SESS_T session)
	{
		this.session = session;
		this.root = Paths.get(System.getProperty(DIR_PROPERTY,
				System.getProperty("java.io.tmpdir") + File.separator + "dropbox-standin")).toAbsolutePath();
	}

	public SESS_T getSession()
	{
		return session;
	}

	/** Fails with a message containing "Folder already exists" when the folder is there already. */
	public Entry createFolder(String path)
	{
		Path dir = resolve(path);
		try
		{
			Files.createDirectories(dir.getParent());
			Files.createDirectory(dir);
			return entry(dir, false);
		}
		catch (FileAlreadyExistsException e)
		{
			throw new UncheckedIOException("Folder already exists: " + path, e);
		}
		catch (IOException e)
		{
			throw failure(path, e);
		}
	}

	/** Stores length bytes of the stream at path, replacing any file there. The progress listener is not used. */
	public Entry putFileOverwrite(String path, InputStream is, long length, Object progressListener)
	{
		Path target = resolve(path);
		try
		{
			Files.createDirectories(target.getParent());
			try (OutputStream os = Files.newOutputStream(target))
			{
				byte[] buffer = new byte[8192];
				long remaining = length;
				int n;
				while (remaining > 0 && (n = is.read(buffer, 0, (int) Math.min(buffer.length, remaining))) > 0)
				{
					os.write(buffer, 0, n);
					remaining -= n;
				}
			}
			return entry(target, false);
		}
		catch (IOException e)
		{
			throw failure(path, e);
		}
	}

	/** Writes the file's bytes to os. rev and progressListener are not used (only the latest version is kept). */
	public void getFile(String path, String rev, OutputStream os, Object progressListener)
	{
		try
		{
			Files.copy(resolve(path), os);
		}
		catch (IOException e)
		{
			throw failure(path, e);
		}
	}

	/** Opens the file for reading; the caller closes the stream. rev is not used. */
	public InputStream getFileStream(String path, String rev)
	{
		try
		{
			return Files.newInputStream(resolve(path));
		}
		catch (IOException e)
		{
			throw failure(path, e);
		}
	}

	/**
	 * Describes the file or folder at path, with the folder's children in contents when list is set. Fails when
	 * nothing is there. fileLimit, hash and rev are not used.
	 */
	public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
	{
		try
		{
			return entry(resolve(path), list);
		}
		catch (IOException e)
		{
			throw failure(path, e);
		}
	}

	/** Deletes the file, or the folder with everything in it. Fails when nothing is there. */
	public void delete(String path)
	{
		try (Stream<Path> walk = Files.walk(resolve(path)))
		{
			for (Path p : (Iterable<Path>) walk.sorted(Comparator.reverseOrder())::iterator)
				Files.delete(p);
		}
		catch (IOException e)
		{
			throw failure(path, e);
		}
	}

	private Path resolve(String path)
	{
		String relative = path.replaceFirst("^/+", "");
		return relative.isEmpty() ? root : root.resolve(relative).normalize();
	}

	private Entry entry(Path p, boolean list) throws IOException
	{
		BasicFileAttributes attributes = Files.readAttributes(p, BasicFileAttributes.class);
		Entry e = new Entry(p.equals(root) ? "" : p.getFileName().toString(),
				attributes.isDirectory() ? 0 : attributes.size());
		if (list && attributes.isDirectory())
		{
			e.contents = new ArrayList<Entry>();
			try (DirectoryStream<Path> children = Files.newDirectoryStream(p))
			{
				for (Path child : children)
					e.contents.add(entry(child, false));
			}
		}
		return e;
	}

	private static UncheckedIOException failure(String path, IOException e)
	{
		return new UncheckedIOException("Dropbox stand-in failed on " + path + ": " + e, e);
	}

	/** A file or folder in the store. Nothing is kept after deletion, so isDeleted stays false. */
	public static class Entry
	{
		public long bytes;
		public boolean isDeleted;
		/** The children of a folder listed by metadata(..., list = true); null otherwise. */
		public List<Entry> contents;
		private final String name;

		Entry(String name, long bytes)
		{
			this.name = name;
			this.bytes = bytes;
		}

		public String fileName()
		{
			return name;
		}
	}
}
