/*
 * Wraps a coroutine dispatcher under a fixed name, which toString returns. Dispatch, dispatchYield
 * and isDispatchNeeded go to the wrapped dispatcher, and all timed work goes to a Delay chosen
 * once at construction.
 */
package coroutine.support;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.DefaultExecutorKt;
import kotlinx.coroutines.Delay;
import kotlinx.coroutines.DisposableHandle;

public final class NamedDispatcher extends CoroutineDispatcher implements Delay {
    private final Delay delegate;
    private final CoroutineDispatcher dispatcher;
    private final String name;

    /**
     * When the wrapped dispatcher is not a Delay, delayed work goes to the default delay instead.
     * Plain dispatching always goes to the wrapped dispatcher.
     */
    public NamedDispatcher(CoroutineDispatcher dispatcher, String name) {
        Delay candidate = dispatcher instanceof Delay ? (Delay) dispatcher : null;
        // The choice is stored in a final field, so an existing instance keeps the Delay it got
        // here.
        this.delegate = candidate == null ? DefaultExecutorKt.getDefaultDelay() : candidate;
        this.dispatcher = dispatcher;
        this.name = name;
    }

    @Override
    public DisposableHandle invokeOnTimeout(long delayMillis, Runnable runnable, CoroutineContext context) {
        // Timeouts and delayed resumes both use this same delegate.
        return this.delegate.invokeOnTimeout(delayMillis, runnable, context);
    }

    @Override
    public void scheduleResumeAfterDelay(long delayMillis, CancellableContinuation continuation) {
        this.delegate.scheduleResumeAfterDelay(delayMillis, continuation);
    }

    @Override
    public void dispatch(CoroutineContext context, Runnable runnable) {
        // Nothing is added around dispatching, so the wrapper changes only the name and the source
        // of delays.
        this.dispatcher.dispatch(context, runnable);
    }

    @Override
    public void dispatchYield(CoroutineContext context, Runnable runnable) {
        this.dispatcher.dispatchYield(context, runnable);
    }

    @Override
    public boolean isDispatchNeeded(CoroutineContext context) {
        return this.dispatcher.isDispatchNeeded(context);
    }

    @Override
    public String toString() {
        return this.name;
    }
}
