/*
 * Holds one Disposable in an atomic reference, so that setting, swapping and disposing it are
 * atomic with respect to other threads, and the slot itself can be handed out wherever a
 * Disposable is expected.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

/**
 * Atomic single-Disposable slot. dispose, isDisposed and replace all delegate to DisposableHelper
 * acting on this reference.
 */
public final class AtomicDisposable extends AtomicReference<Disposable> implements Disposable {

    private static final long serialVersionUID = -754898800686245608L;

    public AtomicDisposable() {

    }

    public AtomicDisposable(Disposable initialDisposable) {
        // lazySet is an ordered write with no full barrier, which is enough for setting the first
        // value during construction.
        lazySet(initialDisposable);
    }

    @Override
    public void dispose() {
        DisposableHelper.dispose(this);
    }

    public boolean isDisposed() {
        // RxJava's DisposableHelper reports disposed only when the slot holds its shared DISPOSED
        // marker, so an empty slot counts as not disposed.
        return DisposableHelper.isDisposed(get());
    }

    public boolean replace(Disposable value) {
        // In RxJava, the previous value is swapped out without being disposed; if the slot is
        // already disposed, the new value is disposed instead and false is returned.
        return DisposableHelper.replace(this, value);
    }
}
