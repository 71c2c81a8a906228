/*
 * Singleton that passes app and activity lifecycle events to LifecycleModule instances discovered
 * through ServiceRegistry. Calls must run in order: loadListenerClasses, then
 * instantiateListeners, then setActivity, after which the dispatch methods reach the enabled
 * modules. Activity-specific dispatches act only for the attached activity, and detach clears it.
 * Class and module lists are Vectors read by every dispatch.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class LifecycleDispatcher {
    public Activity activity;
    /**
     * Filled by loadListenerClasses; each call appends, so calling it again adds the same classes
     * again.
     */
    public Vector<Class<LifecycleModule>> listenerClasses = new Vector<>();
    /**
     * Holds only the modules whose isEnabled returned true after init and load.
     */
    public Vector<LifecycleModule> listeners = new Vector<>();

    public static class Holder {
        public static LifecycleDispatcher instance = new LifecycleDispatcher();

        public static LifecycleDispatcher getInstance() {
            return instance;
        }
    }

    public static LifecycleDispatcher getInstance() {
        return Holder.getInstance();
    }

    public final void loadListenerClasses() {
        List classes = ServiceRegistry.get(ServiceInterface.class).getImplementations();
        if (classes != null) {
            for (Object item : classes) {
                Class cls = (Class) item;
                // Keeps only implementations assignable to LifecycleModule; other registered
                // classes are skipped.
                if (LifecycleModule.class.isAssignableFrom(cls)) {
                    this.listenerClasses.add(cls);
                }
            }
        }
    }

    public final void instantiateListeners() {
        // Read once per call: when full mode is off, only classes that are also BackgroundModule
        // are created.
        boolean fullMode = ProcessFlags.isFullMode();
        Iterator<Class<LifecycleModule>> it = this.listenerClasses.iterator();
        while (it.hasNext()) {
            try {
                Class<LifecycleModule> next = it.next();
                // Outside full mode only background modules are created
                if (!fullMode && !BackgroundModule.class.isAssignableFrom(next)) {
                    continue;
                }
                // newInstance needs an accessible no-argument constructor; any Throwable from
                // creation, init, load or isEnabled is reported, and only that class is skipped.
                LifecycleModule module = next.newInstance();
                module.init();
                module.load();
                if (module.isEnabled()) {
                    this.listeners.add(module);
                }
            } catch (Throwable th) {
                ErrorReporter.report(th);
            }
        }
    }

    public final void setActivity(Activity activity) {
        // Replaces any earlier activity without notifying modules of a detach; the later
        // per-activity dispatches compare against this reference by identity.
        this.activity = activity;
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityAttached();
        }
    }

    public final void dispatchNewIntent(Intent intent) {
        // Intent, result, create, start, resume and low-memory events are not filtered by activity
        // and reach every module.
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onNewIntent(intent);
        }
    }

    public final void dispatchActivityResult(int requestCode, int resultCode, Intent intent) {
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityResult(requestCode, resultCode, intent);
        }
    }

    public final void dispatchCreate() {
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onCreate();
        }
    }

    public final void dispatchStart() {
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onStart();
        }
    }

    public final void dispatchResume() {
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onResume();
        }
    }

    public final void dispatchActivityResumed(Activity activity) {
        // Events from any activity other than the attached one are ignored.
        if (this.activity != activity) {
            return;
        }
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityResumed();
        }
    }

    public final void dispatchActivityPaused(Activity activity) {
        if (this.activity != activity) {
            return;
        }
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityPaused();
        }
    }

    public final void dispatchActivitySaveState(Activity activity) {
        if (this.activity != activity) {
            return;
        }
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivitySaveState();
        }
    }

    public final void dispatchActivityStopped(Activity activity) {
        if (this.activity != activity) {
            return;
        }
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityStopped();
        }
    }

    public void dispatchActivityDetached(Activity activity) {
        if (this.activity != activity) {
            return;
        }
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityDetached();
        }
        // Cleared after notifying the modules, so a later destroyed event for the same activity
        // fails the identity check and is ignored until setActivity runs again.
        this.activity = null;
    }

    public final void dispatchActivityDestroyed(Activity activity) {
        if (this.activity != activity) {
            return;
        }
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onActivityDestroyed();
        }
    }

    public final void dispatchLowMemory() {
        Iterator<LifecycleModule> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onLowMemory();
        }
    }

    public final void reloadListenerClasses() {
        // Only appends classes; modules are created only when instantiateListeners runs again.
        loadListenerClasses();
    }
}
