// Stand-in for the script engine's page context, which cannot be had here: a page is valid until
// it is closed.
package unnamed;

public class JsActionContext {
    public boolean valid = true;

    public boolean isValid() {
        return valid;
    }
}
