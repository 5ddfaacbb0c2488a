/*
 * Maps the eight primitive types to their wrappers and gives one boxed and one unboxed overload
 * per primitive type. Generated source picks the overload by the static type of its expression.
 * The conversion itself is the language's implicit boxing or unboxing in each return statement.
 */
package com.almevio.pisces.core.compile;

import java.util.Map;

/**
 * Boxing helpers for generated code: Javassist's compiler does no autoboxing, so the generated
 * source calls these overloads instead.
 */
public class ClassUtils {

    /**
     * Has no entry for void, so getBoxedClass(void.class) returns void.class itself.
     */
    private static final Map<Class<?>, Class<?>> BOXED_CLASSES = Map.of(boolean.class, Boolean.class, char.class, Character.class,
            byte.class, Byte.class, short.class, Short.class, int.class, Integer.class, long.class, Long.class,
            float.class, Float.class, double.class, Double.class);

    /**
     * The wrapper of a primitive type, else the type itself.
     */
    public static Class<?> getBoxedClass(Class<?> type) {
        return BOXED_CLASSES.getOrDefault(type, type);
    }

    public static Object boxed(boolean value) {
        return value;
    }

    public static Object boxed(char value) {
        return value;
    }

    public static Object boxed(byte value) {
        return value;
    }

    public static Object boxed(short value) {
        return value;
    }

    public static Object boxed(int value) {
        return value;
    }

    public static Object boxed(long value) {
        return value;
    }

    public static Object boxed(float value) {
        return value;
    }

    public static Object boxed(double value) {
        return value;
    }

    /**
     * Reference values also go through boxed, so generated code can call it on any argument; the
     * same reference comes back.
     */
    public static Object boxed(Object value) {
        return value;
    }

    /**
     * Each unboxed overload throws NullPointerException on a null wrapper, from the implicit
     * unboxing in its return.
     */
    public static boolean unboxed(Boolean value) {
        return value;
    }

    public static char unboxed(Character value) {
        return value;
    }

    public static byte unboxed(Byte value) {
        return value;
    }

    public static short unboxed(Short value) {
        return value;
    }

    public static int unboxed(Integer value) {
        return value;
    }

    public static long unboxed(Long value) {
        return value;
    }

    public static float unboxed(Float value) {
        return value;
    }

    public static double unboxed(Double value) {
        return value;
    }
}
