package coroutine.support;

import java.util.List;

import x8.k2_2;

public abstract class DispatcherSupport {

    /**
     * Never returns normally. A non-null throwable is rethrown unchecked. With null,
     * missingMainDispatcher throws IllegalStateException first, so the b8.d_2 line is not reached.
     * The return type only lets callers write return rethrowOrFail(...).
     */
    static final MissingDispatcher rethrowOrFail(Throwable throwable, String str) {
        try {
            if (throwable != null) {
                throw throwable;
            }
            missingMainDispatcher();
            throw new b8.d_2();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Bit 1 of mask drops the throwable, bit 2 drops the hint.
    static MissingDispatcher rethrowOrFail(Throwable throwable, String str, int mask, Object marker) {
        return rethrowOrFail((mask & 1) != 0 ? null : throwable, (mask & 2) != 0 ? null : str);
    }

    public static final boolean isMissingDispatcher(k2_2 dispatcher) {
        return dispatcher.z0() instanceof MissingDispatcher;
    }

    public static final Void missingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    /**
     * Either returns the created dispatcher or throws. Any failure, Error included, is rethrown
     * from rethrowOrFail rather than replaced by a fallback.
     */
    public static final k2_2 invokeSafely(DispatcherFactory factory, List list) {
        try {
            return factory.createDispatcher(list);
        } catch (Throwable throwable) {
            return rethrowOrFail(throwable, factory.errorHint());
        }
    }

    // Rethrows any throwable without declaring it.
    private static final <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
