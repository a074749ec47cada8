package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.media.AudioManager;

/**
 * Focus is requested on stream 3 (STREAM_MUSIC); 1 is AUDIOFOCUS_REQUEST_GRANTED.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback audioFocusCallback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callback = audioFocusCallback;
    }

    public final boolean abandonFocus() {
        return 1 == audioManager.abandonAudioFocus(this);
    }

    public final boolean requestFocus(int focusGain) {
        return 1 == audioManager.requestAudioFocus(this, 3, focusGain);
    }

    @Override
    public final void onAudioFocusChange(int i) {
        if (callback != null) {
            switch (i) {
                // -3 is a transient loss that allows ducking; -2 and -1 are transient and
                // permanent losses without ducking.
                case -3:
                    callback.onFocusLost(true);
                    return;
                case -2:
                case -1:
                    callback.onFocusLost(false);
                    return;
                // Other gain values such as 2 or 3 are ignored.
                case 1:
                    callback.onFocusGained();
            }
        }
    }
}
