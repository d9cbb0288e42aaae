/*
 * Fills a UserProfile in two passes. The first reads the rows of the owner's profile contact,
 * putting email rows into emails and structured-name rows into names. The second appends device
 * account names that match the email pattern. Add trims each value and drops blanks and repeats,
 * so an address found in both passes appears once.
 */
package com.rendaza.sharewiiz.Data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;

/**
 * Guesses the device owner's email addresses and names from the owner's profile contact and the
 * device accounts. Each lookup that fails (no permission, no profile) just adds nothing.
 */
public class DeviceProfile
{
	public static UserProfile getUserProfile(Context context)
	{
		UserProfile profile = new UserProfile();
		Cursor cursor = null;
		try
		{
			// Primary rows first, so get(0) is the owner's main email and name.
			cursor = context.getContentResolver().query(
					Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
					new String[] { ContactsContract.Contacts.Data.MIMETYPE, ContactsContract.Contacts.Data.DATA1 },
					null, null, ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
			// For email rows DATA1 is the address, and for structured-name rows it is the display
			// name. A null cursor skips the loop, and the accounts pass still runs.
			while (cursor != null && cursor.moveToNext())
			{
				String mimeType = cursor.getString(0);
				if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimeType))
					Add(profile.emails, cursor.getString(1));
				else if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimeType))
					Add(profile.names, cursor.getString(1));
			}
		}
		catch (Exception e) { }
		finally
		{
			// Closes the cursor even when the query or the loop throws.
			if (cursor != null)
				cursor.close();
		}

		try
		{
			for (Account account : AccountManager.get(context).getAccounts())
				if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches())
					Add(profile.emails, account.name);
		}
		catch (Exception e) { }

		return profile;
	}

	/**
	 * The check uses the trimmed value, so a value with surrounding spaces and the same value
	 * without them count as one entry. The comparison is case sensitive, so differently cased
	 * copies both stay.
	 */
	private static void Add(List<String> list, String value)
	{
		if (value != null && value.trim().length() > 0 && !list.contains(value.trim()))
			list.add(value.trim());
	}

	public static class UserProfile
	{
		/**
		 * The getters hand out these lists themselves, so a caller that edits them edits the
		 * profile.
		 */
		private final List<String> emails = new ArrayList<String>();
		private final List<String> names = new ArrayList<String>();

		public List<String> possibleEmails()
		{
			return emails;
		}

		public List<String> possibleNames()
		{
			return names;
		}
	}
}
