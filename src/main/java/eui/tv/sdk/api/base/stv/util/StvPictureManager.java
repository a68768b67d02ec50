/*
 * Turns the 3D picture mode on or off by forwarding to LetvPictureManager. Any RuntimeException,
 * NoClassDefFoundError or NoSuchMethodError raised there becomes one of the SDK's checked
 * exceptions, so callers handle a missing or failing platform call through one set of types. The
 * original throwable is not attached, so its message and stack trace are lost.
 */
package eui.tv.sdk.api.base.stv.util;

import eui.tv.sdk.custom.exception.StvExceptionNoClass;
import eui.tv.sdk.custom.exception.StvExceptionNoMethod;
import eui.tv.sdk.custom.exception.StvExceptionRuntime;

import letv.utils.LetvPictureManager;

public class StvPictureManager {

    /**
     * 功能描述: <br>
     * 开启3D <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     * @throws StvExceptionRuntime RuntimeException
     */
    public static void set3dOn() throws StvExceptionNoClass, StvExceptionNoMethod, StvExceptionRuntime {
        try {
            // The RuntimeException catch comes first. NoClassDefFoundError and NoSuchMethodError
            // are Errors, not RuntimeExceptions, so no catch can intercept another's case.
            LetvPictureManager.set3dOn();
        } catch (RuntimeException e) {
            throw new StvExceptionRuntime(StvPictureManager.class);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass(StvPictureManager.class);
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod(StvPictureManager.class, " public static void set3dOn()");
        }
    }

    /**
     * 功能描述: <br>
     * 关闭3D <br>
     *
     * @throws StvExceptionNoClass NoClassDefFoundError
     * @throws StvExceptionNoMethod NoSuchMethodError
     * @throws StvExceptionRuntime RuntimeException
     */
    public static void set3dOff() throws StvExceptionNoClass, StvExceptionNoMethod, StvExceptionRuntime {
        try {
            LetvPictureManager.set3dOff();
        } catch (RuntimeException e) {
            throw new StvExceptionRuntime(StvPictureManager.class);
        } catch (NoClassDefFoundError e) {
            throw new StvExceptionNoClass("StvPictureManager.class");
        } catch (NoSuchMethodError e) {
            throw new StvExceptionNoMethod("StvPictureManager.set3dOn()");
        }
    }
}
