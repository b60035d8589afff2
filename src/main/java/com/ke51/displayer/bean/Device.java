/*
 * Public-field data holder for a device serial number and Bluetooth identity.
 */
package com.ke51.displayer.bean;

public class Device {
    public String sn;
    public String bluetooth_name;
    public String bluetooth_mac;
}
