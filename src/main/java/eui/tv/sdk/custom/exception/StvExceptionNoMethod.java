package eui.tv.sdk.custom.exception;

/** The device's system class lacks the method an SDK call needs (older ROM). */
public class StvExceptionNoMethod extends Exception {
    public StvExceptionNoMethod(Class<?> where, String method) {
        super(where.getSimpleName() + ": system method not found: " + method);
    }

    public StvExceptionNoMethod(String method) {
        super("system method not found: " + method);
    }
}
