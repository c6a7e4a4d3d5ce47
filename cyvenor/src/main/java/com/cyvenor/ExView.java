/*
 * Hosts an ad page in a WebView inside a frame that is added straight to the activity's
 * WindowManager, with up to three bitmap close buttons placed around the web view. A subclass
 * constructor calls buildAndLoadOn, which posts build and loadContent to the UI thread and blocks
 * on lock until the page-finished or error callback notifies, or the animation timeout passes.
 * show then stores the listener, makes the chosen buttons visible, adds the overlay, reports
 * onShow and queues the impression, again waiting on lock. dismissWithReason tears the web view
 * and window down on the UI thread and reports the reason through ExViewManager and the listener.
 */
package com.cyvenor;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Abstract parent class of {@link ExDialogView}
 *
 */
abstract class ExView extends FrameLayout {

    /**
     * Named constant for the dismiss reason of a close request
     */
    protected final static int REASON_CLOSE = 3;

    protected final static int POSITION_LEFT = 0;
    protected final static int POSITION_RIGHT = 1;
    protected final static int POSITION_CENTER = 2;

    /**
     * Values of state: NONE until build, BUILT after build, LOADED or ERROR from the web view
     * client, SHOWN on the first drawn picture, DISMISSED after dismissal or a back press.
     */
    private final static int STATE_NONE = 0;
    private final static int STATE_BUILT = 1;
    private final static int STATE_LOADED = 2;
    private final static int STATE_ERROR = 3;
    private final static int STATE_SHOWN = 4;
    private final static int STATE_DISMISSED = 5;

    /** corresponding content of this event */
    private Impression content;
    /**
     * Close-button images keyed by image id 0, 1 and 2; a missing id or a null map means that
     * button is never created.
     */
    private Map<Integer, Bitmap> bitmaps = null;
    /**
     * Made visible only when show is called with finishOnFail false; a click dismisses with
     * DISMISS_CLOSE_BUTTON.
     */
    private ImageView idleButton = null;
    /**
     * Made visible only when finishOnFail is true; its DISMISS_FINISH_BUTTON reason also makes
     * onDismissed finish the activity.
     */
    private ImageView dismissButton = null;
    /**
     * Made visible together with dismissButton when finishOnFail is true; a click dismisses with
     * DISMISS_CLOSE_BUTTON.
     */
    private ImageView activeButton = null;
    /**
     * Monitor for the handshake between a caller thread blocked in waitForRender and the UI-thread
     * callbacks that call notifyAll.
     */
    private Object lock = new Object();
    private RelativeLayout container;
    private WebView webView;
    /**
     * Assigned true here and in the constructor and never changed, so isOverlay returns true and
     * show adds the frame to the WindowManager.
     */
    private boolean overlay = true;
    /**
     * Kept from show so that showFailed can pass it on to notifyShowNotPossible.
     */
    private boolean finishOnFail = false;

    /**
     * Written from UI-thread callbacks and from dismissal; dispatchKeyEvent acts on the back key
     * only while this is STATE_SHOWN.
     */
    private int state = STATE_NONE;
    protected ExchangerListener listener = null;

    /**
     * Set in show; while it is null, dismissWithReason skips the UI teardown and the overlay
     * removal.
     */
    protected Activity activity;

    /**
     * Web view size used by build; subclasses set these before buildAndLoadOn, for example
     * ExDialogView sets width in pixels and leaves height as WRAP_CONTENT.
     */
    protected int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Attached to the container in build when non-null; the field is cleared in onDismissed.
     */
    protected OnClickListener outsideClickListener = null;
    /**
     * Size of the window in buildLayoutParams, separate from the web view's own width and height.
     */
    protected int layoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int layoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    protected int gravity = Gravity.CENTER;
    protected int backgroundColor = Color.BLACK;
    /**
     * Alpha from 0 to 255 applied to the backgroundColor drawable; the default 0 leaves the frame
     * background fully transparent.
     */
    protected int backgroundAlpha = 0;
    /**
     * True gives the window a focusable type in buildLayoutParams and turns on back-key dismissal
     * in dispatchKeyEvent.
     */
    protected boolean dialogMode = false;
    /**
     * Key into ExViewManager's displayed map: set true after a successful show, false on dismissal
     * or failure.
     */
    protected int slot = 1;

    /** keep start time of content loading in the web view to benchmark loading performance */
    private long loadStartTime = 0L;


    /**
     * constructor for an ExView<br/>
     * This call will only initialize variables for upcomming creation. <br/>
     * It's buildAndLoadOn method which effectively create the UI and will load Ad content inside it.
     */
    protected ExView(Context context, Impression content, Map<Integer, Bitmap> bitmaps) {
        super(context);
        this.content = content;
        this.bitmaps = bitmaps;
        overlay = true;
    }

    /** Js interface to get notified of effective tap inside the html dom element for this view.
     * This will register the tapped app and open the given url if any
     */
    @JavascriptInterface
    public void tapAppProcess(final String appId, final String campaignId,
            final String packageName, final String url, final int purpose, int viewId, String appData) {
        // Reached by page script through the ExchangerJS interface, which runs it on a WebView
        // thread rather than the UI thread.
        Logger.debug(getClass().toString(), "Tap on this app : appId:" + appId + " campaignId:" + campaignId + " purpose " + purpose);
        // The tap is recorded against this view's impression id and the current test mode, then
        // queued on the Exchanger instance.
        AppAd app = new AppAd(appId, campaignId, packageName, content.getImpressionId(), purpose, viewId, appData, SdkSettings.isTestMode());
        Exchanger.getInstance().enqueue(app);
        // A null or empty url only records the tap; any other url is handed to whatever activity
        // can view it.
        if (null != url && url.length() > 0) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // FLAG_ACTIVITY_NEW_TASK starts the viewer in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // With no handler the failure is only logged, and the overlay is still dismissed
                // below.
                Logger.debug(Exchanger.class.toString(), "No Activity found to handle this url scheme", e);
            }
        }
        if (isOverlay()) {
            this.dismissWithReason(ExchangerListener.DISMISS_DOWNLOAD); // dismiss after a tap on an app
        }
    }

    /**
     * Unlike tapAppProcess it records no tap, does not check for an empty url and sets no new-task
     * flag.
     */
    @JavascriptInterface
    public void showBrowser(final String url) {
        Logger.debug(getClass().toString(), "Show browser for url = " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.debug(Exchanger.class.toString(), "No Activity found to handle this url scheme", e);
        }
        if (isOverlay()) {
            this.dismissWithReason(ExchangerListener.DISMISS_OPEN_URL); // dismiss after opening the browser
        }
    }

    /**
     * Close request from the page; it uses REASON_CLOSE, the same reason as a click outside the
     * dialog.
     */
    @JavascriptInterface
    public void dismiss() {
        Logger.debug(getClass().toString(), "Dismiss from JS ");
        dismissWithReason(REASON_CLOSE);
    }

    /** build and load an Ad view inside this oject 
     * @param activity parent view of this dialog
     */
    protected void buildAndLoadOn(Activity activity) {
        // With a null activity nothing is built or loaded, so webView and container stay null.
        if (null != activity) {
            // The lock is taken before posting, so onPageFinished or onReceivedError cannot notify
            // before this thread waits; wait releases the lock while blocked.
            synchronized (lock) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Build and load are timed and logged separately.
                        long time = System.currentTimeMillis();
                        build();
                        Logger.timing(ExView.class.toString(), "ExView.build()", time);
                        time = System.currentTimeMillis();
                        loadContent();
                        Logger.timing(ExView.class.toString(), "ExView.load()", time);
                    }
                });
                // Returns on page finished, on page error, or when the animation timeout runs out;
                // a timeout of 0 or less waits with no limit.
                waitForRender(); // wait for content loading
            }
        }
    }

    /**
     * Must run on the UI thread. Order matters: configureWebView creates webView, whose id anchors
     * the three buttons, and createButton adds into container, so container must exist first.
     */
    private void build() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        // build
        // add a transparent background color
        setVisibility(View.INVISIBLE);
        // The frame starts invisible behind this translucent color; the picture listener reveals
        // it once the page has drawn.
        ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
        colorDrawable.setAlpha(backgroundAlpha);
        this.setBackgroundDrawable(colorDrawable);
        // create a relative layout container and add it to the frame
        container = new RelativeLayout(getContext());
        // Clicks on the container that neither the web view nor a button consumes go to this
        // listener.
        if (null != outsideClickListener) {
            container.setOnClickListener(outsideClickListener);
        }
        // create the webview and configure it
        configureWebView();
        // add the webview to the relative container layout
        webView.setId(1);  // default id required to build relative layout position
        // The web view is sized from width and height and centered; each button is positioned
        // relative to it.
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout.LayoutParams(width, height);
        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(webView, webLayoutParams);

        // display preloaded empty button

        List<Integer> positionRules = new ArrayList<Integer>();
        // Image 0, the idle close button, sits above the web view and to its right.
        positionRules.add(RelativeLayout.ABOVE);
        positionRules.add(RelativeLayout.RIGHT_OF);
        this.idleButton = createButton(0, positionRules, webView.getId(), ExchangerListener.DISMISS_CLOSE_BUTTON);

        positionRules = new ArrayList<Integer>();
        // Image 2, the finish button, sits below the web view and to its left.
        positionRules.add(RelativeLayout.BELOW);
        positionRules.add(RelativeLayout.LEFT_OF);
        this.dismissButton = createButton(2, positionRules, webView.getId(), ExchangerListener.DISMISS_FINISH_BUTTON);

        positionRules = new ArrayList<Integer>();
        // Image 1, the active close button, sits below the web view and to its right.
        positionRules.add(RelativeLayout.BELOW);
        positionRules.add(RelativeLayout.RIGHT_OF);
        this.activeButton = createButton(1, positionRules, webView.getId(), ExchangerListener.DISMISS_CLOSE_BUTTON);

        // set current view as the container layout
        addView(container);
        // The web view client may move state on to LOADED or ERROR after this.
        state = STATE_BUILT;
    }

    private void configureWebView() {
        webView = new WebView(getContext());
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // From API 11 on, setLayerType is found by reflection to give the web view a software
        // layer; any failure keeps the default layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Class<?> viewClass = View.class;
                Method setLayerTypeMethod = viewClass.getMethod("setLayerType", new Class[] { int.class, Paint.class });
                setLayerTypeMethod.invoke(webView, new Object[] { Integer.valueOf(View.LAYER_TYPE_SOFTWARE), null });
            } catch (Exception e) {
                // no nothing
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);
        // below 4.2 page script could reach every public method of the bridge by reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // The bridge is this view itself, named ExchangerJS; on older releases no bridge is
            // added, so tapAppProcess, showBrowser and dismiss cannot be called from script.
            webView.addJavascriptInterface(this, "ExchangerJS");
        }
        // Page requests carry the user agent of the SDK's HTTP client, and LOAD_NO_CACHE keeps the
        // web view from loading from its cache.
        webView.getSettings().setUserAgentString(HttpClient2.getInstance().getUserAgent());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Both callbacks run on the UI thread and wake the thread blocked in waitForRender.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.timing(ExView.class.toString(), "to load in the webview", loadStartTime);
                // Loaded only: the frame stays invisible until the picture listener sees a drawn
                // frame.
                state = STATE_LOADED;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error(ExView.class.toString(), "Error because can't display " + errorCode + " " + description + " " + failingUrl);
                // Passing false clears the displayed flag and wakes waiters, but the listener is
                // not told.
                state = STATE_ERROR;
                showFailed(ExchangerListener.SHOW_ERROR_GUI, false);
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        });
        // Only the first picture drawn while the frame is invisible changes anything: the frame
        // becomes visible and state becomes SHOWN, which enables the back key.
        webView.setPictureListener(new WebView.PictureListener() {
            @Override
            public void onNewPicture(WebView view, Picture picture) {
                if (ExView.this.getVisibility() != View.VISIBLE) {
                    ExView.this.setVisibility(VISIBLE);
                    state = STATE_SHOWN;
                }
            }
        });
    }

    /**
     * Returns null and adds nothing when there is no bitmap for imageId; otherwise the image is
     * added hidden to container, anchored to anchorId, with margins from the overridable getMargin
     * methods.
     */
    private ImageView createButton(int imageId, List<Integer> positionRules, int anchorId, final int reason) {
        Bitmap imageBitmap = (null != bitmaps) ? bitmaps.get(imageId) : null;

        if (null != imageBitmap) {
            ImageView realButton = new ImageView(getContext());
            realButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ExView.this.dismissWithReason(reason);
                }
            });
            realButton.setVisibility(View.GONE); // will display this button after
            realButton.setImageBitmap(imageBitmap);

            // Scales by screen density over the reference density; 480 dpi over 160 gives 3.0, so
            // a 40 by 40 image becomes 120 by 120. A reference of 0 or less keeps the bitmap size.
            float scaleRatio = 1.0f;
            int refDensity = ExViewManager.getCloseButtonDensity();
            if (refDensity > 0) {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                scaleRatio = (float) metrics.densityDpi / refDensity;
            }
            int newWidth = (int) (imageBitmap.getWidth() * scaleRatio);
            int newHeight = (int) (imageBitmap.getHeight() * scaleRatio);

            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(newWidth, newHeight);
            // Every rule gets the same anchor, so ABOVE, BELOW, LEFT_OF and RIGHT_OF all refer to
            // the web view.
            for (final Integer rule : positionRules) {
                buttonLayoutParams.addRule(rule, anchorId);
            }
            // Subclasses override these; ExDialogView returns negative margins that pull the
            // buttons in toward the web view corners.
            buttonLayoutParams.setMargins(getMarginLeft(imageId, newWidth), getMarginTop(imageId, newHeight),
                    getMarginRight(imageId, newWidth), getMarginBottom(imageId, newHeight));
            container.addView(realButton, buttonLayoutParams);
            return realButton;
        }
        return null;
    }

    /**
     * With every base margin at zero, each button sits just outside its web view corner.
     */
    protected int getMarginLeft(int imageId, int width) {
        /* superclass implementation does not add any left margin */
        return 0;
    }

    protected int getMarginRight(int imageId, int width) {
        /* superclass implementation does not add any right margin */
        return 0;
    }

    protected int getMarginTop(int imageId, int height) {
        /* superclass implementation does not add any top margin */
        return 0;
    }

    protected int getMarginBottom(int imageId, int height) {
        /* superclass implementation does not add any bottom margin */
        return 0;
    }

    /** Load html content in the webview */
    private void loadContent() {
        // Start time that onPageFinished reads for its load-timing log.
        this.loadStartTime = System.currentTimeMillis();
        Logger.debug(ExView.class.toString(), "TIMER start to load in the webview");
        String urlContent = SdkSettings.getUrlContent();
        // A url content setting, when present, replaces the impression's html entirely.
        if (null != urlContent) {
            Logger.debug(ExView.class.toString(), "Load a dummy content url");
            webView.loadUrl(urlContent);
        } else {
            Logger.debug(ExView.class.toString(), "Load html content");
            // The html loads as UTF-8 with a null base url and an empty history url.
            webView.loadDataWithBaseURL(null, content.getHtml(), "text/html", "utf-8", "");
        }
    }

    /**
     * Show the view and add it in the provided view
     * 
     * @param activity
     *            the activity from which the display is trigerred
     */
    protected void show(final Activity activity, final boolean finishOnFail, ExchangerListener listener) {
        // The fields are stored before canShow, which checks the activity that was just stored.
        this.activity = activity;
        this.listener = listener;
        this.finishOnFail = finishOnFail;
        // Event id 2 marks a show that may finish the activity on failure, 1 one that may not; it
        // is added to the impression before the outcome is known.
        int showEvent = (finishOnFail) ? 2 : 1;
        content.addEventId(showEvent);

        if (canShow()) {
            // The posted runnable ends by notifying, so this thread resumes once the overlay add
            // was attempted or the timeout passes.
            synchronized (lock) {
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Buttons become visible before the frame enters the window; onShow and
                        // the impression queueing follow the add even when the add failed and was
                        // only logged.
                        setButtonVisibility(finishOnFail);
                        addOverlayToWindow();
                        notifyShow();
                        registerContent();
                        synchronized (lock) {
                            lock.notifyAll();
                        }
                    }
                });
                // wait for animation to begin
                waitForRender();
                // Set only after the wait; ExViewManager rejects another show for this slot until
                // dismissal clears it.
                ExViewManager.setDisplayed(slot, true);
            }
        } else {
            Logger.error(ExView.class.toString(), "Error because can't display");
            // Passing true lets showFailed tell the listener, which can lead to finishing the
            // activity when finishOnFail is set.
            showFailed(ExchangerListener.SHOW_ERROR_GUI, true);
        }
    }

    /**
     * The finish and active buttons appear when finishOnFail is true, the idle button otherwise;
     * buttons never created are skipped.
     */
    private void setButtonVisibility(boolean finishOnFail) {
        if (finishOnFail && null != activeButton) {
            activeButton.setVisibility(View.VISIBLE);
        }
        if (finishOnFail && null != dismissButton) {
            dismissButton.setVisibility(View.VISIBLE);
        }
        if (!finishOnFail && null != idleButton) {
            idleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caller must hold lock, as buildAndLoadOn and show do, because Object.wait throws otherwise.
     * An interrupt ends the wait early and is only logged.
     */
    private void waitForRender() {
        // wait for close animation to render on UI-Thread
        int timeOut = ExViewManager.getAnimationTimeOut();
        try {
            if (timeOut > 0) {
                lock.wait(timeOut);
            } else {
                lock.wait();
            }
        } catch (InterruptedException e) {
            Logger.debug(getClass().toString(), "Interrupt while waiting for rendering dismiss", e);
        }
    }

    private void registerContent() {
        // Queues the shown impression on the Exchanger instance.
        Exchanger.getInstance().enqueue(content);
    }

    private boolean canShow() {
        /* check we have an activity which is not finishing */
        if (null == this.activity || this.activity.isFinishing()) {
            Logger.trace("[Show] can't show because of displaying activity");
            return false;
        }

        return true;
    }

    /**
     * The UI teardown is posted, while onDismissed runs at once on the calling thread, so flags
     * and listener posts can happen before the overlay is removed. With no activity only
     * onDismissed runs.
     */
    protected void dismissWithReason(final int reason) {
        Logger.debug(getClass().toString(), "dismiss for cause " + reason);

        if (null != activity) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After a first dismissal webView is null, so a repeated call skips
                        // straight to the overlay removal.
                        if (null != webView) {
                            // first remove it from the layout to avoid event sending
                            if (null != container) {
                                container.setVisibility(View.GONE);
                                container.removeView(webView);
                            }
                            // destroy the content of the webview to stop it from loading
                            webView.destroy();
                            // finally set the reference to null to remove the object
                            webView = null;
                        }
                    } catch (RuntimeException e) {
                        Logger.debug(getClass().toString(), "Failed to remove the webview and to destroy it", e);
                    }
                    // The overlay removal runs even when the web view teardown threw.
                    removeOverlayFromWindow();
                }
            });
        }
        onDismissed(reason);
    }

    private void onDismissed(int reason) {
        this.outsideClickListener = null;
        // The listener post comes before state and the displayed flag change; notifyDismiss itself
        // runs the callback on the UI thread.
        notifyDismiss(reason);
        state = STATE_DISMISSED;
        ExViewManager.setDisplayed(slot, false);
        // Only the finish-button reason ends the activity, and only if it is not already
        // finishing.
        if (ExchangerListener.DISMISS_FINISH_BUTTON == reason && null != activity && !activity.isFinishing()) {
            // the finish button also finishes the parent activity
            activity.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acts only on the first key-down of the back key, in dialog mode and while shown; every
        // other event goes through normal dispatch.
        if (state == STATE_SHOWN && dialogMode && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            state = STATE_DISMISSED; // avoid to call onDismiss twice
            Logger.debug(ExView.class.toString(), "Back button click event");
            dismissWithReason(ExchangerListener.DISMISS_BACK_BUTTON);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    protected boolean isOverlay() {
        return overlay;
    }

    /**
     * Adds this frame straight to the window manager with buildLayoutParams; a failed add is
     * logged and leaves the frame unattached.
     */
    private void addOverlayToWindow() {
        if (isOverlay()) {
            Logger.debug(getClass().toString(), "Overlay ExView is added to the WindowManager");
            try {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).addView(this, buildLayoutParams());
            } catch (RuntimeException e) {
                Logger.debug(ExView.class.toString(), "Failed to show the overlay", e);
            }
        }
    }

    /**
     * A failed removal, for example of a view that was never added, is logged and ignored.
     */
    private void removeOverlayFromWindow() {
        if (isOverlay() && null != activity) {
            Logger.debug(getClass().toString(), "Overlay ExView is removed from the WindowManager");
            try {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).removeView(this);
            } catch (RuntimeException e) {
                Logger.error(ExView.class.toString(), "Failed to remove the overlay");
            }
        }
    }

    /**
     * Both branches call super; an overlay also reapplies freshly built window params once it is
     * attached.
     */
    @Override
    public void onAttachedToWindow() {
        if (isOverlay()) {
            super.onAttachedToWindow();
            try {
                ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, buildLayoutParams());
            } catch (RuntimeException e) {
                Logger.debug(getClass().toString(), "Error when attaching to windows", e);
            }
        } else {
            super.onAttachedToWindow();
        }
    }

    /**
     * Window params come from layoutWidth, layoutHeight and gravity, with a 32-bit RGBA surface
     * and no margins.
     */
    private WindowManager.LayoutParams buildLayoutParams() {
        WindowManager.LayoutParams overlayLayoutParams = new WindowManager.LayoutParams();
        overlayLayoutParams.height = layoutHeight;
        overlayLayoutParams.width = layoutWidth;
        overlayLayoutParams.format = PixelFormat.RGBA_8888;
        overlayLayoutParams.gravity = gravity;
        overlayLayoutParams.verticalMargin = 0;
        overlayLayoutParams.horizontalMargin = 0;
        // A non-dialog window is made not focusable, so it gets no key events; the dialog branch
        // only sets a window type and leaves flags at 0, so the window can take focus and the back
        // key reaches dispatchKeyEvent.
        if (!dialogMode) {
            overlayLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else { // dialog mode for full screen dialog
            overlayLayoutParams.type = 3029;
        }
        overlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // used for click event outside this dialog
        overlayLayoutParams.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        overlayLayoutParams.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH; // to be aware of click down outside this dialog
        return overlayLayoutParams;
    }

    protected Impression getContent() {
        return content;
    }

    /* ===== Listener management ===== */

    private void showFailed(int cause, boolean displayed) {
        // Clears this slot's displayed flag and wakes any thread in waitForRender; the listener
        // hears of it only when displayed is true.
        Logger.debug(ExView.class.toString(), "Can't show ExView for reason number " + cause);
        ExViewManager.setDisplayed(slot, false);
        synchronized (lock) {
            lock.notifyAll();
        }
        if (displayed) {
            notifyShowNotPossible(activity, cause, listener, finishOnFail);
        }
    }

    /**
     * Posted to the UI thread, and skipped when there is no activity, the activity is finishing,
     * or no listener is set.
     */
    private void notifyShow() {
        Logger.debug(ExView.class.toString(), "onShow() is called");
        // notify ExchangerListener(interface)
        if (null != activity && !activity.isFinishing() && null != listener) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onShow(activity);
                }
            });
        }
    }

    /**
     * Same guards as notifyShow; the cause is the reason given to dismissWithReason.
     */
    private void notifyDismiss(int cause) {
        final int f_cause = cause;
        Logger.debug(ExView.class.toString(), "onDismiss() is called");
        // notify ExchangerListener(interface)
        if (null != activity && !activity.isFinishing() && null != listener) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onDismiss(activity, f_cause);
                }
            });
        }
    }

    /**
     * Static so ExViewManager can call it before any view exists; activity must be non-null
     * whenever listener is non-null.
     */
    protected static void notifyStartWaiting(final Activity activity, final ExchangerListener listener) {
        if (null != listener) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listener.onStartWaiting(activity);
                }
            });
        }
    }

    /**
     * With a listener, the activity finishes only if finishOnFail is set, the listener returned
     * false and the activity is not finishing; with none, finishOnFail alone decides. A null
     * activity makes the call do nothing.
     */
    protected static void notifyShowNotPossible(final Activity activity, final int cause, final ExchangerListener listener,
            final boolean finishOnFail) {
        Logger.debug(ExView.class.toString(), "onShowNotPossible() is called");
        if (null == activity) {
            return;
        }
        // notify ExchangerListener(interface)
        if (null != listener) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    boolean ret = listener.onShowNotPossible(activity, cause);
                    if (finishOnFail && !ret && !activity.isFinishing()) {
                        activity.finish();
                    }
                }
            });
        } else {
            if (finishOnFail && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
