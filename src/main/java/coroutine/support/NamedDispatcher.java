package coroutine.support;

import x8.g1_2;
import x8.k0_2;
import x8.n_2;
import x8.u0_2;
import x8.x0_2;

public final class NamedDispatcher extends k0_2 implements x0_2 {
    private final x0_2 delegate;
    private final k0_2 dispatcher;
    private final String name;

    /**
     * When the wrapped dispatcher is not an x0_2, delayed work goes to u0_2.a() instead. Plain
     * dispatching always goes to the wrapped dispatcher.
     */
    public NamedDispatcher(k0_2 dispatcher, String name) {
        x0_2 candidate = dispatcher instanceof x0_2 ? (x0_2) dispatcher : null;
        this.delegate = candidate == null ? u0_2.a() : candidate;
        this.dispatcher = dispatcher;
        this.name = name;
    }

    @Override
    public g1_2 A(long delayMillis, Runnable runnable, f8.i_2 context) {
        return this.delegate.A(delayMillis, runnable, context);
    }

    @Override
    public void i0(long delayMillis, n_2 continuation) {
        this.delegate.i0(delayMillis, continuation);
    }

    @Override
    public void m0(f8.i_2 context, Runnable runnable) {
        this.dispatcher.m0(context, runnable);
    }

    @Override
    public void o0(f8.i_2 context, Runnable runnable) {
        this.dispatcher.o0(context, runnable);
    }

    @Override
    public boolean p0(f8.i_2 context) {
        return this.dispatcher.p0(context);
    }

    /**
     * The given name is the whole string form. The wrapped dispatcher does not appear in it.
     */
    @Override
    public String toString() {
        return this.name;
    }
}
