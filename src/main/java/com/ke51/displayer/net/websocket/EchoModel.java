/*
 * Plain message holder with act, sn and msg fields; msg starts non-null.
 */
package com.ke51.displayer.net.websocket;

public class EchoModel {
    public String act;
    public String sn;
    public String msg = "";
}
