/*
 * Reflection helpers that bypass Java access checks: setField looks up a declared field by class
 * name and writes it on the target, and invokeMethod calls a given Method and returns its result.
 */
package com.jaltato.yuv.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 通过反射访问隐藏的字段和方法
 */
public class ReflectionHelper {

    public static void setField(String className, Object target, String fieldName, Object value) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Object invokeMethod(Object target, Method method, Object[] args) throws Exception {
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
