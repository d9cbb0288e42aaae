/*
 * Shows one business card as a set of text views inflated from a layout. LoadViews, called from
 * both constructors, finds each field's view and registers it in a map under a fixed key.
 * FillViewsWithData then writes a card's values through that map, hides empty fields, and turns
 * phone, fax, address, email and website text into links. StripUnderlines swaps those link spans
 * for ones drawn without underlines.
 */
package com.rendaza.sharewiiz;

import SyteRa.BusinessCard;
import SyteRa.HelperTools;

import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class BusinessCardView extends RelativeLayout {

    private TextView company;
    private TextView department;
    private TextView name;
    private TextView position;
    private TextView address;
    private TextView email;
    private TextView phone;
    private TextView fax;
    private TextView website;

    /**
     * Keys are the fixed strings that FillViewsWithData reads back; a key spelled differently
     * there makes get return null, and the setText call on it then fails.
     */
    private HashMap<String, TextView> Labels;

    public BusinessCardView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.business_card_view, this);
        LoadViews();
    }

    public BusinessCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.business_card_view, this);
        LoadViews();
    }

    /**
     * Runs after inflation, so the lookups find the layout's views; a null from an id that is not
     * found is stored in the map as-is.
     */
    private void LoadViews() {
        Labels = new HashMap<String, TextView>();

        company = (TextView)findViewById(R.id.BiscardView_Company);
        Labels.put("Company", company);

        department = (TextView)findViewById(R.id.BizcardView_Department);
        Labels.put("Department", department);

        name = (TextView)findViewById(R.id.BizcardView_Name);
        Labels.put("Name", name);

        position = (TextView)findViewById(R.id.BizcardView_Position);
        Labels.put("Position", position);

        address = (TextView)findViewById(R.id.BizcardView_Address);
        Labels.put("Address", address);

        email = (TextView)findViewById(R.id.BizcardView_Email);
        Labels.put("Email", email);

        website = (TextView)findViewById(R.id.BizcardView_Website);
        Labels.put("Website", website);

        phone = (TextView)findViewById(R.id.BizcardView_Phone);
        Labels.put("Phone", phone);

        fax = (TextView)findViewById(R.id.BizcardView_Fax);
        Labels.put("Fax", fax);

        // setTextIsSelectable exists from API 11, the level after GINGERBREAD_MR1, so older
        // devices skip it.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            for (TextView label : Labels.values()) {
                label.setTextIsSelectable(true);
            }
        }
    }

    public void FillViewsWithData(BusinessCard card) {
        // Both are assigned in LoadViews; the check skips all filling when the fax view was not
        // found.
        if (fax != null && Labels != null) {
            Labels.get("Company").setText(card.Company);
            Labels.get("Department").setText(card.Department);
            Labels.get("Name").setText(card.Name);
            Labels.get("Position").setText(card.Position);
            Labels.get("Address").setText(card.Address);
            Labels.get("Email").setText(card.Email);
            Labels.get("Website").setText(card.Website);
            // The six-character prefixes ("tel" or "fax" plus three spaces) are what substring(6)
            // strips below before the emptiness test.
            Labels.get("Phone").setText("tel   " + card.Phone);
            Labels.get("Fax").setText("fax   " + card.Fax);

            for (Map.Entry<String, TextView> label : Labels.entrySet()) {
                // A zero mask means setting the text does not create links by itself; links come
                // only from the Linkify calls further down.
                label.getValue().setAutoLinkMask(0);

                String content = label.getValue().getText().toString();

                if (label.getKey().equals("Phone") || label.getKey().equals("Fax")) {
                    // Example: an empty Phone gives "tel   ", which becomes "" here, so the phone
                    // row is hidden even though its text had a prefix.
                    content = content.substring(6);
                }

                if (HelperTools.IsNullOrWhiteSpace(content)) {
                    label.getValue().setVisibility(GONE);

                    // If this label has no content, if it's the department, hide the local label
                    if (label.getKey().equals("Department")) {
                        findViewById(R.id.BizcardView_LocalLabel).setVisibility(GONE);
                    }
                } else {
                    label.getValue().setVisibility(VISIBLE);
                    // Any non-empty field makes the local label visible.
                    findViewById(R.id.BizcardView_LocalLabel).setVisibility(VISIBLE);
                }
            }

            department.setText(card.Department);
            name.setText(card.Name);
            position.setText(card.Position);
            address.setText(card.Address);
            email.setText(card.Email);
            website.setText(card.Website);

            // Each link pass runs only for a non-blank card value, tested on the raw card field
            // rather than the prefixed text, and then StripUnderlines rebuilds that view's text
            // with underline-free spans.
            if (!HelperTools.IsNullOrWhiteSpace(card.Phone)) {
                Linkify.addLinks(Labels.get("Phone"), Linkify.PHONE_NUMBERS);
                StripUnderlines(Labels.get("Phone"));
            }

            if (!HelperTools.IsNullOrWhiteSpace(card.Fax)) {
                Linkify.addLinks(Labels.get("Fax"), Linkify.PHONE_NUMBERS);
                StripUnderlines(Labels.get("Fax"));
            }

            if (!HelperTools.IsNullOrWhiteSpace(card.Address)) {
                Linkify.addLinks(Labels.get("Address"), Linkify.MAP_ADDRESSES);
                StripUnderlines(Labels.get("Address"));
            }

            if (!HelperTools.IsNullOrWhiteSpace(card.Email)) {
                Linkify.addLinks(Labels.get("Email"), Linkify.EMAIL_ADDRESSES);
                StripUnderlines(Labels.get("Email"));
            }

            if (!HelperTools.IsNullOrWhiteSpace(card.Website)) {
                Linkify.addLinks(Labels.get("Website"), Linkify.WEB_URLS);
                StripUnderlines(Labels.get("Website"));
            }
        }
    }

    private void StripUnderlines(TextView label) {
        // Copies the text into a new SpannableString so spans can be removed and added, then sets
        // it back on the view at the end.
        Spannable s = new SpannableString(label.getText());
        URLSpan[] spans = s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span: spans) {
            // Start and end are read before removeSpan, because a removed span no longer has a
            // position in the text.
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The replacement keeps the same URL and covers the same range, so tapping behaves as
            // before and only the underline changes.
            span = new URLSpanNoUnderline(this, span.getURL());
            s.setSpan(span, start, end, 0);
        }
        label.setText(s);
    }
}
