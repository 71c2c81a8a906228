/*
 * Mutable holder for the SDK engine, the manager, and the conversation and message services.
 * MsgEventDispatcher reads the two services from it when it needs them and treats null as not
 * available.
 */
package unnamed;

import com.alibaba.android.ark.AIMConvService;
import com.alibaba.android.ark.AIMEngine;
import com.alibaba.android.ark.AIMManager;
import com.alibaba.android.ark.AIMMsgService;

public final class ServiceHolder {
    public AIMEngine engine;
    public AIMManager manager;
    public AIMConvService convService;
    public AIMMsgService msgService;
    public volatile boolean enabled = true;
}
