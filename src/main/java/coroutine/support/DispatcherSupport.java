package coroutine.support;

import java.util.List;

import kotlin.KotlinNothingValueException;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public abstract class DispatcherSupport {

    /**
     * Never returns normally. A non-null throwable is rethrown unchecked. With null,
     * missingMainDispatcher throws IllegalStateException first, so the KotlinNothingValueException
     * line is not reached.
     * The return type only lets callers write return rethrowOrFail(...).
     */
    static final MissingDispatcher rethrowOrFail(Throwable throwable, String str) {
        try {
            if (throwable != null) {
                throw throwable;
            }
            missingMainDispatcher();
            throw new KotlinNothingValueException();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Bit 1 of mask drops the throwable, bit 2 drops the hint.
    static MissingDispatcher rethrowOrFail(Throwable throwable, String str, int mask, Object marker) {
        return rethrowOrFail((mask & 1) != 0 ? null : throwable, (mask & 2) != 0 ? null : str);
    }

    public static final boolean isMissingDispatcher(MainCoroutineDispatcher dispatcher) {
        return dispatcher.getImmediate() instanceof MissingDispatcher;
    }

    public static final Void missingMainDispatcher() {
        throw new IllegalStateException("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
    }

    /**
     * Either returns the created dispatcher or throws. Any failure, Error included, is rethrown
     * from rethrowOrFail rather than replaced by a fallback.
     */
    public static final MainCoroutineDispatcher invokeSafely(MainDispatcherFactory factory, List list) {
        try {
            return factory.createDispatcher(list);
        } catch (Throwable throwable) {
            return rethrowOrFail(throwable, factory.hintOnError());
        }
    }

    // Rethrows any throwable without declaring it.
    private static final <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
