package com.torsavia.siemsi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.AdView;
import com.torsavia.siemsi.component.JumpAdvertiseActivity;
import com.torsavia.siemsi.component.PaserNumber;
import com.torsavia.siemsi.component.Resource;
import com.torsavia.siemsi.org.Cache;
import com.torsavia.siemsi.org.MyDataStorage;
import com.torsavia.siemsi.org.Shared;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.SensorEventBuilder;

/** The app's screens, offline: launch, home, shake and draw, read and save, language, background, back and exit, JumpAd. */
@RunWith(RobolectricTestRunner.class)
public class AppScreensTest {
	private Context ctx;
	private NetworkInfo online;

	@Before
	public void offline() {
		ctx = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so an online test can put it back.
		online = cm.getActiveNetworkInfo();
		// With no active network the app runs offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Language is set through a static call, so every test starts in Thai whatever an earlier
		// test switched to.
		Shared.setLanguage(Shared.Language.thai);
		App.device();
	}

	private MainHome home() {
		MainHome home = Robolectric.buildActivity(MainHome.class).setup().get();
		home.onAccuracyChanged(null, 0);
		return home;
	}

	private void shake(float x, float y) {
		SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
		// Goes to every listener on the accelerometer; z is always 0.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {x, y, 0}).build());
	}

	@Test
	public void launchShowsSavedLanguageSplashThenHomeAfterThreeSeconds() {
		MyDataStorage.setStrData(ctx, "language", "eng");
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.splash_eng, App.image(splash.findViewById(R.id.loading_bg), true));
		// 2900 ms starts nothing; the next 100 ms reaches 3000 and opens home.
		App.pass(2900);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		App.pass(100);
		MainHome home = App.follow(splash);
		assertTrue(splash.isFinishing());
		assertEquals(R.drawable.eng, App.image(home.findViewById(R.id.im_bg), false));
	}

	@Test
	public void unknownSavedLanguageKeepsThai() {
		// An unknown saved language falls back to the Thai splash.
		MyDataStorage.setStrData(ctx, "language", "french");
		MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.splash, App.image(splash.findViewById(R.id.loading_bg), true));
	}

	@Test
	public void homeShowsSavedBackgroundLanguageImagesAndBanner() {
		// Background n maps to bg(n+1)(n+1): 1 gives bg22, 3 gives bg44, 4 gives bg55.
		MyDataStorage.setIntData(ctx, "KEY_BACKGROUND", 3);
		MainHome home = home();
		assertEquals(R.drawable.bg44, App.image(home.findViewById(R.id.Layout), true));
		assertEquals(R.drawable.thi, App.image(home.findViewById(R.id.im_bg), false));
		assertEquals(R.drawable.onclicklanguage_eng, App.image(home.findViewById(R.id.btn_languege), true));
		ViewGroup banner = home.findViewById(R.id.mainlayout);
		// The ad banner is added as the last child of mainlayout.
		assertTrue(banner.getChildAt(banner.getChildCount() - 1) instanceof AdView);
	}

	@Test
	public void backgroundOutsideZeroToNineKeepsTheLayoutsOwn() {
		// 12 is outside 0 to 9, so the layout's own bg00 stays.
		MyDataStorage.setIntData(ctx, "KEY_BACKGROUND", 12);
		assertEquals(R.drawable.bg00, App.image(home().findViewById(R.id.Layout), true));
		assertEquals(R.drawable.bg00, App.image(Robolectric.buildActivity(Main.class).setup().get().findViewById(R.id.Layout), true));
	}

	@Test
	public void threeSwingsOpenMainWhichKeepsItsDelayAcrossAPauseThenDrawsASlip() {
		MyDataStorage.setIntData(ctx, "KEY_BACKGROUND", 1);
		MainHome home = home();
		// y needs more than 4, and a swing that does not cross zero does not count
		shake(0, 4);
		shake(0, -4);
		shake(-1, 4);
		// From here x goes -4, 4, -4, 4; after the first two of these swings nothing has started,
		// and the third opens Main.
		shake(-4, 0);
		shake(4, 0);
		assertNull(shadowOf(home).peekNextStartedActivity());
		shake(-4, 0);
		assertNull(shadowOf(home).peekNextStartedActivity());
		shake(4, 0);
		ActivityController<Main> main = App.start(home);
		assertTrue(home.isFinishing());
		assertEquals(R.drawable.bg22, App.image(main.get().findViewById(R.id.Layout), true));
		// Main loaded one sound on opening.
		assertEquals(1, App.sounds.size());
		// Main measures the time left with the wall clock
		try {
			// 1 s of real time passes before the pause and counts toward Main's delay.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		main.pause();
		// 5 s of looper time while paused must not count.
		App.pass(5000);
		main.resume();
		// 1000 ms before the pause plus 1900 after it starts nothing; 200 ms more opens RESULT, so
		// the delay ends between 2.9 and 3.1 s of unpaused time.
		App.pass(1900);
		assertNull(shadowOf(main.get()).peekNextStartedActivity());
		App.pass(200);
		RESULT result = App.follow(main.get());
		// RESULT loaded a second sound.
		assertEquals(2, App.sounds.size());
		String number = ((TextView) result.findViewById(R.id.textView1)).getText().toString();
		// The shown slip number is in Thai digits and converts both ways to card_number.
		assertEquals(Cache.card_number, PaserNumber.getInstance().getArabicNumber(number));
		assertEquals(number, PaserNumber.getInstance().getThaiNumber(Cache.card_number));
		// offline: the results layout, with the background and a banner
		assertTrue(result.findViewById(R.id.Layout) instanceof RelativeLayout);
		assertNull(result.findViewById(R.id.contentlayout));
		assertEquals(R.drawable.bg22, App.image(result.findViewById(R.id.Layout), true));
		assertTrue(((ViewGroup) result.findViewById(R.id.mainlayout)).getChildAt(0) instanceof AdView);
	}

	@Test
	public void resultOnlineTakesTheNoLinkLayoutUnlessTodayIsStored() {
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		MyDataStorage.setIntData(ctx, "KEY_BACKGROUND", 2);
		RESULT result = Robolectric.buildActivity(RESULT.class).setup().get();
		// Online without today stored in OLD_DAY2, the layout has contentlayout and no Layout.
		assertNull(result.findViewById(R.id.Layout));
		assertEquals(R.drawable.bg33, App.image(result.findViewById(R.id.contentlayout), true));
		assertTrue(((FrameLayout) result.findViewById(R.id.mainlayout)).getChildAt(0) instanceof AdView);
		// With today's day of the week stored, the offline results layout is used.
		MyDataStorage.setIntData(ctx, "OLD_DAY2", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
		result = Robolectric.buildActivity(RESULT.class).setup().get();
		assertEquals(R.drawable.bg33, App.image(result.findViewById(R.id.Layout), true));
	}

	@Test
	public void everySlipFromOneToTwentyEightCanBeDrawn() {
		Set<Integer> drawn = new HashSet<Integer>();
		// With 28 slips drawn evenly, 500 draws miss one with a chance of about 4 in ten million.
		for (int i = 0; i < 500; i++) {
			Robolectric.buildActivity(RESULT.class).create();
			drawn.add(Cache.card_number);
		}
		assertEquals(28, drawn.size());
		assertTrue(drawn.contains(28) && drawn.contains(1));
	}

	@Test
	public void readSaveAndReadBackTheSlip() {
		RESULT result = Robolectric.buildActivity(RESULT.class).setup().get();
		int n = Cache.card_number;
		assertEquals(R.drawable.onclickread_thai, App.image(result.findViewById(R.id.btn_save), true));
		result.findViewById(R.id.btn_save).performClick();
		ReSultsave save = App.follow(result);
		Resource thai = Shared.getResource();
		// Slips count from 1 and cards from 0.
		assertEquals(thai.cards[n - 1].getTitle(), text(save, R.id.txt));
		assertEquals(thai.cards[n - 1].getDesc(), text(save, R.id.results));
		assertEquals(thai.cardWriter, text(save, R.id.numbers));
		assertEquals(thai.writerAddress, text(save, R.id.txt2));
		// Nothing is stored until the save button is tapped.
		assertEquals(0, MyDataStorage.getIntData(ctx, "KEY_CARD", 0));
		save.findViewById(R.id.btn_save).performClick();
		assertEquals(thai.saveMsgText, ShadowToast.getTextOfLatestToast());
		assertEquals(n, MyDataStorage.getIntData(ctx, "KEY_CARD", 0));
		save.findViewById(R.id.btn_read).performClick();
		SaveSave saved = App.follow(save);
		assertEquals(thai.cards[n - 1].getDesc(), text(saved, R.id.results));
		saved.findViewById(R.id.btn_home).performClick();
		assertTrue(App.follow(saved) instanceof MainHome);
		save = Robolectric.buildActivity(ReSultsave.class).setup().get();
		save.findViewById(R.id.btn_home).performClick();
		assertTrue(App.follow(save) instanceof MainHome);
	}

	@Test
	public void savedSlipScreenFromHomeShowsNoCardWhenNothingIsSaved() {
		MainHome home = home();
		home.findViewById(R.id.btn_read).performClick();
		SaveSave saved = App.follow(home);
		assertEquals(Shared.getResource().noCardText, text(saved, R.id.results));
		assertEquals("", text(saved, R.id.txt));
	}

	@Test
	public void languageButtonTogglesTextsImagesAndTheNextLaunch() {
		MainHome home = home();
		Resource thai = Shared.getResource();
		home.findViewById(R.id.btn_languege).performClick();
		assertEquals("eng", MyDataStorage.getStrData(ctx, "language", ""));
		assertEquals(R.drawable.onclicklanguage_thai, App.image(home.findViewById(R.id.btn_languege), true));
		assertEquals(R.drawable.eng, App.image(home.findViewById(R.id.im_bg), false));
		Resource eng = Shared.getResource();
		String previous = null;
		for (int n = 1; n <= 28; n++) {
			Cache.card_number = n;
			// The language is set before each build, since the toggle above left it in English.
			Shared.setLanguage(Shared.Language.thai);
			ReSultsave save = Robolectric.buildActivity(ReSultsave.class).setup().get();
			// Thai titles use Thai digits; English ones read "No." and the plain number.
			assertEquals("ใบที่ " + PaserNumber.getInstance().getThaiNumber(n), text(save, R.id.txt));
			// A Thai description starts with a tab and a Thai character; (?s) lets the rest span
			// lines.
			assertTrue(text(save, R.id.results).matches("(?s)\\t[\\u0E00-\\u0E7F].*"));
			Shared.setLanguage(Shared.Language.eng);
			save = Robolectric.buildActivity(ReSultsave.class).setup().get();
			assertEquals("No." + n, text(save, R.id.txt));
			// Each English description differs from the one before, catching a repeated text.
			assertNotEquals(previous, text(save, R.id.results));
			previous = text(save, R.id.results);
			assertEquals(eng.cardWriter, text(save, R.id.numbers));
		}
		assertEquals(eng.OptionText, text(Robolectric.buildActivity(Background.class).setup().get(), R.id.title));
		// The next launch reads the language saved by the toggle.
		MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.drawable.splash_eng, App.image(next.findViewById(R.id.loading_bg), true));
		home = home();
		home.findViewById(R.id.btn_languege).performClick();
		assertEquals("thai", MyDataStorage.getStrData(ctx, "language", ""));
		assertEquals(thai.OptionText, text(Robolectric.buildActivity(Background.class).setup().get(), R.id.title));
	}

	@Test
	public void backgroundListAsksToConfirmThenSavesTheChoice() {
		MainHome home = home();
		home.findViewById(R.id.btn_save).performClick();
		Background background = App.follow(home);
		Resource thai = Shared.getResource();
		ListView list = background.findViewById(R.id.listView1);
		// Ten rows, one for each background index 0 to 9.
		assertEquals(10, list.getAdapter().getCount());
		for (int i = 0; i < 10; i++) {
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals(thai.countries[i], ((TextView) row.findViewById(R.id.txt)).getText().toString());
			assertEquals(thai.backgroundLows[i], App.image(row.findViewById(R.id.flag), false));
		}
		shadowOf(list).performItemClick(4);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(thai.confirmChangeBackgroundText, ((TextView) dialog.findViewById(R.id.textData)).getText().toString());
		dialog.findViewById(R.id.butno).performClick();
		assertFalse(dialog.isShowing());
		// No leaves KEY_BACKGROUND unset, so the default -1 comes back.
		assertEquals(-1, MyDataStorage.getIntData(ctx, "KEY_BACKGROUND", -1));
		shadowOf(list).performItemClick(4);
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK).performClick();
		assertEquals(4, MyDataStorage.getIntData(ctx, "KEY_BACKGROUND", -1));
		home = App.follow(background);
		assertEquals(R.drawable.bg55, App.image(home.findViewById(R.id.Layout), true));
	}

	@Test
	public void backFromEveryChildReturnsHomeAndHomeAsksBeforeExitingOffline() {
		Class<?>[] children = {Main.class, RESULT.class, ReSultsave.class, SaveSave.class, Background.class};
		for (Class<?> cls : children) {
			@SuppressWarnings("unchecked")
			android.app.Activity child = Robolectric.buildActivity((Class<android.app.Activity>) cls).setup().get();
			child.onBackPressed();
			assertTrue(cls.getSimpleName(), child.isFinishing());
			assertTrue(App.follow(child) instanceof MainHome);
		}
		MainHome home = home();
		home.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Shared.getResource().confirmExitAppText, shadowOf(ask).getTitle().toString());
		// The positive button keeps the app running; only the negative one exits.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// pass(0) runs posted tasks without moving the clock.
		App.pass(0);
		assertFalse(home.isFinishing());
		home.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		App.pass(0);
		assertTrue(home.isFinishing());
	}

	@Test
	public void homeBackOnlineClosesTheAppWhenTheFinishScreenHasNothingToShow() {
		// no ad server answers here, so the Exchanger SDK can't start
		shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online);
		MainHome home = home();
		home.onBackPressed();
		assertTrue(App.waitFor(home::isFinishing, 10000));
	}

	@Test
	public void jumpAdStoresTodayWhenTheDayChanged() {
		// A past date makes the day count as changed.
		MyDataStorage.setStrData(ctx, "KEY_DAILY", "2000-01-01");
		Robolectric.buildActivity(JumpAdvertiseActivity.class).setup().get().JumpAd();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
		assertEquals(today, MyDataStorage.getStrData(ctx, "KEY_DAILY", ""));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
