/*
 * Base class for the Robolectric tests. Before each test it clears the statics that the service,
 * activities and store share, creates the folders and writes list 0. After each test it stops any
 * player thread and waits for a running update check. Its helpers write lists, drive playback and
 * poll the main looper.
 */
package com.lorlaro.cradio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.playlist.ListEntry;

import bars.BarManager;

import app.util.AppUtils;
import com.lorlaro.cradio.player.PlayerService;
import com.lorlaro.cradio.player.StreamPlayer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import status.StatusListener;

import storage.PlaylistStore;

/**
 * Test helper: a fresh app state for each test (the app keeps its state in statics, which outlive
 * a test in Robolectric), list files, and waiting for the player's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	public Application app;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		PlayerService.instance = null;
		PlayerService.settings = null;
		PlayerService.currentTrack = null;
		PlayerService.playlist = null;
		PlayerService.playlistIndex = 0;
		PlayerService.streamPlayer = null;
		PlayerService.callback = null;
		PlayerService.updateChecker = null;
		PlayerService.lastUpdateRequestTime = 0;
		PlayerService.appContext = app;
		PlaylistStore.favoriteIds = null;
		MainActivity.history.clear();
		MainActivity.searchMode = false;
		MainActivity.lastKeyword = "";
		BarManager.instance = null;
		// The folders come first, because writeList builds its paths from AppUtils.dataDir.
		AppUtils.initDirs(app);
		// List 0 names the other lists, and listHeader copies these lines. For example, the -99
		// line heads list 99 when the first favourite is added.
		list(0, "lists", "0/-1/-11/Default", "0/-1/-12/Music", "0/-1/-95/Recordings", "0/-1/-97/Recent",
				"0/-1/-99/Favourites");
	}

	@After
	public void stopThreads() throws Exception {
		StreamPlayer player = PlayerService.streamPlayer;
		if (player != null) {
			player.listener = null;
			player.stop();
			// Waiting until active drops keeps a running player thread from reaching into the next
			// test's freshly reset statics.
			waitFor("player ended", () -> !player.active);
		}
		if (PlayerService.updateChecker != null) {
			// Waits up to 30 s for the update-check thread, then continues even if it is still
			// running.
			PlayerService.updateChecker.join(30000);
		}
	}

	/** Writes list n: its lines joined by newlines. */
	public static void list(int n, String... lines) {
		assertTrue(PlaylistStore.writeList(String.join("\n", lines), n));
	}

	/**
	 * Example: station(101, "Alpha FM") gives "\t0/-1/101/Alpha FM".
	 */
	public static String station(int id, String name) {
		return "\t0/-1/" + id + "/" + name;
	}

	public static void idle() {
		// Runs the tasks posted to the main looper so far.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 20 s. */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling on each round lets tasks posted from player threads run, and the 20 ms sleep
			// gives those threads time to work.
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Starts the app at its launcher, with the service created from the intents it starts. */
	public static PlayerActivity launch() {
		PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
		Start.startServices();
		return activity;
	}

	/** Plays an entry through the service, as a list click does. */
	public static void play(ListEntry entry) {
		PlayerService.currentTrack = entry;
		PlayerService.sendCommand(1);
		Start.startServices();
	}

	/** Puts a listener between the service and the screen that notes each call with the status shown after it. */
	public static List<String> watchScreen(PlayerActivity activity) {
		List<String> calls = new ArrayList<>();
		PlayerService.callback = (StatusListener) Proxy.newProxyInstance(StatusListener.class.getClassLoader(),
				new Class<?>[] {StatusListener.class}, (proxy, method, args) -> {
					// The activity still handles the call. The entry is noted afterwards, so it
					// shows the status the call produced.
					Object result = method.invoke(activity, args);
					calls.add(method.getName() + ": " + activity.playStatusView.getText() + " " + activity.playTimeView.getText());
					return result;
				});
		return calls;
	}

	/** A PCM file of the given length, which the native stand-in plays as it is. */
	public File pcmFile(String name, int ms) throws Exception {
		File file = new File(AppUtils.recordDir, name);
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
			// Writes ms * 176400 / 1000 zero bytes, so 2000 ms gives 352800 bytes.
			out.write(new byte[ms * 176400 / 1000]);
		}
		return file;
	}
}
