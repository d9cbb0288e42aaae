/*
 * Background upload step: execute registers a FileTransferTracker for the SFile in Args[0] under
 * its temp folder URL, then hands the file and the AutoResetEvent in Args[1] to
 * ShareService.Provider.UploadFile. On any exception it undoes what it can: it releases the
 * transfer wake lock, deletes the temp folder and blanks the URL.
 */
package com.rendaza.sharewiiz.Activities;

import SyteRa.AutoResetEvent;
import SyteRa.FileTransferTracker;
import SyteRa.SFile;
import SyteRa.SmartThread;

import android.util.Log;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ServiceProvider;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import java.util.ArrayList;
import java.util.List;

// Uploads the shared file; on failure releases the wake lock and deletes the temp folder.
final class FileUploadThread extends SmartThread {
    FileUploadThread(Object... args) {
        super(args);
    }

    @Override
    public void execute() {
        try {
            SFile file = (SFile)this.Args[0];
            FileTransferTracker tracker = new FileTransferTracker(file, FileTransferTracker.FileOperation.Upload, Thread.currentThread());
            // Progress updates from the tracker go to the shared service provider.
            tracker.OnDownloadUpdate = ShareService.Provider;
            // Registration comes before the upload starts, keyed by the temp folder URL that the
            // cleanup below also uses.
            Config.AddToTransferringFiles(file.UniqueTempFolderUrl, tracker);
            ShareService.Provider.UploadFile((SFile) this.Args[0], (AutoResetEvent) this.Args[1]);
        }
        catch (Exception e){
            // Each cleanup step has its own try, so a failure releasing the lock still lets the
            // folder deletion run.
            try{ synchronized (ShareService.Provider.TransferWakeLock) {if (ShareService.Provider.TransferWakeLock != null) ShareService.Provider.TransferWakeLock.release();}} catch (Exception ex){}
            // UniqueTempFolderUrl is blanked after this attempt whether or not the deletion
            // succeeded.
            try{ List<String> files = new ArrayList<>(); files.add(((SFile)this.Args[0]).UniqueTempFolderUrl); ServiceProvider.GetStorage(((SFile)this.Args[0]).UniqueTempFolderUrl).DeleteDirectory(files); }
            catch (Exception ex){Log.e("Automatic Delete of SFile Failed!", ex.getMessage(), ex);}
            ((SFile)this.Args[0]).UniqueTempFolderUrl = "";
        }
    }
}
