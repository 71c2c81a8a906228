/*
 * At process start, publishes the app through AMapAppGlobal and registers a SettingsStore and a
 * Logcat-backed EventLogger in ServiceProvider, each keyed by its type.
 */
package unnamed;

import android.app.Application;

import com.bailongma.global.AMapAppGlobal;

/**
 * The app: makes itself AMapAppGlobal's application and registers the services actions use.
 */
public class DriverApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AMapAppGlobal.setApplication(this);
        ServiceProvider.register(SettingsStore.class, new SettingsStore(this));
        ServiceProvider.register(EventLogger.class, new LogcatEventLogger());
    }
}
