/*
 * Runs a handler on an element that was never delivered and turns a handler failure into an
 * UndeliveredElementException. callUndeliveredElement passes that exception to the context's
 * coroutine exception handling instead of throwing it.
 */
package coroutine.support;

import kotlin.ExceptionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineExceptionHandlerKt;
import kotlinx.coroutines.internal.UndeliveredElementException;

public abstract class UndeliveredElements {
    public static final void callUndeliveredElement(Function1 handler, Object element, CoroutineContext context) {
        UndeliveredElementException exception = invokeUndelivered(handler, element, null);
        if (exception != null) {
            CoroutineExceptionHandlerKt.handleCoroutineException(context, exception);
        }
    }

    public static final UndeliveredElementException invokeUndelivered(Function1 handler, Object element, UndeliveredElementException exception) {
        try {
            handler.invoke(element);
            // On success the passed-in exception, possibly null, comes back unchanged, so several
            // calls can share one accumulator.
            return exception;
        } catch (Throwable th) {
            // A new exception is made when none has been accumulated yet, or when the failure is
            // already the cause of the existing one, so a throwable is never suppressed into its
            // own wrapper. Otherwise the failure is added to the existing exception as suppressed.
            if (exception == null || exception.getCause() == th) {
                return new UndeliveredElementException("Exception in undelivered element handler for " + element, th);
            }
            ExceptionsKt.addSuppressed(exception, th);
            return exception;
        }
    }

    // Bit 2 of mask drops the passed exception.
    public static UndeliveredElementException invokeUndelivered(Function1 handler, Object element, UndeliveredElementException exception, int mask, Object marker) {
        if ((mask & 2) != 0) {
            exception = null;
        }
        return invokeUndelivered(handler, element, exception);
    }
}
