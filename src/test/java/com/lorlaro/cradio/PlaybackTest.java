package com.lorlaro.cradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import app.playlist.ListEntry;

import com.lorlaro.cradio.player.PlayerService;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlaybackTest extends AppTest {
	@Test
	public void playButtonPlaysAndStops() throws Exception {
		list(11, "0/-1/-11/Default", station(123, "Station A"));
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Start.startServices();
		PlayerService.currentTrack = new ListEntry("Station A", 123);
		activity.playButton.performClick();
		assertFalse(activity.playButton.isEnabled());
		waitFor("playing", () -> activity.playStatusView.getText().toString().equals(activity.getString(R.string.playing)));
		assertTrue(activity.playButton.isEnabled());
		assertEquals("Station A", activity.radioNameView.getText().toString());
		for (int i = 0; i < 40; i++) { Thread.sleep(100); idle(); System.out.println(activity.playStatusView.getText() + " " + activity.playTimeView.getText()); }
		activity.playButton.performClick();
		waitFor("stopped", () -> activity.playStatusView.getText().toString().equals(activity.getString(R.string.stopped)));
		assertTrue(activity.playButton.isEnabled());
	}
}
