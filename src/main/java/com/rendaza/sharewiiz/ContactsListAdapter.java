/*
 * Builds the rows of a contact list from an ArrayList of Contact objects. getView inflates or
 * reuses a row, caches its text views in a ViewHolderItem, and fills a name line plus email,
 * phone, address and IM lines, each showing the first entry and how many more exist. A contact
 * photo is loaded through the contacts provider, with a default picture as fallback. Rows that
 * have details toggle an extra info section on tap, and a long press forwards the row position to
 * the calling activity through Config.
 */
package com.rendaza.sharewiiz;

import SyteRa.Contact;
import SyteRa.HelperTools;

import com.rendaza.sharewiiz.Data.Config;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactsListAdapter extends BaseAdapter {

    /**
     * Held as passed in by the caller; getCount, getItem and getView read it directly.
     */
    private ArrayList<Contact> Contacts;
    private Context context;
    /**
     * Activity class handed to Config on a long press, both to check that it is running and to
     * address the message to it.
     */
    Class callingActivity;

    public ContactsListAdapter(Class activity, Context context, ArrayList<Contact> contacts) {
        this.callingActivity = activity;
        this.context = context;
        Contacts = contacts;
    }

    public int getCount() {
        return Contacts.size();
    }

    public Object getItem(int position) {
        return Contacts.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0, so rows are told apart by position only.
        return 0;
    }

    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolderItem holder;

        Contact item = Contacts.get(position);

        // A null view means there is no row to recycle, so one is inflated and its text views are
        // cached in the tag; recycled rows read the holder back instead of searching again.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.contact_view, null);

            holder = new ViewHolderItem();
            holder.name = (TextView)view.findViewById(R.id.ContactName);
            holder.email = (TextView)view.findViewById(R.id.ContactEmailAddresses);
            holder.phone = (TextView)view.findViewById(R.id.ContactPhoneNumbers);
            holder.address = (TextView)view.findViewById(R.id.ContactAddresses);
            holder.im = (TextView)view.findViewById(R.id.ContactIMs);
            view.setTag(holder);
        } else {
            holder = (ViewHolderItem)view.getTag();
        }

        // A new typeface is loaded from the assets on every call to getView.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans.ttf");

        // Display name
        if (HelperTools.IsNullOrWhiteSpace(item.getDisplayName())) {
            // Writes the placeholder into the Contact itself, so later reads of this item also get
            // "Unknown".
            item.setDisplayName("Unknown");
        }

        // Display name
        holder.name.setText(item.getDisplayName());
        holder.name.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans-Bold.ttf"));

        // Email
        holder.email.setTypeface(font);

        if (item.Emails != null && !item.Emails.isEmpty()) {
            // Takes whichever key the map's iterator yields first and counts the rest; for
            // example, three emails give "Email: <first>  (+2 more)", and one email gives no
            // suffix.
            String firstEmail = item.Emails.keySet().iterator().next();
            int otherEmails = item.Emails.size() - 1;

            String firstEmailLabel = "Email: " + firstEmail;

            if (otherEmails > 0) {
                firstEmailLabel += "  (+" + otherEmails + " more)";
            }

            holder.email.setText(firstEmailLabel);
            holder.email.setVisibility(View.VISIBLE);
        } else {
            holder.email.setVisibility(View.GONE);
        }

        // Phone
        holder.phone.setTypeface(font);

        if (item.PhoneNumbers != null && !item.PhoneNumbers.isEmpty()) {
            // Same pattern as email: the first key is shown, and the remaining count is appended
            // when it is above zero.
            String firstPhoneNumber = item.PhoneNumbers.keySet().iterator().next();
            int otherPhoneNumbers = item.PhoneNumbers.size() - 1;

            String firstPhoneLabel = "Phone #: " + firstPhoneNumber;

            if (otherPhoneNumbers > 0) {
                firstPhoneLabel += "  (+" + otherPhoneNumbers + " more)";
            }

            holder.phone.setText(firstPhoneLabel);
            holder.phone.setVisibility(View.VISIBLE);
        } else {
            holder.phone.setVisibility(View.GONE);
        }

        // Address
        holder.address.setTypeface(font);


        if (item.Addresses != null && !item.Addresses.isEmpty()) {
            // Addresses is indexed, so the first one is element 0, shown through
            // getFormattedAddress.
            String firstAddress = item.Addresses.get(0).getFormattedAddress();
            int otherAddresses = item.Addresses.size() - 1;

            String firstAddressLabel = "Address: " + firstAddress;

            if (otherAddresses > 0) {
                firstAddressLabel += "  (+" + otherAddresses + " more)";
            }

            holder.address.setText(firstAddressLabel);
            holder.address.setVisibility(View.VISIBLE);
        } else {
            holder.address.setVisibility(View.GONE);
        }

        // IM
        holder.im.setTypeface(font);

        if (item.IMs != null && !item.IMs.isEmpty()) {
            // IMs follow the same first-entry-plus-count pattern.
            String firstIM = item.IMs.keySet().iterator().next();
            int otherIMs = item.IMs.size() - 1;

            String firstIMLabel = "IM: " + firstIM;

            if (otherIMs > 0) {
                firstIMLabel += "  (+" + otherIMs + " more)";
            }

            holder.im.setText(firstIMLabel);
            holder.im.setVisibility(View.VISIBLE);
        } else {
            holder.im.setVisibility(View.GONE);
        }

        // Display photo
        ImageView contactPhoto = (ImageView)view.findViewById(R.id.ContactPhoto);

        try {
            // RetrieveContactPhoto returns null when no photo could be read, which falls back to
            // the default picture, and any exception here does the same.
            Bitmap contactPhotoBitmap = RetrieveContactPhoto(item.getContactID());
            if (contactPhotoBitmap == null) {
                contactPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_picture));
            } else {
                contactPhoto.setImageBitmap(contactPhotoBitmap);
            }
        } catch (Exception ex) {
            contactPhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.contact_picture));
        }

        // With all four detail lines hidden there is nothing to expand, so the More label is
        // hidden and a no-op click listener replaces whatever listener a recycled row carried.
        if (holder.phone.getVisibility() == View.GONE && holder.email.getVisibility() == View.GONE &&
                holder.address.getVisibility() == View.GONE && holder.im.getVisibility() == View.GONE) {
            TextView moreLabel = (TextView)view.findViewById(R.id.MoreLabel);
            moreLabel.setVisibility(View.GONE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Do nothing
                }
            });
        } else {
            // Fresh or recycled, the row starts with the details collapsed and "More..." set, so
            // a recycled row shows nothing of the state of the contact it showed before.
            LinearLayout contactOtherInfo = (LinearLayout)view.findViewById(R.id.ContactOtherInfo);
            contactOtherInfo.setVisibility(View.GONE);

            TextView moreLabel = (TextView)view.findViewById(R.id.MoreLabel);
            moreLabel.setVisibility(View.VISIBLE);
            moreLabel.setText("More...");

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Views are looked up from the clicked row at tap time, and the details
                    // section flips between shown and hidden, with the label text set to match.
                    TextView moreLabel = (TextView)view.findViewById(R.id.MoreLabel);
                    if (moreLabel.getVisibility() == View.GONE) {
                        moreLabel.setVisibility(View.VISIBLE);
                    }

                    LinearLayout contactOtherInfo = (LinearLayout)view.findViewById(R.id.ContactOtherInfo);
                    if (contactOtherInfo.getVisibility() == View.GONE) {
                        contactOtherInfo.setVisibility(View.VISIBLE);
                        moreLabel.setText("Less...");
                    } else {
                        contactOtherInfo.setVisibility(View.GONE);
                        moreLabel.setText("More...");
                    }
                }
            });
        }

        // Set on every bind, and position is captured per bind, so a recycled row reports its
        // current position.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The message is sent only while the calling activity is running; returning true
                // consumes the long press either way.
                if (Config.CheckInvokableActivityRunning(callingActivity)) {
                    Config.SendActivityMsg(callingActivity, "OnItemLongClick", new Object[] { position });
                }
                return true;
            }
        });

        return view;
    }

    /**
     * Opens the photo stream for the contact's provider URI and decodes it. Every exception is
     * swallowed, so the result is null whenever no photo exists or reading fails.
     */
    private Bitmap RetrieveContactPhoto(long contactId) {
        Bitmap photo = null;
        try {
            InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                    context.getContentResolver(),
                    ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId));

            if (inputStream != null) {
                photo = BitmapFactory.decodeStream(inputStream);
            }

            assert inputStream != null;
            inputStream.close();
        } catch (Exception ignored){}
        return photo;
    }
}
