package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Atomic single-Disposable slot. dispose, isDisposed and replace all delegate to DisposableUtils
 * acting on this reference.
 */
public final class AtomicDisposable extends AtomicReference<Disposable> implements Disposable {

    private static final long serialVersionUID = -754898800686245608L;

    public AtomicDisposable() {

    }

    public AtomicDisposable(Disposable initialDisposable) {
        lazySet(initialDisposable);
    }

    @Override
    public void dispose() {
        DisposableUtils.dispose(this);
    }

    public boolean isDisposed() {
        return DisposableUtils.isDisposed(get());
    }

    public boolean replace(Disposable value) {
        return DisposableUtils.replace(this, value);
    }
}
