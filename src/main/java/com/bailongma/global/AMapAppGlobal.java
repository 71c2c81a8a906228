/*
 * Static slots that DriverApplication.onCreate and NewMapActivity's lifecycle fill, for code that
 * has no context of its own to read.
 */
package com.bailongma.global;

import android.app.Application;

import com.bailongma.activity.NewMapActivity;

/**
 * The app-wide objects that actions reach without a context of their own.
 */
public class AMapAppGlobal {
    /**
     * Null until DriverApplication.onCreate has run.
     */
    private static Application application;
    /**
     * Holds a reference to the activity until NewMapActivity.onDestroy clears it or a newer
     * instance replaces it.
     */
    private static NewMapActivity newMapActivity;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application app) {
        application = app;
    }

    /**
     * The NewMapActivity now created, or null while there is none.
     */
    public static NewMapActivity getNewMapActivity() {
        return newMapActivity;
    }

    public static void setNewMapActivity(NewMapActivity activity) {
        newMapActivity = activity;
    }
}
