/*
 * Background cleanup: execute takes the SFile from Args[0], wraps its temp folder URL in a
 * one-item list and passes that list to the storage that ServiceProvider picks for that same URL.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.SFile;
import SyteRa.SmartThread;

import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;

import java.util.ArrayList;

// Deletes the temp folder of the file in the first argument.
class DeleteTempFolderThread extends SmartThread {
    final ShareActivity activity;

    DeleteTempFolderThread(ShareActivity activity, Object... args) {
        super(args);
        this.activity = activity;
    }

    public void execute() {
        // Any failure, including an empty Args array or an argument that isn't an SFile, is only
        // printed as a stack trace.
        try {
            SFile imageFile = (SFile) this.Args[0];
            ArrayList<String> tempFiles = new ArrayList<>();
            tempFiles.add(imageFile.UniqueTempFolderUrl);
            ServiceProvider.GetStorage(imageFile.UniqueTempFolderUrl).DeleteDirectory(tempFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
