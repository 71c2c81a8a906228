/*
 * Plain mutable holder whose fields start out null.
 */
package unnamed;

/**
 * The script side's request: the action asked for and the callback that takes its reply.
 */
public class JsActionRequest {
    public String action;
    public String callbackId;
}
