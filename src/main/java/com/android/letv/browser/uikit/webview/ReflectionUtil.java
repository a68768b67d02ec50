/*
 * Finds and calls methods by name through reflection, including private methods declared on
 * superclasses. Each failure is printed and turned into a null result, so callers get null both
 * for a missing or failing method and for a method that returns null.
 */
package com.android.letv.browser.uikit.webview;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectionUtil {
    public static Method findMethod(Object obj, String methodName, Class<?>...parameterTypes) {
        // Walks from the runtime class up to, but not including, Object and returns the first
        // matching declaration; the stack trace is printed only when the last class before Object
        // also lacks the method.
        for (Class<?> cls = obj.getClass(); cls != Object.class; cls = cls.getSuperclass()) {
            try{
                return cls.getDeclaredMethod(methodName, parameterTypes);
            } catch (NoSuchMethodException e) {
                if (cls.getSuperclass() == Object.class) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Object invokeMethod(Object obj, String methodName, Class<?>[] parameterTypes, Object[] argsObj) {
        Method method = findMethod(obj, methodName, parameterTypes);
        if(method != null){
            method.setAccessible(true);
            try {
                return method.invoke(obj, argsObj);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch(NoSuchMethodError e){
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }
}
