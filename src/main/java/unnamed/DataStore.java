/*
 * Keeps string-keyed values of any type in a shared Hashtable and returns them through an
 * unchecked cast.
 */
package unnamed;

import java.util.Hashtable;

public class DataStore {

    public Hashtable<String, Object> values = new Hashtable<>();

    public void put(String key, Object value){
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key){
        // The cast is unchecked, so a type mismatch surfaces as a ClassCastException where the
        // caller uses the value.
        return (T)values.get(key);
    }


}
