package letv.utils;

/**
 * Stand-in for the Letv TV ROM's picture manager. This machine is not a Letv TV and has no 3D
 * panel mode, so switching it does nothing.
 */
public class LetvPictureManager {
    public static void set3dOn() {
    }

    public static void set3dOff() {
    }
}
