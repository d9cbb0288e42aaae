/*
 * Scans barcodes from the camera preview with the ZBar ImageScanner and hands the first decoded
 * text to ShareService.Provider.OnNFCReceive. The camera is opened in onResume and released in
 * onPause, onDestroy and on back, and an autofocus loop runs while previewing is true. Each
 * preview frame is scanned; when the provider accepts a result, the preview stops, the device
 * vibrates and beeps, and the activity closes through Config. Without a usable camera, a cancelled
 * result is set and the activity closes.
 */
package com.rendaza.sharewiiz.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.rendaza.sharewiiz.CameraPreview;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.QRScannerConstants;
import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.ServiceComponents.AndroidTools;
import com.rendaza.sharewiiz.ServiceComponents.ShareService;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRScannerActivity extends SherlockActivity implements Camera.PreviewCallback, QRScannerConstants {
    Camera camera;
    /**
     * Gates the autofocus loop; it is cleared whenever the preview is stopped or the camera is
     * released.
     */
    boolean previewing = true;

    private CameraPreview cameraPreview;
    private ImageScanner imageScanner;

    Handler autoFocusHandler;
    /**
     * Autofocus runs as a loop: each focus result posts this runnable again after 1000 ms, and the
     * loop stops once the camera is null or previewing is false.
     */
    Runnable doAutoFocus = new Runnable() {
        public void run() {
            if ((camera != null) && (previewing))
                camera.autoFocus(autoFocusCB);
        }
    };
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000L);
        }
    };

    @Override
    public void onCreate(Bundle save) {
        super.onCreate(save);
        if (!IsCameraAvailable()) {
            setContentView(R.layout.activity_common_page_framelayout);
            CancelRequest();
        } else {
            // requestWindowFeature must come before setContentView, so the full-screen and
            // keep-screen-on flags are set before the preview is installed.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            autoFocusHandler = new Handler();

            SetupScanner();

            cameraPreview = new CameraPreview(this, this, autoFocusCB);
            setContentView(cameraPreview);
        }
    }

    public void SetupScanner() {
        imageScanner = new ImageScanner();
        // Density 3 on both axes makes ZBar scan every third line, trading detail for speed.
        imageScanner.setConfig(0, net.sourceforge.zbar.Config.X_DENSITY, 3);
        imageScanner.setConfig(0, net.sourceforge.zbar.Config.Y_DENSITY, 3);

        // When the caller passes SCAN_MODES, every symbol type is turned off and only the listed
        // ones are enabled; otherwise ZBar's defaults stay.
        int[] symbols = getIntent().getIntArrayExtra("SCAN_MODES");
        if (symbols != null) {
            imageScanner.setConfig(Symbol.NONE, net.sourceforge.zbar.Config.ENABLE, 0);
            for (int symbol : symbols) {
                imageScanner.setConfig(symbol, net.sourceforge.zbar.Config.ENABLE, 1);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released on pause so it is free while the activity is hidden; onResume
        // opens it again.
        if (camera != null) {
            cameraPreview.setCamera(null);
            camera.cancelAutoFocus();
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            cameraPreview.hideSurfaceView();
            previewing = false;
            camera = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Camera.open() returns null when there is no back-facing camera, so the front camera
            // is tried next; if that also fails, the request is cancelled.
            camera = Camera.open();
            if (camera == null) {

                try {
                    camera = OpenFrontFacingCamera();
                } catch (Exception ex) {
                }
                if (camera == null) {
                    CancelRequest();
                    return;
                }
            }
            cameraPreview.setCamera(camera);
            cameraPreview.showSurfaceView();
            previewing = true;
        } catch (Exception ex) {
            // Any other error while opening leaves the activity open and only shows a toast.
            AndroidTools.ShowToastMsg(this, "Failed to activate camera: " + ex.getMessage(), Toast.LENGTH_LONG);
        }
    }

    /**
     * Opens each front-facing camera in turn and releases the previously opened one, so it returns
     * the last front camera that opened, or null if none opened.
     */
    private Camera OpenFrontFacingCamera() {
        int cameraCount = 0;
        Camera cam = null;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                if (cam != null)
                    cam.release(); // only the last one opened is kept
                cam = null;
                try {
                    cam = Camera.open(camIdx);
                } catch (RuntimeException e) {
                }
            }
        }
        return cam;
    }

    @Override
    public void onDestroy() {
        try {
            ReleaseCamera();
            Config.CloseActivity(this);
            super.onDestroy();
        } catch (Exception ex) {
        }
    }

    public boolean IsCameraAvailable() {
        boolean hasCamera = false;
        try {
            PackageManager pm = getPackageManager();
            // FEATURE_CAMERA_ANY exists only from API 17; older devices check the back and front
            // camera features instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
            else
                hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) ||
                        pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
        } catch (Exception ex) {
        }

        //also check that a camera can actually be found
        if (hasCamera) {
            try {
                // The feature flags are confirmed by counting cameras; if counting throws, the
                // feature result stands.
                if (Camera.getNumberOfCameras() > 0)
                    hasCamera = true;
                else
                    hasCamera = false;
            } catch (Exception ex) {
                return hasCamera;
            }
        } else
            return false;

        return hasCamera;
    }

    public void CancelRequest() {
        try {
            Intent cancel = new Intent();
            cancel.putExtra("ERROR_INFO", "Camera unavailable");
            setResult(Activity.RESULT_CANCELED, cancel);
            AndroidTools.ShowToastMsg(this, "No camera detected.", Toast.LENGTH_LONG);
        } catch (Exception ex) {
        }
        // The activity closes even if setting the result or showing the toast failed.
        Config.CloseActivity(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = parameters.getPreviewSize();

        // Y800 treats the buffer as 8-bit greyscale, which matches the leading luminance bytes of
        // the preview frame.
        Image barcode = new Image(size.width, size.height, "Y800");
        barcode.setData(data);

        int result = imageScanner.scanImage(barcode);
        // scanImage returns the number of symbols found, so a non-zero value means there are
        // results to read.
        if (result != 0) {
            SymbolSet syms = imageScanner.getResults();
            for (Symbol sym : syms) {
                String symData = sym.getData();
                // Only the first symbol with non-empty text is offered to the provider. The loop
                // stops after it whether or not it is accepted, and a rejected code leaves the
                // preview running for later frames.
                if (!TextUtils.isEmpty(symData)) {
                    if (ShareService.Provider.OnNFCReceive(symData)) {
                        // The camera is stopped here but not released; ReleaseCamera releases it
                        // later in onDestroy.
                        camera.cancelAutoFocus();
                        camera.setPreviewCallback(null);
                        camera.stopPreview();
                        previewing = false;
                        VibrateAndBeep();
                        AndroidTools.ShowToastMsg(this, "Scan Complete.", Toast.LENGTH_SHORT);
                        Config.CloseActivity(this);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Same teardown as onPause, but errors are ignored so closing can continue.
     */
    private void ReleaseCamera() {
        try {
            if (camera != null) {
                cameraPreview.setCamera(null);
                camera.cancelAutoFocus();
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                cameraPreview.hideSurfaceView();
                previewing = false;
                camera = null;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Vibrates for 400 ms and plays the default notification sound.
     */
    private void VibrateAndBeep() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(400);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
        r.play();
    }

    @Override
    public void onBackPressed() {
        // Back releases the camera and closes through Config instead of the default back handling.
        try {
            ReleaseCamera();
            Config.CloseActivity(this);
        } catch (Exception ex) {
        }
    }
}
