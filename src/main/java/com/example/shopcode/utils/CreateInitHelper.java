/*
 * Process-wide holder for one init callback. One caller stores it with setCallback, and a later
 * caller fetches it with getCallback and runs it.
 */
package com.example.shopcode.utils;

/**
 * Holds the deferred SDK init that MyApplication registers and that runs at start-up or after the
 * privacy dialog is agreed.
 */
public class CreateInitHelper {

    private static final CreateInitHelper instance = new CreateInitHelper();

    public interface HelperCallback {
        void init();
    }

    /**
     * Only the most recent callback is kept. It is null until setCallback runs, so getCallback can
     * return null.
     */
    private HelperCallback callback;

    public static CreateInitHelper getInstance() {
        return instance;
    }

    public void setCallback(HelperCallback callback) {
        this.callback = callback;
    }

    public HelperCallback getCallback() {
        return callback;
    }
}
