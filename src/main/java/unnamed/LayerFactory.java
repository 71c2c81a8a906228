/*
 * Maps a layer type code to a LayerManager: 0 yields a SplashLayerManager and any other value
 * yields null.
 */
package unnamed;

import android.app.Activity;

import com.bailongma.component.manager.layer.SplashLayerManager;

public class LayerFactory {
    public static LayerManager createLayerManager(Activity activity, int type) {
        return type == 0 ? new SplashLayerManager(activity) : null;
    }
}
