/*
 * Runs radio playback in the background. Static entry points such as sendCommand hand numeric
 * commands to the live instance, or start the service with a "cmd" extra when none exists.
 * handleCommand then starts or stops playback, steps through the playlist, schedules timed play
 * and stop, or starts an update check. Starting a station requests audio focus, takes wake and
 * Wi-Fi locks, derives a url from the current entry and runs a new StreamPlayer on its own thread.
 * Player callbacks return through the StatusListener methods, several of them posted to the
 * main-thread handler before reaching the static UI callback. The current track, playlist, index,
 * player and settings live in static fields shared with the rest of the app, and the ongoing
 * notification is redrawn from them.
 */
package com.lorlaro.cradio.player;

import app.playlist.ListEntry;
import app.playlist.PlaylistLoader;
import app.playlist.UpdateChecker;
import app.settings.RadioSettings;

import storage.PlaylistStore;
import receiver.NotificationReceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import playback.AlarmTask;
import playback.AudioFocusListener;
import playback.MessageTask;
import playback.PlaybackEvent;
import playback.StatusListener;
import playback.StreamEndedTask;
import playback.StreamRunner;
import playback.StreamStateTask;

import com.lorlaro.cradio.PlayerActivity;
import com.lorlaro.cradio.R;

import java.util.Calendar;

/** Service to provide background playback. */
public class PlayerService extends Service implements StatusListener {
	@Override
	public final IBinder onBind(Intent intent) {
		// Binding is not offered; other code reaches the service through its static fields and
		// sendCommand.
		return null;
	}
	/**
	 * Created by command 9; requestUpdateCheck and that command check it so that only one checker
	 * is started.
	 */
	public static UpdateChecker updateChecker;
	/**
	 * Wall-clock time of the last accepted update request, used for the 60-second throttle.
	 */
	public static long lastUpdateRequestTime;

	public NotificationManager notificationManager;
	public RemoteViews notificationBigView, notificationView;

	public NotificationReceiver notificationReceiver;

	/**
	 * Volatile so that a listener set or cleared on one thread is seen by the threads that read
	 * it.
	 */
	public static volatile status.StatusListener callback;
	public static ListEntry currentTrack;
	/**
	 * Position of currentTrack in playlist.entries; an out-of-range value is treated as 0 by
	 * playNext and playPrevious.
	 */
	public static int playlistIndex;
	/**
	 * Set at the end of onCreate and cleared in onDestroy; sendCommand uses it to choose between a
	 * direct call and starting the service.
	 */
	public static PlayerService instance;

	public static PlaylistLoader playlist;

	public static StreamPlayer streamPlayer;

	public static Context appContext;

	@Override
	public final void onStateChanged(int state) {
		// Posted so the event reaches the UI on the handler's thread; the second argument is 1
		// here for a state change and 0 in onBuffering for progress.
		if (callback != null) handler.post(new PlaybackEvent(state, 1));
	}

	/**
	 * Play next track
	 */
	public final void playNext() {
		// A list of zero or one entry has nowhere to move to.
		if (playlist == null || playlist.entries.size() <= 1) return;

		// An out-of-range saved index restarts the search from 0, so the first candidate is entry
		// 1.
		int index = (playlistIndex < playlist.entries.size() && playlistIndex >= 0) ? playlistIndex : 0;

		// Takes at most size steps, wrapping from the last entry to 0 and skipping entries whose
		// id is not positive; with 3 entries at index 2 the next index is 0. If no entry has a
		// positive id, nothing changes.
		for (int i = 0; i < playlist.entries.size(); ++i) {
			++index;
			if (index >= playlist.entries.size()) index = 0;

			ListEntry entry = playlist.entries.get(index);
			if (entry.id > 0) {
				playlistIndex = index;
				currentTrack = entry;
				startPlayback();
				onUiRefresh();
				break;
			}
		}
	}

	public final void startPlayback() {
		// Focus is requested only while no focus listener exists, so repeated starts skip the
		// request.
		if (focusListener == null) {
			if (audioManager == null) audioManager = (AudioManager)appContext.getSystemService(AUDIO_SERVICE);

			boolean gotFocus = false;
			focusListener = new AudioFocusListener(this);

			// From API 26 an AudioFocusRequest is used and a delayed grant also counts as success;
			// older versions accept only an immediate grant.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				AudioFocusRequest focusRequest = new AudioFocusRequest
					.Builder(AudioManager.AUDIOFOCUS_GAIN)
					.setAudioAttributes(
						new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_MEDIA)
						.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
						.build())
					.setAcceptsDelayedFocusGain(true)
					.setOnAudioFocusChangeListener(focusListener, handler)
					.build();
				int result = audioManager.requestAudioFocus(focusRequest);

				gotFocus = (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ||
					result == AudioManager.AUDIOFOCUS_REQUEST_DELAYED);
			}
			else {
				gotFocus = (audioManager.requestAudioFocus(
					focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
					== AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
			}

			// Without focus no locks are taken and no stream starts.
			if (gotFocus == false) return;
		}

		// Locks are taken before the track is checked, so they are held even when no stream can be
		// started.
		acquireLocks();

		if (currentTrack != null) {
			if (streamPlayer != null) {
				// The old player's listener is cleared before stopping it, so it no longer calls
				// back into this service once a new player replaces it.
				streamPlayer.listener = null;
				streamPlayer.stop();
			}

			String url = null;
			// Ids below 100000 use the id itself as the url text. Ids from 200000 to 299999 take
			// the second '|'-separated part of the name with backslashes turned into slashes, so
			// the name "Jazz|a\b" gives "a/b". Any other id leaves url null and nothing plays.
			if (currentTrack.id < 100_000) {
				url = String.valueOf(currentTrack.id);
			} else if (200_000 <= currentTrack.id && currentTrack.id < 300_000) {
				String[] splits = currentTrack.name.split("\\|");
				if (splits.length > 1) url = splits[1].replace('\\', '/');
			}

			if (url != null && url.length() > 0) {
				// Put this station at the top of list 97, dropping its older entries
				PlaylistStore.addRecent(currentTrack);

				// Recorded entries have their url wrapped in double quotes before it is handed to
				// the player.
				url = PlaylistStore.isRecord(currentTrack.id) ? String.format("\"%s\"", url) : url;
				// A fresh player is made for each start with the saved buffer time, and
				// StreamRunner runs it off the main thread.
				streamPlayer = new StreamPlayer(this, settings.bufferTimeMS);
				streamPlayer.url = url;
				streamPlayer.station = currentTrack;
				new Thread(new StreamRunner(streamPlayer, 0)).start();
			}
		}
	}

	@Override
	public final void onBuffering(int percent) {
		if (callback != null) handler.post(new PlaybackEvent(percent, 0));
	}

	@Override
	public final void onStopped() {
		handler.post(new StreamEndedTask());
	}

	@Override
	public final void onRetry() {
		// StreamStateTask receives 1 for a retry and 0, in onConnecting, for a new connection
		// attempt.
		handler.post(new StreamStateTask(this, 1));
	}

	@Override
	public final void onConnecting() {
		handler.post(new StreamStateTask(this, 0));
	}

	/**
	 * Play previous track
	 */
	public final void playPrevious() {
		// Same walk as playNext but backwards, wrapping from 0 to the last entry.
		if (playlist == null || playlist.entries.size() <= 1) return;

		int index = (playlistIndex < playlist.entries.size() && playlistIndex >= 0) ? playlistIndex : 0;

		for (int i = 0; i < playlist.entries.size(); ++i) {
			--index;
			if (index < 0) index = playlist.entries.size()-1;

			ListEntry entry = playlist.entries.get(index);
			if (entry.id > 0) {
				playlistIndex = index;
				currentTrack = entry;
				startPlayback();
				onUiRefresh();
				break;
			}
		}
	}

	/**
	 * Runs on the caller's thread; unknown codes, including 0 from an intent without a "cmd"
	 * extra, do nothing.
	 */
	public final void handleCommand(int cmd) {
		switch (cmd) {
			case 1: { startPlayback(); } break;
			case 2: {
				if (streamPlayer != null) streamPlayer.stop();
			} break;
			// Stops a running stream, otherwise starts the current track.
			case 3: {
				if (isPlaying()) {
					if (streamPlayer != null) streamPlayer.stop();
				}
				else startPlayback();
			} break;
			case 4: { playPrevious(); } break;
			case 5: { playNext(); } break;
			case 6: {
				// Cases 6 and 7 only move the player state from 0 to 1 or from 2 to 3 and leave
				// any other state alone.
				if (streamPlayer != null && streamPlayer.state == 0) {
					streamPlayer.state = 1;
				}
			} break;
			case 7: {
				if (streamPlayer != null && streamPlayer.state == 2) {
					streamPlayer.state = 3;
				}
			} break;
			case 8: {
				// Pending alarms are removed before being posted again, so each timer is scheduled
				// at most once; locks are taken while either timer is on.
				handler.removeCallbacks(startAlarmTask);
				if (settings.timingPlay || settings.timingStop) {
					acquireLocks();
				}
				if (settings.timingPlay) {
					handler.postDelayed(startAlarmTask,
						millisUntilMinute(settings.timingPlayTime));
				}

				handler.removeCallbacks(stopAlarmTask);
				if (settings.timingStop) {
					handler.postDelayed(stopAlarmTask,
						millisUntilMinute(settings.timingStopTime));
				}

				if (streamPlayer != null) {
					streamPlayer.setBufferTime(settings.bufferTimeMS);
				}
			} break;
			case 9: {
				// Start the update check thread once
				if (updateChecker == null) {
					updateChecker = new UpdateChecker(this);
					updateChecker.start();
				}
			} break;
		}
	}

	public static boolean isPlaying() {
		return streamPlayer != null && streamPlayer.active;
	}

	/**
	 * Sends command 9 only when no checker exists and either force is set or more than 60000 ms
	 * have passed since the last accepted request.
	 */
	public static void requestUpdateCheck(boolean force) {
		long checkTime = System.currentTimeMillis();
		boolean noCheckRunning = updateChecker == null;

		if (noCheckRunning && (force || (checkTime - lastUpdateRequestTime) > 60 * 1000)) {
			lastUpdateRequestTime = checkTime;
			sendCommand(9);
		}
	}

	/**
	 * Returns the milliseconds until the next time targetMinute, counted in minutes after local
	 * midnight, comes round; a target at or before the current minute rolls to the next day. At
	 * 10:30:15 with target 600: 1440 + 600 - 630 = 1410 minutes, then 84600 - 15 = 84585 s, giving
	 * 84585000 ms.
	 */
	public static long millisUntilMinute(int targetMinute) {
		Calendar c = Calendar.getInstance();

		int currentMinute = (c.get(Calendar.HOUR_OF_DAY) * 60) + c.get(Calendar.MINUTE);
		long timeUntil = (targetMinute > currentMinute) ? targetMinute : 1440 + targetMinute;
		timeUntil -= currentMinute;
		timeUntil = (timeUntil * 60) - c.get(Calendar.SECOND);
		timeUntil *= 1000;

		return timeUntil;
	}

	public PlayerService() {
		// Paired with uninitLibrary in onDestroy.
		StreamPlayer.initLibrary();
	}

	/**
	 * Created with the service on the main thread, so the tasks posted to it run there.
	 */
	public final Handler handler = new Handler();
	public AudioFocusListener focusListener = null;
	public AudioManager audioManager = null;
	public PowerManager.WakeLock wakeLock;
	public WifiManager.WifiLock wifiLock;

	/**
	 * With a live instance the command runs at once on the calling thread; otherwise the service
	 * is started and onStartCommand reads the same "cmd" extra. appContext must be set before
	 * either path.
	 */
	public static void sendCommand(int command) {
		if (instance != null) {
			instance.handleCommand(command);
		}
		else {
			Intent intent = new Intent(appContext, PlayerService.class);
			intent.putExtra("cmd", command);
			appContext.startService(intent);
		}
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			handleCommand(intent.getIntExtra("cmd", 0));
		}

		// If we get killed, after returning from here, restart
		return START_REDELIVER_INTENT;
	}

	@Override
	public final void onStopRequested() {
		// Clears the selection, then asks the UI to exit; with no UI attached the service stops
		// itself.
		currentTrack = null;
		playlist = null;
		if (callback != null) callback.onExitRequested();
		else stopSelf();
	}

	@Override
	public final void onUiRefresh() {
		if (callback != null) callback.onRadioListChanged();
	}

	@Override
	public final void onStatus(int messageType, String title, String body) {
		handler.post(new MessageTask(messageType, title, body));
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

		// From API 33 a receiver for these broadcasts must be registered with an explicit exported
		// flag.
		if (notificationReceiver == null) {
			notificationReceiver = new NotificationReceiver(3, this);
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.lorlaro.cradio.notification");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(notificationReceiver, intentFilter, RECEIVER_EXPORTED);
			} else {
				registerReceiver(notificationReceiver, intentFilter);
			}
		}

		// Both layouts are built once and reused; buildNotification only changes their title and
		// play icon.
		if (notificationView == null) {
			notificationView = new RemoteViews(getPackageName(), R.layout.notification);
			bindNotificationButtons(notificationView);
			notificationView.setImageViewResource(R.id.txtIcon_Notification, R.mipmap.ic_launcher);
			notificationView.setImageViewResource(R.id.btnPlay_Notification, R.drawable.ic_play_notification);
			notificationView.setImageViewResource(R.id.btnPrev_Notification, R.drawable.ic_previous_notification);
			notificationView.setImageViewResource(R.id.btnNext_Notification, R.drawable.ic_next_notification);
			notificationView.setImageViewResource(R.id.btnClose_Notification, R.drawable.ic_close_notification);
		}

		if (notificationBigView == null) {
			notificationBigView = new RemoteViews(getPackageName(), R.layout.notification_big);
			bindNotificationButtons(notificationBigView);
			notificationBigView.setImageViewResource(R.id.txtIcon_Notification, R.mipmap.ic_launcher);
			notificationBigView.setImageViewResource(R.id.btnPlay_Notification, R.drawable.ic_play_notification_big);
			notificationBigView.setImageViewResource(R.id.btnPrev_Notification, R.drawable.ic_previous_notification_big);
			notificationBigView.setImageViewResource(R.id.btnNext_Notification, R.drawable.ic_next_notification_big);
			notificationBigView.setImageViewResource(R.id.btnClose_Notification, R.drawable.ic_close_notification);
		}

		// On API 26 and later the low-importance "PLAYER" channel is created if missing before
		// notification 1 is shown.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager.getNotificationChannel("PLAYER") == null) {
				NotificationChannel channel = new NotificationChannel("PLAYER",
					getString(R.string.foreground_service),
					NotificationManager.IMPORTANCE_LOW);
				notificationManager.createNotificationChannel(channel);
			}

			// Turn incoming instance into effectively a foreground service.
			startForeground(1, buildNotification());
		}

		// Set last, so that sendCommand keeps going through startService until setup has finished.
		instance = this;
	}

	public static void bindNotificationButtons(RemoteViews view) {
		// One intent is reused with BUTTON_TAG overwritten (previous 1, play 2, next 3, close 4).
		// Extras do not make intents distinct, so the matching request codes keep the four
		// broadcasts apart, and FLAG_UPDATE_CURRENT refreshes their extras.
		Intent intent = new Intent("com.lorlaro.cradio.notification");
		intent.putExtra("BUTTON_TAG", 1);
		view.setOnClickPendingIntent(
			R.id.btnPrev_Notification, PendingIntent.getBroadcast(appContext, 1, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		intent.putExtra("BUTTON_TAG", 2);
		view.setOnClickPendingIntent(
			R.id.btnPlay_Notification, PendingIntent.getBroadcast(appContext, 2, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		intent.putExtra("BUTTON_TAG", 3);
		view.setOnClickPendingIntent(
			R.id.btnNext_Notification, PendingIntent.getBroadcast(appContext, 3, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

		intent.putExtra("BUTTON_TAG", 4);
		view.setOnClickPendingIntent(
			R.id.btnClose_Notification, PendingIntent.getBroadcast(appContext, 4, intent,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/** Keeps the notification and the saved station and play state in step with playback. */
	public final void refreshNotification() {
		// Requires settings to be set; it saves the play state and, when a track is chosen, its id
		// and name.
		settings.playerStarted = isPlaying();
		if (currentTrack != null) {
			settings.curRadioId = currentTrack.id;
			settings.curRadioName = currentTrack.name;
		}
		settings.saveToPrefs(appContext);
		// Reposts under id 1, replacing the foreground notification from onCreate.
		if (notificationManager != null) notificationManager.notify(1, buildNotification());
	}

	public final Notification buildNotification() {
		// Relies on both RemoteViews from onCreate. The title falls back to the app name, the play
		// button shows pause while a stream is active, and tapping the body opens PlayerActivity.
		notificationView.setTextViewText(R.id.txtTitle_Notification,
			currentTrack != null ? currentTrack.name
			: appContext.getString(R.string.app_name));

		notificationView.setImageViewResource(R.id.btnPlay_Notification,
			isPlaying() ? R.drawable.ic_pause_notification
			: R.drawable.ic_play_notification);

		notificationBigView.setTextViewText(R.id.txtTitle_Notification,
			currentTrack != null ? currentTrack.name
			: appContext.getString(R.string.app_name));

		notificationBigView.setImageViewResource(R.id.btnPlay_Notification,
			isPlaying() ? R.drawable.ic_pause_notification_big
			: R.drawable.ic_play_notification_big);

		Intent intent = new Intent(appContext, PlayerActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent,
			PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder = new Notification.Builder(appContext, "PLAYER");
		builder.setSmallIcon(R.mipmap.ic_launcher);
		builder.setContentIntent(pendingIntent);
		builder.setCustomContentView(notificationView);
		builder.setCustomBigContentView(notificationBigView);
		builder.setPriority(Notification.PRIORITY_MAX);
		builder.setOngoing(true);

		return builder.build();
	}

	@Override
	public final void onDestroy() {
		// Cleared first so that later sendCommand calls start a new service instead of reaching
		// this one.
		instance = null;

		// Each lock was acquired once when it was created, so a single release ends it.
		if (wifiLock != null && wifiLock.isHeld()) wifiLock.release(); 
		if (wakeLock != null && wakeLock.isHeld()) wakeLock.release(); 

		if (focusListener != null) {
			// Focus is abandoned with the listener it was requested with; clearing the field lets
			// the next start request focus again.
			audioManager.abandonAudioFocus(focusListener);
			focusListener = null;
		}

		if (streamPlayer != null) {
			streamPlayer.listener = null;
			streamPlayer.stop();
		}

		// Runs after the player is stopped and matches initLibrary in the constructor.
		StreamPlayer.uninitLibrary();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			stopForeground(true);
		}

		notificationManager.cancel(1);

		if (notificationReceiver != null) {
			// Unregistered only if onCreate registered it.
			unregisterReceiver(notificationReceiver);
			notificationReceiver = null;
		}

		notificationView = null;
		notificationManager = null;
		super.onDestroy();
	}

	@Override
	public final void onPlayProgress(long playTime, long recordTime, boolean playing) {
		// Called directly rather than posted, so the UI listener runs on the caller's thread.
		if (callback != null) {
			callback.onStreamStatus(playTime, recordTime, playing);
		}
	}

	public final void acquireLocks() {
		// Each lock is created and acquired only on the first call that finds its field null.
		// Failures are only printed, and a lock whose creation failed stays null, so the next call
		// tries again.
		if (wakeLock == null) {
			try {
				PowerManager manager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
				wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CRadio:WakeLock");
				wakeLock.setReferenceCounted(true);
				wakeLock.acquire();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (wifiLock == null) {
			try {
				WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "CRadio:WifiLock");
				wifiLock.setReferenceCounted(true);
				wifiLock.acquire();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Read for the buffer time and timer settings, and written back by refreshNotification.
	 */
	public static RadioSettings settings;
	/**
	 * Timed-play (0) and timed-stop (1) tasks are kept as fields so that command 8 can remove the
	 * same objects from the handler before posting them again.
	 */
	public final AlarmTask startAlarmTask = new AlarmTask(this, 0);
	public final AlarmTask stopAlarmTask = new AlarmTask(this, 1);
}
