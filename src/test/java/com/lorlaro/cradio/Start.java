/*
 * Runs the player screen without a device. main runs the Screen test through JUnit: it launches
 * PlayerActivity, passes the queued service starts to PlayerService, waits for the update thread
 * and prints every visible text. The other tests also use startServices in place of Android's
 * service delivery, and texts to read what a screen shows.
 */
package com.lorlaro.cradio;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlaro.cradio.player.PlayerService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the launcher PlayerActivity under Robolectric, the host here, creates the
 * PlayerService from the intents the screen starts, as Android would, and prints the texts the
 * player screen shows.
 */
public final class Start {
	public static void main(String[] args) {
		// The exit code is 0 only when every test passed.
		Result result = JUnitCore.runClasses(Screen.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** The host's part: each intent given to startService reaches the service, created once. */
	public static void startServices() {
		Intent intent;
		// Empties the queue of intents given to startService. The first intent creates the service
		// and later ones reuse PlayerService.instance, so repeated starts reach one service the
		// way Android delivers them.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (PlayerService.instance == null) {
				Robolectric.buildService(PlayerService.class, intent).create();
			}
			PlayerService.instance.onStartCommand(intent, 0, 0);
		}
		// Runs the work that those commands posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts of the visible text views under a view, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		// An invisible view hides its whole subtree, so its children are never visited.
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		// Empty texts are skipped. Because the view's own text is added before its children's, the
		// list comes out in layout order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Screen {
		@Test
		public void show() throws Exception {
			PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
			startServices();
			// The update check runs on its own thread; its result is posted to the screen.
			if (PlayerService.updateChecker != null) {
				// join waits at most 30 seconds and returns without error on timeout, so the texts
				// still print if the check hangs.
				PlayerService.updateChecker.join(30000);
			}
			// A frame passes, so the screen is laid out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			System.out.println("== " + activity.getTitle() + " ==");
			for (String text : texts(activity.getWindow().getDecorView())) {
				System.out.println("  " + text);
			}
		}
	}
}
