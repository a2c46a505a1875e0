/*
 * Checks whether the broadcast action is ACTION_AUDIO_BECOMING_NOISY, which the system sends when
 * audio output is about to move to the device speaker.
 */
package com.zalvovia.pay.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicIntentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent intent) {
        if (intent.getAction().equals(
                android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)

        ) {
        }
    }
}
