/*
 * Uploads one file per start intent on the IntentService worker thread, so uploads queue up, run
 * one at a time and continue while the app is in the background. onHandleIntent reads the file and
 * mode from the intent extras and posts the file with its name, an MD5 checksum and, in
 * file-transfer mode, a transfer flag, then judges the reply. The outcome goes out as a global
 * ACTION_UPLOAD_RESULT broadcast whose failed_md5 extra is present only on failure. isRunning lets
 * other code check whether the service is currently running.
 */
package com.syvotec.linxgames.services;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.syvotec.linxgames.CoreApplication;
import com.syvotec.linxgames.constants.Constants;
import com.syvotec.linxgames.rest.RestClient;
import com.syvotec.linxgames.utilities.FileUtils;
import com.syvotec.linxgames.utilities.Logger;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload service using intentservice so that upload can continue even if client is on background
 */
public class UploadService extends IntentService
{
	
	static final String TAG = "UploadService";
	
	//	intent actions
	public static final String ACTION_UPLOAD_RESULT = "com.syvotec.linx.service.ACTION_UPLOAD_RESULT";
	public static final String ACTION_UPLOAD_PROGRESS = "com.syvotec.linx.service.ACTION_UPLOAD_PROGRESS";
	
	/** Normal file upload */
	public static final int MODE_UPLOAD = 0;
	/** Set as profile pic */
	public static final int MODE_SET_PROFILE_PIC = 1;
	/** File transfer */
	public static final int MODE_FILE_TRANSFER = 2;
	
	public UploadService()
	{
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// check if file was properly passed along
		File file = null;
		// Stays MODE_UPLOAD when there are no extras; getInt also yields 0, which is MODE_UPLOAD,
		// if the mode key is missing.
		int mode = MODE_UPLOAD;
		
		// get file to upload
		if(intent != null)
		{
			Bundle b = intent.getExtras();
			if(b != null)
			{
				// The extra must be a File: this cast sits outside the try below, so any other
				// type throws out of onHandleIntent.
				file = (File)b.getSerializable(Constants.KEY_FILE);
				mode = b.getInt(Constants.KEY_MODE);
			}
		}
		
		try 
		{
			Logger.f(TAG, "file ? " + (file!=null) + " file exists ? " + ((file != null)&&file.exists()) + " <mode> " + mode + " [MODE_UPLOAD<0> MODE_SET_PROFILE_PIC<1> " + " MODE_FILE_TRANSFER<2> ]" );
			
			// A null or missing file ends the call with no broadcast, so listeners get no result
			// for it.
			if ((file != null)&&file.exists())
			{		
				long startTime = System.currentTimeMillis();
				
				//	init
				long endTime = 0;
				String responseResult = "";
				String url = "";
					
				
				Logger.f(TAG, url + " Size: " + file.length() + " Mode: " + mode);
						
				RestClient client = new RestClient(url);
				client.setFile(file);
				
				client.AddParam("filename", file.getName());
				
				// Only file-transfer mode changes the request; MODE_SET_PROFILE_PIC sends the same
				// parameters as MODE_UPLOAD.
				if(mode == MODE_FILE_TRANSFER)
					client.AddParam("transfer", "1");
				
				Uri uri = Uri.fromFile(file);
				
				//	MD5 CHECKSUM
				//----------------------------------------------------------------------------//
				String checksum = null;
				// A checksum failure is logged but does not stop the upload: it goes ahead with
				// checksum null, and that null is what failed_md5 carries on failure.
				try
				{
					checksum = FileUtils.getMD5Checksum(uri);					
				}
				catch(Exception ignore)
				{
					Logger.e(TAG, "Checksum-Exception: ", ignore);
				}
				
				//END CHECKSUM
				//----------------------------------------------------------------------------//
				
				
				//	md5sum
				client.AddParam("md5sum", checksum);
				
				responseResult = client.executeFileUploadRequest(RestClient.RequestMethod.POST_FILE);
				int res = client.getResponseCode();
					
				Logger.f(TAG, "Response: " + responseResult + " <responseCode> " + res);
				// Success needs all three of these: a non-empty body, a body that parses as a JSON
				// object or array, and response code 200. Any other combination broadcasts a
				// failure.
				boolean isError = true;
				
				if (!TextUtils.isEmpty(responseResult))
				{
					try
					{
						// Parsed only to check that the body is valid JSON; the parsed value is
						// discarded.
						new JSONObject(responseResult);
						isError = false;
					} catch (JSONException e)
					{
						try
						{
							new JSONArray(responseResult);
							isError = false;
							
						} catch (JSONException e1)
						{
							e1.printStackTrace();
						}
					}
	
					if(!isError)
					{
						Logger.f(TAG, "Result: <response> " + responseResult + " <responseCode> " + res + " <len in bytes> " + file.length());

						if (res == 200) // OK
						{
							// success
							endTime = System.currentTimeMillis();

							// Success is signalled by the absence of failed_md5; the intent
							// carries no other data.
							Intent resultIntent = new Intent(ACTION_UPLOAD_RESULT);
							sendBroadcast(resultIntent);
	
							if(file != null && file.exists()){
							}
						}
						else 
						{
							isError = true;
						}
					}

					//	failed to upload successfully
					if (isError)
					{
						Intent resultIntent = new Intent(ACTION_UPLOAD_RESULT);
						resultIntent.putExtra("failed_md5", checksum);
						sendBroadcast(resultIntent);
					}
					// Returning here stops the empty-response branch below from broadcasting a
					// second, failure result.
					return;
				}
				
				//	empty response, or none as the request failed: failed to upload
				Intent resultIntent = new Intent(ACTION_UPLOAD_RESULT);
				// Reached when the body is null or empty, for example when the request failed
				// before any reply arrived.
				resultIntent.putExtra("failed_md5", checksum);
				sendBroadcast(resultIntent);
				Logger.f(TAG, " Upload time: " + (endTime - startTime) + " isError: " + isError);
			}
		}
		catch(Exception e)
		{
			// Any exception thrown during the request ends the call after logging, with no result
			// broadcast.
			Logger.e(TAG, "Exception: ", e);
		}
	}
	
	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		Logger.f(TAG, "onDestroy");
	}
	
	/**
	 * True if any running-service entry reported by the ActivityManager has this class's name; the
	 * answer reflects only the moment of the call.
	 */
	public static boolean isRunning()
	{
		boolean result = false;
		ActivityManager manager = (ActivityManager) CoreApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) 
		{
		    if (UploadService.class.getName().equals(service.service.getClassName())) 
		    {
		        result = true;
		        break;
		    }
		}
		
		return result;
	}
	
}
