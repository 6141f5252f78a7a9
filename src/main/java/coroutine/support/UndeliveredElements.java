package coroutine.support;

public abstract class UndeliveredElements {
    /**
     * Reports to the context only when the handler throws. A successful handler produces nothing.
     */
    public static final void callUndeliveredElement(n8.l_2 handler, Object element, f8.i_2 context) {
        UndeliveredElementException exception = invokeUndelivered(handler, element, null);
        if (exception != null) {
            x8.m0_2.a(context, exception);
        }
    }

    /**
     * Returns the passed exception unchanged (possibly null) on success. A handler failure is
     * added to the passed wrapper, unless that failure is already its cause or there is no
     * wrapper; then a new wrapper is returned.
     */
    public static final UndeliveredElementException invokeUndelivered(n8.l_2 handler, Object element, UndeliveredElementException exception) {
        try {
            handler.invoke(element);
            return exception;
        } catch (Throwable th) {
            if (exception == null || exception.getCause() == th) {
                return new UndeliveredElementException("Exception in undelivered element handler for " + element, th);
            }
            b8.a_2.a(exception, th);
            return exception;
        }
    }

    // Bit 2 of mask drops the passed exception.
    public static UndeliveredElementException invokeUndelivered(n8.l_2 handler, Object element, UndeliveredElementException exception, int mask, Object marker) {
        if ((mask & 2) != 0) {
            exception = null;
        }
        UndeliveredElementException resolved = exception;
        return invokeUndelivered(handler, element, resolved);
    }
}
