package com.ke51.displayer.util;

import android.content.Context;
import android.media.ToneGenerator;

/**
 * Short prompt tones on the given audio stream.
 */
public class SoundUtils {

    private ToneGenerator mToneGenerator;

    public SoundUtils(Context context, int streamType) {
        mToneGenerator = new ToneGenerator(streamType, ToneGenerator.MAX_VOLUME);
    }

    /**
     * Plays tone TONE_PROP_BEEP + sound, once and then loop more times.
     */
    public void playSound(int sound, int loop) {
        mToneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP + sound, 200 * (loop + 1));
    }
}
