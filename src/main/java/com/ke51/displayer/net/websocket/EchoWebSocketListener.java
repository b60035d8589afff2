/*
 * Receives OkHttp WebSocket callbacks, updates connection status and login flags on the
 * EchoWebSocketManager singleton, then forwards each callback to the Airfone if one is set. Open
 * marks the socket connected and clears any pending reconnect; closing only clears the ws login
 * flag; closed marks it disconnected; failure marks it disconnected and schedules a reconnect.
 * Text and binary messages are only logged and forwarded.
 */
package com.ke51.displayer.net.websocket;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class EchoWebSocketListener extends WebSocketListener {

    /**
     * Stays null until setAirfone is called; every forward checks it, so callbacks before that
     * only update manager state.
     */
    private Airfone mAirfone;
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.i(TAG,"--------open");
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_CONNECTED);
        if(mAirfone != null) {
            mAirfone.onOpen(webSocket, response);
        }
        // Removes pending reconnect posts and resets the backoff count to 1, so the next failure
        // waits 10 seconds again.
        EchoWebSocketManager.get().cancelReconnect();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.i("onMessage text -----", text);
        if(mAirfone != null) {
            mAirfone.onMessage(webSocket, text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        // Binary frames are logged as their UTF-8 decoding and forwarded unchanged.
        Log.i("onMessage binary-----", bytes.utf8());
        if(mAirfone != null) {
            mAirfone.onMessage(webSocket, bytes);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        // Status stays as it was here; it only turns DISCONNECTED once onClosed arrives.
        EchoWebSocketManager.get().setWsLogined(false);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i("onClosed  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_DISCONNECTED);
        if(mAirfone != null) {
            mAirfone.onClosed(webSocket, code, reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.i("onFailure  -----", "onFailure  -----");
        EchoWebSocketManager.get().setWsLogined(false);
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_DISCONNECTED);
        // Status and login flag are updated before the reconnect is scheduled and before the
        // Airfone is told, so that callback already sees the socket as disconnected.
        EchoWebSocketManager.get().tryReconnect();
        if (mAirfone != null) {
            mAirfone.onFailure(webSocket, t, response);
        }
    }

    public void setAirfone(Airfone airfone) {
        this.mAirfone = airfone;
    }
}
