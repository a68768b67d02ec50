package eui.tv.sdk.custom.exception;

/** The device's system class failed to initialize. */
public class StvExceptionInitializer extends Exception {
    public StvExceptionInitializer(Class<?> where) {
        super(where.getSimpleName() + ": system class failed to initialize");
    }
}
