/*
 * Type-keyed registry: DriverApplication registers the services in onCreate and callers look them
 * up by class, so a lookup made before that finds nothing.
 */
package unnamed;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's services by type, registered by the Application.
 */
public final class ServiceProvider {
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    public static <T> void register(Class<T> type, T service) {
        // A second register for the same type replaces the first; a null service throws
        // NullPointerException, because ConcurrentHashMap rejects null values.
        services.put(type, service);
    }

    /**
     * Null when no service of that type is registered.
     */
    public static <T> T get(Class<T> type) {
        return type.cast(services.get(type));
    }
}
