/*
 * Resolves methods and fields by name through reflection, searching a class and then each of its
 * superclasses, and calls a resolved method on an object. invoke uses findMethod, forces
 * accessibility so non-public methods can run, and turns any failure into a logged null result.
 * The helpers are static and keep no state.
 */
package com.huawei.android.ttshare.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class InvokeUtils {

    private static final String TAG = "IShare.Util";

    public static Method findMethod(Class<?> cls, String method, Class<?>[] classes) {
        Method m = null;
        try {
            // Methods of any access declared on cls itself are tried first, then public inherited
            // ones. If both lookups fail, the search repeats on the superclass and yields null
            // only after the chain ends.
            m = cls.getDeclaredMethod(method, classes);
        } catch (NoSuchMethodException e) {
            try {
                m = cls.getMethod(method, classes);
            } catch (NoSuchMethodException e1) {
                if (cls.getSuperclass() != null) {
                    return findMethod(cls.getSuperclass(), method, classes);
                }
                Log.w(TAG, "No such method:" + method);
            }
        }
        return m;
    }

    public static Field findField(Class<?> cls, String fieldName) {
        Field f = null;
        try {
            f = cls.getDeclaredField(fieldName);
        } catch (NoSuchFieldException e) {
            try {
                f = cls.getField(fieldName);
            } catch (NoSuchFieldException e1) {
                if (cls.getSuperclass() != null) {
                    return findField(cls.getSuperclass(), fieldName);
                }
                Log.e(TAG, "No such field:" + fieldName);
            }
        }
        return f;
    }

    public static Object invoke(Object obj, String method, Class<?>[] classes, Object[] objects) {
        Object result = null;
        try {
            Method m = findMethod(obj.getClass(), method, classes);
            if (m == null) {
                Log.e(TAG, "No such method:" + method);
            } else {
                m.setAccessible(true);
                // A null result can mean a void method, a null return, a missing method or a
                // thrown exception.
                result = m.invoke(obj, objects);
            }
        } catch (Exception e) {
            Log.e(TAG, "method.invoke failed:obj=" + obj.toString() + "method=" + method
                    + "objects=");
        }
        return result;
    }

    public static Object invoke(Object obj, String method) {
        Log.i(TAG, "method.invoke :obj=" + obj.toString() + "method=" + method);
        return invoke(obj, method, new Class[]{}, new Object[]{});
    }

}
