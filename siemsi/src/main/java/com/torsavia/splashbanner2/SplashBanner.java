/*
 * Runs a single shared banner: it fetches a banner description as JSON, shows it in a dialog and
 * acts on the button the user taps. A caller first configures the object through a getInstance
 * overload that takes ids, which builds the request url, and then calls start. ProgressTask
 * fetches and parses the JSON in the background and builds the dialog on the UI thread. The
 * download button runs AppDownloadAsync, which calls back onDownloadDidFinish to open the package
 * installer; the host activity must then forward its result to onActivityResult, which deletes the
 * file and searches the installed packages. The steps share state through static fields and
 * DataStorage entries under KEY_PATH and KEY_PACKAGE.
 */
package com.torsavia.splashbanner2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.valvinor.chudlibs.DataStorage;
import com.valvinor.chudlibs.Information;
import com.valvinor.datahandler.BaseActivity;
import com.valvinor.datahandler.HttpConnection;
import com.valvinor.datahandler.Image_Process;
import com.torsavia.splashbanner2s.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashBanner 
{
	public final static String Intent = "KEY_URL_DOWNLOAD";
	/**
	 * DataStorage key for the package name read from the downloaded archive. onActivityResult
	 * matches it as well as the static mPackageInstalledName.
	 */
	public final static String KEY_PACKAGE = "KEY_PACKAGE";
	/**
	 * DataStorage key under which AppDownloadAsync saves the downloaded file name.
	 */
	public final static String KEY_PATH = "KEY_PATH";
	/**
	 * Request code for the installer activity; onActivityResult acts only on this code.
	 */
	private final static int AFTER_INSTALL_PACKAGE = 0;
	private static String url_api = "https://www.banner-api.example/banners/api_getbanner2/";
	/**
	 * Built by setData and static, so every caller shares it. It stays empty until an id-taking
	 * getInstance has run.
	 */
	private static String url = "";
	public static SplashBanner Instance = null;	
	
	/**
	 * Set by onDownloadDidFinish from the downloaded archive.
	 */
	private static String mPackageInstalledName = null;
	
	private BaseActivity mActivity = null;
	private ProgressTask progressTask = null;
	/**
	 * When true, dismissing the banner, or getting no banner, finishes the host activity.
	 */
	private Boolean mIsClose = false;
	/**
	 * Activity to start when the banner is closed or no banner arrives; null means stay on the
	 * current screen.
	 */
	private Intent coveredIntent = null;
	
	public Runnable onClosing = null;
	
	private void setData(String app_id,String position_id)
	{
		// For example app_id "12" and position_id "3" give url_api followed by "12/3".
		url = url_api+app_id+"/"+position_id;
	}
	
	private void setActivity(BaseActivity activity)
	{
		this.mActivity = activity;
	}	
	
	@SuppressLint("CutPasteId")
	private void setDialogScreen(final BaseActivity activity,OnClickListener iv_01,OnClickListener btn_01,OnClickListener btn_02)
	{
		try 
		{
			// Information opens the layout as a dialog, and getInstanceDialog then returns that
			// dialog so its views can be wired. Any exception in this block is caught and ignored,
			// so the banner can end up partly wired or not shown.
			Information.showActivityDialog_notitle(activity, R.layout.dialog_splash_banner);
			Dialog dialog = Information.getInstanceDialog(activity);
			View dlIV = dialog.findViewById(R.id.banner_iv);
			View dlBTN_DL = dialog.findViewById(R.id.banner_btn_download);
			View dlBTN_CL = dialog.findViewById(R.id.banner_btn_close);
			
			dlIV.setVisibility(View.VISIBLE);			
			// The download button starts hidden and is shown only when a listener for it is given.
			dlBTN_DL.setVisibility(View.GONE);			
			dlBTN_CL.setVisibility(View.VISIBLE); 
			
			// Information.IMG is filled by ProgressTask.doInBackground, so only the decoded bitmap
			// is set here on the UI thread.
			if(Information.IMG!=null)
			{
				ImageView img = (ImageView)dialog.findViewById(R.id.banner_iv);
				img.setImageBitmap(Information.IMG);		
			}
						
			if(btn_01!=null)
			{
				dlBTN_DL.setVisibility(View.VISIBLE);
				dlBTN_DL.setOnClickListener(btn_01);
			}
			
			dlIV.setOnClickListener(iv_01);
			dlBTN_CL.setOnClickListener(btn_02);
		} 
		catch (Exception e) 
		{
					
		}
	}
	
	private void setSplashBannerData(SplashBannerData data)
	{		
		
		// The download button appears only when download_url is non-null and non-empty.
		if(data.download_url!=null && !data.download_url.equals(""))
		{
			setDialogScreen(mActivity,new btnIV(mActivity, data ),new btnDL(mActivity,data),new btnCancel(mActivity,coveredIntent));
		}
		else
		{			
			setDialogScreen(mActivity,new btnIV(mActivity, data ),null,new btnCancel(mActivity,coveredIntent));
		}					
	}
	private void checkCloseDialog()
	{
		if(mIsClose)
			mActivity.finish();
	}
	
	/**
	 * Handles a tap on the banner image. It closes the dialog; if the banner has a url, it sends
	 * the stat request and opens the url with a VIEW intent, otherwise the tap only closes the
	 * dialog.
	 */
	public final class btnIV implements OnClickListener
	{
		private SplashBannerData data;
		private BaseActivity activity;
		
		public btnIV(BaseActivity activity,SplashBannerData data)
		{
			this.data = data;
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) {
			Information.close_dialog();
			if(data.url!=null && !data.url.equals(""))
			{
				startConnection(data.stat,null,0);
				Intent i = new Intent("android.intent.action.VIEW");
				i.setData(Uri.parse(data.url));
				activity.startActivity(i);
			}
			
		}		
	}
	
	/**
	 * Handles the download button: it closes the dialog, sends download_stat and starts
	 * AppDownloadAsync on download_url, which later leads to onDownloadDidFinish.
	 */
	public final class btnDL implements OnClickListener
	{
		private SplashBannerData data;
		private BaseActivity activity;
		
		public btnDL(BaseActivity activity,SplashBannerData data)
		{
			this.data = data;
			this.activity = activity;
		}
		
		@Override
		public void onClick(View v) 
		{
			Information.close_dialog();
			startConnection(data.download_stat,null,0);
			new AppDownloadAsync(activity).execute(data.download_url);
		}		
	}
	/**
	 * Handles the close button. It starts the covered intent if one was given, then finishes the
	 * activity if mIsClose is set; mIsClose is read from the outer object at click time.
	 */
	public final class btnCancel implements OnClickListener
	{
		private BaseActivity activity;
		private Intent cover;
		
		public btnCancel(BaseActivity activity,Intent cover)
		{
			this.activity = activity;
			this.cover = cover;
		}
		
		@Override
		public void onClick(View v) 
		{
			Information.close_dialog();
			if(cover!=null)
			{
				activity.startActivity(cover);
			}
			if(mIsClose)
				activity.finish();
		}		
	}
	
	/**
	 * Fetches the banner JSON off the UI thread and then shows the banner, or falls through to the
	 * covered intent when none arrives.
	 */
	private class ProgressTask extends AsyncTask<String, Void, Boolean> 
	{
	     private SplashBannerData data = null;
	     private BaseActivity activity = null;
	     private Intent intent = null;
	     
	     public ProgressTask(BaseActivity activity,Intent intent) 
	     {
	         this.activity = activity;
	         this.data = new SplashBannerData();
	         this.intent = intent;
	     }

	     @Override
		 protected void onPreExecute()
	     {
	    	 // Dialog 0 is the progress dialog that onPostExecute hides.
	    	 activity.showDialog(0);
	     }
	     
	     @Override
	     protected void onPostExecute(final Boolean success) 
	     {
	    	 activity.progressDialog().hide();
	    	 
	    	 // data is non-null only after a full parse, because doInBackground nulls it on a null
	    	 // JSON or a missing field; the Boolean result is not checked.
	    	 if(data!=null)
	    	 {
	    		 setSplashBannerData(data);
	    	 }
	    	 else
	    	 {
	    		 if(intent!=null)
	    		 {
	    			 mActivity.startActivity(intent);
	    		 }
	    			 checkCloseDialog();
	    	 }
	     }

	    
		@Override
	     protected Boolean doInBackground(String... args) 
	    {
			
			JSONParser jParser = new JSONParser();
			// A null result counts as no banner.
			JSONObject json = jParser.getJSONOBJFromUrl(args[0]);
			try
			{
				if(json!=null)
				{
				// getString throws JSONException when a key is missing, so all six keys must be
				// present for a banner to show.
				data.id = json.getString(SplashBannerData.TAG_ID).trim();
				data.image_path = json.getString(SplashBannerData.TAG_IMAGE_PATH).trim();
				data.url = json.getString(SplashBannerData.TAG_URL).trim();
				data.stat = json.getString(SplashBannerData.TAG_STAT).trim();
				data.download_url = json.getString(SplashBannerData.TAG_DOWNLOAD_URL).trim();
				data.download_stat = json.getString(SplashBannerData.TAG_DOWNLOAD_STAT).trim();
				
				// The image is loaded here in the background and kept in the static
				// Information.IMG for setDialogScreen.
				Information.IMG = Image_Process.getImageBitmap(data.image_path);
				
				return true;
				}
				else data = null;
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
				data = null; // a banner that lacks a field is not shown
			}
			return false;
	    }
	}
	
	/**
	 * Does nothing until an instance exists. It sets the activity on Instance but starts this
	 * object's task with this object's coveredIntent; these match when start is called on the
	 * object that getInstance returned.
	 */
	public void start(BaseActivity activity)
	{
		if(Instance!=null)
		{
			Instance.setActivity(activity);
			progressTask = new ProgressTask(activity,coveredIntent);
			progressTask.execute(url);
		}
	}
	
	/**
	 * Returns the shared object, creating it if needed, without changing url, mIsClose or
	 * coveredIntent.
	 */
	public static SplashBanner getInstance()
	{
		if(Instance==null)
		{
			Instance = new SplashBanner();
		}
		return Instance;
	}
	/**
	 * Updates mIsClose and url on every call, even when the instance already exists.
	 */
	public static SplashBanner getInstance(String app_id,String position_id,boolean isClose)
	{
		if(Instance==null)
		{
			Instance = new SplashBanner();
		}
		Instance.mIsClose = isClose;
		Instance.setData(app_id,position_id);
		return Instance;
	}
	public static SplashBanner getInstance(String app_id,String position_id,Boolean isClose,Intent intent)
	{
		if(Instance==null)
		{
			Instance = new SplashBanner();
		}
		Instance.setData(app_id,position_id);
		Instance.coveredIntent = intent;
		Instance.mIsClose = isClose;
		
		return Instance;
	}
	
    /**
     * Used for the stat requests, always with a null body and method 0; it forwards to
     * HttpConnection.create in the order method, url, Data.
     */
    public void startConnection( String url , String Data , int method  )
    {
    	HttpConnection httpConnection = new HttpConnection();
    	httpConnection.create(method, url, Data);    	
    }
      
    /**
     * AppDownloadAsync calls this with the stored file name, or with null after a failed download.
     * Any exception in the block shows the alert box; this includes a null pinfo, since
     * getPackageArchiveInfo returns null when the file is not a readable package.
     */
    public static void onDownloadDidFinish(BaseActivity activity,String filepath )
    {
    	activity.didFinishdownload();

    	try
    	{
    		// from 7.0 the installer reads the private file through DownloadProvider, by the grant below
    		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? DownloadProvider.uri(activity, filepath) : Uri.fromFile( activity.getFileStreamPath(filepath) );
    		PackageInfo pinfo = activity.getPackageManager().getPackageArchiveInfo(activity.getFileStreamPath( filepath ).toString(), 0);
    		mPackageInstalledName = pinfo.packageName;
    		// Persisted so onActivityResult can match the name from DataStorage as well as from
    		// the static field.
    		DataStorage.setData(activity, KEY_PACKAGE, pinfo.packageName);
    		
    		Log.d("PackageInfo","Package name : "+mPackageInstalledName);
    		Log.d("sbdev","Package name : "+mPackageInstalledName);
    		
    		Intent intent = new Intent( "android.intent.action.VIEW" );
        	intent.setDataAndType( uri, "application/vnd.android.package-archive" );
        	intent.addFlags( android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION );
        		
        	// The result reaches the host activity, which has to pass AFTER_INSTALL_PACKAGE on to
        	// onActivityResult.
        	activity.startActivityForResult( intent, AFTER_INSTALL_PACKAGE );        	        	
        	Log.d("sbdev","xxx : xxx");	
    	}
    	catch(Exception e)
    	{
    		activity.showAlertBox("Attention", "There is no network connection right now. Please try again later.");
    	}
    }
    
    /**
     * Deletes the downloaded file named under KEY_PATH, whether or not the install went through,
     * then looks for either saved package name among the installed packages.
     */
    public void onActivityResult(BaseActivity activity, int requestCode  )
    {   	
    	switch ( requestCode )
    	{
    	    case AFTER_INSTALL_PACKAGE :
    	    	
    	    	boolean found  = false;
    	    	
    	    	String Data_Storage = DataStorage.getData(activity, KEY_PATH , null );
	    		Log.d("sbdev", "Data_Storage path: "+Data_Storage);
	    		
	    		// The name resolves inside the private files directory; the delete result is only
	    		// logged.
	    		if(Data_Storage!=null)
	    			Log.d("sbdev", "getFileStreamPath( path ).delete(): "+activity.getFileStreamPath( Data_Storage ).delete());
	    	
    	    	Log.d("sbdev", "found : "+found);
    	    	Log.d("sbdev", "mPackageInstalledName : "+mPackageInstalledName);
    	    	
    	    	String package_install = DataStorage.getData(activity, KEY_PACKAGE , null );    	       	
    	    	Log.d("sbdev", "package_install : "+package_install);
    	    	
	    		List<PackageInfo> packs = activity.getPackageManager().getInstalledPackages(0);
    	    	// The loop stops at the first package matching either name; a null saved name
    	    	// never matches, because equals(null) is false.
    	    	for(int i = 0; i < packs.size(); i++) 
    	    	{
    		        PackageInfo p = packs.get(i);
    		        Log.d("sbdev","PackageInfo name : "+p.packageName);
    		        if ( (p.packageName).equals(mPackageInstalledName) )
    		        {
    		            found = true;
    		            break;
    		        }
    		        if(p.packageName.equals(package_install))
    		        {
    		    		found = true;
    		    		break;
    		        }
    	    	}
    	    	Log.d("sbdev", "found : "+found);
    	    	// found is only logged; no other action depends on it.
    	    	if ( found )
    	    	{
    	    		Log.d("sbdev", "found : xxx");
    	    	}
    	    	break;
    	    default :
    	        ;
    	}
    }
}
