package com.valvinor.datahandler;

import java.util.ArrayList;

/**
 * Runs each pushed connection on a thread of its own, at most MAX_CONNECTIONS at once; the rest
 * wait in FIFO order until didComplete frees a slot.
 */
public class ConnectionManager {
	public static final int MAX_CONNECTIONS = 5;
	private ArrayList<Runnable> active = new ArrayList<Runnable>();
	private ArrayList<Runnable> queue = new ArrayList<Runnable>();

	private static ConnectionManager instance;

	public static synchronized ConnectionManager getInstance() {
		if (instance == null)
			instance = new ConnectionManager();
		return instance;
	}

	public synchronized void push(Runnable runnable) {
		queue.add(runnable);
		// With 5 running, a sixth push only queues. It starts when one of the five calls
		// didComplete.
		if (active.size() < MAX_CONNECTIONS)
			startNext();
	}

	/**
	 * Called only from the synchronized methods, so the lists are never changed without the lock.
	 */
	private void startNext() {
		if (!queue.isEmpty()) {
			Runnable next = queue.remove(0);
			active.add(next);
			new Thread(next).start();
		}
	}

	public synchronized void didComplete(Runnable runnable) {
		active.remove(runnable);
		startNext();
	}
}
