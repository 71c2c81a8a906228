/*
 * Callback that delivers a batch of GPS readings as a linked list.
 */
package unnamed;

import com.sophon.securitydefence.bean.GpsInfo;

import java.util.LinkedList;

public interface GpsInfoCallback {
    void onGpsInfosReceived(LinkedList<GpsInfo> gpsInfos);
}
