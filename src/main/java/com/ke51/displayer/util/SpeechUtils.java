/*
 * Singleton bound to the application context that gives three sound outputs: text-to-speech
 * through a Speaker from BDTTS, playback of raw audio resources through one reused MediaPlayer,
 * and a short beep through SoundUtils.
 */
package com.ke51.displayer.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.ke51.displayer.App;

import java.io.IOException;

/**
 * 语音播报工具类
 */
public class SpeechUtils {

    private static SpeechUtils instance;
    private Speaker speaker;
    private MediaPlayer mMediaPlayer;
    private SoundUtils soundUtils;

    private SpeechUtils(Context context) {
        if (speaker == null) {
            speaker = BDTTS.getInstance(context);
        }
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        if (soundUtils == null) {
            soundUtils = new SoundUtils(App.getAppContext(), 2);
        }
    }

    public static SpeechUtils get() {
        if (instance == null) {
            instance = new SpeechUtils(App.getAppContext());
        }
        return instance;
    }

    public void speak(String content) {
        speaker.speak(content);
    }

    /**
     * 播放应用资源中的音频
     * @param resourceId 音频文件的id
     */
    public void playVoice(int resourceId) {
        Uri uri;
        try {
            uri = Uri.parse("android.resource://" + App.getAppContext().getPackageName() + "/" + resourceId);
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(App.getAppContext(), uri);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (IOException e) {
            // Only IOException is caught; a failed playback is printed and otherwise ignored.
            e.printStackTrace();
        }
    }

    public void beep() {
        soundUtils.playSound(0, 0);
    }

    public interface Speaker {
        void speak(String content);
    }

}
