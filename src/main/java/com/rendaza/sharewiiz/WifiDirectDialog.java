/*
 * Shows a progress dialog for one file transfer, with the file name, the direction, bytes done out
 * of the total, the percentage and the transfer speed. The constructor records the file name,
 * whether it can be cancelled and the direction, and onCreate then builds the layout with
 * placeholder text and a spinning bar. Callers then pass a WifiDirectTransferTracker to
 * RefreshDialog repeatedly. RefreshDialog uses views that InitializeGUI looks up, so it only works
 * once the dialog has been shown and created. show and dismiss keep the status field in step, so
 * callers can poll GetDialogStatus.
 */
package com.rendaza.sharewiiz;

import SyteRa.HelperTools;
import SyteRa.WifiDirectTransferTracker;
import SyteRa.WifiDirectTransferTracker.TransferOperation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/*
 * A Dialog To Show The User When A Transfer is in progress. It shows them the amount of data being transfered 
 * as well as the transfer speed.  
 */
public class WifiDirectDialog extends Dialog
{
	/**
	 * Lifecycle of the dialog: the field starts as Closed, the constructor sets Initialized, show
	 * sets Open and dismiss sets Closed again.
	 */
	public enum DialogStatus 
	{
		Initialized, // Initialized but not shown yet. 
		Open, // Dialog is currently open. 
		Closed // The Dialog has been closed. 
	}
	
	public enum Operation 
	{
		Receiving,
		Sending
	}
	
	// The Current Status of the Dialog. 
	private DialogStatus status = DialogStatus.Closed; 
	/**
	 * Applied in onCreate, and the cancel listener is attached only when this is true.
	 */
	private boolean Cancelable = false; 
	private DialogInterface.OnCancelListener Listener = null; 
	
	private String FileName = "N/A"; 
	/**
	 * Chooses the wording and the icon in both InitializeGUI and RefreshDialog, so the two methods
	 * always agree on the direction.
	 */
	private Operation operation; 
	
	/**
	 * These three views stay null until InitializeGUI runs from onCreate.
	 */
	private ProgressBar progressBar;
	private TextView transferSpeed; 
	private TextView progressLabel; 
		  
	public WifiDirectDialog(Activity activity, final String file_name, final TransferOperation transferOperation, boolean isCancelable, DialogInterface.OnCancelListener listener)
	{
		super(activity); 
		
		Cancelable = isCancelable; 
		if( Listener == null )
		{
			// This listener doesn't do anything when the dialog is cancelled. 
			Listener = new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{}; 
			}; 
		}
		
		// This assignment replaces the value set above, so the listener onCreate attaches is
		// always the one the caller passed in.
		Listener = listener; 
		FileName = file_name; 
		// Any value other than Receive, including Send, is treated as Sending.
		if( transferOperation == TransferOperation.Receive )
		{
			operation = Operation.Receiving; 
		}
		else
		{
			operation = Operation.Sending; 
		}
		status = DialogStatus.Initialized; 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.notiflayout);
		// Controls whether the Back key can cancel the dialog.
		setCancelable(Cancelable); 
		if(Cancelable)
			setOnCancelListener(Listener); 
		InitializeGUI(); 
	}

	public void InitializeGUI()
	{
		ImageView img;
		String progressText; 
		String operationText; 
		int operationDrawableResID; 
		
		if(operation == Operation.Receiving)
		{
			progressText = "Received "; 
			operationText = "Receiving:"; 
			operationDrawableResID = R.drawable.ic_action_download_orange;
		}
		else
		{
			progressText = "Shared "; 
			operationText = "Sharing:"; 
			operationDrawableResID = R.drawable.ic_launcher_shared;
		}
		
		
		img = (ImageView)findViewById(R.id.notifimage);
		img.setImageResource(operationDrawableResID);
		
		progressLabel = (TextView)findViewById(R.id.progress); 
		// The total is not known until the first refresh, so the label starts as, for example,
		// "Received 0 of ? B (0%)".
		progressText += "0 of ? B (0%)"; 
		progressLabel.setText(progressText);
		
		((TextView)findViewById(R.id.status)).setText(operationText);
		
		((TextView)findViewById(R.id.dialogtext)).setText(FileName);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		// The bar spins until RefreshDialog first reports a real percentage.
		progressBar.setIndeterminate(true);
		
		transferSpeed = ((TextView)findViewById(R.id.transferspeed)); 
		String transferSpeedText = "Transfer Speed: N/A"; 
		transferSpeed.setText(transferSpeedText);
	}
	
	@Override
	public void show()
	{
		super.show();
		// Status becomes Open only after super.show has returned.
		status = DialogStatus.Open; 
	}
	
	@Override
	public void dismiss()
	{
		// Status reads Closed before the window is actually dismissed.
		status = DialogStatus.Closed; 
		super.dismiss();
	}
	
	public Operation GetOperation()
	{
		synchronized(operation)
		{
			return operation; 
		}
	}
	
	public DialogStatus GetDialogStatus()
	{
		synchronized(status)
		{
			return status; 
		}
	}
	
	public void RefreshDialog(WifiDirectTransferTracker tracker)
	{
		float percentage_complete = tracker.GetCompletedPercentage(); 
		String progressText; 
		// The value is rounded for both the label and the bar, whose maximum is 100. For example,
		// 49.6 gives 50% and 33.4 gives 33%.
		int percentage_complete_integer_value = Math.round(percentage_complete);
		
		if(operation == Operation.Receiving)
			progressText = "Received "; 
		else
			progressText = "Shared "; 
		progressText += GetCompletedSize(tracker) + " of " + GetFileSize(tracker); 
		progressText += " (" + percentage_complete_integer_value + "%)"; 
		
		String speedText = ""; 
		// Only an exact zero shows N/A. Any progress at all, even 0.1, shows the tracker's speed.
		if(percentage_complete == 0)
			speedText = "Transfer Speed: " + "N/A"; 
		else
			speedText = "Transfer Speed: " + tracker.GetTransferSpeed(); 
		
		progressLabel.setText(progressText);
		transferSpeed.setText(speedText);
		
		// The first refresh switches the bar from spinning to showing a fixed amount.
		if(progressBar.isIndeterminate())
			progressBar.setIndeterminate(false);
		progressBar.setProgress(percentage_complete_integer_value);
	}
	
	private String GetFileSize(WifiDirectTransferTracker tracker)
	{
		// PackageLength is the full size of the transfer, formatted as readable text by
		// HelperTools.
		return HelperTools.GetReadableFileSize(tracker.PackageLength); 
	}
	
	private String GetCompletedSize(WifiDirectTransferTracker tracker)
	{
		return HelperTools.GetReadableFileSize(tracker.GetTransferedLength()); 
	}
}
