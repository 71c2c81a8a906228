/*
 * Base for script actions: a subclass implements doAction with the parsed params and the request,
 * and reaches the bridge through getJsMethods.
 */
package unnamed;

import com.bailongma.jsaction.JavaScriptMethods;

import org.json.JSONObject;

/**
 * One action the script side can ask for. The engine hands each action its bridge before calling it.
 */
public abstract class JsAction {
    /**
     * Null until setJsMethods runs, so getJsMethods returns null in an action that was never given
     * a bridge.
     */
    private JavaScriptMethods jsMethods;

    public abstract void doAction(JSONObject paramsObj, JsActionRequest request);

    public JavaScriptMethods getJsMethods() {
        return jsMethods;
    }

    public void setJsMethods(JavaScriptMethods jsMethods) {
        this.jsMethods = jsMethods;
    }
}
