/*
 * Requests network-only location updates on a given looper and stops them as soon as a location
 * arrives, so each startLocating results in a single update. The isRunning flag keeps the request
 * and removal from being repeated.
 */
package unnamed;

import com.amap.location.support.AmapContext;
import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;
import com.amap.location.support.handler.AmapLooper;
import com.amap.location.support.nl.NetworkLocationListener;

public class NetworkLocationController {

    public LocationConfig config;
    public NetworkLocationListener locationListener;
    public boolean isRunning;
    public AmapLooper looper;

    public NetworkLocationController(AmapLooper looper, LocationProvider provider) {
        this.locationListener = new NetworkLocationListener(4) {
            @Override
            public void onLocationChanged(AmapLocationNetwork location, AmapFps fps) {
                // Any delivered location stops the updates, so another startLocating is needed for
                // the next fix.
                refreshLocation();
            }
        };
        // The provider must be a LocationConfig, or this cast throws a ClassCastException.
        this.config = (LocationConfig) provider;
        this.looper = looper;
    }

    private void refreshLocation() {
        stopLocating();
    }

    public void startLocating(String reason) {
        if (!isRunning) {
            // The interval is read only when a request starts; changing config.interval while
            // running has no effect until the next start.
            locationListener.setInterval(config.interval);
            locationListener.setOnlayOnline(true);
            AmapContext.getNetworkLocator().requestLocationUpdates(locationListener, false, looper);
        }
        isRunning = true;
    }

    public final void stopLocating() {
        if (isRunning) {
            // Updates are removed only if a request is active, so calling this twice is harmless.
            AmapContext.getNetworkLocator().removeUpdates(locationListener);
        }
        isRunning = false;
    }

    public void release() {
    }
}
