/*
 * Registers each created instance as AMapAppGlobal's current main screen and clears that slot on
 * destroy, but only while it still holds this instance.
 */
package com.bailongma.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bailongma.global.AMapAppGlobal;

/**
 * The main screen, over which the script actions show their dialogs.
 */
public class NewMapActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so whatever reads the global finds an activity that has
        // already been created.
        AMapAppGlobal.setNewMapActivity(this);
    }

    @Override
    protected void onDestroy() {
        // A newer instance may already have taken over.
        if (AMapAppGlobal.getNewMapActivity() == this) {
            AMapAppGlobal.setNewMapActivity(null);
        }
        super.onDestroy();
    }
}
