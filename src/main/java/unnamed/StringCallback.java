/*
 * Callback that receives a single non-null string value.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface StringCallback {

    void onValue(@NonNull String value);

}
