/*
 * Reacts only to a permanent loss of audio focus, with stop command 2. Transient losses, ducking
 * and regained focus are ignored.
 */
package playback;

import android.media.AudioManager;

import com.lorlaro.cradio.player.PlayerService;

/** Stops playback when another app takes the audio focus for good. */
public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
	public final PlayerService service;

	public AudioFocusListener(PlayerService service) {
		this.service = service;
	}

	@Override
	public final void onAudioFocusChange(int focusChange) {
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			service.handleCommand(2);
		}
	}
}
