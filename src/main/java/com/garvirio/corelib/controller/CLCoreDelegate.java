package com.garvirio.corelib.controller;

/**
 * Outcomes of the welcome-message and check-for-update services. ForegroundManager implements it
 * to chain the services in their priority order.
 */
public interface CLCoreDelegate {
    void WMNoWMAvailable();

    void WMErrorReceived();

    void WMPopupShown();

    void WMPopupDismissed();

    void CFUVersionNoUpdateAvailable();

    void CFUVersionErrorReceived();

    void CFUVersionPopupCanceled();

    void CFUVersionPopupAccepted();

    void CFUVersionUpdateAvailable();
}
