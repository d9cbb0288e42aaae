/*
 * Drives the account-creation form shown as a tab of a setup screen. Register reads the fields,
 * checks that first name, last name, email and password are not blank, and calls the client's
 * CreateNewAccount on a background thread. The credentials and returned account id go into
 * Config.Settings, and a device-name dialog opens on the UI thread. Its OK button calls AddDevice
 * with those stored values on another background thread, saves Config and finishes the host
 * activity with a result code. The fragment registers itself with Config in onViewCreated so that
 * SendMessage can reach it, and unregisters in onDestroy.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.Contact;
import SyteRa.HelperTools;
import SyteRa.ShareWiizClient;
import SyteRa.SmartThread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.Data.DeviceProfile;
import com.rendaza.sharewiiz.ISWActivity;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;

public class RegisterActivity extends SherlockFragment implements ISWActivity
{
    /**
     * Created in onViewCreated and used from both background threads, for account creation and for
     * adding the device.
     */
    ShareWiizClient client;
    private EditText firstNameBox;
    private EditText lastNameBox;
    private EditText emailBox;
    private EditText passwordBox;
    private EditText inviteBox;
    private Button registerButton;
    private static final String[] PROJECTION =
            new String[] { ContactsContract.CommonDataKinds.Contactables.CONTACT_ID, ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME, ContactsContract.CommonDataKinds.Contactables.DATA1 };

    public RegisterActivity()
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_create_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The client must exist before any button wired in InitializeGUI can start a registration.
        client = new ShareWiizClient();
        Config.RegisterInvokableActivity(this);
        InitializeGUI();
        super.onViewCreated(view, savedInstanceState);
    }

    private void InitializeGUI()
    {
        // Captured once so the Register click handler can pass it to PerformRegistration, which
        // uses it as the owner of the progress dialog.
        final FragmentActivity activity = getActivity();

        final String fullTerms = getResources().getString(R.string.termsOfServiceFormat);
        final String termsLink = "terms and conditions";
        final int beginLink = fullTerms.indexOf(termsLink);
        final int endLink = termsLink.length() + beginLink + 1;
        final SpannableString spannable = new SpannableString(fullTerms);
        spannable.setSpan(new UnderlineSpan(), beginLink, endLink, 0);
        spannable.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View v)
            {
                ServiceProvider.ShowTermsAndConditions(getActivity());
            }
        }, beginLink, endLink, android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView termsTextView = (TextView) getActivity().findViewById(R.id.txtTerms);
        termsTextView.setText(spannable);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan, and
        // the terms link would do nothing.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        registerButton = (Button) getActivity().findViewById(R.id.btnRegister);
        registerButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AndroidTools.HideSoftKeyboard(getActivity());
                PerformRegistration(activity);
            }
        });

        TextView tv = (TextView) getActivity().findViewById(R.id.btnSignin);
        tv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Moves the host's action bar navigation to index 1. The fragment is assumed to
                // sit inside a SherlockFragmentActivity using navigation items.
                getSherlockActivity().getSupportActionBar().setSelectedNavigationItem(1);

            }
        });
        firstNameBox = (EditText) getActivity().findViewById(R.id.etxtFirstName);
        lastNameBox = (EditText) getActivity().findViewById(R.id.etxtLastName);
        emailBox = (EditText) getActivity().findViewById(R.id.etxtEmail);
        passwordBox = (EditText) getActivity().findViewById(R.id.etxtPass);
        inviteBox = (EditText) getActivity().findViewById(R.id.etxtInviteCode);

        // Runs last because it writes into the EditText fields found just above.
        TryToAutoFill();

    }

    @Override
    public void onDestroy()
    {
        // Exceptions from unregistering are ignored so super.onDestroy always runs.
        try
        {
            Config.UnregisterInvokableActivity(this);
        }
        catch (Exception x)
        {

        }
        super.onDestroy();

    }

    /**
     * Fills the email and name boxes from the device owner's profile as a best effort. The profile
     * lookup failing leaves every box untouched. Email and name are filled in separate try blocks,
     * so an empty list for one does not stop the other.
     */
    private void TryToAutoFill()
    {
        DeviceProfile.UserProfile selectedProfile = null;
        try
        {
            DeviceProfile profile = new DeviceProfile();
            selectedProfile = profile.getUserProfile(getActivity());
        }
        catch (Exception e1)
        {
            return;
        }

        try
        {
            String email = selectedProfile.possibleEmails().get(0);
            emailBox.setText(email);
        }
        catch (Exception e2)
        {
        }
        try
        {
            String name = selectedProfile.possibleNames().get(0);
            String[] namePieces = name.split(" ");
            //this is the best guess
            firstNameBox.setText(namePieces[0]);
            // The name is split on single spaces. "Ana Maria Lopez" gives first "Ana" and last
            // "Maria", and "Lopez" is dropped. A one-word name sets only the first box, then the
            // index fails and the catch leaves the last name as it was.
            lastNameBox.setText(namePieces[1]);

        }
        catch (Exception e)
        {
        }

    }

    final void PerformRegistration(final Activity activity)
    {
        try
        {
            final String firstName = firstNameBox.getText().toString();
            final String lastName = lastNameBox.getText().toString();
            final String email = emailBox.getText().toString();
            final String password = passwordBox.getText().toString();
            final String invite = inviteBox.getText().toString();
            // The invite code may be blank. Only the trimmed values are checked, and the untrimmed
            // text is what gets sent.
            if (firstName.trim().isEmpty() || lastName.trim().isEmpty() || email.trim().isEmpty() || password.trim().isEmpty())
            {
                String errorMsg = "One or more required fields are not valid";

                AndroidTools.ShowToastMsg(getActivity(), errorMsg, Toast.LENGTH_SHORT);
                return;
            }
            // The dialog is opened here on the UI thread and closed by whichever runnable the
            // worker posts back, on success or on failure.
            AndroidTools.ShowProgressDialog(activity, "Please Wait...", false, null);

            // SmartThread keeps the constructor arguments in Args in the same order, which the
            // reads below rely on.
            Thread t = new Thread(new SmartThread(firstName, lastName, email, password, invite)
            {
                @Override
                public void run()
                {
                    try
                    {
                        String firstName = (String) Args[0];
                        String lastName = (String) Args[1];
                        String email = (String) Args[2];
                        String password = (String) Args[3];
                        String invite = (String) Args[4];

                        String result = client.CreateNewAccount(firstName, lastName, email, password, invite);

                        // Case-insensitive substring test on the server reply. A match shows a
                        // toast and throws, so the settings are not written and the catch only
                        // closes the progress dialog.
                        if (result.toLowerCase().contains("already exist"))
                        {
                            AndroidTools.ShowToastMsg(getActivity(), "Account already exists. Please sign in.", Toast.LENGTH_LONG);
                            throw new Exception("Account already exists.");
                        }

                        Config.Settings.Email = email;
                        Config.Settings.Password = password;

                        // The whole reply string is kept as the account id. ShowEnterDeviceName's
                        // AddDevice call reads Email, Password and AccountID, so these writes must
                        // happen first.
                        Config.Settings.AccountID = result;

                        getActivity().runOnUiThread(new Runnable()
                        {

                            public void run()
                            {
                                AndroidTools.ShowToastMsg(getActivity(), "Registration complete!", Toast.LENGTH_SHORT);
                                AndroidTools.CloseProgressDialog();
                                // The device model string is offered as the default device name.
                                ShowEnterDeviceName(Build.MODEL);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        // Any failure here, such as a network error or a null reply, only closes
                        // the progress dialog. The duplicate-account case is the only one that
                        // shows a message.
                        getActivity().runOnUiThread(new Runnable()
                        {

                            public void run()
                            {
                                AndroidTools.CloseProgressDialog();

                            }
                        });
                    }
                }
            }

            );

            t.start();
        }
        catch (Exception e)
        {
            // Catches only errors raised before the worker starts, such as reading the fields.
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Finish the activity with the result that signals a successful account creation
     */
    final void OnRegistrationSuccess()
    {

        // The Handler binds to the calling thread's looper. It is only called from a runnable run
        // on the UI thread, so the posted work runs on the main thread.
        final Handler h = new Handler();

        h.post(new Runnable()
        {
            @Override
            public void run()
            {
                // A static flag on SetupWizard that other code can read after this activity
                // finishes.
                SetupWizard.SetupSuccessful = true;

                AndroidTools.ShowToastMsg(getActivity(), "Thank you for using ShareWiiz!", Toast.LENGTH_SHORT);
                getActivity().setResult(3156);
                Config.CloseActivity(getActivity());
            }
        });

    }

    private void InviteContacts()
    {
        // Asks the SetupWizard activity, through Config's message routing, to open its contact
        // selector, with no arguments.
        Config.SendActivityMsg(SetupWizard.class, "ShowAndroidContactSelector", new Object[0]);

    }

    final void ShowEnterDeviceName(final String suggestName)
    {
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setCancelable(false);
        builder.setTitle("Enter Device Name");
        // The buttons get null listeners here and real ones in onShow. Clicking does not
        // auto-dismiss the dialog, so it stays open on an invalid name or a failed request.
        builder.setPositiveButton("OK", null);
        builder.setNegativeButton("Cancel", null);
        // Repeats the Cancel button's steps if the dialog is cancelled some other way.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                AndroidTools.CloseProgressDialog();
                AndroidTools.ShowToastMsg(getActivity(), "Login canceled.", Toast.LENGTH_SHORT);
                AndroidTools.HideSoftKeyboard(getActivity());
                dialog.dismiss();

            }
        });

        final EditText text = new EditText(getActivity());
        text.setTextColor(getResources().getColor(R.color.white));
        text.setSelectAllOnFocus(true);
        text.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // A blank suggestion leaves the box empty.
        if (!HelperTools.IsNullOrWhiteSpace(suggestName))
            text.setText(suggestName);

        builder.setView(text);

        final AlertDialog dialog = builder.create();
        // getButton returns the buttons only once the dialog is shown, so their listeners are
        // attached here.
        dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {

            @Override
            public void onShow(DialogInterface shownDialog)
            {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {

                            String input = text.getText().toString();

                            if (HelperTools.IsNullOrWhiteSpace(input))
                            {
                                AndroidTools.ShowToastMsg(getActivity(), "Invalid device name.", Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                final String deviceName = input;
                                AndroidTools.HideSoftKeyboard(getActivity());

                                AndroidTools.ShowProgressDialog(getActivity(), "Signing in...", false, null);
                                new Thread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        try
                                        {
                                            // Registers the device under the account stored during
                                            // account creation, along with the push messaging id
                                            // from the service provider. The returned id becomes
                                            // DeviceID.
                                            Config.Settings.DeviceID =
                                                    client.AddDevice(Config.Settings.Email, Config.Settings.Password, Config.Settings.AccountID, deviceName, "Android",
                                                            ShareService.Provider.GetGCMDeviceID());

                                            // Persists the credentials and DeviceID before the
                                            // success path closes the activity.
                                            Config.Save();

                                            getActivity().runOnUiThread(new Runnable()
                                            {

                                                public void run()
                                                {

                                                    AndroidTools.CloseProgressDialog();
                                                    dialog.dismiss();
                                                    // Runs after the dialog is dismissed, so the
                                                    // activity closes with no dialog still attached.
                                                    OnRegistrationSuccess();

                                                }
                                            });

                                        }
                                        catch (Exception e)
                                        {
                                            // The name dialog stays open, so OK tries again.
                                            getActivity().runOnUiThread(new Runnable()
                                            {

                                                public void run()
                                                {
                                                    AndroidTools.CloseProgressDialog();
                                                    AndroidTools.ShowToastMsg(getActivity(), "Login Failed: Please make sure you are connected to the internet.", Toast.LENGTH_LONG);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                        catch (Exception e)
                        {
                        }
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Closes the progress dialog too, then ends registration at this step
                        // without adding a device.
                        AndroidTools.CloseProgressDialog();
                        AndroidTools.ShowToastMsg(getActivity(), "Login canceled.", Toast.LENGTH_SHORT);
                        AndroidTools.HideSoftKeyboard(getActivity());
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Only "HandleImportedContacts" is acted on, and other messages are ignored. Args[0] is taken
     * to be an ArrayList of Contact, and the work is posted to the UI thread.
     */
    @Override
    public void SendMessage(String msg, Object[] args)
    {
        if (msg.equals("HandleImportedContacts"))
        {
            getActivity().runOnUiThread(new SmartThread(args)
            {

                @Override
                public void execute()
                {
                    ArrayList<Contact> selectedContacts = (ArrayList<Contact>) Args[0];
                    for (Contact c : selectedContacts)
                    {
                    }
                }
            });
        }
    }

}
