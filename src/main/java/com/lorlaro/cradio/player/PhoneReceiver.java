/*
 * Mutes the music stream while an incoming call rings and unmutes it when the phone goes back to
 * idle. Each broadcast other than an outgoing call registers the shared listener with the
 * telephony service. The listener reaches the audio service through the context saved by the
 * latest broadcast.
 */
package com.lorlaro.cradio.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneReceiver extends BroadcastReceiver {
	private static final String tag = "PhoneReceiver";
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		// Outgoing-call broadcasts are ignored, so dialing out leaves the radio sound as it is.
		if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
			// 如果是去电（拨出） 
		} else {
			// 非去电即来电
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
		
	PhoneStateListener listener = new PhoneStateListener() {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: //挂断
				Log.d(tag, "挂断，取消静音，恢复电台声音");   
				((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, false);
				break;
			// Answering keeps the mute set at ringing until the call ends.
			case TelephonyManager.CALL_STATE_OFFHOOK: //接听

				break;   
			case TelephonyManager.CALL_STATE_RINGING: //响铃   
				Log.d(tag, "响铃，电台静音");   
				((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setStreamMute(AudioManager.STREAM_MUSIC, true);
				break;
			}
		}
	};   
}
