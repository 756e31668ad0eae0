package com.cysavik.listener;

/**
 * Asks the home screen to check for a newer app version.
 */
public interface VersionCheckListener {
    void checkVersion();
}
