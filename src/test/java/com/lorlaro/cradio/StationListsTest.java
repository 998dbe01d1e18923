/*
 * Tests the station browser, search, favourites, the recent list and deleting recordings against
 * lists written before each test. In each list, the first line names the list, and the leading
 * tabs on later lines give their depth under it, as the expected PlaylistStore.readList results
 * show. Clicks go through click, which idles so that the loaded entries are in place before names
 * reads them. Playing a station goes through PlayerService, and saved lists are read back from
 * PlaylistStore to check what was written.
 */
package com.lorlaro.cradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import app.playlist.ListEntry;
import app.playlist.PlaylistLoader;

import app.util.AppUtils;
import com.lorlaro.cradio.player.PlayerService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import storage.PlaylistStore;

public class StationListsTest extends AppTest {
	@Before
	public void lists() {
		// At the root the browser lists Default and Music; News and Talk are reached only by
		// search. Jazz Night, id 203, is in both Music and News, and Music holds a Rock folder
		// with two stations one level further down.
		list(11, "0/-1/-11/Default", station(101, "Alpha FM"), station(102, "Beta Radio"));
		list(12, "0/-1/-12/Music", "\t0/-1/-1/Rock", "\t\t0/-1/201/Rock One", "\t\t0/-1/202/Rock Two",
				station(203, "Jazz Night"));
		list(13, "0/-1/-13/News", station(301, "World News"), station(203, "Jazz Night"));
		list(15, "0/-1/-15/Talk", station(401, "Talk Rock"));
	}

	public static List<String> names(PlaylistLoader loader) {
		List<String> names = new ArrayList<>();
		for (ListEntry entry : loader.entries) {
			names.add(entry.name);
		}
		return names;
	}

	/**
	 * Passes the position as the row id too, then idles so the list the click loads is in place
	 * before the next assertion.
	 */
	public static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
		idle();
	}

	@Test
	public void browseOpensFoldersOneLevelDownAndBackReturns() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The root shows the fixture's Default and Music, followed by Recordings, Recent and
		// Favourites.
		assertEquals(Arrays.asList("Default", "Music", "Recordings", "Recent", "Favourites"), names(activity.radioSource));
		assertEquals("All stations", activity.titleText.getText().toString());
		assertEquals("Home", activity.backButton.getText().toString());
		click(activity.radioList, 1);
		assertEquals(Arrays.asList("Rock", "Jazz Night"), names(activity.radioSource));
		// The first folder below the root sets the filter mode, and the root clears it.
		assertEquals(12, activity.radioSource.filterMode);
		assertEquals("Music", activity.titleText.getText().toString());
		assertEquals("All stations", activity.backButton.getText().toString());
		// Position 0 is the Rock folder. After opening it, the back button names its parent,
		// Music.
		click(activity.radioList, 0);
		assertEquals(Arrays.asList("Rock One", "Rock Two"), names(activity.radioSource));
		assertEquals("Music", activity.backButton.getText().toString());
		activity.backButton.performClick();
		assertEquals(Arrays.asList("Rock", "Jazz Night"), names(activity.radioSource));
		activity.backButton.performClick();
		assertEquals(0, activity.radioSource.filterMode);
		// At the root, back closes the browser.
		activity.backButton.performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void searchOnEnterAndAfterTypingStops() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.btnSearch).performClick();
		assertEquals(View.VISIBLE, activity.searchBar.getVisibility());
		// Typing searches one second after the last change, case-insensitively over lists 15, 13, 12;
		// a matching folder brings its lines.
		activity.keywordInput.setText("rock");
		idle();
		// Until a full second has passed, the list is still the root's five entries.
		assertEquals(5, activity.radioSource.entries.size());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(Arrays.asList("Talk Rock", "Rock One", "Rock Two"), names(activity.radioSource));
		assertEquals("rock", activity.titleText.getText().toString());
		// Enter searches at once; a station in two lists is listed once.
		enter(activity, "JAZZ");
		assertEquals(Arrays.asList("Jazz Night"), names(activity.radioSource));
		// The line right after a matching folder's stations is searched too.
		list(15, "0/-1/-15/Talk", "\t0/-1/-2/Night Talk", "\t\t0/-1/402/Late Show", station(403, "Night Owl"));
		enter(activity, "night");
		assertEquals(Arrays.asList("Late Show", "Night Owl", "Jazz Night"), names(activity.radioSource));
		// With no match the list is empty, but the title still shows the keyword.
		enter(activity, "nothing like this");
		assertTrue(activity.radioSource.entries.isEmpty());
		assertEquals("nothing like this", activity.titleText.getText().toString());
		// An empty keyword closes the search.
		enter(activity, " ");
		assertEquals(5, activity.radioSource.entries.size());
		assertEquals("All stations", activity.titleText.getText().toString());
	}

	/**
	 * Only a key-down for Enter is sent. It starts the search at once, without the one-second
	 * delay.
	 */
	public static void enter(MainActivity activity, String keyword) {
		activity.keywordInput.setText(keyword);
		activity.keywordInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void stationClickPlaysThroughTheServiceAndClosesTheBrowser() throws Exception {
		launch();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Opens Default, then plays its second station, Beta Radio (id 102, index 1 in that list).
		// The browser finishes on that click.
		click(activity.radioList, 0);
		click(activity.radioList, 1);
		assertTrue(activity.isFinishing());
		// The play request reaches the service only once the queued starts are passed to it.
		Start.startServices();
		assertEquals(102, PlayerService.currentTrack.id);
		assertEquals(1, PlayerService.playlistIndex);
		waitFor("playing", PlayerService::isPlaying);
		// The station heads the recent list 97, under the header taken from list 0.
		assertEquals("0/-1/-97/Recent\n\t0/-1/102/Beta Radio", PlaylistStore.readList(97));
	}

	@Test
	public void recentListKeepsTheNewestFirstWithoutDuplicates() throws Exception {
		// The recent list starts with Beta Radio, followed by 120 older stations, Old 1 to Old
		// 120.
		List<String> lines = new ArrayList<>(Arrays.asList("0/-1/-97/Recent", station(102, "Beta Radio")));
		for (int id = 1; id <= 120; id++) {
			lines.add(station(1000 + id, "Old " + id));
		}
		list(97, lines.toArray(new String[0]));
		launch();
		play(new ListEntry("Beta Radio", 102));
		String[] recent = PlaylistStore.readList(97).split("\n");
		// The header, the new line, then the older lines examined (99), less the same station.
		assertEquals(100, recent.length);
		assertEquals(station(102, "Beta Radio"), recent[1]);
		assertEquals(station(1001, "Old 1"), recent[2]);
		// In numbers: the 99 lines examined are Beta Radio and Old 1 to Old 98. Dropping the
		// duplicate leaves 98, so Old 98 lands at index 99 and Old 99 onward are gone.
		assertEquals(station(1098, "Old 98"), recent[99]);
		// A recording is not remembered.
		play(new ListEntry("Rec|" + AppUtils.recordDir + "none.wma|2026-01-01 10:00:00|00:00:01", 200001));
		// The second line is still Beta Radio, so the recording, id 200001, was not put first.
		assertEquals(station(102, "Beta Radio"), PlaylistStore.readList(97).split("\n")[1]);
	}

	@Test
	public void playerListShowsFavouritesElseTheDefaultListAndEntersTheBrowser() {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		// With no favourites, the default list shows, then the entry that opens the browser, and a
		// snackbar says there are no favourites.
		assertEquals(Arrays.asList("Alpha FM", "Beta Radio", "Enter station list…"), names(activity.radioList));
		assertTrue(Start.texts(activity.coordinatorLayout).contains(activity.getString(R.string.no_favorite)));
		list(99, "0/-1/-99/Favourites", station(102, "Beta Radio"));
		// A new activity picks up the favourites written after the first one was built.
		activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertEquals(Arrays.asList("Beta Radio", "Enter station list…"), names(activity.radioList));
		// Position 1 is the browser entry and position 0 the station.
		click(activity.listView, 1);
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity.listView, 0);
		assertEquals(102, PlayerService.currentTrack.id);
		Intent command = shadowOf(app).getNextStartedService();
		// Reads through the started services until one carries cmd 1. If the intents run out
		// first, the test ends with an exception.
		while (command.getIntExtra("cmd", 0) != 1) {
			command = shadowOf(app).getNextStartedService();
		}
	}

	@Test
	public void favouriteButtonsAddAndRemove() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(activity.radioList, 0);
		// The row is built fresh from the adapter, so the button's visibility shows the favourites
		// at that moment.
		View row = activity.radioAdapter.getView(0, null, activity.radioList);
		View button = row.findViewById(R.id.btbFavorite);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// An empty favourites list starts with its header from list 0.
		assertEquals("0/-1/-99/Favourites\n\t0/-1/101/Alpha FM", PlaylistStore.readList(99));
		row = activity.radioAdapter.getView(0, null, activity.radioList);
		assertEquals(View.GONE, row.findViewById(R.id.btbFavorite).getVisibility());
		// In the favourites list the button removes.
		activity.backButton.performClick();
		// Position 4 at the root is Favourites.
		click(activity.radioList, 4);
		assertEquals(Arrays.asList("Alpha FM"), names(activity.radioSource));
		// Removing the only favourite leaves just the header line, empties the shown list and
		// drops 101 from favoriteIds.
		activity.radioAdapter.getView(0, null, activity.radioList).findViewById(R.id.btbFavorite).performClick();
		assertEquals("0/-1/-99/Favourites", PlaylistStore.readList(99));
		assertTrue(activity.radioSource.entries.isEmpty());
		assertFalse(PlaylistStore.favoriteIds.contains(101));
	}

	@Test
	public void playerAddFavouriteButtonAddsTheCurrentStation() {
		PlayerService.currentTrack = new ListEntry("Beta Radio", 102);
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.favoriteButton.getVisibility());
		activity.favoriteButton.performClick();
		assertEquals(View.GONE, activity.favoriteButton.getVisibility());
		assertEquals(Arrays.asList("Beta Radio", "Enter station list…"), names(activity.radioList));
		assertTrue(Start.texts(activity.coordinatorLayout).contains("[ Beta Radio  ] added to favourites"));
	}

	@Test
	public void deleteAsksAndRemovesTheRecordingAndItsLine() throws Exception {
		File kept = pcmFile("kept.wma", 10);
		File gone = pcmFile("gone.wma", 10);
		// A recording line holds name, path, start and length, split by '|', with backslashes in
		// the path. The row shows the start and length fields.
		list(95, "0/-1/-95/Recordings",
				"\t0/-1/200001/Kept|" + kept.getPath().replace('/', '\\') + "|2026-01-01 10:00:00|00:00:01",
				"\t0/-1/200002/Gone|" + gone.getPath().replace('/', '\\') + "|2026-01-02 10:00:00|00:00:02");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Position 2 at the root is Recordings, and row 1 within it is Gone.
		click(activity.radioList, 2);
		View row = activity.radioAdapter.getView(1, null, activity.radioList);
		assertTrue(Start.texts(row).contains("Start: 2026-01-02 10:00:00   Length: 00:00:02"));
		row.findViewById(R.id.btnDelete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the dialog deletes that recording's file and its line; the other recording
		// stays.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(gone.exists());
		assertTrue(kept.exists());
		assertEquals(Arrays.asList("Kept|" + kept.getPath().replace('/', '\\') + "|2026-01-01 10:00:00|00:00:01"),
				names(activity.radioSource));
		assertFalse(PlaylistStore.readList(95).contains("Gone"));
	}
}
