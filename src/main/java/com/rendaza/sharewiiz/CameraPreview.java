/*
 * Hosts a SurfaceView that fills the frame and drives the camera preview from that surface's
 * lifecycle. setCamera and surfaceCreated both try to start the preview, surfaceChanged restarts
 * it, and surfaceDestroyed stops it. The surfaceReady flag records whether the surface exists, so
 * setCamera only starts the preview once there is a surface to draw on.
 */
package com.rendaza.sharewiiz;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Full-screen camera preview for the scanner. The preview runs while a camera is set and the
 * surface exists; every frame goes to the preview callback and autofocus starts with the preview.
 */
public class CameraPreview extends FrameLayout implements SurfaceHolder.Callback
{
	private final SurfaceView surfaceView;
	private final Camera.PreviewCallback previewCallback;
	private final Camera.AutoFocusCallback autoFocusCallback;
	private Camera camera;
	/**
	 * Set true in surfaceCreated and false in surfaceDestroyed; setCamera reads it to choose
	 * between starting the preview now or leaving it to surfaceCreated.
	 */
	private boolean surfaceReady = false;

	public CameraPreview(Context context, Camera.PreviewCallback previewCb, Camera.AutoFocusCallback autoFocusCb)
	{
		super(context);
		previewCallback = previewCb;
		autoFocusCallback = autoFocusCb;
		surfaceView = new SurfaceView(context);
		surfaceView.getHolder().addCallback(this);
		addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setCamera(Camera newCamera)
	{
		camera = newCamera;
		if (camera != null && surfaceReady)
			StartPreview();
	}

	public void showSurfaceView()
	{
		surfaceView.setVisibility(View.VISIBLE);
	}

	public void hideSurfaceView()
	{
		surfaceView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		surfaceReady = true;
		StartPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
		if (camera == null)
			return;
		try
		{
			// The running preview is stopped before StartPreview reapplies orientation and display
			// for the new surface size; an exception here, such as when no preview is running, is
			// ignored.
			camera.stopPreview();
		}
		catch (Exception e) { }
		StartPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		surfaceReady = false;
		try
		{
			if (camera != null)
				camera.stopPreview();
		}
		catch (Exception e) { }
	}

	/**
	 * Does nothing without a camera, which is why surfaceCreated can call it unconditionally. The
	 * display must be attached before startPreview, and autofocus is only requested once the
	 * preview runs; any exception along the way is ignored.
	 */
	private void StartPreview()
	{
		if (camera == null)
			return;
		try
		{
			// The sensor is landscape; turn the picture upright for a portrait screen.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
				camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceView.getHolder());
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			camera.autoFocus(autoFocusCallback);
		}
		catch (Exception e) { }
	}
}
