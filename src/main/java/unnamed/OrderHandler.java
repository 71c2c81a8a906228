/*
 * Single-method callback that receives an order together with a millisecond value, which
 * OrderDispatcher passes on unchanged.
 */
package unnamed;

import com.sophon.securitydefence.bean.OrderInfo;

/**
 * Receives the orders an OrderDispatcher hands on.
 */
public interface OrderHandler {
    void dispatch(OrderInfo orderInfo, long lastWsActivityMs);
}
