package com.ke51.displayer;

import android.speech.tts.TextToSpeech;

import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.net.websocket.EchoWebSocketManager;
import com.ke51.displayer.stubs.ServerStub;
import com.ke51.displayer.util.BDTTS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VoicePushTest {

    @After
    public void tearDown() {
        Harness.finish();
    }

    private static ShadowTextToSpeech speaker() {
        try {
            Field tts = BDTTS.class.getDeclaredField("mTts");
            tts.setAccessible(true);
            return shadowOf((TextToSpeech) tts.get(BDTTS.getInstance(App.getAppContext())));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void pushedMessagesAreSpokenAndTheSocketReconnects() throws Exception {
        Harness.prepare("DISP-0001");
        final ServerStub server = Harness.server();
        Harness.start(Robolectric.buildActivity(MainActivity.class));
        Harness.idle(Duration.ofSeconds(10));
        Harness.await("the socket", () -> server.connectedSockets("m1") == 1);

        final ShadowTextToSpeech speaker = speaker();
        server.push("m1", "notice", "不该播报");
        server.push("m1", "push", "收款十元");
        Harness.await("the voice", () -> speaker.getSpokenTextList().contains("收款十元"));
        assertEquals(Arrays.asList("收款十元"), speaker.getSpokenTextList());

        server.dropSockets();
        Harness.await("the link to drop", () -> !EchoWebSocketManager.get().connected());
        Harness.idle(Duration.ofSeconds(10));
        Harness.await("the reconnect", () -> server.connectedSockets("m1") == 1);
        server.push("m1", "push", "欢迎光临");
        Harness.await("the voice after the reconnect", () -> speaker.getSpokenTextList().contains("欢迎光临"));
    }
}
