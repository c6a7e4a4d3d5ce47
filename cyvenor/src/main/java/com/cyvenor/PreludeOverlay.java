/*
 * Shows a row of app icons as a small window over an activity and turns a tap on an icon into a
 * view request. For a full-screen overlay, show adds it to the WindowManager and it registers with
 * PreludeManager; dismiss, or a second show, removes it and unregisters it. updateIcons replaces
 * the whole row on the UI thread under lock, while hide and dismiss only change visibility. A tap
 * enqueues the app ad and asks ExViewManager to show the view of the same type.
 */
package com.cyvenor;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * ExViewの詳細を取得して自身に設定する。一定間隔で自身を更新
 */
final class PreludeOverlay extends FrameLayout {

	/**
	 * Stays null until the first updateIcons and is then replaced as a whole, never edited in
	 * place.
	 */
	private LinearLayout contentLayout;

	/**
	 * Serializes the row swap in updateIcons against its removal in dismiss.
	 */
	private Object lock = new Object();

	private ExchangerListener listener;

	/**
	 * Replaced by each show and used for UI-thread posts and the WindowManager lookup.
	 */
	private Activity activity;

	private int viewType;

	/**
	 * Becomes true only after WindowManager.addView succeeds and false only after removeView
	 * succeeds. show reads it to decide whether to remove the window first.
	 */
	private boolean displayed = false;

	/**
	 * Never null, since the constructor and setConfig substitute a default config.
	 */
	private ExchangerPreludeConfig config;
	
	private boolean fullScreen = false;

	protected PreludeOverlay(final Activity activity, final int viewType,
							 final ExchangerPreludeConfig config, final ExchangerListener listener, final boolean fullScreen) {
		super(activity);
		this.activity = activity;
		this.viewType = viewType;
		this.fullScreen = fullScreen;
		// The overlay starts INVISIBLE and becomes visible only when updateIcons installs a row.
		setVisibility(View.INVISIBLE);
		setFocusable(false);
		setFocusableInTouchMode(true);
		this.config = config == null ? new ExchangerPreludeConfig() : config;
		this.listener = listener;
	}

	protected void setConfig(final ExchangerPreludeConfig config) {
		this.config = config == null ? new ExchangerPreludeConfig() : config;
	}

	protected void setListener(final ExchangerListener listener) {
		this.listener = listener;
	}

	protected void hide() {
		// Posting to the UI thread lets PreludeManager call this from any thread; the row is kept
		// so a later updateIcons can show it again.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				setVisibility(View.INVISIBLE);
			}
		});
	}

	protected void updateIcons(final List<AppAd> icons) {
		Logger.debug(PreludeOverlay.class.toString(), "Try to refresh ExPrelude");

		// The background thread only posts the work, so all view changes happen on the UI thread.
		new Thread() {
			@Override
			public void run() {
				Logger.debug(PreludeOverlay.class.toString(), "Refresh prelude");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						synchronized (lock) {
							// The new row is built completely before the old one is removed, so
							// the swap happens in one UI-thread step.
							LinearLayout newContent = new LinearLayout(getContext());
							newContent.setOrientation(config.getOrientation());

							Logger.debug(PreludeOverlay.class.toString(), "Initialize list of icons");
							// Null or empty icons still install an empty row and make the overlay
							// visible.
							if (icons != null && !icons.isEmpty()) {
								for (AppAd appAd : icons) {
									addIcon(newContent, appAd);
								}
							}

							Logger.debug(PreludeOverlay.class.toString(), "Remove previous views");
							if (contentLayout != null) {
								removeView(contentLayout);
							}
							Logger.debug(PreludeOverlay.class.toString(), "Create new content and replace old");
							contentLayout = newContent;
							PreludeOverlay.this.addView(contentLayout);

							PreludeOverlay.this.setVisibility(View.VISIBLE);
							Logger.debug(PreludeOverlay.class.toString(), "If displayed, starts the timer to refresh");
						}
					}
				});
			}
		}.start();
	}

	private boolean addIcon(final LinearLayout parent, final AppAd appAd) {
		// Ads without a bitmap are skipped, so the row can hold fewer icons than the list.
		if (appAd.getIcon() == null) {
			return false;
		}
		ImageView child = new ImageView(getContext());
		child.setImageBitmap(appAd.getIcon());
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {
				onIconClicked(appAd);
			}
		});

		// Icons are square. Each one takes size plus twice the margin along the row, because the
		// same margin is set on all four sides.
		final int size = Exchanger.dpToPx(getContext(), config.getIconSize());

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		int margin = Exchanger.dpToPx(getContext(), ExViewManager.getPreludeIconMargin());
		params.setMargins(margin, margin, margin, margin);

		parent.addView(child, params);
		return true;
	}

	private void onIconClicked(final AppAd appAd) {
		Logger.debug(PreludeOverlay.class.toString(), "Click on an icon : hide prelude");
		// Only the icon row is hidden, and the overlay stays in its window.
		contentLayout.setVisibility(View.INVISIBLE);

		// The tap state is reset before the ad is queued.
		appAd.resetTapState();
		Exchanger.getInstance().enqueue(appAd);

		// The view is shown from a new thread rather than from the click callback on the UI
		// thread.
		new Thread() {
			@Override
			public void run() {
				Logger.debug(PreludeOverlay.class.toString(), "Click on an icon : show current ExView instance");
				ExViewManager.show(activity, viewType, listener, false);
			}
		}.start();
	}

	protected void show(final Activity activity) {
		this.activity = activity;
		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (this) {
					// A second show removes the window and unregisters before addToWindow adds and
					// registers again, so the manager's list does not keep a stale entry.
					if (displayed) {
						removeFromWindow();
						Logger.debug(PreludeOverlay.class.toString(), "Prelude removed from display because called another time");
					}
				}

				if (contentLayout != null) {
					// The orientation is applied again because setConfig may have changed the
					// config since the row was built.
					contentLayout.setOrientation(config.getOrientation());
				}
				addToWindow();
				Logger.debug(PreludeOverlay.class.toString(), "Prelude displayed");
			}
		});
	}

	/**
	 * Preludeを非表示にして画面から削除する
	 */
	protected void dismiss() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				synchronized (lock) {
					// GONE makes isWindowVisible false, so PreludeManager stops treating this
					// overlay as visible.
					setVisibility(View.GONE);
					removeView(contentLayout);

					removeFromWindow();

					Logger.debug(PreludeOverlay.class.toString(), "Prelude removed");
				}
			}
		});
	}

	/**
	 * WindowsManager::addViewにてFullScreen以上に表示できるオーバーレイとして表示
	 */
	private void addToWindow() {
		if (isFullScreen()) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The Handler post runs addView on a later pass of the UI loop, not inside the
					// current runnable.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							try {
								WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
								Logger.debug(PreludeOverlay.class.toString(), "Overlay ExPrelude is added to the WindowManager "
										+ activity.hasWindowFocus() + " " + wm.getDefaultDisplay());
								wm.addView(PreludeOverlay.this, createLayoutParams());
								synchronized (PreludeOverlay.this) {
									displayed = true;
								}
							} catch (RuntimeException e) {
								Logger.debug(PreludeOverlay.class.toString(), "Failed to show the overlay", e);
							}
						}
					});
				}
			});
		}
		// Registration happens whether or not addView succeeded, and also for overlays that are
		// not full screen.
		PreludeManager.register(this);
	}

	/**
	 * WindowsManager::removeViewにて削除
	 */
	private void removeFromWindow() {
		if (isFullScreen()) {
			Logger.debug(PreludeOverlay.class.toString(), "Overlay ExPrelude is removed from the WindowManager");
			WindowManager wm = null;
			try {
				wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				wm.removeView(this);
				synchronized (this) {
					displayed = false;
				}
			} catch (RuntimeException e) {
				Logger.error(PreludeOverlay.class.toString(), "Failed to remove the overlay");
				// it is unregistered all the same, so its refresh timer stops
			}
		}
		// Unregistering happens even when removeView fails or the overlay is not full screen.
		PreludeManager.unregister(this);
	}

	/**
	 * このViewがWindowにアタッチされた時の処理
	 */
	@Override
	public void onAttachedToWindow() {
		if (isFullScreen()) {
			super.onAttachedToWindow();
			try {
				WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
				// In full-screen mode the layout params are applied again on attach.
				wm.updateViewLayout(this, createLayoutParams());
			} catch (RuntimeException e) {
				// A failed update is logged and the attach still completes.
				Logger.debug(PreludeOverlay.this.getClass().toString(), "Error when attaching to windows", e);
			}
		} else {
			super.onAttachedToWindow();
		}
	}

	protected boolean isFullScreen() {
		return fullScreen;
	}

	protected int getViewType() {
		return viewType;
	}

	protected Activity getActivity() {
		return activity;
	}

	/**
	 * The window wraps its content and is placed by the config's gravity as a dialog attached to
	 * the application.
	 */
	private WindowManager.LayoutParams createLayoutParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		// HEIGHT and WIDTH
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;

		params.format = PixelFormat.RGBA_8888;
		params.gravity = config.getPosition();
		params.verticalMargin = 0;
		params.horizontalMargin = 0;

		params.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
		// FLAG_NOT_FOCUSABLE keeps key input with the activity, and FLAG_NOT_TOUCH_MODAL passes
		// touches outside the overlay to the windows behind it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.flags |= WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
		return params;
	}

	protected boolean isWindowVisible() {
		Logger.debug(PreludeOverlay.class.toString(), "getWindowVisibility() " + getWindowVisibility());
		// Only GONE counts as not visible, so an INVISIBLE overlay still reports true.
		return getWindowVisibility() != View.GONE;
	}

	protected int getIconCount() {
		// PreludeManager passes this number to AdLoader as the count of icons to load.
		return config.getIconNumber();
	}

}
