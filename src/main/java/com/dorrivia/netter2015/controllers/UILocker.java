/*
 * Contract for objects that can block and then re-enable user input.
 */
package com.dorrivia.netter2015.controllers;

public interface UILocker {
    void lockUI();
    void unlockUI();
}
