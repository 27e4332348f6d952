package com.garvirio.corelib.controller;

/**
 * Receives the payload of a custom push (at = "c").
 */
public interface CustomPushCallBack {
    void onCustomPushCallBack(String payload);
}
