package org.galvovo.android;

/**
 * Static string helpers; the private constructor prevents instances.
 */
public final class Utils {
    @SuppressWarnings("unused")
    private static final String TAG = Utils.class.getSimpleName();
    @SuppressWarnings("unused")
    private static final boolean LOGD = false;

    private Utils() {}

    public static String getTag(Class<?> klass)
    {
        return klass.getSimpleName();
    }

    public static String capitalizeString(String str)
    {
        // Null and empty input both give "", never null.
        if (str == null || str.length() == 0)
        {
            return "";
        }

        final char ch = str.charAt(0);
        // Only the first character changes: "abc" becomes "Abc", and "Abc" is returned as it is.
        if (!Character.isUpperCase(ch))
        {
            return Character.toUpperCase(ch) + str.substring(1);
        }
        return str;
    }
}
