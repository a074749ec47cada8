package com.mivorio.dev245803.app276390;

import android.content.Context;

/**
 * Player preferences; only the streaming player exists.
 */
final class PodcastPreferences {

    /**
     * Always STREAM, whatever the context.
     */
    static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
