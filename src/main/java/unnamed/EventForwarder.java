/*
 * Passes key/value events on to a single sink that can be replaced.
 */
package unnamed;

public class EventForwarder {

    public EventSink listener;

    public EventForwarder() {
    }

    public void dispatch(String key,String value){
        // With no sink set, events are dropped silently.
        if(listener == null){
            return;
        }
        listener.onEvent(key,value);
    }

    public void setListener(EventSink listener) {
        this.listener = listener;
    }
}
