/*
 * Lets the user edit and save a personal business card. onCreate makes sure
 * Config.Settings.SavedBusinessCard exists and points card at it, then InitializeGUI fills nine
 * text boxes from it and keeps them in TextBoxes. GetBusinessCard reads those boxes back into a
 * fresh BusinessCard, which the preview button, SaveBusinessCard and onBackPressed each verify
 * with CheckVerify before acting. Saving replaces the settings card and calls Config.Save; back
 * compares the edits with card to decide whether to ask before leaving.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.BusinessCard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rendaza.sharewiiz.BusinessCardView;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

import java.util.HashMap;

public class BusinessCardActivity extends SHEditorBase {

    /**
     * Text boxes keyed by card field name; GetBusinessCard looks them up by these same keys, so a
     * key renamed in only one place gives a null box and a NullPointerException.
     */
    private HashMap<String, EditText> TextBoxes;
    /**
     * The card shown when the page opened; onBackPressed compares current edits against it to
     * detect unsaved changes.
     */
    private BusinessCard card;

    // ========================== METHODS ===================================
    @Override
    public void onCreate(Bundle savedInstanceState) {
        SetPageLayout(R.layout.businesscardpage_layout);
        SetTitleIcon(R.drawable.ic_actionbar_business_card);
        super.onCreate(savedInstanceState);

        try {
            ServiceProvider.SetActivityTitle(this, this.getSupportActionBar(),
                    "Business Card");

            // Creating an empty card on first use means the setText calls below and the equals
            // check in onBackPressed always have a card to work with.
            if (Config.Settings.SavedBusinessCard == null)
                Config.Settings.SavedBusinessCard = new BusinessCard();
            card = Config.Settings.SavedBusinessCard;

            InitializeGUI();
        } catch (Exception e) {
            // Any failure during setup only shows a toast; the activity stays open.
            AndroidTools
                    .ShowToastMsg(
                            this,
                            "Unexpected Error! If this problem continues, try restarting the app.",
                            Toast.LENGTH_LONG);
        }
    }

    // ===============================================================
    // Custom methods
    // ===============================================================

    private void InitializeGUI() {
        // Each box is filled from card and then registered under its field name, so
        // GetBusinessCard can rebuild the card from exactly these nine entries.
        TextBoxes = new HashMap<String, EditText>();
        EditText nameTextBox = (EditText) findViewById(R.id.businessCardPageName);
        nameTextBox.setText(card.Name);
        TextBoxes.put("Name", nameTextBox);

        EditText companyTextBox = (EditText) findViewById(R.id.businessCardPageCompany);
        companyTextBox.setText(card.Company);
        TextBoxes.put("Company", companyTextBox);

        EditText deptTextBox = (EditText) findViewById(R.id.businessCardPageDepartment);
        deptTextBox.setText(card.Department);
        TextBoxes.put("Department", deptTextBox);

        EditText posTextBox = (EditText) findViewById(R.id.businessCardPagePosition);
        posTextBox.setText(card.Position);
        TextBoxes.put("Position", posTextBox);

        EditText phoneTextBox = (EditText) findViewById(R.id.businessCardPagePhone);
        phoneTextBox.setText(card.Phone);
        TextBoxes.put("Phone", phoneTextBox);

        EditText faxTextBox = (EditText) findViewById(R.id.businessCardPageFax);
        faxTextBox.setText(card.Fax);
        TextBoxes.put("Fax", faxTextBox);

        EditText addressTextBox = (EditText) findViewById(R.id.businessCardPageAddress);
        addressTextBox.setText(card.Address);
        TextBoxes.put("Address", addressTextBox);

        EditText emailTextBox = (EditText) findViewById(R.id.businessCardPageEmail);
        emailTextBox.setText(card.Email);
        TextBoxes.put("Email", emailTextBox);

        EditText webTextBox = (EditText) findViewById(R.id.businessCardPageWebsite);
        webTextBox.setText(card.Website);
        TextBoxes.put("Website", webTextBox);

        // Initialize preview form listener.
        Button previewButton = (Button) findViewById(R.id.businessCardPreviewButton);
        previewButton.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View v) {
                // The preview is built from what is typed now, not from the saved card, so unsaved
                // edits can be previewed.
                BusinessCard previewCard = GetBusinessCard();

                if (!previewCard.CheckVerify())
                    AndroidTools.ShowToastMsg(BusinessCardActivity.this,
                            "Invalid entry.", Toast.LENGTH_SHORT);

                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            BusinessCardActivity.this);
                    View view = getLayoutInflater().inflate(
                            R.layout.previewdialog_layout, null);
                    // Initialize custom user control for display
                    ((BusinessCardView) view
                            .findViewById(R.id.previewBusinessCardView))
                            .FillViewsWithData(previewCard);

                    // Not cancelable, so the Close button is the only way to dismiss the preview.
                    builder.setCancelable(false);
                    builder.setView(view);

                    builder.setNeutralButton("Close",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder.show();
                }
            }
        });

    }

    /**
     * Builds a new BusinessCard on every call and never touches card or the settings card, so
     * callers can verify or compare it without side effects.
     */
    final BusinessCard GetBusinessCard() {
        BusinessCard businessCard = new BusinessCard();
        businessCard.Name = TextBoxes.get("Name").getText().toString();
        businessCard.Company = TextBoxes.get("Company").getText().toString();
        businessCard.Department = TextBoxes.get("Department").getText()
                .toString();
        businessCard.Position = TextBoxes.get("Position").getText().toString();
        businessCard.Phone = TextBoxes.get("Phone").getText().toString();
        businessCard.Fax = TextBoxes.get("Fax").getText().toString();
        businessCard.Address = TextBoxes.get("Address").getText().toString();
        businessCard.Email = TextBoxes.get("Email").getText().toString();
        businessCard.Website = TextBoxes.get("Website").getText().toString();

        return businessCard;
    }

    private void SaveBusinessCard() {
        BusinessCard savedCard = GetBusinessCard();
        // Nothing is stored unless the typed card passes CheckVerify.
        if (!savedCard.CheckVerify()) {
            AndroidTools.ShowToastMsg(BusinessCardActivity.this,
                    "Invalid entry.", Toast.LENGTH_SHORT);
        } else {
            // The settings card is replaced by the new object before Config.Save runs.
            Config.Settings.SavedBusinessCard = savedCard;
            Config.Save();
            AndroidTools.ShowToastMsg(BusinessCardActivity.this,
                    "Business card saved.", Toast.LENGTH_SHORT);
        }
    }

    // ===============================================================
    // Menu Implementation
    // ===============================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getSupportMenuInflater().inflate(
                R.menu.businesscard_page_action_bar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_businessCardPage_cancel:
            Config.CloseActivity(this);
            return true;

        // The page closes after SaveBusinessCard whether or not verification passed; on failure
        // the user only sees the toast.
        case R.id.menu_businessCardPage_save:
            SaveBusinessCard();
            Config.CloseActivity(BusinessCardActivity.this);
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        BusinessCard tempCard = GetBusinessCard();
        // Asks for confirmation only when the edits are valid and differ from card; invalid or
        // unchanged edits fall through to closing right away.
        if(tempCard.CheckVerify() && !card.equals(tempCard)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Exit Without Saving");
            builder.setMessage("You have made changes to your business card. Do you wish to leave this page without saving?");
            builder.setCancelable(false);
            builder.setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Config.CloseActivity(BusinessCardActivity.this);
                        }
                    });
            builder.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Choosing No just dismisses the dialog and keeps the page open with
                            // the edits in place.
                            return;
                        }
                    });

            builder.show();
            
        } else {
            // Closes through Config and then lets the base class handle the back press.
            Config.CloseActivity(BusinessCardActivity.this);
            super.onBackPressed();
        }
    }
}
