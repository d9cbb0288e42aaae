/*
 * Shows the first screen of the setup flow, a fragment inflated from fs_startup with sign-in,
 * sign-up and no-account buttons. Each click sends SetupWizard a message through
 * Config.SendActivityMsg: "SwitchTab" with 1 for sign-in or 2 for sign-up, or
 * "ShowCreateTempAccountDialog" for the no-account button.
 */
package com.rendaza.sharewiiz.Activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockFragment;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Data.Config;

public class StartUpActivity extends SherlockFragment {

    private Button signInButton;
    private Button signUpButton;
    private Button noAccountButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return inflater.inflate(R.layout.fs_startup, container, false);
     }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Buttons are wired after onCreateView has inflated the layout. They are looked up through
        // the host activity's views rather than through the view passed in here.
        InitializeGUI();
        super.onViewCreated(view, savedInstanceState);
    }
    
    public void InitializeGUI() {
       signInButton = (Button) this.getActivity().findViewById(R.id.login_button);
       signInButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
        	   // An exception while sending the message is dropped, so a click that fails leaves
        	   // the screen as it is.
        	   try {
               		//Swipe to sign in page.
               		Config.SendActivityMsg(SetupWizard.class, "SwitchTab", 1);
               } catch (Exception e) { }
           }
       });

       signUpButton = (Button) this.getActivity().findViewById(R.id.signup_button);
       signUpButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
            	try {
                		//Swipe to sign up page.
                		Config.SendActivityMsg(SetupWizard.class, "SwitchTab", 2);
                } catch (Exception e) { }
           }
       });
       
       noAccountButton = (Button) this.getActivity().findViewById(R.id.noaccount_button);
       noAccountButton.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
            	try {
                		//Create temp account.
                		Config.SendActivityMsg(SetupWizard.class, "ShowCreateTempAccountDialog");
                } catch (Exception e) { }
           }
       });
       
    }
    
}
