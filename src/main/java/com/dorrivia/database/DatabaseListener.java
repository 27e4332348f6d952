package com.dorrivia.database;

/**
 * Told by Database when it opens and closes its connection.
 */
public interface DatabaseListener {
    void onOpening();

    void onOpened();

    void onClosing();

    void onClosed();
}
