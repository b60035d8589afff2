/*
 * Command object that carries only the inherited user and cmd fields.
 */
package com.ke51.displayer.bluetooth.ble.resultmodel;

public class ClearCmdModel extends BaseCmdModel
{
}
