/*
 * Focus requests use the music stream, and both request and abandon return true only when
 * AudioManager answers AUDIOFOCUS_REQUEST_GRANTED.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and abandons audio focus on the music stream and passes focus changes on to the callback.
 */
public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    AudioManager audioManager;
    AudioFocusCallback callback;

    public AudioFocusHelper(Context context, AudioFocusCallback audioFocusCallback) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        callback = audioFocusCallback;
    }

    public final boolean abandonFocus() {
        // The same instance that requested focus must be passed here, since AudioManager matches
        // the listener to abandon.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    /**
     * focusGain is an AudioManager gain type such as AUDIOFOCUS_GAIN.
     */
    public final boolean requestFocus(int focusGain) {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, focusGain);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // With no callback set, every focus change is dropped.
        if (callback != null) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    callback.onFocusLost(true);
                    return;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                // Transient and permanent losses both report canDuck false, so the callback cannot
                // tell them apart.
                case AudioManager.AUDIOFOCUS_LOSS:
                    callback.onFocusLost(false);
                    return;
                // Other gains, such as AUDIOFOCUS_GAIN_TRANSIENT(_MAY_DUCK), are ignored.
                case AudioManager.AUDIOFOCUS_GAIN:
                    callback.onFocusGained();
            }
        }
    }
}
