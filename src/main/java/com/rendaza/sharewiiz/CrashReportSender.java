/*
 * Sends a crash report by email once and then ends the app. When reporting is not disabled, the
 * report is serialized to JSON and mailed with one fixed address as both sender and recipient. The
 * flag is then set, shared state is cleaned up, wake locks are released and the process is killed.
 */
package com.rendaza.sharewiiz;

import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;

public class CrashReportSender implements ReportSender {
    @Override
    public void send(CrashReportData errorContent) {
        try {
            if (Config.DisableBugReporting) return;
        } catch (Exception ignored) {}

        try {
            String recipient = "crash-reports@mail.example";
            String reportJson = errorContent.toJSON().toString();

            Email mail = new Email("crash-reports@mail.example", "MAIL_PASSWORD_PLACEHOLDER");

            mail.setFrom(recipient);
            mail.setTo(new String[]{recipient});
            mail.setSubject("ShareWiiz Android Bug Report");
            mail.setBody(reportJson);
            mail.send();

            // Set before the process ends, so a later report in the same run is skipped.
            Config.DisableBugReporting = true;

            // Cleanup
            try {
                Config.Cleanup();

                if (ShareService.Provider != null) {
                    ShareService.Provider.ReleaseWakeLock();
                    ShareService.Provider.ReleaseWifiDirectWakeLock();
                }
            } catch (Exception ignore) {}

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception ex) {
            ex.toString();
        }

        // Reached only when the send path throws, because a successful send kills the process
        // first.
        ShareWiiz.ClearAllAppData();
    }
}
