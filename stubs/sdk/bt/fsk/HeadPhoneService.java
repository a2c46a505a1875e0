package bt.fsk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the HX audio POS SDK's headset-plug watcher (bt.fsk.HeadPhoneService). HXPos
 * registers it for android.intent.action.HEADSET_PLUG; a plug with a microphone (extras state 1,
 * microphone 1) counts as the audio POS plugged in, anything else as unplugged.
 */
public class HeadPhoneService extends BroadcastReceiver {
	public static PosEvent e;
	public static boolean registed;
	public HXPos fsk;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"android.intent.action.HEADSET_PLUG".equals(intent.getAction()))
			return;
		boolean in = intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1;
		if (fsk != null)
			fsk.headPhonePluged = in;
		if (e != null)
			e.OnPosConnect(in);
	}
}
