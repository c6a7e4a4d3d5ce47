/*
 * Exercises the HTTP helpers against StandInServer by recording what they post to a Handler: each
 * message adds two list entries, what then obj. Each test polls with App.waitFor until the list
 * holds the expected count. For HttpConnection, four entries mean a DID_START message followed by
 * a result message. The ConnectionManager and FetchQueue tests drive the slot release by hand with
 * didComplete and check both how many run at once and the order of the rest.
 */
package com.valvinor.datahandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.torsavia.siemsi.App;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** HttpConnection, ConnectionManager, FetchQueue and Image_Process against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpLibraryTest {
	/**
	 * Plain http, so requests go to the server's port-80 listener.
	 */
	private static final String SERVER = "http://www.banner-api.example";

	@Before
	public void server() throws Exception {
		StandInServer.start();
		// start runs once per JVM, so reset is needed to keep the request lists and maxInFlight to
		// this test's traffic.
		StandInServer.reset();
	}

	/** A handler that keeps what it gets as "what:obj". */
	private static Handler recorder(final List<Object> got) {
		// Messages are delivered on the main looper, so the list fills only as that looper runs.
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				got.add(msg.what);
				got.add(msg.obj);
			}
		};
	}

	@Test
	public void eachMethodReachesTheServerWithItsVerbAndBody() {
		// Each pair is a method name and the text /echo sends back: the verb, a space, then the
		// body. GET and DELETE send no body.
		String[][] calls = {{"get", "GET "}, {"post", "POST a=1"}, {"postXML", "POST <a/>"}, {"put", "PUT b=2"}, {"delete", "DELETE "}};
		for (String[] call : calls) {
			List<Object> got = new ArrayList<Object>();
			HttpConnection connection = new HttpConnection(recorder(got));
			// The body is the text after the first space, for example "a=1" from "POST a=1" and ""
			// from "GET ".
			String body = call[1].substring(call[1].indexOf(' ') + 1);
			switch (call[0]) {
			case "get": connection.get(SERVER + "/echo"); break;
			case "post": connection.post(SERVER + "/echo", body); break;
			case "postXML": connection.postXML(SERVER + "/echo", body); break;
			case "put": connection.put(SERVER + "/echo", body); break;
			default: connection.delete(SERVER + "/echo");
			}
			// The method name labels the assertion if the four entries never arrive.
			assertTrue(call[0], App.waitFor(() -> got.size() == 4, 10000));
			assertEquals(HttpConnection.DID_START, got.get(0));
			assertEquals(HttpConnection.DID_SUCCEED, got.get(2));
			// Trimming drops the trailing space that the echo of an empty body leaves after GET
			// and DELETE.
			assertEquals(call[1].trim(), ((String) got.get(3)).trim());
		}
		// a DELETE answered with no body at all succeeds too
		List<Object> none = new ArrayList<Object>();
		// /empty answers 204 with no body, which must still give DID_SUCCEED with an empty string.
		new HttpConnection(recorder(none)).delete(SERVER + "/empty");
		assertTrue(App.waitFor(() -> none.size() == 4, 10000));
		assertEquals(HttpConnection.DID_SUCCEED, none.get(2));
		assertEquals("", none.get(3));
		List<Object> got = new ArrayList<Object>();
		// Any path ending in .png gets a 40 by 40 image, so the decoded Bitmap's width checks the
		// download.
		new HttpConnection(recorder(got)).bitmap(SERVER + "/banners/image/7.png");
		assertTrue(App.waitFor(() -> got.size() == 4, 10000));
		assertEquals(40, ((Bitmap) got.get(3)).getWidth());
	}

	@Test
	public void aRefusedConnectionReportsAnError() {
		List<Object> got = new ArrayList<Object>();
		new HttpConnection(recorder(got)).create(HttpConnection.GET, SERVER + ":9/nothing", null);
		assertTrue(App.waitFor(() -> got.size() == 4, 20000));
		assertEquals(HttpConnection.DID_START, got.get(0));
		assertEquals(HttpConnection.DID_ERROR, got.get(2));
		// The error message carries the exception itself as obj.
		assertTrue(got.get(3) instanceof Exception);
	}

	@Test
	public void connectionManagerRunsABoundedNumberAtOnceAndTheRestInOrder() throws Exception {
		// release keeps the first MAX_CONNECTIONS runnables blocked, so they hold every slot.
		final CountDownLatch release = new CountDownLatch(1);
		final List<Integer> started = new ArrayList<Integer>();
		final ConnectionManager manager = ConnectionManager.getInstance();
		List<Runnable> runs = new ArrayList<Runnable>();
		// The two runnables beyond MAX_CONNECTIONS must wait in the queue.
		for (int i = 0; i < ConnectionManager.MAX_CONNECTIONS + 2; i++) {
			final int n = i;
			runs.add(new Runnable() {
				public void run() {
					synchronized (started) {
						started.add(n);
					}
					try {
						if (n < ConnectionManager.MAX_CONNECTIONS) {
							release.await();
						}
					} catch (InterruptedException e) {
						return;
					}
					// Reporting completion is what frees a slot and lets the manager start the
					// next runnable.
					manager.didComplete(this);
				}
			});
		}
		for (Runnable run : runs) {
			manager.push(run);
		}
		// This gives the manager 300 ms to start whatever it will; a count above MAX_CONNECTIONS
		// fails the assert.
		Thread.sleep(300);
		synchronized (started) {
			assertEquals(ConnectionManager.MAX_CONNECTIONS, started.size());
		}
		// Completing run 0 while it still blocks frees one slot. Run MAX_CONNECTIONS then starts
		// and completes at once, which starts the last one.
		manager.didComplete(runs.get(0));
		assertTrue(App.waitFor(() -> started.size() == ConnectionManager.MAX_CONNECTIONS + 2, 5000));
		// Together with the next line, this shows that the queued runnables start in push order.
		assertEquals(Integer.valueOf(ConnectionManager.MAX_CONNECTIONS), started.get(ConnectionManager.MAX_CONNECTIONS));
		assertEquals(Integer.valueOf(ConnectionManager.MAX_CONNECTIONS + 1), started.get(ConnectionManager.MAX_CONNECTIONS + 1));
		// Unblocks the first runnables so their threads end.
		release.countDown();
	}

	@Test
	public void fetchQueueFetchesInPushOrderAtMostTwoAtOnce() throws Exception {
		FetchQueue queue = FetchQueue.getInstance();
		queue.setDrawableManager(new DrawableManager());
		final List<Object> got = new ArrayList<Object>();
		List<Handler> handlers = new ArrayList<Handler>();
		for (int i = 0; i < 4; i++) {
			handlers.add(recorder(got));
			// delay=200 makes the server sleep 200 ms per image, so the fetches overlap and
			// maxInFlight can count them.
			queue.push(handlers.get(i), SERVER + "/banners/image/" + i + ".png?delay=200");
		}
		// no didComplete yet: only MAX_CONNECTIONS are fetched
		assertTrue(App.waitFor(() -> got.size() == 2 * FetchQueue.MAX_CONNECTIONS, 10000));
		// A condition that is never true makes waitFor just pass 500 ms, time for any fetch beyond
		// the bound to reach the server.
		App.waitFor(() -> false, 500);
		assertEquals(FetchQueue.MAX_CONNECTIONS, StandInServer.requests("/banners/image/").size());
		// Completing handlers 0 and 1 frees both slots, so images 2 and 3 are fetched.
		queue.didComplete(handlers.get(0));
		queue.didComplete(handlers.get(1));
		// Eight entries are four messages, one per pushed URL. Entries 1 and 7 are the objs of the
		// first and last messages.
		assertTrue(App.waitFor(() -> got.size() == 8, 10000));
		assertTrue(got.get(1) instanceof Drawable && got.get(7) instanceof Drawable);
		List<String> requests = StandInServer.requests("/banners/image/");
		// The two freed slots refill together, so either 2.png or 3.png may reach the server
		// third.
		assertTrue(requests.get(2).contains("/2.png") || requests.get(2).contains("/3.png"));
		assertTrue(StandInServer.maxInFlight() <= FetchQueue.MAX_CONNECTIONS);
		queue.cleanUp();
	}

	@Test
	public void imageProcessReturnsTheBitmapOrNullWhenThereIsNone() {
		// A .png path decodes to the server's 40-pixel square.
		assertEquals(40, Image_Process.getImageBitmap(SERVER + "/banners/image/3.png").getHeight());
		// An unknown path gets a 404 text body, for which getImageBitmap returns null.
		assertNull(Image_Process.getImageBitmap(SERVER + "/nothing/here"));
	}
}
