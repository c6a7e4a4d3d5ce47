/*
 * Downloads the file at a URL into the activity's private file storage on a background thread,
 * then passes the stored file name to SplashBanner.onDownloadDidFinish. onPreExecute runs on the
 * UI thread: it shows dialog 1 and takes a full wake lock. doInBackground streams the bytes and
 * publishes the running byte total as a string, which onProgressUpdate turns back into the
 * download dialog's progress. onPostExecute, or onCancelled instead of it, releases the lock,
 * closes the dialog and makes the callback. The background and UI callbacks share filePath, which
 * is reset to null when the download throws.
 */
package com.torsavia.splashbanner2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.valvinor.chudlibs.DataStorage;
import com.valvinor.datahandler.BaseActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppDownloadAsync extends AsyncTask<String, String, String>
{
	private BaseActivity activity = null;
	/**
	 * Name of the file inside private storage, not a full path. It stays null until doInBackground
	 * parses the URL, and is set back to null by any exception there.
	 */
	private String filePath = null;
	
	/**
	 * Taken in onPreExecute and released in onPostExecute or onCancelled. It is nulled after
	 * release.
	 */
	private PowerManager.WakeLock wl = null;
	
	public AppDownloadAsync(BaseActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		
		activity.showDialog( 1 );			
		activity.downloadDialog().setProgress(0);
		
		PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the CPU and screen on, so the device doesn't sleep mid-download
		// while the progress dialog is up.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Download item." );
    	wl.acquire();
	}

	@SuppressLint("WorldReadableFiles")
	@Override
	protected String doInBackground(String... aurl)
	{
		try
		{
			URL url = new URL(aurl[0]);
			URLConnection conexion = url.openConnection();
	        // A 90 000 ms connect timeout, that is 90 seconds.
	        conexion.setConnectTimeout(90000);
	        conexion.connect();
	        
	        Log.e("sbdev","conexion.getConnectTimeout(): "+conexion.getConnectTimeout());
	        
	        // The size comes from the response headers and is -1 when the server sends none; it
	        // becomes the dialog's maximum below.
	        int lenghtOfFile = conexion.getContentLength();
	        Log.d("ANDRO_ASYNC", "Lenght of file: " + lenghtOfFile);
	        
	        String[] separated = aurl[0].split("/");						        
			String fileName = separated[separated.length-1];
			filePath = fileName;
			// The name is saved before any bytes arrive, so KEY_PATH names the file even if the
			// download then fails; SplashBanner.onActivityResult deletes the file by this key.
			DataStorage.setData(activity, SplashBanner.KEY_PATH, filePath);			
			Log.d("sbdev", "Save file path: " + filePath);
	        Log.d("ANDRO_ASYNC", "Save file path: " + filePath);
	        
	        InputStream input = new BufferedInputStream(url.openStream());
	        // world readable only where the installer is handed the file itself (before 7.0)
	        OutputStream output = activity.openFileOutput(fileName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
	        
	        byte data[] = new byte[1024];
	        
	        long total = 0;
	        int count;
	        activity.downloadDialog().setMax(lenghtOfFile);
	        // read returns -1 at end of stream, and the total grows by each chunk of up to 1024
	        // bytes. For example reads of 1024, 1024 and 500 publish "1024", "2048" and "2548".
	        while ((count = input.read(data)) != -1)
            {
                total += count;
                // publishing the progress....
                publishProgress(""+total);
                output.write(data, 0, count);
            }
	        
	        output.flush();
            output.close();
            input.close();
	        
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("sbdev", String.valueOf(e.getMessage()));
			filePath = null; // nothing half downloaded goes to the installer
		}
		// The result is not used; onPostExecute reads filePath instead.
		return null;
	}
	
	protected void onPostExecute(String unused)
	{
		wl.release();
		wl = null;
		if(activity.downloadDialog().isShowing())
			activity.downloadDialog().dismiss();
		
		String Data_Storage = DataStorage.getData(activity, SplashBanner.KEY_PATH , null );
		Log.d("sbdev", "onPostExecute filePath path: "+Data_Storage);
		Log.d("sbdev", "onPostExecute Data_Storage path: "+Data_Storage);

		// Both branches pass filePath on, so after a failed download the callback receives null.
		if(filePath != null)
			SplashBanner.onDownloadDidFinish(activity,filePath);
		else
			SplashBanner.onDownloadDidFinish(activity,filePath);
	}
	
	protected void onProgressUpdate(String... progress)
	{
		// The string made by publishProgress is parsed back to an int for the dialog.
		int download_t = Integer.parseInt(progress[0]);
		activity.downloadDialog().setProgress( download_t );
	}
	
	/**
	 * AsyncTask calls this instead of onPostExecute after a cancel. It repeats the same cleanup
	 * and callback, so the lock is still released and the dialog closed.
	 */
	protected void onCancelled()
	{
		super.onCancelled();
		
		wl.release();	
		wl = null;
		
		if(activity.downloadDialog().isShowing())
			activity.downloadDialog().dismiss();
		
		String Data_Storage = DataStorage.getData(activity, SplashBanner.KEY_PATH , null );
		Log.d("sbdev", "onPostExecute filePath path: "+Data_Storage);
		Log.d("sbdev", "onPostExecute Data_Storage path: "+Data_Storage);

		if(filePath != null)
			SplashBanner.onDownloadDidFinish(activity,filePath);
		else
			SplashBanner.onDownloadDidFinish(activity,filePath);
	}
}
