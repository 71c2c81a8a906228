/*
 * Forwards each OrderInfo and its lastWsActivityMs value unchanged to a handler; setHandler must
 * run first, or dispatch throws NullPointerException.
 */
package unnamed;

import com.sophon.securitydefence.bean.OrderInfo;

public class OrderDispatcher {
    public OrderHandler handler;

    public void dispatch(OrderInfo orderInfo, long lastWsActivityMs) {
        handler.dispatch(orderInfo, lastWsActivityMs);
    }

    public void setHandler(OrderHandler orderHandler) {
        handler = orderHandler;
    }
}
