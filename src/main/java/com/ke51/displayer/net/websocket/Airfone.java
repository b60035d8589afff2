/*
 * Base class for socket event handlers, with empty handlers for open, text and binary messages,
 * close and failure. A subclass overrides only the events it cares about, and the two onMessage
 * overloads keep text frames apart from binary ones.
 */
package com.ke51.displayer.net.websocket;

import okhttp3.Response;
import okhttp3.WebSocket;

import okio.ByteString;

/**
 * Receives the socket events EchoWebSocketListener forwards; each does nothing unless overridden.
 */
public abstract class Airfone {

    public void onOpen(WebSocket webSocket, Response response) {
    }

    public void onMessage(WebSocket webSocket, String text) {
    }

    public void onMessage(WebSocket webSocket, ByteString bytes) {
    }

    public void onClosed(WebSocket webSocket, int code, String reason) {
    }

    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
    }
}
