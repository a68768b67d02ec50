package eui.tv.sdk.custom.exception;

/** The device's system class behind an SDK call is missing (not a Letv TV ROM). */
public class StvExceptionNoClass extends Exception {
    public StvExceptionNoClass(Class<?> where) {
        super(where.getSimpleName() + ": system class not found");
    }

    public StvExceptionNoClass(String where) {
        super(where + ": system class not found");
    }
}
