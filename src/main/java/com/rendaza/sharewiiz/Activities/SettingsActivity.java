/*
 * Settings screen inflated from a preferences XML resource. On create it copies Config.Settings
 * into checkbox, list and text preferences and attaches a listener to each clickable item. On
 * leaving it copies the widget values back, calls Config.Save and clears the preference store.
 * SettingsSaved makes that write-back happen once, and the restart, exit, icon and downloads
 * listeners clear it to force a save before tearing the app down. A background thread fills the
 * account space summary.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.HelperTools;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import java.math.BigDecimal;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.DeviceProfile;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

/**
 * Registered with Config as an invokable activity from onCreate until onDestroy, so messages reach
 * SendMessage only while the screen exists.
 */
public class SettingsActivity extends SherlockPreferenceActivity implements ISWActivity{

    /**
     * The application's default shared preferences, which the preference widgets write to. The
     * store is emptied after each save, and the next LoadSettingsData sets the widgets again from
     * Config.Settings.
     */
    private SharedPreferences preferences;
    /**
     * True once the page has been written back. It is package-visible so the confirm listeners can
     * set it false and force SaveDataToSettings to run.
     */
    boolean SettingsSaved = false;
    /**
     * Thread running AccountSpaceLoader, kept so onDestroy can stop it while it is still alive.
     */
    private Thread GetAccountInfoThread = null;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        addPreferencesFromResource(R.xml.preferences);
        // With readAgain false, the XML defaults are applied only if they were never applied
        // before, so values already in the store are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        Config.RegisterInvokableActivity(this);
        SettingsSaved = false;
        getSupportActionBar().setIcon(R.drawable.ic_menu_login);
        ServiceProvider.SetActivityTitle(this, getSupportActionBar(), "Settings");
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Has to follow addPreferencesFromResource, because every findPreference lookup needs the
        // inflated hierarchy.
        LoadSettingsData();
    }

    /**
     * Sets each widget from Config.Settings and wires its listener, and does nothing when settings
     * are not loaded. One exception in the outer block stops the rest, leaving later preferences
     * with their XML values and no listener. The inner try blocks keep the optional steps from
     * causing that.
     */
    private void LoadSettingsData() {
        try{
            //Set Data
            if(Config.Settings != null){
                //Populate account space info
                GetAccountInfoThread = new Thread(new AccountSpaceLoader(this));
                // The space lookup runs off the UI thread, and the loader posts the finished
                // summary back with runOnUiThread.
                GetAccountInfoThread.start();

                //Account Space OnClick Listener
                Preference pref = findPreference(getResources().getString(R.string.PreferenceAccountSpace));
                pref.setOnPreferenceClickListener(new AccountSpaceInfoListener(this));

                //Upgrade account option
                if(Config.Settings != null && Config.Settings.Email.contains("@guest.example")){
                    pref = findPreference(getResources().getString(R.string.PreferenceUpgradeAccount));
                    pref.setOnPreferenceClickListener(new UpgradeAccountListener(this));
                }else{
                    //hide the option
                    try{
                        // Removal is tried from the category, the root screen and the named
                        // settings screen in turn. The first exception, such as a failed cast or a
                        // null lookup, ends the attempt silently.
                        PreferenceCategory pc = (PreferenceCategory) findPreference(getResources().getString(R.string.PreferenceCategoryRemoteHeading));
                        Preference p = findPreference(getResources().getString(R.string.PreferenceUpgradeAccount));
                        pc.removePreference(p);
                        getPreferenceScreen().removePreference(p);
                        PreferenceScreen ps = (PreferenceScreen)findPreference(getResources().getString(R.string.PreferenceSettingsScreen));
                        ps.removePreference(p);
                    }catch(Exception e){
                        //ignore...
                    }
                }

                //Set properties
                CheckBoxPreference cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceShowNotBarNoti));
                cb.setChecked(Config.Settings.ShowNotifications);

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceAutoOpenD2DMsgs));
                cb.setChecked(Config.Settings.AutoOpenD2DMessages);

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceEditorWindow));
                cb.setChecked(Config.Settings.SkipEditorWindow);

                //Hide App Icon
                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceAppIconKey));
                // The checkbox means the icon is shown, so it holds the inverse of HideAppIcon;
                // SaveDataToSettings inverts it back.
                cb.setChecked(!Config.Settings.HideAppIcon);
                cb.setOnPreferenceClickListener(new HideAppIconListener(this));

                //Device secret (password)
                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceDeviceSecretKey));
                // The box is checked whenever a non-blank secret exists; the secret itself never
                // appears in a widget.
                cb.setChecked(!HelperTools.IsNullOrWhiteSpace(Config.Settings.DeviceShareSecret));
                cb.setOnPreferenceClickListener(new DeviceSecretListener(this));

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceReturnReceipts));
                cb.setChecked(Config.Settings.ShowReturnReceiptNotifications);

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceIncludeContacts));
                cb.setChecked(Config.Settings.IncludeContactsInFriendList);
                // This box and the show-all-options box are written to Config by their click
                // listeners at once; SaveDataToSettings never reads them.
                cb.setOnPreferenceClickListener(new IncludeContactsListener(this));

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceAlwaysShowAllOptionsInShareWindow));
                cb.setChecked(Config.Settings.AlwaysShowAllOptionsInShareWindow);
                cb.setOnPreferenceClickListener(new ShowAllOptionsListener(this));

                //Refresh Rate
                ListPreference lp = (ListPreference) findPreference(getResources().getString(R.string.PreferenceRefreshKey));
                // List values are strings, so the numbers become text here. On save they are
                // parsed back with Long.parseLong and Integer.parseInt, so the list entries must
                // be plain integers.
                lp.setValue(Config.Settings.RefreshRate+"");

                lp = (ListPreference) findPreference(getResources().getString(R.string.PreferenceShowFriendsKey));
                lp.setValue(Config.Settings.MaxFriendsShow+"");

                //Account email & username
                try{
                    // Account details are shown as summaries only. An exception from a missing
                    // provider or missing account info skips the rest of this block, but not the
                    // rest of the setup.
                    findPreference(getResources().getString(R.string.PreferenceAccountEmailKey)).setSummary(Config.Settings.Email);
                    findPreference(getResources().getString(R.string.PreferenceAccountUserNameKey)).setSummary(ShareService.Provider.getDeviceInfo().DeviceName);
                    Preference pref1 = findPreference(getResources().getString(R.string.PreferenceAccountFullNameKey));
                    pref1.setSummary(ShareService.Provider.AccountInfo.FirstName + " " + ShareService.Provider.AccountInfo.LastName);
                }catch(Exception e){
                    //ignore...
                }

                //business card
                Preference pref1 = findPreference(getResources().getString(R.string.BusinessCardSettingsMenuKey));
                // The business card, contact card, legal texts, restart and exit items each get
                // their own listener object, and each holds only the activity reference.
                pref1.setOnPreferenceClickListener(new BusinessCardListener(this));

                pref1 = findPreference(getResources().getString(R.string.ContactCardSettingsMenuKey));
                pref1.setOnPreferenceClickListener(new ContactCardListener(this));

                //set EULA listener
                pref1 = findPreference(getResources().getString(R.string.EULAKey));
                pref1.setOnPreferenceClickListener(new EulaListener(this));

                //set terms and conditions listener
                pref1 = findPreference(getResources().getString(R.string.TermsKey));
                pref1.setOnPreferenceClickListener(new TermsListener(this));

                //set privacy policy listener
                pref1 = findPreference(getResources().getString(R.string.PrivacyPolicyKey));
                pref1.setOnPreferenceClickListener(new PrivacyPolicyListener(this));

                //Restart App listener
                pref1 = findPreference(getResources().getString(R.string.RestartKey));
                pref1.setOnPreferenceClickListener(new RestartAppListener(this));

                //Exit App listener
                pref1 = findPreference(getResources().getString(R.string.ExitKey));
                pref1.setOnPreferenceClickListener(new ExitAppListener(this));

                //Load app version number
                pref1 = findPreference(getResources().getString(R.string.PreferenceAppVersionKey));
                pref1.setSummary(Config.Settings.AppVersion);

                //Load max file auto download size
                EditTextPreference edit = (EditTextPreference) findPreference(getResources().getString(R.string.PreferenceMaxFileAutoDownloadSizeKey));
                // The stored size is in bytes and is shown in units of 1000 * 1000. For example,
                // 5,000,000 is shown as "5" and 2,500,000 as "2.5".
                edit.setText(BigDecimal.valueOf(Config.Settings.MaxFileAutoDownloadSize, 6).stripTrailingZeros().toPlainString());
                // This EditText belongs to the preference's dialog, so its colour and number-only
                // input type apply whenever that dialog opens.
                EditText editTxt = edit.getEditText();
                editTxt.setTextColor(this.getResources().getColor(R.color.white));
                // The dialog's EditText is filled directly as well. SaveDataToSettings reads the
                // preference's stored text, which only OK in the dialog changes.
                editTxt.setInputType(InputType.TYPE_CLASS_NUMBER);
                editTxt.setText(edit.getText());

                //Load downloads path
                pref1 = findPreference(getResources().getString(R.string.PreferenceDownloadsDirectoryKey));
                // Shows the current path. A change goes through DownloadsDirListener, is validated
                // there and ends in an app restart.
                pref1.setSummary(Config.Settings.GetDownloadsFilePath());
                pref1.setOnPreferenceClickListener(new DownloadsDirListener(this));

                //sign out
                pref1 = findPreference(getResources().getString(R.string.PreferenceSignOutKey));
                pref1.setOnPreferenceClickListener(new SignOutListener(this));

                //send feedback
                pref1 = findPreference(getResources().getString(R.string.PreferenceInAppFeedbackKey));
                pref1.setOnPreferenceClickListener(new FeedbackListener(this));
            }

        }catch(Exception ex){
            // Errors are only logged, so a partly set-up screen is still displayed.
            Log.e("Loading Settings Page Error", ex.toString());
        }
    }

    /**
     * Opens the password dialog for the device secret; DeviceSecretListener calls it when the box
     * becomes checked. OK stores a non-blank entry, while Cancel and back press both end in
     * DeviceSecretDialogCancelListener, which unchecks the box.
     */
    final void ShowPasswordDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Set Password");
        alert.setCancelable(true);
        alert.setIcon(R.drawable.ic_share_enter);
        // Set an EditText view to get user input
        EditText input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.white));
        // The password variation masks the typed characters.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        alert.setView(input);

        alert.setPositiveButton("OK", new SetPasswordOkListener(this, input));
        alert.setNegativeButton("Cancel", new SetPasswordCancelListener(this));
        alert.setOnCancelListener(new DeviceSecretDialogCancelListener(this));

        alert.show();
    }

    /**
     * Copies the widget values into Config.Settings and saves them, but only while SettingsSaved
     * is false. An exception, such as Float.parseFloat on an empty size text, is logged and leaves
     * SettingsSaved false. Fields copied before it are already changed in memory, but Config.Save
     * is not called and the store is not cleared.
     */
    final void SaveDataToSettings() {
        try{
            if(!SettingsSaved && Config.Settings != null){
                //Modify Data
                CheckBoxPreference cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceShowNotBarNoti));
                Config.Settings.ShowNotifications = cb.isChecked();

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceAutoOpenD2DMsgs));
                Config.Settings.AutoOpenD2DMessages = cb.isChecked();

                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceEditorWindow));
                Config.Settings.SkipEditorWindow = cb.isChecked();

                //Hide app icon
                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceAppIconKey));
                Config.Settings.HideAppIcon = !cb.isChecked();

                //Return Receipt notifications
                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceReturnReceipts));
                Config.Settings.ShowReturnReceiptNotifications = cb.isChecked();

                //Device secret
                cb = (CheckBoxPreference) findPreference(getResources().getString(R.string.PreferenceDeviceSecretKey));
                // An unchecked box clears the secret; a checked box keeps what
                // SetPasswordOkListener stored.
                if(!cb.isChecked()){
                    Config.Settings.DeviceShareSecret = "";
                }

                //Refresh Rate
                ListPreference lp = (ListPreference) findPreference(getResources().getString(R.string.PreferenceRefreshKey));
                Config.Settings.RefreshRate = Long.parseLong(lp.getValue());

                //Max Friends To Show
                lp = (ListPreference) findPreference(getResources().getString(R.string.PreferenceShowFriendsKey));
                Config.Settings.MaxFriendsShow = Integer.parseInt(lp.getValue());

                //Max file auto download size
                EditTextPreference edit = (EditTextPreference) findPreference(getResources().getString(R.string.PreferenceMaxFileAutoDownloadSizeKey));
                String value = edit.getText().trim();
                // Converts the shown size back to bytes: "2.5" gives Math.round(2.5f * 1,000,000)
                // = 2,500,000. The product is computed in float, so Math.round(float) is used, and
                // it returns an int.
                Config.Settings.MaxFileAutoDownloadSize = Math.round(Float.parseFloat(value) * (1000 * 1000));

                //SAVE CHANGES to file
                Config.Save();

                //Set SettingsSaved
                SettingsSaved = true;

                //Clear Preferences data
                SharedPreferences.Editor editor = preferences.edit();
                // Reached only when every earlier step succeeded; from here on the values live
                // only in Config.Settings.
                editor.clear();
                // commit writes synchronously, so the store is empty before the method returns.
                editor.commit();
            }
        }catch(Exception ex){
            Log.e("Saving Settings Page Error", ex.toString());
        }
    }

    @Override
    public void onDestroy() {
        // Covers exits that skip both onBackPressed and the confirm listeners, so changes are
        // still written back.
        if(!SettingsSaved){
            SaveDataToSettings();
        }
        Config.UnregisterInvokableActivity(this);
        // A loader that is still alive is stopped; any exception from stop is ignored, so the rest
        // of onDestroy still runs.
        if(GetAccountInfoThread != null && GetAccountInfoThread.isAlive()){
            try{
                GetAccountInfoThread.stop();
            }catch(Exception e){
                //ignore
            }
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back button saves first, so leaving with back keeps the changes.
        if(!SettingsSaved){
            SaveDataToSettings();
        }
        // Config.CloseActivity runs before the default back handling finishes the activity.
        Config.CloseActivity(this);
        super.onBackPressed();
    }


    /*SEND/RECEIVE DATA METHODS*/
    final void UpgradeTempAccount(){
        // First step of the guest upgrade. It asks for the new email, prefilled with the device
        // profile's first email when one exists, and OK opens the password prompt through
        // UpgradeEmailOkListener.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Email Address");
        alert.setCancelable(true);
        // Set an EditText view to get user input
        EditText input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.white));
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        try{
            //if device profile found, use emails of user profile
            // get(0) throws on an empty list. The catch leaves the field empty.
            input.setText(DeviceProfile.getUserProfile(this).possibleEmails().get(0));
        }catch(Exception e){
            //ignore
        }
        alert.setView(input);

        // The activity is passed twice: once as the settings screen and once as the activity the
        // password dialog is built on.
        alert.setPositiveButton("OK", new UpgradeEmailOkListener(this, input, this));
        alert.setNegativeButton("Cancel", new UpgradeEmailCancelListener(this));
        alert.setOnCancelListener(new UpgradeEmailDismissListener(this));

        alert.show();
    }

    /**
     * Receives messages delivered through Config, and only CreateContactCard is handled. A Contact
     * in args[0] becomes MeButtonContactCard; null args, an empty array or another type leave the
     * card unchanged. No Config.Save happens here, so the card is stored by a later save, such as
     * the one in SaveDataToSettings.
     */
    @Override
    public void SendMessage(String message, Object[] args){
        if(message.equals("CreateContactCard")){
            if(args != null){
                try{
                    if(args.length > 0 && args[0] instanceof Contact){
                        Contact c = (Contact)args[0];
                        Config.Settings.MeButtonContactCard = c;
                        AndroidTools.ShowToastMsg(this, "Contact card saved.", Toast.LENGTH_SHORT);
                    }
                }catch(Exception e){
                    //ignore
                }
            }
        }
    }
}
