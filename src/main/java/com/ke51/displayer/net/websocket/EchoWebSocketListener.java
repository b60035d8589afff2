package com.ke51.displayer.net.websocket;

import android.util.Log;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class EchoWebSocketListener extends WebSocketListener {

    private Airfone mAriFone;
    private final String TAG = this.getClass().getSimpleName();

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        Log.i(TAG,"--------open");
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_CONNECTED);
        if(mAriFone != null) {
            mAriFone.onOpen(webSocket, response);
        }
        EchoWebSocketManager.get().cancelReconnect();
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        Log.i("onMessage text -----", text);
        if(mAriFone != null) {
            mAriFone.onMessage(webSocket, text);
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        Log.i("onMessage binary-----", bytes.utf8());
        if(mAriFone != null) {
            mAriFone.onMessage(webSocket, bytes);
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        Log.i("onClosing  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        Log.i("onClosed  -----", reason);
        EchoWebSocketManager.get().setWsLogined(false);
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_DISCONNECTED);
        if(mAriFone != null) {
            mAriFone.onClosed(webSocket, code, reason);
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        Log.i("onFailure  -----", "onFailure  -----");
        EchoWebSocketManager.get().setWsLogined(false);
        EchoWebSocketManager.get().setCurrentStatus(EchoWebSocketManager.STATUS_DISCONNECTED);
        EchoWebSocketManager.get().tryReconnect();
        if (mAriFone != null) {
            mAriFone.onFailure(webSocket, t, response);
        }
    }

    public void setAriFone(Airfone ariFone) {
        this.mAriFone = ariFone;
    }
}
