package com.cyvenor;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Exchanger is an interface between the application and the Exchanger sdk.
 * To initialize it you should call one of the static start methods on your main Activity.
 * To show an Exchanger full screen call Exchanger.showFullScreen().
 */
public final class Exchanger {
	
	/**
	 * Fixed orientations
	 */
	public static final int ORIENTATION_AUTO = 1;
	public static final int ORIENTATION_PORTRAIT = 2;
	public static final int ORIENTATION_LANDSCAPE = 3;
	
	/**
	 * The single monitor for instance. The start thread holds it for the whole setup, so a show,
	 * prelude or getInstance call made during setup waits and then sees either the finished
	 * instance or null.
	 */
	private static Object lock = new Object();
	private static Exchanger instance = null;
	private Activity activity;
	private Context appContext;
	private String appKey;
	private NotificationSender scheduler;
	private int orientation = ORIENTATION_AUTO;
	
	/**
	 * appContext is taken once from the first activity. A later start call replaces activity but
	 * never appContext or appKey.
	 */
	private Exchanger(Activity activity, String appKey, WebView webView, int orientation) {
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.appKey = appKey;
		this.scheduler = new NotificationSender();
		this.orientation = orientation;
	}
	
	/**
	 * JavaScript is always enabled. The ExchangerJS object is only added on API 17 and above, so
	 * on older devices the page runs without the bridge.
	 */
	private static void enableWebView(WebView webView) {
		if (webView != null) {
			webView.getSettings().setJavaScriptEnabled(true);
			// below 4.2 page script could reach every public method of the bridge by reflection
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(new ExchangerJsBridge(), "ExchangerJS");
			}
		}
	}
	
	/**
	 * This is the Exchanger sdk initialization method. 
	 * You should call this method on your main Activity (the one that is launched when the app starts)
	 * 
	 * @param activity 			App main Activity, typically the one that is launched when the app starts
	 * @param key				App key
	 * @param checkUpdate		Check if a new version of Exchanger sdk is available (if a new 
	 * 							version is available a notice is shown but the process is not interrupted) 
	 */
	public static void start(Activity activity, String key, boolean checkUpdate) {
		start(activity, key, ORIENTATION_AUTO, checkUpdate);
	}
	
	/**
	 * This is the Exchanger sdk initialization method. 
	 * You should call this method on your main Activity (the one that is launched when the app starts)
	 * 
	 * @param activity 			App main Activity, typically the one that is launched when the app starts
	 * @param key				App key
	 * @param orientation		You can force the orientation for the views using constants ORIENTATION_AUTO, 
	 * 							ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, default is ORIENTATION_AUTO.
	 * @param checkUpdate		Check if a new version of Exchanger sdk is available (if a new 
	 * 							version is available a notice is shown but the process is not interrupted)
	 */
	public static void start(Activity activity, String key, int orientation, boolean checkUpdate) {
		// No WebView here, so no bridge is installed.
		startSession(activity, null, key, orientation, checkUpdate);
	}
	
	/**
	 * This is the Exchanger sdk initialization method for developers that use a WebView and want to interact with the Javascript Exchanger bridge. 
	 * You should call this method on your main Activity (the one that is launched when the app starts)
	 * 
	 * @param activity 			App main Activity, typically the one that is launched when the app starts
	 * @param webView 			The WebView instance that you will use to render the HTML contents
	 * @param key				App key
	 * @param checkUpdate		Check if a new version of Exchanger sdk is available (if a new 
	 * 							version is available a notice is shown but the process is not interrupted)
	 */
	public static void startForWebView(Activity activity, WebView webView, String key, boolean checkUpdate) {
		startForWebView(activity, webView, key, ORIENTATION_AUTO, checkUpdate);
	}
	
	/**
	 * This is the Exchanger sdk initialization method for developers that use a WebView and want to interact with the Javascript Exchanger bridge. 
	 * You should call this method on your main Activity (the one that is launched when the app starts)
	 * 
	 * @param activity 			App main Activity, typically the one that is launched when the app starts
	 * @param webView 			The WebView instance that you will use to render the HTML contents
	 * @param key				App key
	 * @param orientation		You can force the orientation for the views using constants ORIENTATION_AUTO, 
	 * 							ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT, default is ORIENTATION_AUTO.
	 * @param checkUpdate		Check if a new version of Exchanger sdk is available (if a new 
	 * 							version is available a notice is shown but the process is not interrupted)
	 */
	public static void startForWebView(Activity activity, WebView webView, String key, int orientation, boolean checkUpdate) {
		// Unlike start(), a null WebView stops here with only a log, and no session is started or
		// updated.
		if (webView == null) {
			Logger.error("WebView instance parameter can not be null when calling Exchanger startForWebView() method, if you don't use a webview call start() method");
			return;
		}
		// The bridge is added before the session check, so a repeat call for an existing session
		// still enables it on the new WebView.
		enableWebView(webView);
		startSession(activity, webView, key, orientation, checkUpdate);
	}
	
	/**
	 * Process start function
	 */
	private static void startSession(final Activity activity, final WebView webView, final String appKey, int ori, 
			final boolean checkUpdate) {
		Logger.debug("Starting Exchanger sdk");
		final long startTime = System.currentTimeMillis();
		synchronized (lock) {
			// An unknown value is replaced by ORIENTATION_AUTO before either branch uses it.
			final int orientation = validateOrientation(ori);
			// For an existing session only activity and orientation change. The key, the WebView
			// and checkUpdate of this call are not stored.
			if (instance != null && instance.getActivity() != null) {
				Logger.info("There is already a session of Exchanger sdk : only the Activity" + (webView != null ? " and the Webview are" : " is") + " updated");
				instance.activity = activity;
				instance.orientation = orientation;
			} else {
				// The main instance is created in a separated thread
				new Thread() {
					@Override
					public void run() {
						synchronized (lock) {
							
							// The same flag drives both the update check and SdkSettings test
							// mode.
							SdkSettings.setTestMode(checkUpdate);
							
							// check on activity
							Logger.info("[Start] check activity parameter");
							// Checked here, before the constructor, which dereferences activity. A
							// null activity ends setup with instance still null.
							if (activity == null) {
								Logger.error("activity parameter can not be null when calling Exchanger start() method");
								return;
							}
							
							// check permissions
							Logger.info("[Start] get package manager");
							PackageManager packageManager = activity.getPackageManager();
							
							Logger.info("[Start] check internet permission");
							// Without INTERNET, setup ends and later show calls report no
							// application.
							if (packageManager.checkPermission(Manifest.permission.INTERNET, activity.getPackageName()) == PackageManager.PERMISSION_DENIED) {
								Logger.error("android.permission.INTERNET should be granted in AndroidManifest.xml to use Exchanger SDK");
								return;
							}
							
							// create main instance
							Logger.info("[Start] instantiation");
							// Assigned before the settings and environment checks, and each
							// failing check resets it to null. Because the lock is held
							// throughout, other threads only see the final outcome.
							instance = new Exchanger(activity, appKey, webView, orientation);
							long fetchStartTime = System.currentTimeMillis();
							
							// fetch settings
							Logger.info("[Start] retrieve settings");
							if (!SdkSettings.isLoaded()) {
								Logger.debug("Initilization not possible, verify your application code and your connection to the network");
								instance = null;
								return;
							}
							Logger.timing(Exchanger.class.toString(), "fetch settings", fetchStartTime);
							
							// check if environment is secured
							Logger.info("[Start] other check");
							if (!EnvironmentChecker.isEnvironmentSafe(activity)) {
								Logger.debug("This device can only be used in test mode");
								instance = null;
								return;
							}
							
							// check for update
							if (checkUpdate) {
								Logger.info("[Start] check if a new version of SDK is available");
								instance.checkForUpdate();
							}

							Logger.info("[Start] check background process launch");
							// The sender belongs to this instance and is created in the
							// constructor.
							instance.scheduler.ensureSenderRunning();

							// update Exchanger views (prepare and prefetch)
							Logger.info("[Start] start prepare process");
							ExViewManager.prepare(activity, ExViewManager.TYPE_DIALOG);
							
							Logger.timing(Exchanger.class.toString(), "Exchanger start process", startTime);
							
						}
					}
				}.start();
			}
			
		}
		// The sleep runs outside the lock. Without it, a show thread started right after start()
		// can take the lock before the setup thread and find no instance.
		try {
			Thread.sleep(10);
		} catch (Exception e) {
			Logger.error(Exchanger.class.toString(), "Failed to sleep in Exchanger processStart()");
		}
	}
	
	/**
	 * Method to be called when we are on a Activity, it use the Activity instance given in the start method if none is given.
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void showFullScreen(Activity activity, ExchangerListener listener) {
		Logger.info("[Show] showFullScreen() called");
		// Never restricted to loaded content, so the view manager is asked to show even if nothing
		// is ready.
		showInternal(activity, ExViewManager.TYPE_DIALOG, 0, listener, false, false);
	}
	/**
	 * Method to be called when we are on a Activity, it use the Activity instance given in the start method if none is given.
	 * 
	 * @param activity
	 * @param listener
	 * @param showOnlyIfLoaded	if no Ad is ready to show, nothing is shown and the listener is notified
	 */
	public static void showFullScreen(Activity activity, final ExchangerListener listener, boolean showOnlyIfLoaded) {
		Logger.info("[Show] showFullScreen() called");
		showInternal(activity, ExViewManager.TYPE_DIALOG, 0, listener, false, showOnlyIfLoaded);
	}
	
	/**
	 * This will show a FinishScreen
	 * 
	 * @param activity
	 * @param listener
	 */
	public static void showFinishScreen(Activity activity, ExchangerListener listener) {
		Logger.info("[Show] showFinishScreen() called");
		showInternal(activity, ExViewManager.TYPE_DIALOG, 0, listener, true, false);
	}
	
	/**
	 * This will show a FinishScreen
	 * 
	 * @param activity
	 * @param listener
	 * @param onlyIfLoaded	if no Ad is ready to show, nothing is shown and the listener is notified
	 */
	public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean onlyIfLoaded) {
		Logger.info("[Show] showFinishScreen() called");
		showInternal(activity, ExViewManager.TYPE_DIALOG, 0, listener, true, onlyIfLoaded);
	}
	
	/**
	 * Shows the prelude
	 * 
	 * @param activity
	 * @param listener
	 * @param config
	 */
	public static void showPrelude(Activity activity, ExchangerListener listener, ExchangerPreludeConfig config) {
		Logger.info("[ShowPrelude] showPrelude() called");
		showPreludeInternal(activity, ExViewManager.TYPE_DIALOG, listener, config);
	}
	
	/**
	 * Dismisses the prelude
	 */
	public static void dismissPrelude() {
		Logger.info("[DismissPrelude] dismissPrelude() called");
		dismissPreludeInternal(ExViewManager.TYPE_DIALOG);
	}
	
	/**
	 * Asynchronous function to display a view
	 * 
	 * @param activity
	 * @param purpose
	 * @param mark
	 * @param listener
	 */
	private static void showInternal(final Activity activity, final int purpose, final int mark, 
			final ExchangerListener listener, final boolean isFinishScreen, boolean onlyIfLoaded) {
		// This readiness check runs on the caller's thread, without the lock and without checking
		// for an instance. The listener is notified on a new thread, never inside this call.
		if (onlyIfLoaded && !ExViewManager.hasDialogView(purpose)) {
			Logger.info("[Show] not yet loaded so nothing will be shown");
			new Thread() {
				public void run() {
					ExView.notifyShowNotPossible(activity, ExchangerListener.SHOW_NOTICE_NOT_LOADED, listener, isFinishScreen);
				};
			}.start();
			return;
		}
		// Waits on the lock, so a show requested during start setup runs after setup ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					Logger.info("[Show] initialize process");
					Exchanger exchanger = getInstance();
					if (exchanger != null) {
						Logger.info(Exchanger.class.toString(), "Trying to show " + (purpose == ExViewManager.TYPE_DIALOG ? "FullScreen" : "PetitBanner"));
						// A null activity falls back to the one from start(). This is the path
						// taken by the JavaScript bridge.
						Activity targetActivity = activity == null ? exchanger.activity : activity;
						ExViewManager.show(targetActivity, purpose, listener, isFinishScreen);
						
					} else {
						// Notified with the activity argument as given, which may be null.
						ExView.notifyShowNotPossible(activity, ExchangerListener.SHOW_ERROR_NO_APPLICATION, listener, isFinishScreen);
					}
				}
			}
		}).start();
	}
	
	/**
	 * When there is no instance, nothing is shown and the listener gets no call. Only getInstance
	 * logs the error.
	 */
	private static void showPreludeInternal(final Activity activity, final int purpose, 
			final ExchangerListener listener, final ExchangerPreludeConfig config) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					Logger.info("[ShowPrelude] initialize process");
					Exchanger exchanger = getInstance();
					if (exchanger != null) {
						Logger.info(Exchanger.class.toString(), "Trying to show Prelude for " + (purpose == ExViewManager.TYPE_DIALOG ? "FullScreen" : "PetitBanner"));
						Activity targetActivity = activity == null ? exchanger.activity : activity;
						PreludeManager.show(targetActivity, purpose, listener, config);
					}
				}
			}
		}).start();
	}
	
	/**
	 * Asynchronous function to dismiss a prelude
	 * 
	 * @param purpose
	 */
	private static void dismissPreludeInternal(final int purpose) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (lock) {
					Logger.info("[DismissPrelude] initialize process");
					Exchanger exchanger = getInstance();
					if (exchanger != null) {
						Logger.info(Exchanger.class.toString(), "Trying to dismiss Prelude for " + (purpose == ExViewManager.TYPE_DIALOG ? "FullScreen" : "PetitBanner"));
						PreludeManager.removePrelude(purpose);
					}
				}
			}
		}).start();
	}
	
	
	/**
	 * Reads the static instance when the thread runs, not this object, and without the lock.
	 * Priority 4 is just below the normal thread priority of 5.
	 */
	protected void enqueue(final Notification notification) {
		// enqueue the notification to be sent
		new Thread() {
			public void run() {
				setPriority(4);
				Exchanger exchanger = instance;
				exchanger.scheduler.enqueue(notification);
			};
		}.start();
	}
	
	/**
	 * Null means start() has not finished, or one of its checks failed.
	 */
	protected static Exchanger getInstance() {
		synchronized (lock) {
			if (instance == null) {
				Logger.error("start() method must be called before to call other methods (or an error occurred when calling start() method)");
				return null;
			} else {
				return instance;
			}
		}
	}
	
	protected Activity getActivity() {
		return activity;
	}
	
	protected String getAppKey() {
		return appKey;
	}
	
	protected int getOrientation() {
		return orientation;
	}
	
	/**
	 * Check local settings of the package manager to verify if a package is installed
	 * 
	 * @param packageName The package manager uniqueness name
	 * @return true if a package is installed, false otherwise
	 */
	protected boolean isPackageInstalled(String packageName) {
		// Uses the application context, so the lookup does not depend on the current activity.
		PackageManager manager = appContext.getPackageManager();
		ApplicationInfo info; 
		try {
		    // A package that is not installed throws NameNotFoundException and gives false.
		    info = manager.getApplicationInfo(packageName, 0);
		} catch (NameNotFoundException e) {
		    return false;
		}
		return info != null;
	}
	
	protected SharedPreferences getPreferences() {
		// A private preferences file named by SdkSettings and shared by the whole SDK.
		return appContext.getSharedPreferences(SdkSettings.sdkPrefsName, Context.MODE_PRIVATE);
	}
	
	/**
	 * Method that verify if a host application use the latest version of the Exchanger SDK.
	 */
	private void checkForUpdate() {
		if (SdkSettings.checkForUpdate()) {
			Logger.info("A new version of Exchanger SDK is available");
			// Runs on the setup thread, so the toast is posted to the UI thread. It uses the
			// activity current at the time it runs.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(instance.activity, "A new version of Exchanger SDK is available", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	protected static int dpToPx(Context ctx, int dp) {
		// Rounds to the nearest pixel. For example, 10 dp at density 2.75 gives 27.5 + 0.5, which
		// truncates to 28.
		return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
	}
	
	private static int validateOrientation(int orientation) {
		// Only the values 1, 2 and 3 are accepted.
		if (orientation != ORIENTATION_AUTO && orientation != ORIENTATION_LANDSCAPE && orientation != ORIENTATION_PORTRAIT) {
			Logger.error("This orientation is not available. Please use one of Exchanger.ORIENTATION_AUTO, Exchanger.ORIENTATION_LANDSCAPE and Exchanger.ORIENTATION_PORTRAIT. Will use default value.");
			return ORIENTATION_AUTO;
		}
		return orientation;
	}
	
}
