/*
 * Event value pairing a message with a type taken from the five constants, numbered 1 to 5 for
 * open, closed, failure, response and logout.
 */
package com.ke51.displayer.net.websocket;

public class EchoWebSocketEvent
{
    public static final int WEBSOCKET_EVENT_OPEN = 1;
    public static final int WEBSOCKET_EVENT_CLOSED = 2;
    public static final int WEBSOCKET_EVENT_FAILURE = 3;
    public static final int WEBSOCKET_EVENT_RESPONSE = 4;
    public static final int WEBSOCKET_EVENT_LOGOUT = 5;
    public String msg;
    public int type;

    public EchoWebSocketEvent(int type, String msg) {
        this.type = type;
        this.msg = msg;
    }
}
