/*
 * Single-method interface, so a lambda taking a key and a value can serve as one.
 */
package unnamed;

/**
 * Receives the events an EventForwarder hands on.
 */
public interface EventSink {
    void onEvent(String key, String value);
}
