/*
 * Holds an owner and a view through weak references, so this holder keeps neither alive; each
 * getter returns null when its reference was never set or its object has been collected.
 */
package unnamed;

import android.view.View;

import java.lang.ref.WeakReference;

public final class WeakViewHolder {
    public WeakReference<View> viewRef;
    public WeakReference<ViewOwner> ownerRef;

    public WeakViewHolder(ViewOwner owner) {
        this.ownerRef = owner != null ? new WeakReference<>(owner) : null;
    }

    public final ViewOwner getOwner() {
        if (ownerRef != null) {
            return ownerRef.get();
        }
        return null;
    }

    public final View getView() {
        if (viewRef != null) {
            return viewRef.get();
        }
        return null;
    }

    public String toString() {
        return super.toString();
    }
}
