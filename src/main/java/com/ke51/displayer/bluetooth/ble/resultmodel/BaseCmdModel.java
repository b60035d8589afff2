/*
 * Base fields shared by every decoded command: the user and the command number.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class BaseCmdModel {
    public String user;
    public int cmd; // 命令
}
