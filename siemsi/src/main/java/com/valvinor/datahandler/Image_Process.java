/*
 * Downloads an image synchronously and decodes it into a Bitmap, blocking the calling thread until
 * the stream has been read.
 */
package com.valvinor.datahandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Image_Process {
	
	public static Bitmap getImageBitmap(String url) { 
	   
		Bitmap bm = null;
		
		try {
		            // A malformed URL and any read failure are both IOExceptions, so both return
		            // null. Undecodable data also yields null from decodeStream, so callers cannot
		            // tell these cases apart.
		            URL aURL = new URL(url); URLConnection conn = aURL.openConnection();
		            conn.connect();
	                        InputStream is = conn.getInputStream();
	                        BufferedInputStream bis = new BufferedInputStream(is);
	                        bm = BitmapFactory.decodeStream(bis); 
	                        bis.close();
	                        is.close();
		          } catch (IOException e)   {
		         System.out.println(e.toString());
		         Log.e("getImageBitmap","Error getting bitmap"+ e);
		         bm = null; } 
		          
		  return bm;        
	}
}
