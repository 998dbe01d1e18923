/*
 * Drives the player, about and settings screens under Robolectric by clicking views and menu
 * items, then checks what each screen shows, starts, saves or hands back. The tests get their
 * setup from AppTest through launch, list, station and app. They read state straight off
 * PlayerService's static fields and the "cradio" preferences, so each assertion depends on the
 * clicks before it. In the about test, the result travels from AboutActivity back to
 * PlayerActivity only because the test passes it on with receiveResult.
 */
package com.lorlaro.cradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.TextView;

import app.util.AppUtils;
import com.lorlaro.cradio.player.PlayerService;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class ScreensTest extends AppTest {
	/**
	 * Reads a TextView's current text by id. The cast throws ClassCastException if the id names
	 * another kind of view, and a missing id gives a NullPointerException.
	 */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void aboutShowsVersionsCyclesTheDataModeAndReturnsIt() throws Exception {
		// The about screen shows this file's modification time as the data version, so the time is
		// set to a known instant before launch. createNewFile leaves an existing file in place.
		File data = new File(AppUtils.dataDir + "data.zip");
		data.createNewFile();
		data.setLastModified(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-11-30 08:15:00").getTime());
		PlayerActivity player = launch();
		// With dataMode 0, which the intent below also carries, pull to refresh starts disabled.
		assertFalse(player.swipeRefreshLayout.isEnabled());
		player.findViewById(R.id.imgLogo).performClick();
		// The logo starts AboutActivity for a result, so the request comes from the
		// started-for-result queue, not the plain started-activity queue.
		ShadowActivity.IntentForResult launched = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(0, launched.intent.getIntExtra("dataMode", -1));
		// The about screen is built from that same intent, which is how it receives the current
		// dataMode extra.
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, launched.intent).setup().get();
		assertEquals("4.5", text(about, R.id.txtAppVer));
		assertEquals("2026-11-30 08:15:00", text(about, R.id.txtDataVer));
		assertEquals(about.getString(R.string.data_version), text(about, R.id.txtDataMode));
		// Each click moves the mode one step: version, manual, a third label, then version again,
		// so three clicks make a full cycle. The fourth click below leaves it on manual, which is
		// mode 1, the value the later assertions expect.
		about.findViewById(R.id.layoutDataVer).performClick();
		assertEquals(about.getString(R.string.data_manual), text(about, R.id.txtDataMode));
		about.findViewById(R.id.layoutDataVer).performClick();
		about.findViewById(R.id.layoutDataVer).performClick();
		assertEquals(about.getString(R.string.data_version), text(about, R.id.txtDataMode));
		about.findViewById(R.id.layoutDataVer).performClick();
		about.findViewById(R.id.txtWebsite).performClick();
		assertEquals("https://www.example.com", shadowOf(about).getNextStartedActivity().getDataString());
		about.findViewById(R.id.txtEmail).performClick();
		assertEquals("cradio@example.com", shadowOf(about).getNextStartedActivity().getData().getSchemeSpecificPart());
		// Back finishes the screen with RESULT_OK, and the result intent carries the chosen mode.
		about.onBackPressed();
		assertTrue(about.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
		// The test passes the result to the player here. The player stores the mode in
		// PlayerService.settings and in the preferences, and enables refresh.
		shadowOf(player).receiveResult(launched.intent, Activity.RESULT_OK, shadowOf(about).getResultIntent());
		assertEquals(1, PlayerService.settings.dataMode);
		assertEquals(1, app.getSharedPreferences("cradio", 0).getInt("dataMode", 0));
		assertTrue(player.swipeRefreshLayout.isEnabled());
	}

	@Test
	public void settingsEnableTheirPickersKeepABufferOfOneSecondAndSaveOnBack() {
		launch();
		// launch() runs first so the PlayerService instance exists for the settings to apply to,
		// which the last assertion needs.
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(settings.timingPlayPicker.isEnabled());
		settings.timingPlayToggle.performClick();
		assertTrue(settings.timingPlayPicker.isEnabled());
		assertTrue(settings.timingRecordCheck.isEnabled());
		settings.timingStopToggle.performClick();
		assertTrue(settings.timingStopPicker.isEnabled());
		// 7:30 is saved below as minutes since midnight: 7 × 60 + 30 = 450.
		settings.timingPlayPicker.setCurrentHour(7);
		settings.timingPlayPicker.setCurrentMinute(30);
		assertEquals("Buffer time: 5 s", settings.bufferTimeText.getText().toString());
		// The buffer is held at one second or more. Progress 0 reads back as 1, the label shows 1
		// s, and 1000 ms is saved.
		settings.bufferSeekBar.setProgress(0);
		assertEquals(1, settings.bufferSeekBar.getProgress());
		assertEquals("Buffer time: 1 s", settings.bufferTimeText.getText().toString());
		// The volume buttons change the music stream by one step, and the seek bar follows the
		// stream: 3, then 4, then 3.
		settings.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		settings.findViewById(R.id.btnVolUp).performClick();
		assertEquals(4, settings.volumeSeekBar.getProgress());
		settings.findViewById(R.id.btnVolDown).performClick();
		assertEquals(3, settings.volumeSeekBar.getProgress());
		settings.findViewById(R.id.btnBack).performClick();
		assertTrue(settings.isFinishing());
		SharedPreferences prefs = app.getSharedPreferences("cradio", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("isTimingPlay", false));
		assertTrue(prefs.getBoolean("isTimingStop", false));
		assertEquals(450, prefs.getInt("timingPlayTime", 0));
		assertEquals(1000, prefs.getInt("bufferTimeMS", 0));
		// Applied at once: the timed play is pending.
		assertTrue(PlayerService.instance.handler.hasCallbacks(PlayerService.instance.startAlarmTask));
	}

	/**
	 * Takes the next started activity off the queue, so each call uses up one intent. Returns null
	 * when none is queued.
	 */
	public static String started(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void menuAndButtonsOpenTheScreensAndExitStopsTheService() {
		PlayerActivity player = launch();
		// Menu items are clicked by id: 3 opens the station browser, 4 the settings, and 2 the
		// about screen for a result.
		shadowOf(player).clickMenuItem(3);
		assertEquals(MainActivity.class.getName(), started(player));
		shadowOf(player).clickMenuItem(4);
		assertEquals(SettingActivity.class.getName(), started(player));
		shadowOf(player).clickMenuItem(2);
		assertEquals(AboutActivity.class.getName(), shadowOf(player).getNextStartedActivityForResult().intent.getComponent().getClassName());
		player.findViewById(R.id.btnList).performClick();
		assertEquals(MainActivity.class.getName(), started(player));
		player.findViewById(R.id.btnSetup).performClick();
		assertEquals(SettingActivity.class.getName(), started(player));
		// Hide leaves the service running; exit stops it.
		ActivityController<PlayerActivity> hidden = Robolectric.buildActivity(PlayerActivity.class).setup();
		shadowOf(hidden.get()).clickMenuItem(5);
		assertTrue(hidden.get().isFinishing());
		hidden.pause().stop().destroy();
		assertNull(shadowOf(app).getNextStoppedService());
		ActivityController<PlayerActivity> exited = Robolectric.buildActivity(PlayerActivity.class).setup();
		shadowOf(exited.get()).clickMenuItem(6);
		assertTrue(exited.get().isFinishing());
		exited.pause().stop().destroy();
		assertEquals(PlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void snackbarShowsOneMessageAtATimeAndGoes() {
		PlayerActivity player = launch();
		// A new snackbar replaces the one on screen rather than waiting behind it.
		player.showSnackbar("first");
		assertTrue(Start.texts(player.coordinatorLayout).contains("first"));
		player.showSnackbar("second");
		assertFalse(Start.texts(player.coordinatorLayout).contains("first"));
		assertTrue(Start.texts(player.coordinatorLayout).contains("second"));
		// The short time, as the accessibility settings give it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertFalse(Start.texts(player.coordinatorLayout).contains("second"));
	}

	@Test
	public void aRecordingsFolderThatCannotBeMadeIsShown() throws Exception {
		// With lists and favourites, neither the list nor the update check shows a message of its own.
		list(11, "0/-1/-11/Default", station(101, "Alpha FM"));
		list(99, "0/-1/-99/Favourites", station(101, "Alpha FM"));
		// A plain file is put where the records folder belongs, so creating the folder must fail.
		// File.delete returns false when nothing is there or the folder still holds files, so this
		// assertion needs an empty records folder to exist first.
		File records = new File(app.getFilesDir(), "records");
		assertTrue(records.delete() && records.createNewFile());
		PlayerActivity player = launch();
		// Waiting out the update check makes the assertion read the screen after any message that
		// check posts.
		UpdateTest.awaitCheck();
		assertTrue(Start.texts(player.coordinatorLayout).contains("java.io.IOException: Cannot create " + records));
	}

	@Test
	public void bannerSitsInTheAdLayout() {
		PlayerActivity player = launch();
		// The banner must be the ad layout's first child, not just somewhere in the view tree.
		assertSame(player.adView, player.adLayout.getChildAt(0));
	}
}
