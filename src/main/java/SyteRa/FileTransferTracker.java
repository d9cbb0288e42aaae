/*
 * Tracks one file upload or download run by a worker thread. The transfer code reports progress as
 * a count of parts and as a status. Each such change stamps the latest time and fires
 * OnDownloadUpdate with the tracker as sender. Percentage and speed are read under the same lock
 * the setters use. Abort raises a flag, waits for the handling thread, then stops it and marks the
 * transfer Aborted.
 */
package SyteRa;

import java.util.Date;

public class FileTransferTracker {
    /**
     * Set by Abort before it waits on the handling thread, and cleared when the status goes back
     * to InProgress.
     */
    public boolean AbortRequested = false;
    
    /**
     * Compared with TransferFile.NumFileParts, this gives the percentage; with FileLength added,
     * it gives the bytes moved for the speed figure.
     */
    private int CompletedFileParts = 0;
    private TransferStatus Status;
    /**
     * Set only when IncrementCompletedFileParts starts from zero. EndTime is refreshed on every
     * event, so the speed covers the span from the first part to the latest update.
     */
    private Date StartTime;
    private Date EndTime;
    
    public String ExceptionInfo;
    public SFile TransferFile;
    public Thread HandlingThread;
    public IGenericEventHandler OnDownloadUpdate;
    public FileOperation Operation;
    public PendingShareRequest ShareRequest;
    
    public enum FileOperation {
        Download,
        Upload
    }
    
    public enum TransferStatus {
        InProgress,
        Failed,
        Completed,
        Aborted
    }
    
    public FileTransferTracker(SFile file, FileOperation operation, Thread handlingThread) {
        this.TransferFile = file;
        this.Operation = operation;
        this.HandlingThread = handlingThread;
        this.ShareRequest = null;
        this.Status = TransferStatus.InProgress;
        this.ExceptionInfo = "";
        this.AbortRequested = false;
    }
    
    public FileTransferTracker(SFile file, FileOperation operation, Thread handlingThread, PendingShareRequest shareRequest) {
        this.TransferFile = file;
        this.Operation = operation;
        this.HandlingThread = handlingThread;
        this.ShareRequest = shareRequest;
        this.Status = TransferStatus.InProgress;
        this.ExceptionInfo = "";
        this.AbortRequested = false;
    }
    
    public float GetCompletedPercentage() {
        synchronized (this) {
            float completionPercent = 0;
            if (this.TransferFile != null) {
                // For example, 3 of 12 parts gives 25.0.
                completionPercent = ((float)this.CompletedFileParts / (float)this.TransferFile.NumFileParts) * 100;
            }
            return completionPercent;
        }
    }
    
    /**
     * Unlike IncrementCompletedFileParts, this never sets StartTime, so the speed stays "N/A"
     * unless an increment from zero has happened.
     */
    public void SetCompletedFileParts(int numCompletedFileParts) {
        synchronized (this) {
            this.CompletedFileParts = numCompletedFileParts;
        }
        SetDownloadEvent();
    }
    
    public void IncrementCompletedFileParts() {
        synchronized (this) {
            if(this.CompletedFileParts == 0) {
                StartTime = new Date();
            }
            this.CompletedFileParts++;
        }
        SetDownloadEvent();
    }
    
    /**
     * Called only after the setters leave their synchronized blocks. Exceptions thrown by the
     * handler are printed and do not reach the transfer code.
     */
    private void SetDownloadEvent() {
        try {
            SetLatestTransferTime();
            if (this.OnDownloadUpdate != null) {
                this.OnDownloadUpdate.OnEvent(this, null);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }
    
    public TransferStatus GetTransferStatus() {
        synchronized (this) {
            return this.Status;
        }
    }
    
    public void SetTransferStatus(TransferStatus status) {
        synchronized (this) {
            // Going back to InProgress clears an earlier abort request, so a restarted transfer
            // does not see an old flag.
            if (status == TransferStatus.InProgress && this.AbortRequested == true) {
                this.AbortRequested = false;
            }
            this.Status = status;
        }
        SetDownloadEvent();
    }
    
    private void SetLatestTransferTime() {
        synchronized (this) {
            EndTime = new Date();
        }
    }
    
    public String GetTransferSpeed() {
        synchronized (this) {
            String transferSpeed = "N/A";
            if (this.EndTime != null && this.StartTime != null) {
                long start = this.StartTime.getTime();
                long end = this.EndTime.getTime();
                // For example, 5 of 10 parts of a 10,000,000-byte file over 2,500 ms gives
                // 5,000,000 bytes over 2 whole seconds. That is 2,500,000 B/s, shown as "19.1
                // Mb/sec".
                double bytesTransferred = ((double)this.CompletedFileParts / (double)this.TransferFile.NumFileParts) * this.TransferFile.FileLength;

                // whole seconds elapsed
                double seconds = (end - start) / 1000;
                // With parts done and under one second elapsed, the divisor is zero and the rate
                // is infinite, which the check below turns into "N/A".
                double bytesPerSecond = bytesTransferred/seconds;
                // Rates above 512 MiB per second are reported as "N/A".
                if (bytesPerSecond > 512 * 1024 * 1024) {
                    transferSpeed = "N/A";
                } else {
                    long speed = (long) bytesPerSecond;
                    transferSpeed = HelperTools.GetReadableFileSizeInBits(speed) + "/sec";
                }
            } else {
                transferSpeed = "N/A";
            }
            return transferSpeed;
        }
    }
    
    /**
     * Polls the thread once a second and gives up after the eleventh check, about 11 seconds, then
     * stops the thread whether or not it ended. Any exception here, such as a null HandlingThread,
     * is ignored, and the status still becomes Aborted and fires the update event.
     */
    public void Abort() {
        AbortRequested = true;
        int timeout = 0;
        try {
            while (HandlingThread.isAlive()) {
                Thread.sleep(1000);
                if (++timeout > 10) break;
            }
            HandlingThread.stop();
        } catch (Exception e) {}
        SetTransferStatus(TransferStatus.Aborted);
    }
}
