package eui.tv.sdk.custom.exception;

/** The device's system call failed at run time. */
public class StvExceptionRuntime extends Exception {
    public StvExceptionRuntime(Class<?> where) {
        super(where.getSimpleName() + ": system call failed");
    }
}
