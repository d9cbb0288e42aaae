/*
 * Validates the path typed in the downloads directory dialog. When the path names an existing
 * directory, it asks the user to confirm the app restart that the change needs.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.HelperTools;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;

import java.io.File;

class DownloadsDirOkClickListener implements android.view.View.OnClickListener {
    final DownloadsDirDialogShowListener owner;
    DownloadsDirOkClickListener(DownloadsDirDialogShowListener downloadsDirDialogShowListener) {
        this.owner = downloadsDirDialogShowListener;
    }
    @Override
    public void onClick(View v) {
        try{

        	//read the entered path
        	String path = owner.dirInput.getText().toString().trim();

        	//check path
        	if(HelperTools.IsNullOrWhiteSpace(path)){
        		// Trimmed input that is empty or whitespace is rejected, and the input dialog
        		// stays open so the user can correct it.
        		AndroidTools.ShowToastMsg(owner.owner.settingsActivity, "Invalid entry.", Toast.LENGTH_SHORT);
        	}else if(!new File(path).exists()){
        		// Existence is checked before isDirectory, so a missing path and a plain file each
        		// get their own message.
        		AndroidTools.ShowToastMsg(owner.owner.settingsActivity, "Directory does not exist.", Toast.LENGTH_LONG);
        	}else if(!new File(path).isDirectory()){
        		AndroidTools.ShowToastMsg(owner.owner.settingsActivity, "Specified path is not a directory.", Toast.LENGTH_LONG);
        	}else{
        		// The restart prompt cannot be cancelled by back press, so the user must choose
        		// Yes or No. Yes stores the path and restarts the app.
        		AndroidTools.CreateYesNoDialog(owner.owner.settingsActivity, "Restart Required", 
                        "Changing the downloads directory requires an app restart. Do you want to continue?\n\nNote: Restarting will cancel all ongoing transfers.", 
                        new String[]{"Yes", "No"}, 
                        new DialogInterface.OnClickListener[]{
                		new DownloadsDirRestartConfirmListener(this, path),
                		new DownloadsDirRestartCancelListener(this)
                }).setCancelable(false).show();

        		// The input dialog closes only on this valid branch, after the prompt has been
        		// shown.
        		owner.dialog.dismiss();
        	}

        }catch(Exception e){
        	//ignore;
        }
    }
}
