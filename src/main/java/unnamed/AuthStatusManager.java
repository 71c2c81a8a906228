/*
 * Process-wide singleton that turns login, logout and kickout events into callbacks on registered
 * state listeners, and relays connection status changes to connection listeners. A loggedIn flag
 * makes state events edge-triggered: onLogin fires only while not logged in, and onLogout or
 * onKickout fire only while logged in. Every notifying method is synchronized on the instance, so
 * listeners handle one event at a time.
 */
package unnamed;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class AuthStatusManager {

    private CopyOnWriteArraySet<AuthStateListener> stateListeners;
    public CopyOnWriteArraySet<ConnectionStatusListener> connectionListeners;

    private static volatile AuthStatusManager instance;

    private AuthStatusManager() {
    }

    /**
     * Double-checked locking over the volatile field, so racing first calls still build a single
     * instance.
     */
    public static AuthStatusManager getInstance() {
        if (instance == null) {
            synchronized (AuthStatusManager.class) {
                if (instance == null) {
                    instance = new AuthStatusManager();
                }
            }
        }
        return instance;
    }

    /**
     * The set is created on first registration; adding a listener that is already present leaves
     * the set unchanged.
     */
    public final void addStateListener(AuthStateListener listener) {
        if (stateListeners == null) {
            synchronized (this) {
                if (stateListeners == null) {
                    stateListeners = new CopyOnWriteArraySet<>();
                }
            }
        }
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
        }
    }

    public final void removeStateListener(AuthStateListener listener) {
        if (stateListeners != null) {
            stateListeners.remove(listener);
        }
    }

    /**
     * connectionListeners is public and not created in this class; while it is null, removal and
     * notification do nothing.
     */
    public final void removeConnectionListener(ConnectionStatusListener listener) {
        if (connectionListeners != null) {
            connectionListeners.remove(listener);
        }
    }

    /**
     * Starts false, so a logout or kickout that arrives before any onLogin reaches no listener.
     */
    private boolean loggedIn = false;

    public final synchronized void onLogin() {
        if (!loggedIn) {
            loggedIn = true;
            if (stateListeners != null) {
                // The iterator walks a snapshot of the copy-on-write set, so a listener may remove
                // itself during its callback without disturbing the loop.
                Iterator<AuthStateListener> iterator = this.stateListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onLogin();
                }
            }
        }
    }

    public final synchronized void onLogout() {
        if (loggedIn) {
            loggedIn = false;
            if (stateListeners != null) {
                Iterator<AuthStateListener> iterator = this.stateListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onLogout();
                }
            }
        }
    }

    /**
     * Same transition as onLogout, but listeners receive onKickout with the reason instead.
     */
    public final synchronized void onKickout(String reason) {
        if (loggedIn) {
            loggedIn = false;
            if (stateListeners != null) {
                Iterator<AuthStateListener> iterator = this.stateListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onKickout(reason);
                }
            }
        }
    }

    /**
     * Unlike the state events there is no deduplication: each call reaches every non-null
     * listener, even when the status is unchanged.
     */
    public final synchronized void notifyConnectionStatus(ConnectionStatus status) {
        if (connectionListeners != null) {
            Iterator<ConnectionStatusListener> iterator = connectionListeners.iterator();
            while (iterator.hasNext()) {
                ConnectionStatusListener listener = iterator.next();
                if (listener != null) {
                    listener.onConnectionStatusChanged(status);
                }
            }
        }
    }

    public interface AuthStateListener {
        void onLogin();

        void onKickout(String reason);

        void onLogout();
    }

    public interface ConnectionStatusListener {
        void onConnectionStatusChanged(ConnectionStatus status);
    }
}
