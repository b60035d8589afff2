/*
 * Checks voice push over the websocket. After MainActivity's first load connects one socket for
 * merchant m1, only messages of type push are spoken. When the server drops the socket, the app
 * must reconnect by itself and speak the next push.
 */
package com.ke51.displayer;

import com.ke51.displayer.activity.MainActivity;
import com.ke51.displayer.net.websocket.EchoWebSocketManager;
import com.ke51.displayer.stubs.ServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VoicePushTest {

    @After
    public void tearDown() {
        Harness.finish();
    }

    @Test
    public void pushedMessagesAreSpokenAndTheSocketReconnects() throws Exception {
        Harness.prepare("DISP-0001");
        final ServerStub server = Harness.server();
        Harness.start(Robolectric.buildActivity(MainActivity.class));
        Harness.idle(Duration.ofSeconds(10));
        // Exactly one socket for m1, so the load opens a single link.
        Harness.await("the socket", () -> server.connectedSockets("m1") == 1);

        // the speaker exists before the first message arrives
        Harness.spoken();
        server.push("m1", "notice", "不该播报");
        server.push("m1", "push", "收款十元");
        Harness.await("the voice", () -> Harness.spoken().contains("收款十元"));
        // The spoken list holds only the push message, so the notice message was not spoken and
        // nothing was spoken twice.
        assertEquals(Arrays.asList("收款十元"), Harness.spoken());

        server.dropSockets();
        Harness.await("the link to drop", () -> !EchoWebSocketManager.get().connected());
        // Ten seconds of clock gives any reconnect delay time to pass before the test waits for
        // the new socket.
        Harness.idle(Duration.ofSeconds(10));
        Harness.await("the reconnect", () -> server.connectedSockets("m1") == 1);
        server.push("m1", "push", "欢迎光临");
        Harness.await("the voice after the reconnect", () -> Harness.spoken().contains("欢迎光临"));
    }
}
