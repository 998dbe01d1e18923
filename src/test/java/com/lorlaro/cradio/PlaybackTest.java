/*
 * Drives playback end to end through PlayerActivity, PlayerService and the notification. Results
 * are read from the views, the notification's RemoteViews and the list files. Each test launches
 * the app over list 11 and waits on the main looper while player threads work. The tests cover the
 * play button's states and the order of status calls, stepping through the list, recording and its
 * list line, playing recordings and missing files, the notification buttons, timers, resuming
 * after a restart, audio focus, millisUntilMinute and the record command states.
 */
package com.lorlaro.cradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.playlist.ListEntry;

import app.util.AppUtils;
import com.lorlaro.cradio.player.PlayerService;
import com.lorlaro.cradio.player.StreamPlayer;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import storage.PlaylistStore;

public class PlaybackTest extends AppTest {
	/**
	 * Matches the HH:mm:ss time that AppUtils.formatDuration produces, such as "00:01:05".
	 */
	public static final String TIME = "\\d\\d:\\d\\d:\\d\\d";

	@Before
	public void lists() {
		// A folder comes before the two stations, which the tests reach at positions 1 (Alpha FM)
		// and 2 (Beta Radio).
		list(11, "0/-1/-11/Default", "\t0/-1/-1/Sub", station(101, "Alpha FM"), station(102, "Beta Radio"));
	}

	public static String status(PlayerActivity activity) {
		return activity.playStatusView.getText() + " " + activity.playTimeView.getText();
	}

	public static ListEntry recording(File file) {
		// Built the way addRecord stores a recording: name|path with backslashes|time|length. The
		// id lies in the record range, so the path is read back from the name.
		return new ListEntry("Rec|" + file.getPath().replace('/', '\\') + "|2026-01-01 10:00:00|00:00:01", 200001);
	}

	@Test
	public void playButtonShowsConnectingBufferingPlayingAndStopped() throws Exception {
		PlayerActivity activity = launch();
		List<String> calls = watchScreen(activity);
		PlayerService.currentTrack = new ListEntry("Alpha FM", 101);
		activity.playButton.performClick();
		// The button stays disabled from the click until playback starts.
		assertFalse(activity.playButton.isEnabled());
		waitFor("playing", () -> status(activity).matches("Playing " + TIME));
		assertTrue(activity.playButton.isEnabled());
		assertEquals("Alpha FM", activity.radioNameView.getText().toString());
		// The start's update check may end at any time in between.
		calls.removeIf(call -> call.startsWith("handleUpdateStatus"));
		int first = calls.indexOf("showConnecting: Connecting… ");
		// showConnecting must be followed straight away by a showBuffering call with a percent.
		assertTrue(calls.toString(), first >= 0 && calls.get(first + 1).matches("showBuffering: Buffering \\d+%"));
		String time = activity.playTimeView.getText().toString();
		// A changing time shows that progress reports keep arriving while the station plays.
		waitFor("the play time to run", () -> !activity.playTimeView.getText().toString().equals(time));
		activity.playButton.performClick();
		waitFor("stopped", () -> status(activity).equals("Stopped "));
		assertTrue(activity.playButton.isEnabled());
	}

	@Test
	public void previousAndNextWrapAndSkipFolders() throws Exception {
		PlayerActivity activity = launch();
		PlayerService.playlist = activity.radioList;
		PlayerService.playlistIndex = 1;
		// Starting from Alpha FM at 1, next goes to Beta Radio at 2. Next again wraps past the
		// folder to Alpha FM, and previous wraps back to Beta Radio at 2.
		PlayerService.sendCommand(5);
		assertEquals("Beta Radio", PlayerService.currentTrack.name);
		PlayerService.sendCommand(5);
		assertEquals("Alpha FM", PlayerService.currentTrack.name);
		PlayerService.sendCommand(4);
		assertEquals("Beta Radio", PlayerService.currentTrack.name);
		assertEquals(2, PlayerService.playlistIndex);
		// The steps also start playback of the track they land on.
		waitFor("playing", () -> status(activity).matches("Playing " + TIME));
		assertEquals("Beta Radio", activity.radioNameView.getText().toString());
	}

	@Test
	public void recordMakesAFileAndAListLineWithItsLength() throws Exception {
		// Ids 200005 and 200009 leave gaps, so the renumbering in addRecord can be seen.
		list(95, "0/-1/-95/Recordings", "\t0/-1/200005/Old|c:\\old.wma|2026-01-01 10:00:00|00:00:01",
				"\t0/-1/200009/Older|c:\\older.wma|2026-01-01 11:00:00|00:00:02");
		PlayerActivity activity = launch();
		// The ':' and '?' in the name become '_' in the file name, giving "News_ Today_
		// <time>.wma" as asserted below.
		play(new ListEntry("News: Today?", 123));
		waitFor("playing", PlayerService::isPlaying);
		activity.recordButton.performClick();
		// The record button is disabled until the recording has started.
		assertFalse(activity.recordButton.isEnabled());
		waitFor("recording", () -> activity.recordStatusView.getVisibility() == View.VISIBLE);
		assertEquals("Recording", activity.recordStatusView.getText().toString());
		assertTrue(activity.recordButton.isEnabled());
		String[] lines = PlaylistStore.readList(95).split("\n");
		// Older lines are renumbered from 200001 and the new one takes the next id.
		assertTrue(lines[1].startsWith("\t0/-1/200001/Old|"));
		assertTrue(lines[2].startsWith("\t0/-1/200002/Older|"));
		String[] fields = lines[3].split("\\|");
		assertEquals("\t0/-1/200003/News: Today?", fields[0]);
		File file = new File(fields[1].replace('\\', '/'));
		assertTrue(file.getPath(), file.getName().matches("News_ Today_ \\d{4}-\\d\\d-\\d\\d \\d\\d\\.\\d\\d\\.\\d\\d\\.wma"));
		assertEquals(new File(AppUtils.recordDir), file.getParentFile());
		// A new recording's length is "0" until recording stops.
		assertEquals("0", fields[3]);
		// Comparing strings works here because the time text is fixed-width HH:mm:ss.
		waitFor("a second recorded", () -> activity.recordTimeView.getText().toString().compareTo("00:00:01") >= 0);
		activity.recordButton.performClick();
		waitFor("recording stopped", () -> activity.recordStatusView.getVisibility() == View.GONE);
		// Stopping writes the measured length into the fourth field of the same line.
		String length = PlaylistStore.readList(95).split("\n")[3].split("\\|")[3];
		assertTrue(length, length.matches("00:00:0[1-9]"));
		// At least one second of audio at 176400 bytes a second, the rate pcmFile writes.
		assertTrue(file.length() >= 176400);
	}

	@Test
	public void aRecordingPlaysToItsEndWithRecordingDisabled() throws Exception {
		PlayerActivity activity = launch();
		List<String> calls = watchScreen(activity);
		// The buffer is filled at once, then the file streams in real time.
		PlayerService.settings.bufferTimeMS = 1000;
		// 2000 ms of PCM, twice the buffer time.
		PlayerService.currentTrack = recording(pcmFile("rec.wma", 2000));
		activity.playButton.performClick();
		waitFor("playing", () -> status(activity).matches("Playing " + TIME));
		// Recording is switched off while a recording is playing.
		assertFalse(activity.recordButton.isEnabled());
		waitFor("the end", () -> status(activity).equals("Stopped "));
		assertFalse(PlayerService.isPlaying());
		// Reaching the end of a file is not treated as a dropped stream to retry.
		assertFalse(calls.toString().contains("showWaiting"));
	}

	@Test
	public void aMissingRecordingIsTriedOnceWhereAStationIsRetried() throws Exception {
		PlayerActivity activity = launch();
		List<String> calls = watchScreen(activity);
		PlayerService.currentTrack = recording(new File(AppUtils.recordDir, "missing.wma"));
		activity.playButton.performClick();
		// Both conditions are needed: playback must have stopped and showStopped must have been
		// called after the failed open.
		waitFor("stopped", () -> !PlayerService.isPlaying() && calls.contains("showStopped: Stopped "));
		// No waiting state appears, so the missing file is not retried.
		assertFalse(calls.toString().contains("showWaiting"));
	}

	public static View notificationView(int id) {
		NotificationManager manager = (NotificationManager) PlayerService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// The RemoteViews of notification 1 are inflated into a new FrameLayout so that their
		// views can be read.
		return shadowOf(manager).getNotification(1).contentView.apply(PlayerService.appContext, new FrameLayout(PlayerService.appContext)).findViewById(id);
	}

	public void press(int button) {
		// Sends the notification action with a BUTTON_TAG, as NotificationReceiver reads it, then
		// idles the looper so the broadcast is delivered.
		app.sendBroadcast(new Intent("com.lorlaro.cradio.notification").putExtra("BUTTON_TAG", button));
		idle();
	}

	public static int playIcon() {
		// The play or pause state is read from the resource id the button's drawable was created
		// from.
		return shadowOf(((ImageButton) notificationView(R.id.btnPlay_Notification)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void notificationButtonsPlayStopStepAndClose() throws Exception {
		PlayerActivity activity = launch();
		PlayerService.playlist = activity.radioList;
		PlayerService.playlistIndex = 1;
		PlayerService.currentTrack = activity.radioList.entries.get(1);
		// Tag 2 toggles play, 3 steps to the next station, 1 steps back to the previous one, and 4
		// closes the app and finishes the activity.
		press(2);
		waitFor("playing", () -> playIcon() == R.drawable.ic_pause_notification);
		assertEquals("Alpha FM", ((TextView) notificationView(R.id.txtTitle_Notification)).getText().toString());
		press(3);
		waitFor("next", () -> ((TextView) notificationView(R.id.txtTitle_Notification)).getText().toString().equals("Beta Radio"));
		press(1);
		assertEquals("Alpha FM", PlayerService.currentTrack.name);
		waitFor("playing", () -> status(activity).matches("Playing " + TIME));
		press(2);
		waitFor("stopped", () -> playIcon() == R.drawable.ic_play_notification);
		press(4);
		assertTrue(activity.isFinishing());
		assertTrue(activity.isExiting);
	}

	@Test
	public void timersPlayAndRecordThenStop() throws Exception {
		launch();
		PlayerService.currentTrack = new ListEntry("Alpha FM", 101);
		Calendar now = Calendar.getInstance();
		// The minute of the day one minute ahead, wrapping at midnight: at 23:59, 1439 + 1 gives
		// 0.
		int minute = (now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE) + 1) % 1440;
		PlayerService.settings.timingPlay = true;
		PlayerService.settings.timingRecord = true;
		PlayerService.settings.timingPlayTime = minute;
		PlayerService.settings.timingStop = true;
		PlayerService.settings.timingStopTime = (minute + 1) % 1440;
		// Command 8 arms the timers from the settings set above.
		PlayerService.sendCommand(8);
		long delay = PlayerService.millisUntilMinute(minute);
		// Virtual time runs to one second before the play minute, when nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay - 1000));
		assertFalse(PlayerService.isPlaying());
		// Two more seconds cross the play time, so playing and then recording start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		waitFor("recording", () -> PlayerService.streamPlayer.state == 2);
		// A minute later the stop timer has fired, so playback ends and the record state returns
		// to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		waitFor("stopped", () -> !PlayerService.isPlaying() && PlayerService.streamPlayer.state == 0);
	}

	@Test
	public void resumeAfterARestartRebuildsTheStationAndPlaysAgain() throws Exception {
		PlayerActivity activity = launch();
		// Position 2 is Beta Radio.
		StationListsTest.click(activity.listView, 2);
		waitFor("playing", () -> status(activity).matches("Playing " + TIME));
		// The process ends while playing.
		StreamPlayer player = PlayerService.streamPlayer;
		player.listener = null;
		player.stop();
		waitFor("ended", () -> !player.active);
		// resetApp clears every static, so the track and index asserted below come from the
		// relaunch and not from memory.
		resetApp();
		PlayerActivity restarted = launch();
		assertEquals("Beta Radio", PlayerService.currentTrack.name);
		assertEquals(2, PlayerService.playlistIndex);
		waitFor("playing", () -> status(restarted).matches("Playing " + TIME));
		assertEquals("Beta Radio", restarted.radioNameView.getText().toString());
	}

	@Test
	public void losingAudioFocusStopsPlayback() throws Exception {
		launch();
		play(new ListEntry("Alpha FM", 101));
		waitFor("playing", PlayerService::isPlaying);
		// The listener is called directly with a permanent loss, which sends stop command 2.
		PlayerService.instance.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		waitFor("stopped", () -> !PlayerService.isPlaying());
	}

	@Test
	public void millisUntilMinuteCountsToTheNextOccurrence() {
		Calendar now = Calendar.getInstance();
		int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		// At 10:30:20, the next minute (631) is 40 s away and the current minute (630) is 24 h
		// minus 20 s away, hence the two ranges.
		long next = PlayerService.millisUntilMinute((minute + 1) % 1440);
		assertTrue(next > 0 && next <= 60000);
		long same = PlayerService.millisUntilMinute(minute);
		assertTrue(same > 1439 * 60000L && same <= 1440 * 60000L);
	}

	@Test
	public void recordCommandsFollowTheRecordState() {
		launch();
		StreamPlayer player = new StreamPlayer(null, 1000);
		PlayerService.streamPlayer = player;
		// Commands 6 and 7 only move the record state forward, from 0 to 1 and from 2 to 3.
		// Command 7 while starting (1) and command 6 while recording (2) change nothing.
		PlayerService.sendCommand(7);
		assertEquals(0, player.state);
		PlayerService.sendCommand(6);
		assertEquals(1, player.state);
		PlayerService.sendCommand(7);
		assertEquals(1, player.state);
		player.state = 2;
		PlayerService.sendCommand(6);
		assertEquals(2, player.state);
		PlayerService.sendCommand(7);
		assertEquals(3, player.state);
	}
}
