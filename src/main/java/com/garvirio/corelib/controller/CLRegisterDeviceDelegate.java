package com.garvirio.corelib.controller;

/**
 * Result of the device registration (CLRegisterDeviceWS).
 */
public interface CLRegisterDeviceDelegate {
    void onDeviceRegisterSuccess();

    void onDeviceRegisterFail();
}
