package com.ke51.displayer.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * The speaker SpeechUtils uses. The vendor speech SDK this is named after is not available, so
 * text is spoken through Android's own TextToSpeech.
 */
public class BDTTS implements SpeechUtils.Speaker {

    private static BDTTS instance;
    private TextToSpeech mTts;

    private BDTTS(Context context) {
        mTts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    mTts.setLanguage(Locale.CHINA);
                }
            }
        });
    }

    public static BDTTS getInstance(Context context) {
        if (instance == null) {
            instance = new BDTTS(context);
        }
        return instance;
    }

    @Override
    public void speak(String content) {
        mTts.speak(content, TextToSpeech.QUEUE_ADD, null, null);
    }
}
