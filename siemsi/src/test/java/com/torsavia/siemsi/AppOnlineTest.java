package com.torsavia.siemsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.torsavia.splashbanner2.SplashBanner;
import com.valvinor.chudlibs.Information;

import java.io.File;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import com.cyvenor.Prepared;

import standin.StandInServer;

/** The splash banner, through the app online against the stand-in banner server. */
@RunWith(App.Runner.class)
public class AppOnlineTest {

	@Before
	public void device() throws Exception {
		// started from a test, once Robolectric has set up its security providers
		StandInServer.start();
		// Counts asserted below, such as exactly one image request, depend on this happening
		// before each test.
		StandInServer.reset();
		App.device();
	}

	private static Dialog banner(Activity activity) {
		// Fetched again on return, once the showing check has passed.
		assertTrue(App.waitFor(() -> Information.getInstanceDialog(activity) != null
				&& Information.getInstanceDialog(activity).isShowing(), 10000));
		return Information.getInstanceDialog(activity);
	}

	/** SplashBanner's last word on whether the installed package was found. */
	private static String lastFound() {
		// The last matching line wins; empty when none was logged.
		return ShadowLog.getLogsForTag("sbdev").stream().map(l -> l.msg).filter(m -> m.matches("found : (true|false)"))
				.reduce((a, b) -> b).orElse("");
	}

	private static boolean requested(String path) {
		return App.waitFor(() -> !StandInServer.requests(path).isEmpty(), 10000);
	}

	@Test
	public void homeShowsTheServersBannerOncePerProcessAndStartsTheSdk() {
		// The flag is static, so it is cleared here or a home created earlier in the process would
		// keep this one from showing the banner.
		MainHome.splashBannerStarted = false;
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		Dialog dialog = banner(home);
		ImageView image = dialog.findViewById(R.id.banner_iv);
		assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.banner_btn_download).getVisibility());
		assertEquals(1, StandInServer.requests("/banners/image/1.png").size());
		// the SDK, started by the first home in this process, gets an ad ready; the prelude comes on a resume
		assertTrue(App.waitFor(Prepared::fullScreen, 20000));
		// A second home in the same process must not fetch the banner again.
		Robolectric.buildActivity(MainHome.class).setup();
		ShadowWindowManagerImpl wm = Shadow.extract(home.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(App.waitFor(() -> wm.getViews().stream().anyMatch(v -> v.getClass().getSimpleName().equals("PreludeOverlay")), 10000));
		// The condition never holds, so this just keeps the looper running for a second, letting a
		// late second banner request arrive before the count.
		App.waitFor(() -> false, 1000);
		assertEquals(1, StandInServer.requests("/banners/api_getbanner2/16/1").size());
	}

	@Test
	public void imageTapPingsStatAndOpensTheBannersUrl() {
		MainHome.splashBannerStarted = false;
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		// Tapping the image closes the dialog before the stat ping and the browser intent.
		banner(home).findViewById(R.id.banner_iv).performClick();
		assertFalse(Information.getInstanceDialog(home).isShowing());
		assertTrue(requested("/banners/stat/1"));
		Intent view = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.banner-api.example/banners/page/1", view.getDataString());
	}

	@Test
	public void downloadPingsStatSavesTheFileWithProgressAndAsksToInstallIt() throws Exception {
		MainHome.splashBannerStarted = false;
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		// nothing downloaded yet: no package to find
		home.onActivityResult(0, Activity.RESULT_CANCELED, null);
		assertEquals("found : false", lastFound());
		banner(home).findViewById(R.id.banner_btn_download).performClick();
		assertTrue(requested("/banners/download_stat/1"));
		assertNotNull(home.downloadDialog());
		// The download runs off the main thread, so the install intent is polled for.
		assertTrue(App.waitFor(() -> shadowOf(home).peekNextStartedActivityForResult() != null, 10000));
		// This takes the intent off the queue, which is why peek is used above.
		Intent install = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = home.getFileStreamPath("app.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// the file stays private: the installer reads it through the app's provider, by a grant
		assertEquals("content://com.torsavia.siemsi.download/app.apk", install.getDataString());
		assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		try (InputStream in = home.getContentResolver().openInputStream(install.getData())) {
			assertEquals(apk.length(), in.readAllBytes().length);
		}
		// The standin.download property names the file the server sends; the saved copy must match
		// its length.
		assertEquals(new File(System.getProperty("standin.download")).length(), apk.length());
		// The progress dialog's maximum is the file length in bytes.
		assertEquals(apk.length(), home.downloadDialog().getMax());
		assertFalse(home.downloadDialog().isShowing());
		// back from the installer: the file goes, and the package is looked up
		home.onActivityResult(0, Activity.RESULT_OK, null);
		assertFalse(apk.exists());
		assertEquals("found : true", lastFound());
	}

	@Test
	public void downloadThatCannotConnectShowsTheNoNetworkAlert() {
		MainHome.splashBannerStarted = false;
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		View download = banner(home).findViewById(R.id.banner_btn_download);
		// the network is gone by the time Download is tapped: nothing listens where the file is
		Object data = ReflectionHelpers.getField(shadowOf(download).getOnClickListener(), "data");
		ReflectionHelpers.setField(data, "download_url", "http://127.0.0.1:9/app.apk");
		download.performClick();
		assertTrue(App.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000));
		assertEquals("There is no network connection right now. Please try again later.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(home.downloadDialog().isShowing());
		// A failed download must start no installer.
		assertNull(shadowOf(home).peekNextStartedActivityForResult());
	}

	@Test
	public void closeOfABannerWithoutDownloadOpensTheCoveredIntentAndFinishes() {
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		Intent cover = new Intent(home, SaveSave.class);
		// The first two arguments pick the banner path: "16", "2" asks for
		// /banners/api_getbanner2/16/2, a banner without a download button.
		SplashBanner.getInstance("16", "2", true, cover).start(home);
		Dialog dialog = banner(home);
		assertEquals(View.GONE, dialog.findViewById(R.id.banner_btn_download).getVisibility());
		dialog.findViewById(R.id.banner_btn_close).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(SaveSave.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void noBannerOpensTheCoveredIntentAndFinishes() {
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		Information.close_dialog();
		SplashBanner.getInstance("99", "9", true, new Intent(home, SaveSave.class)).start(home);
		// The server has no banner for 99/9, so the covered intent opens without any dialog.
		assertTrue(App.waitFor(home::isFinishing, 10000));
		assertEquals(1, StandInServer.requests("/banners/api_getbanner2/99/9").size());
		assertEquals(SaveSave.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertFalse(Information.getInstanceDialog(home).isShowing());
	}

	/** The ad overlay the Exchanger SDK puts over the activity, once it shows. */
	private static ViewGroup overlay(Activity activity) {
		ShadowWindowManagerImpl wm = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		// Matched by simple class name, as the SDK's view class isn't referenced here; up to 20 s
		// for the ad to load.
		assertTrue(App.waitFor(() -> wm.getViews().stream().anyMatch(v -> v.getClass().getSimpleName().equals("ExDialogView")), 20000));
		return (ViewGroup) wm.getViews().stream().filter(v -> v.getClass().getSimpleName().equals("ExDialogView")).findFirst().get();
	}

	@Test
	public void fullScreenButtonsShowTheAdWithAndWithoutHomeAsListener() {
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		assertTrue(App.waitFor(Prepared::fullScreen, 20000));
		List<View> buttons = App.find(home.findViewById(R.id.mainlayout), Button.class);
		assertEquals("Ad", ((Button) buttons.get(0)).getText().toString());
		buttons.get(0).performClick();
		// The first button waits behind a ProgressDialog until the ad shows.
		assertTrue(App.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog, 10000));
		ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
		ViewGroup ad = overlay(home);
		assertTrue(App.waitFor(() -> !waiting.isShowing(), 10000));
		assertTrue(requested("/impression"));
		// The overlay's first ImageView closes it and takes it off the window.
		App.find(ad, ImageView.class).get(0).performClick();
		assertTrue(App.waitFor(() -> ad.getParent() == null, 10000));
		buttons.get(1).performClick();
		ViewGroup again = overlay(home);
		// Each show puts up a new overlay.
		assertTrue(again != ad);
		// The second button shows no waiting dialog of its own; the latest is still the first one.
		assertEquals(waiting, ShadowDialog.getLatestDialog());
		App.find(again, ImageView.class).get(0).performClick();
		assertTrue(App.waitFor(() -> again.getParent() == null, 10000));
	}

	@Test
	public void homeBackOnlineGoesThroughTheFinishScreen() {
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		assertTrue(App.waitFor(Prepared::fullScreen, 20000));
		// Online, back shows the finish ad instead of the exit question, and the activity stays
		// until its button is tapped.
		home.onBackPressed();
		ViewGroup ad = overlay(home);
		assertFalse(home.isFinishing());
		// the finish button comes first
		App.find(ad, ImageView.class).get(0).performClick();
		assertTrue(App.waitFor(home::isFinishing, 10000));
	}
}
