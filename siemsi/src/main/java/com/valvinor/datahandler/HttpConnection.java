/*
 * Runs one HTTP request per instance and reports the outcome to a Handler. create stores the
 * method, URL and body and pushes this Runnable to ConnectionManager. run performs the request and
 * sends DID_START, then either DID_SUCCEED carrying the body text or a Bitmap, or DID_ERROR
 * carrying the exception. After either outcome it shuts down the client it built and reports
 * completion through ConnectionManager.didComplete.
 */
package com.valvinor.datahandler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpConnection implements Runnable {
	/**
	 * These are the what codes sent to the Handler; the message object is null for DID_START, the
	 * text or Bitmap for DID_SUCCEED, and the exception for DID_ERROR.
	 */
	public static final int DID_START = 0;
	public static final int DID_ERROR = 1;
	public static final int DID_SUCCEED = 2;
	
	public static final int GET = 0;
	public static final int POST = 1;
	public static final int POST_XML = 2;
	public static final int POST_MULTI_PART = 3;
	public static final int POST_ARRAY_PARAMS = 4;
	public static final int PUT = 5;
	public static final int DELETE = 6;
	
	/**
	 * This value is kept greater than every text request kind because run compares method against
	 * it.
	 */
	public static final int BITMAP = 7;
	
	private String url;
	private Handler handler;
	private HttpClient httpClient;
	private int method;
	private String data;
	private MultipartEntity entity;
	
	/**
	 * The Handler built here is bound to the calling thread's Looper, so this constructor needs a
	 * thread that has one, and replies are delivered on that thread.
	 */
	public HttpConnection() {
		this (new Handler());
	}
	
	public HttpConnection(Handler _handler){
		this.handler = _handler;
	}

	public void setMultipartEntity(MultipartEntity entity) {
		this.entity = entity;
	}
	
	/**
	 * For POST_MULTI_PART, setMultipartEntity must have been called before run executes, because
	 * the entity is read there.
	 */
	public void create (int method, String _url, String data) {
		this.method = method;
		this.url = _url;
		this.data = data;
		
		ConnectionManager.getInstance().push(this);		
	}

	public void get (String _url) {
		create(GET, _url, null);
	}
	
	public void post (String _url, String data) {
		create(POST, _url, data);
	}
	
	public void postXML (String _url, String data){
		create(POST_XML, _url, data);
	}
	
	public void put (String _url, String data) {
		create(PUT, _url, data);
	}
	
	
	public void delete (String _url){
		create(DELETE, _url, null);
	}
	
	
	
	public void bitmap (String _url) {
		create(BITMAP, _url, null);
	}

	@Override
	public void run () {
		HttpResponse response;
		
		handler.sendMessage(Message.obtain(handler, DID_START));
			
		HttpParams httpParameters = new BasicHttpParams();
		// Allows 90 s to open the connection and 25 s of waiting for data; a timeout throws and is
		// reported as DID_ERROR.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 90000);

		int timeoutSocket = 25000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// The device model is sent as the User-Agent.
		HttpProtocolParams.setUserAgent(httpParameters, Build.MODEL);
		httpClient = new DefaultHttpClient(httpParameters);

		try {
			HttpPost httpPost;
			
			switch (method) {
				case GET:
					response = httpClient.execute(new HttpGet(url));
					break;
				case POST:
					httpPost = new HttpPost(url);
					// The body is sent exactly as given, so data must already be form encoded, for
					// example a=1&b=2.
					httpPost.setEntity(new StringEntity(data));
					httpPost.addHeader("Content-Type", "application/x-www-form-urlencoded");
					response = httpClient.execute(httpPost);
					break;
				case POST_XML:
					httpPost = new HttpPost(url);
					httpPost.setEntity(new StringEntity(data));
					httpPost.addHeader("Content-Type", "application/xml");
					response = httpClient.execute(httpPost);
					break;
				case POST_MULTI_PART:
					httpPost = new HttpPost(url);
					httpPost.setEntity(entity);
					response = httpClient.execute(httpPost);
					break;
				case PUT:
					HttpPut httpPut = new HttpPut(url);
					// Unlike the POST cases, no Content-Type header is added here, so the entity's
					// own type applies.
					httpPut.setEntity(new StringEntity(data));
					
					response = httpClient.execute(httpPut);
					break;	
				case DELETE:
					response = httpClient.execute(new HttpDelete(url));
					break;
	
				case BITMAP:
					response = httpClient.execute(new HttpGet(url));
					// The bitmap branch sends its own DID_SUCCEED, so the text read below does not
					// run for it.
					processBitmapEntity(response.getEntity());
					break;
				default:
					response = null;
					break;
			}
			// Only the codes below BITMAP get the response body read as text.
			if (method < BITMAP) processEntity(response.getEntity());
		} catch (Exception e){
			// Any exception from building, sending or reading ends up here, and since it is not
			// rethrown, run continues to the cleanup below.
			handler.sendMessage(Message.obtain(handler, DID_ERROR, e));
		}
		
		httpClient.getConnectionManager().shutdown(); // a new client each run: close its connections
		// This runs after both success and failure, which frees this connection's place in
		// ConnectionManager.
		ConnectionManager.getInstance().didComplete(this);
		
	}

	private void processEntity(HttpEntity entity)
			throws IllegalStateException, IOException {
		// Lines are joined with their line breaks removed; a response without a body (204) reads as "".
		if (entity == null) entity = new StringEntity("");
		// InputStreamReader with no charset given decodes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(entity.getContent()));
		String data = "";
		String line;
		while((line = br.readLine()) != null) {
			data += line;
		}
		br.close();
		// The whole body is logged at debug level.
		Log.d("Connection Response", data);
		Message message = Message.obtain(handler, DID_SUCCEED, data);
		handler.sendMessage(message);
	}
	
	
	private void processBitmapEntity(HttpEntity entity) throws IOException {
	    // BufferedHttpEntity holds the body in memory before decoding. decodeStream returns null
	    // for data it cannot decode, and that null is still sent as DID_SUCCEED.
	    BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	    Bitmap bm = BitmapFactory.decodeStream(bufHttpEntity.getContent());
	    handler.sendMessage(Message.obtain(handler, DID_SUCCEED, bm));	   
	}
}
