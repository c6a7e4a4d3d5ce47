/*
 * Limits image downloads to MAX_CONNECTIONS at a time. push records a URL for a Handler and queues
 * that Handler, and startNext moves the head of the queue into active and fetches on a new thread.
 * That thread sends the Drawable to the Handler as a message with what set to 1. The caller must
 * pass the same Handler to didComplete, or its slot stays taken and the queue stops advancing.
 * setDrawableManager has to run before the first push.
 */
package com.valvinor.datahandler;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FetchQueue {
	public static final int MAX_CONNECTIONS = 2;
	private DrawableManager drawableManager = null;
	private ArrayList<Handler> active = new ArrayList<Handler>();
	private ArrayList<Handler> queue = new ArrayList<Handler>();
	
	
	// read by the fetch threads while push and didComplete change it
	private final Map<Handler, String> handlermap = Collections.synchronizedMap(new HashMap<Handler, String>());
	
	// Singleton
	private static FetchQueue instance;
	
	public void setDrawableManager (DrawableManager drawableMngr){
		this.drawableManager = drawableMngr;
	}
	
	public static FetchQueue getInstance() {
		if(instance == null)
			instance = new FetchQueue();
		return instance;
	}
	
	public void push(Handler handler, String url){
		// The map is keyed by Handler, so pushing the same Handler twice makes both queued entries
		// fetch the later URL.
		handlermap.put(handler, url);
		queue.add(handler);
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}
	
	private void startNext(){
		
		if (!queue.isEmpty()){
			final Handler handler = queue.get(0);
			queue.remove(0);
			active.add(handler);
			Thread http = new Thread () {
                public void run(){
                     Drawable drawable = drawableManager.fetchDrawable(handlermap.get(handler));
                     Message message = handler.obtainMessage(1, drawable);
                     handler.sendMessage(message);
                }
			};
			http.start();
		}
	}
		
	public void didComplete(Handler handler){
		handlermap.remove(handler);
		active.remove(handler);
		startNext();
	}
	
	/**
	 * Threads already running still deliver their result, and handlermap keeps its entries.
	 */
	public void cleanUp () {
		active.clear();
		queue.clear();
	}
}
