/*
 * Plain JUnit tests of event plumbing that need no Android runtime. They cover AuthStatusManager's
 * login state and connection listeners, EventForwarder and OrderDispatcher, AtomicDisposable's
 * swap and dispose rules, and ExtensionRegistryLoader. The AuthStatusManager test works on the
 * process-wide instance, so it resets that instance first and clears its connection listeners at
 * the end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ExtensionRegistryLite;
import com.sophon.securitydefence.bean.OrderInfo;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

public class EventsTest {

    @Test
    public void authStatusFiltersRepeatsAndFansOut() throws Exception {
        List<String> seen = new ArrayList<>();
        AuthStatusManager.AuthStateListener listener = new AuthStatusManager.AuthStateListener() {
            @Override
            public void onLogin() {
                seen.add("login");
            }

            @Override
            public void onKickout(String reason) {
                seen.add("kickout " + reason);
            }

            @Override
            public void onLogout() {
                seen.add("logout");
            }
        };
        // A new manager: events before any listener was added reach no one.
        Field instance = AuthStatusManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulling the static field makes getInstance build a fresh manager with no listeners and
        // no state.
        instance.set(null, null);
        AuthStatusManager auth = AuthStatusManager.getInstance();
        auth.onLogin();
        auth.onLogout();
        auth.onLogin();
        auth.onKickout("before any listener");
        auth.addStateListener(listener);
        // The listener is added twice, yet each event below is seen only once, so the manager
        // holds it only once.
        auth.addStateListener(listener);
        // The logout and the clear give a known logged-out start, whatever the earlier events left
        // behind, and drop anything this logout delivered.
        auth.onLogout();
        seen.clear();

        auth.onLogin();
        auth.onLogin();
        auth.onKickout("elsewhere");
        auth.onKickout("again");
        auth.onLogout();
        auth.onLogin();
        auth.onLogout();
        // Traced: the first login is reported and the second is dropped as a repeat; the first
        // kickout is reported and the second is dropped; the logout after the kickout is dropped;
        // the last login and logout are both reported.
        assertEquals(List.of("login", "kickout elsewhere", "login", "logout"), seen);
        auth.removeStateListener(listener);

        // This must not throw while connectionListeners is null.
        auth.notifyConnectionStatus(ConnectionStatus.CONNECTED); // no listener set yet
        List<ConnectionStatus> statuses = new ArrayList<>();
        AuthStatusManager.ConnectionStatusListener first = statuses::add;
        // Each statuses::add is a separate object, so the set holds two listeners and AUTHED is
        // recorded twice.
        auth.connectionListeners = new CopyOnWriteArraySet<>(List.of(first, statuses::add));
        auth.notifyConnectionStatus(ConnectionStatus.AUTHED);
        auth.removeConnectionListener(first);
        // After first is removed only one listener is left, so CONNECTING is recorded once.
        auth.notifyConnectionStatus(ConnectionStatus.CONNECTING);
        assertEquals(List.of(ConnectionStatus.AUTHED, ConnectionStatus.AUTHED, ConnectionStatus.CONNECTING),
                statuses);
        // Restores null so later tests see the shared instance without these listeners.
        auth.connectionListeners = null;
    }

    @Test
    public void forwardersHandOnToWhatWasSet() {
        List<String> events = new ArrayList<>();
        EventForwarder forwarder = new EventForwarder();
        // With no listener set, the forwarder drops the event instead of throwing.
        forwarder.dispatch("dropped", "no listener");
        forwarder.setListener((key, value) -> events.add(key + "=" + value));
        forwarder.dispatch("k", "v");
        assertEquals(List.of("k=v"), events);

        OrderDispatcher dispatcher = new OrderDispatcher();
        OrderInfo order = new OrderInfo();
        // Unlike EventForwarder, OrderDispatcher throws when no handler is set.
        assertThrows(NullPointerException.class, () -> dispatcher.dispatch(order, 1L));
        List<Object> orders = new ArrayList<>();
        dispatcher.setHandler((info, lastWsActivityMs) -> {
            orders.add(info);
            orders.add(lastWsActivityMs);
        });
        dispatcher.dispatch(order, 42L);
        // Both the order and the time arrive unchanged.
        assertEquals(List.of(order, 42L), orders);
    }

    @Test
    public void atomicDisposable() {
        Disposable first = Disposables.empty();
        AtomicDisposable slot = new AtomicDisposable(first);
        assertFalse(slot.isDisposed());
        Disposable second = Disposables.empty();
        // While the slot is live, replace returns true and leaves the disposable it replaced
        // undisposed.
        assertTrue(slot.replace(second));
        assertFalse(first.isDisposed());
        // dispose reaches the current disposable, which is second, not first.
        slot.dispose();
        assertTrue(slot.isDisposed());
        assertTrue(second.isDisposed());
        // Replacing after dispose disposes the newcomer at once.
        Disposable late = Disposables.empty();
        assertFalse(slot.replace(late));
        assertTrue(late.isDisposed());
    }

    @Test
    public void extensionRegistryIsTheLiteEmptyOneWithoutFullProtobuf() {
        // An identity check: the loader must return ExtensionRegistryLite's shared empty registry,
        // not just an equal one.
        assertSame(ExtensionRegistryLite.getEmptyRegistry(), ExtensionRegistryLoader.getEmptyRegistry());
    }
}
