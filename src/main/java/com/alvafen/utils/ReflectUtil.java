/*
 * Calls a method by name on an object through reflection, private ones included, because
 * getDeclaredMethod makes the found method accessible before invokeMethod uses it. Lookup covers
 * only the object's own class.
 */
package com.alvafen.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 功能描述:反射
 */
public class ReflectUtil {

    private ReflectUtil() {

    }

    /**
     * Returns the method's result, or null for a null target, a missing method, an access failure,
     * a method that throws, or a void method; those exceptions are printed, not rethrown.
     */
    public static Object invokeMethod(Object it, String methodName, @SuppressWarnings("rawtypes") Class[] swdTypes, Object[] swdParams) {
        try {
            Method method = getDeclaredMethod(it, methodName, swdTypes);
            if (method != null) {
                return method.invoke(it, swdParams);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Searches only it.getClass()'s declared methods, so an inherited method raises
     * NoSuchMethodException; a null target yields null.
     */
    public static Method getDeclaredMethod(Object it, String methodName, @SuppressWarnings("rawtypes") Class[] swdTypes) throws NoSuchMethodException {
        Method method = null;
        if (it != null) {
            method = it.getClass().getDeclaredMethod(methodName, swdTypes);
            method.setAccessible(true);
        }

        return method;
    }
}
