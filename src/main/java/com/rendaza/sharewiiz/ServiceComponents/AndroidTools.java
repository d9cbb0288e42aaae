/*
 * Static helpers for the app's Android work: toasts, progress and transfer dialogs, opening files
 * and links, clipboard, connectivity checks, a device id, NFC tag writes, icon lookup and a
 * feedback form. The class keeps one shared progress dialog and one shared Wi-Fi Direct transfer
 * dialog in static fields, so at most one of each exists. The show methods create or reuse these
 * dialogs, and CloseProgressDialog dismisses and clears both so the next show builds a new one.
 * Methods that may be called off the UI thread post their dialog or toast work through
 * runOnUiThread.
 */
package com.rendaza.sharewiiz.ServiceComponents;

import SyteRa.BusinessCard;
import SyteRa.Contact;
import SyteRa.ContactList;
import SyteRa.Event;
import SyteRa.Event.EventTracker;
import SyteRa.GenericEventReceiver;
import SyteRa.HelperTools;
import SyteRa.IDisplayable;
import SyteRa.KeyValuePair;
import SyteRa.Link;
import SyteRa.Location;
import SyteRa.Movie;
import SyteRa.Music;
import SyteRa.Note;
import SyteRa.SFile;
import SyteRa.SWUserServiceConnector;
import SyteRa.SmartThread;
import SyteRa.Site;
import SyteRa.WifiDirectTransferTracker;
import SyteRa.WifiDirectTransferTracker.TransferOperation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.rendaza.sharewiiz.R;
import com.rendaza.sharewiiz.Activities.MainActivity;
import com.rendaza.sharewiiz.Data.Config;
import com.rendaza.sharewiiz.ShareViaNfcActivity;
import com.rendaza.sharewiiz.WifiDirectDialog;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.ndeftools.Message;
import org.ndeftools.MimeRecord;
import org.ndeftools.externaltype.AndroidApplicationRecord;

public class AndroidTools 
{
	/**
	 * The shared progress dialog, created by ShowProgressDialog and reused while non-null; set
	 * back to null by CloseProgressDialog and by the tracker overload of ShowWifiDirectDialog.
	 */
	static AlertDialog dialog = null;
	/**
	 * The shared transfer dialog; it is only built when null, and later calls refresh it until
	 * CloseProgressDialog clears it.
	 */
	static WifiDirectDialog wifiDialog = null;
	
	public enum AppEventType
	{
		MainActivityOpen,
		CreatingTempAccount,
		CreatedTempAccount,
		OnWelcomePage,
		OnLoginPage,
		OnRegisterPage,
		OnEULA,
		OnTutorial1,
		OnTutorial2,
		OnTutorial3,
		OnTutorial4,
		OnTutorial5,
		OnShareWindow,
		OnAppClose,
	}
	
	/**
	 * Posts the toast to the UI thread, so background threads can call it; the SmartThread carries
	 * activity, text and length in Args. A null in any argument shows nothing.
	 */
	public static void ShowToastMsg(final Activity activity, final String msg, final Integer toastLength )
	{
		if(activity != null && msg != null && toastLength != null)
		{
			try
			{
				activity.runOnUiThread(new SmartThread(new Object  [] { activity, msg, toastLength })
				{
					@Override
					public void run()
					{
						try
						{
							Toast.makeText((Context)Args[0], (String)Args[1], (Integer)Args[2]).show(); 
						}
						catch(Exception ex){}
					}
				});
			}
			catch(Exception ex){}
		}
	}
	
	/**
	 * Unlike the Activity overload, this one builds the toast on the calling thread; null
	 * arguments show nothing and errors are swallowed.
	 */
	public static void ShowToastMsg(Context context, String msg, Integer toastLength )
	{
		if(context != null && msg != null && toastLength != null)
		{
			try
			{
				Toast.makeText(context, msg, toastLength).show(); 
			}
			catch(Exception ex)
			{
			}
		}
	}
	
	
	/**
	 * Picks a MIME type from the path suffix and starts a view intent. For example, "report.pdf"
	 * gets "application/pdf". The endsWith checks are case-sensitive and run in order, and the
	 * first match wins, so "REPORT.PDF" skips every branch and reaches the MimeTypeMap fallback.
	 */
	public static void OpenFile(Context context, File fileToOpen)
	{
		Uri file = Uri.fromFile(fileToOpen); 
		
			 
		Intent fileopenintent = new Intent(Intent.ACTION_VIEW);
		if(fileToOpen.toString().endsWith(".apk")) 
		{ 
			fileopenintent.setDataAndType(file , "application/vnd.android.package-archive"); 
		} 
		else if(fileToOpen.toString().endsWith(".doc") || fileToOpen.toString().endsWith(".docx")) 
		{ 
			fileopenintent.setDataAndType(file , "application/msword"); 
		} 
		else if(fileToOpen.toString().endsWith(".pdf"))
		{ 
			fileopenintent.setDataAndType(file , "application/pdf"); 
		} 
		else if(fileToOpen.toString().endsWith(".ppt") || fileToOpen.toString().endsWith(".pptx"))
		{ 
			fileopenintent.setDataAndType(file , "application/vnd.ms-powerpoint"); 
		} 
		else if(fileToOpen.toString().endsWith(".xls") || fileToOpen.toString().endsWith(".xlsx"))
		{ 
			fileopenintent.setDataAndType(file , "application/vnd.ms-excel"); 
		} 
		else if(fileToOpen.toString().endsWith(".rtf"))
		{ 
			fileopenintent.setDataAndType(file , "application/rtf"); 
		} 
		else if(fileToOpen.toString().endsWith(".wav") || fileToOpen.toString().endsWith(".mp3"))
		{ 
			fileopenintent.setDataAndType(file , "audio/x-wav"); 
		}
		else if(fileToOpen.toString().endsWith(".gif"))
		{ 
			fileopenintent.setDataAndType(file , "image/gif"); 
		} 
		else if(fileToOpen.toString().endsWith(".jpg") || fileToOpen.toString().endsWith(".jpeg"))
		{ 
			fileopenintent.setDataAndType(file , "image/jpeg"); 
		} 
		else if(fileToOpen.toString().endsWith(".png"))
		{ 
			fileopenintent.setDataAndType(file , "image/png"); 
		}
		else if(fileToOpen.toString().endsWith(".gif"))
		{ 
			fileopenintent.setDataAndType(file , "image/gif"); 
		}
		else if(fileToOpen.toString().endsWith(".bmp"))
		{ 
			fileopenintent.setDataAndType(file , "image/bmp"); 
		} 
		else if(fileToOpen.toString().endsWith(".txt"))
		{ 
			fileopenintent.setDataAndType(file , "text/plain"); 
		} 
		else if(fileToOpen.toString().endsWith(".csv"))
		{ 
			fileopenintent.setDataAndType(file , "text/csv"); 
		} 
		else if(fileToOpen.toString().endsWith(".xml"))
		{ 
			fileopenintent.setDataAndType(file , "text/xml"); 
		} 
		else if(fileToOpen.toString().endsWith(".htm") || fileToOpen.toString().endsWith(".html"))
		{ 
			fileopenintent.setDataAndType(file , "text/html");
		}
		else if(fileToOpen.toString().endsWith(".php"))
		{ 
			fileopenintent.setDataAndType(file , "text/php");
		}
		else if(fileToOpen.toString().endsWith(".3gp") || fileToOpen.toString().endsWith(".mpg") || fileToOpen.toString().endsWith(".mpeg") || fileToOpen.toString().endsWith(".mpe") || fileToOpen.toString().endsWith(".mp4") || fileToOpen.toString().endsWith(".avi")) 
		{ 
			fileopenintent.setDataAndType(file , "video/*"); 
		} 
		else if(fileToOpen.toString().endsWith(".jar")) 
		{
			fileopenintent.setDataAndType(file, "application/java-archive");
		}
		else if(fileToOpen.toString().endsWith(".zip")) 
		{
			fileopenintent.setDataAndType(file, "application/zip");
		}
		else if(fileToOpen.toString().endsWith(".rar")) 
		{
			fileopenintent.setDataAndType(file, "application/x-rar-compressed");
		}
		else if(fileToOpen.toString().endsWith(".gz")) 
		{
			fileopenintent.setDataAndType(file, "application/gzip");
		}
		else
		{
			
			try
			{
				String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(fileToOpen).toString());
				String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				if (mimetype != null) 
				{
				    fileopenintent.setDataAndType(Uri.fromFile(fileToOpen),mimetype);
				}
				else
				{
					throw new Exception();
				}
			}
		    catch(Exception e)
		    {
		    	fileopenintent.setDataAndType(file , "*/*"); 
		    }
		}
		  
		// A new-task flag lets the intent start from a context that is not an Activity.
		fileopenintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Config.StartActivitySimple(context,fileopenintent);
	}
	
	/**
	 * Shows a plain progress dialog in place of the transfer dialog. When a transfer dialog
	 * exists, CloseProgressDialog first clears both shared dialogs, so a new progress dialog is
	 * built. Otherwise any existing progress dialog is reused with the new text.
	 */
	public static void ShowWifiDirectDialog(Activity activity, final String msg , final boolean cancelable , final OnCancelListener onCancel)
	{
		if(activity != null)
		{
			// A null listener is replaced by one that does nothing, so ShowProgressDialog never
			// falls back to its own dismiss-on-cancel listener here.
			final OnCancelListener cancelListener = onCancel != null ? onCancel :
			
			new OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog)
				{
				}
			};
			
			activity.runOnUiThread(new SmartThread(new Object  [] { activity, cancelListener })
			{
				@Override
				public void run()
				{
					try 
					{
						if(wifiDialog != null)
						{
							CloseProgressDialog();
						}
						
						ShowProgressDialog(((Activity) Args[0]) , msg , cancelable, ((OnCancelListener) Args[1]));
					}
					catch (Exception ex)
					{
					}
				}
			});
		}
	}
	
	/**
	 * Switches the screen to the transfer dialog. On the UI thread it first dismisses and clears
	 * the progress dialog. The first call builds and shows a WifiDirectDialog for the file and
	 * operation; later calls only pass a non-null tracker on to RefreshDialog. A null activity
	 * throws here, and the outer catch swallows it.
	 */
	public static void ShowWifiDirectDialog(final Activity activity, final String fileName, final WifiDirectTransferTracker tracker, 
			final TransferOperation operation, final boolean cancelable, final OnCancelListener onCancel)
	{
		try
		{
			final OnCancelListener cancelListener = onCancel != null ? onCancel :
				
				new OnCancelListener() 
				{
					public void onCancel(DialogInterface dialog)
					{
					}
				};
				
				activity.runOnUiThread(new SmartThread(new Object  [] { activity, cancelListener })
				{
					@Override
					public void run()
					{
						try 
						{
							if(dialog != null)
							{
								dialog.dismiss();
							}
							
							dialog = null;
						}
						catch (Exception ex){}
						
						if(wifiDialog == null)
						{
							wifiDialog = new WifiDirectDialog(
									((Activity) Args[0]), 
									fileName, 
									operation, 
									cancelable,
									((OnCancelListener) Args[1]));
							
							wifiDialog.show();
						}
						else if (tracker != null) // the receiver calls again without one to show the dialog it has
						{
							wifiDialog.RefreshDialog(tracker);
						}
						
					}
				});
		}
		catch (Exception ex)
		{
		}
	}
	
	/**
	 * Reuses the shared dialog when it exists: it updates the title, cancelability and listener
	 * and shows it again, then returns. Otherwise it builds an AlertDialog whose only view is an
	 * indeterminate ProgressBar. Without a caller listener, cancelling dismisses the shared dialog
	 * if it is showing.
	 */
	public static void ShowProgressDialog(Context context, String msg , boolean cancelable, OnCancelListener onCancel)
	{
		final OnCancelListener cancelListener = onCancel != null ? onCancel :
			
		new OnCancelListener() 
		{
			public void onCancel(DialogInterface dialog)
			{
				try
				{
					if(AndroidTools.dialog.isShowing())
					{
						AndroidTools.dialog.dismiss();
					}
				}
				catch(Exception e)
				{}
			}
		};

		try
		{
			if(dialog != null)
			{
				dialog.setTitle(msg);
				dialog.setCancelable(cancelable);
				dialog.setOnCancelListener(cancelListener);
				dialog.show();
				return;
			}
		}
		catch(Exception e)
		{
			// If reuse fails, the error is logged and a new dialog is built below, replacing the
			// stored one.
			Log.e("Android Tools Exception" ,"Error opening progress dialog: " + e.toString());
		}
		
		
		try
		{
			ProgressBar progressBar = new ProgressBar(context);
			progressBar.setIndeterminate(true);
			
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setTitle(msg);
			dlg.setCancelable(cancelable); 
			dlg.setOnCancelListener(cancelListener); 
			
			dlg.setView(progressBar);
			AndroidTools.dialog = dlg.create();
			AndroidTools.dialog.show();
			
			// The bar's layout params are read only after show(), once the bar has been placed in
			// the dialog's layout. If they are missing or of another type, the exception is
			// swallowed and the dialog stays up without centring.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)progressBar.getLayoutParams();
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			progressBar.setLayoutParams(layoutParams);
			
		}
		catch(Exception e)
		{
		}
		
		
		
		
	}
	
	/**
	 * Returns a builder, not a dialog, so the caller must still call show() or create(). A null
	 * listener becomes one that only dismisses.
	 */
	public static AlertDialog.Builder CreateInfoDialog(Context context, String title, String msg, boolean cancelable, String buttonText,
			OnClickListener onClickListener)
	{
		if (onClickListener == null)
		{
			 onClickListener = new DialogInterface.OnClickListener()
			{
			   @Override public void onClick(DialogInterface dialog, int which)
			   {
				   dialog.dismiss();
			   }
		    };
		}
		
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setCancelable(cancelable); 
		dlg.setNeutralButton(buttonText, onClickListener);
		return dlg;
	}
	
	/**
	 * Both arrays need at least two entries: index 0 feeds the positive button and index 1 the
	 * negative one. The dialog cannot be cancelled, so the user must press one of them.
	 */
	public static AlertDialog.Builder CreateYesNoDialog(Context context, String title, String msg, String [] buttonText,
			OnClickListener [] onClickListener)
	{	
		AlertDialog.Builder dlg = new AlertDialog.Builder(context);
		dlg.setTitle(title);
		dlg.setMessage(msg);
		dlg.setCancelable(false); 
		
		dlg.setPositiveButton(buttonText[0], onClickListener[0]); 
		dlg.setNegativeButton(buttonText[1], onClickListener[1]); 
		
		return dlg;
	}
	
	/**
	 * Separate try blocks mean both fields are set to null even when a dismiss throws, so the next
	 * show call always starts from fresh dialogs.
	 */
	public static void CloseProgressDialog()
	{
		try
		{
			if(dialog != null)
			{
				dialog.dismiss();
			}
		}
		catch(Exception e)
		{
			Log.e("Android Tools Exception" ,"Error closing progress dialog: " + e.toString());
		}
		
		try
		{
			dialog = null;
			
			try
			{
				if(wifiDialog != null)
				{
					wifiDialog.dismiss();
				}
			}
			catch(Exception e)
			{
				Log.e("Android Tools Exception" ,"Error closing progress dialog: " + e.toString());
			}
			
			wifiDialog = null;
		}
		catch(Exception e)
		{
		}
	}
	
	
	
	/**
	 * Passes a view intent for the URI to Config.StartActivitySimple, which does the launch.
	 */
	public static void OpenLink(Context context, Uri uri)
	{
		Intent browse = new Intent( Intent.ACTION_VIEW , uri);
		Config.StartActivitySimple(context, browse);
	}
	
	
	/**
	 * Returns true only when the whole sequence matches Patterns.EMAIL_ADDRESS; null returns
	 * false.
	 */
	public static boolean IsValidEmail(CharSequence target)
	{
		if(target == null) return false;
	    return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}
	
	/**
	 * Acts only when some view has focus, because that view's window token is what the keyboard is
	 * hidden from.
	 */
	public static void HideSoftKeyboard(Activity activity) 
	{
		try
		{
			if(activity.getCurrentFocus() != null)
			{
			    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			    inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		catch(Exception e){}
	}
	
	/**
	 * Builds a UUID from three ids. Through the "" + concatenation a null id becomes the text
	 * "null", which still hashes. The Android id hash fills the high 64 bits. The device hash,
	 * shifted up 32 bits and ORed with the SIM serial hash, fills the low 64 bits. For example,
	 * hashes 1 and 2 give a low half of 0x0000000100000002. A negative serial hash is
	 * sign-extended by the OR, which sets the upper 32 bits to ones.
	 */
	@SuppressLint({ "NewApi", "HardwareIds" })	
	public static String GetUniqueDeviceID(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(), 
				android.provider.Settings.Secure.ANDROID_ID);

		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	
	@SuppressLint("NewApi")
	public static void CopyToClipboard(Context context, String label, String text)
	{
		// API level 10 and below only have the older text.ClipboardManager, which takes plain text
		// with no label. Newer levels get a labelled ClipData.
		if(Build.VERSION.SDK_INT <= 10) 
		{
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		} 
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText(label,
			        text);
			clipboard.setPrimaryClip(clip);
		}
	}
	
	/**
	 * Returns true only when an active network exists and reports itself connected. No active
	 * network, or any exception, gives false.
	 */
	public static boolean IsConnectedToInternet(Context context)
	{
		try
		{
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo info = cm.getActiveNetworkInfo();
		    if (info != null)
		    {
		        if (info.isConnected())
		        {
		        	return true;
		        }
		    }
		}
		catch(Exception ex){}
		return false;
	}
	
	
	@SuppressLint("NewApi")
	public static void WriteToNFCTag(final List<KeyValuePair<String,String>> dataToWrite , final Activity activity) 
	{
		try
		{
			Message message = new Message();
			for (KeyValuePair<String,String> kvp : dataToWrite) 
			{
				if("app".equals(kvp.getValue())) 
				{
				    // Create android application record
					AndroidApplicationRecord appRecord = new AndroidApplicationRecord();
				    appRecord.setPackageName("com.rendaza.sharewiiz"); 
				    message.add(appRecord);
				} 
				else if("text".equals(kvp.getValue())) 
				{
				    //add the text to be written
					MimeRecord textRecord = new MimeRecord();
				    textRecord.setMimeType("text/plain");   
				    textRecord.setData(kvp.getKey().getBytes("UTF-8"));
				    message.add(textRecord);
				}
			}	
			
			// Cancelling the "approach" dialog both closes it and cancels pending NFC write
			// requests, so a later tag touch writes nothing.
			AndroidTools.ShowProgressDialog(activity, "Approach the Tag...", true, new OnCancelListener() 
			{
				public void onCancel(DialogInterface dialog)
				{
					AndroidTools.CloseProgressDialog();
					ShareViaNfcActivity.CancelAllNfcWriteRequests();
				}
			});
			
			
			// Only events sent by ShareViaNfcActivity close the dialog and show the success toast
			// on the main activity; any other sender is ignored.
			GenericEventReceiver gr = new GenericEventReceiver() 
			{
				@Override
				public void OnEvent(Object sender, Object eventArgs)
				{
					if(sender instanceof ShareViaNfcActivity) 
					{
						AndroidTools.CloseProgressDialog();

						ShowToastMsg(MainActivity.MainActivityInstance, "Operation Completed Successfully!", Toast.LENGTH_LONG);	
					}				
				}
			};
			
		    
			// message.getNdefMessage = ndef message
			ShareViaNfcActivity.WriteNFCTag(message.getNdefMessage(), gr, activity);  
		} 
		catch (Throwable t) 
		{	
			// pass every failure, checked ones included, on to the caller unchanged
			throw AndroidTools.<RuntimeException>rethrow(t);
		}	
		   
		
	}
	
	/**
	 * The form cannot be dismissed by back or an outside tap, only by its buttons. Text is trimmed
	 * before the blank check, and any error from the send is swallowed.
	 */
	public static void ShowFeedbackDialog(final Context context)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Send Feedback");
        
        alert.setCancelable(false);
        // Set an EditText view to get user input
        final EditText text = new EditText(context);
        text.setTextColor(context.getResources().getColor(R.color.UI_TextDark));
        text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        text.setMinLines(5);
        text.setMaxLines(50);
        text.setGravity(Gravity.TOP | Gravity.LEFT);
        
        alert.setView(text);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int whichButton)
        	{
        		final String feedback = text.getText().toString().trim();
        		
        		if(HelperTools.IsNullOrWhiteSpace(feedback))
        		{
        			ShowToastMsg(context, "Invalid entry.", Toast.LENGTH_SHORT);
        		}
        		else
        		{
        			// The service call runs on a new thread to keep network work off the UI
        			// thread. The thanks toast is shown at once, without waiting for the send to
        			// finish.
        			Thread sendFeedback = new Thread(new SmartThread()
        			{
        				@Override
    					public void run()
        				{
        					try
        					{
        						SWUserServiceConnector swUserService = new SWUserServiceConnector("F963?6C77-B0e9-4B73-B99C-878C99526.FcB");
        						swUserService.SendFeedback(Config.Settings.DeviceID, Config.Settings.AccountID, feedback);
        					}catch(Exception ex){}
        				}
        			});
        			
        			sendFeedback.start();
        			
        			ShowToastMsg(context, "Thanks for the feedback!", Toast.LENGTH_LONG);
        			
        		}
        	}
        });
        
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
        {
        	public void onClick(DialogInterface dialog, int whichButton) 
        	{
               
        	}
        });
        
        alert.show();
        
	}
	
	/**
	 * The first matching instanceof branch decides the icon. A result of 0 means no image; it
	 * covers Movie, Music and any type not listed.
	 */
	public static int GetDisplayableObjectImageCode(IDisplayable displayableObject)
	{
		int imgCode = 0;
		if(displayableObject instanceof BusinessCard)
		{
			imgCode = R.drawable.buscard;
		}
		else if(displayableObject instanceof Contact || displayableObject instanceof ContactList)
		{
			imgCode = R.drawable.contact;
		}
		else if(displayableObject instanceof Event || displayableObject instanceof EventTracker)
		{
			imgCode = R.drawable.event;
		}
		else if(displayableObject instanceof Link)
		{
			imgCode = R.drawable.link;
		}
		else if(displayableObject instanceof Location)
		{
			imgCode = R.drawable.location;
		}
		else if(displayableObject instanceof Movie || displayableObject instanceof Music)
		{
			// multimedia items have no image
			imgCode = 0;
		}
		else if(displayableObject instanceof Note)
		{
			imgCode = R.drawable.notes;
		}
		else if(displayableObject instanceof SFile)
		{
			imgCode = R.drawable.file;
		}
		else if(displayableObject instanceof Site)
		{
			imgCode = R.drawable.site;
		}
		
		return imgCode;
	}
	
	/**
	 * Lets a checked Throwable leave a method that does not declare it. At the call site T is
	 * inferred as RuntimeException, so the compiler accepts the throw. The unchecked cast is
	 * erased at runtime, so the original Throwable is thrown unchanged and the declared return
	 * value is never produced.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
