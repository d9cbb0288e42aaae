/*
 * Supplies one row view per FileTransferTracker, reusing a recycled row when the list offers one
 * and building it in code otherwise. Every call refills the row's three children by index from the
 * tracker's current percentage, status, operation and speed. Redrawing the list therefore
 * refreshes the progress shown.
 */
package com.rendaza.sharewiiz;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import SyteRa.FileTransferTracker;
import SyteRa.FileTransferTracker.TransferStatus;
import SyteRa.HelperTools;

import java.util.ArrayList;

/**
 * Rows of the transfers list: the file name, a progress bar and a status line
 * ("Download - In Progress - 40% - 1.2 Mb/sec"). The row views are built in code.
 */
public class TransfersListAdapter extends ArrayAdapter<FileTransferTracker>
{
	private final Activity activity;

	public TransfersListAdapter(Activity context, ArrayList<FileTransferTracker> transfers)
	{
		super(context, 0, transfers);
		activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is taken to be one built below, and its children are read back as 0, 1
		// and 2, so the build order must stay name, bar, status.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null)
		{
			// Converts 8 dp to pixels; at density 2.0 the padding is 16 px.
			int padding = (int) (8 * activity.getResources().getDisplayMetrics().density);
			row = new LinearLayout(activity);
			row.setOrientation(LinearLayout.VERTICAL);
			row.setPadding(padding, padding, padding, padding);
			TextView name = new TextView(activity);
			name.setTextSize(18);
			row.addView(name);
			ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
			bar.setMax(100);
			row.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			row.addView(new TextView(activity));
		}

		FileTransferTracker transfer = getItem(position);
		float percent = transfer.GetCompletedPercentage();
		// A NaN or infinite percentage is shown as 0, so the int cast and the bar get a usable
		// value.
		if (Float.isNaN(percent) || Float.isInfinite(percent))
			percent = 0;
		TransferStatus status = transfer.GetTransferStatus();
		// A completed transfer shows a full bar whatever percentage it reports.
		if (status == TransferStatus.Completed)
			percent = 100;

		// Only an in-progress transfer adds percent and speed; any other status shows just the
		// operation and the status name.
		String statusText = transfer.Operation + " - " + (status == TransferStatus.InProgress ? "In Progress" : status.toString());
		if (status == TransferStatus.InProgress)
			statusText += " - " + (int) percent + "% - " + transfer.GetTransferSpeed();

		((TextView) row.getChildAt(0)).setText(transfer.TransferFile.FileName + " (" + HelperTools.GetReadableFileSize(transfer.TransferFile.FileLength) + ")");
		((ProgressBar) row.getChildAt(1)).setProgress((int) percent);
		((TextView) row.getChildAt(2)).setText(statusText);
		return row;
	}
}
