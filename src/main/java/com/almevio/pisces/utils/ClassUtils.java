package com.almevio.pisces.utils;

public class ClassUtils {

	/**
	 * The current thread's context class loader, else the loader of this class.
	 */
	public static ClassLoader getClassLoader() {
		ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
		return classLoader != null ? classLoader : ClassUtils.class.getClassLoader();
	}
	
	public static Class<?> forName(String className) throws ClassNotFoundException {
		return Class.forName(className, true, getClassLoader());
	}
	
	/**
	 * The supertype comes first, then the candidate class.
	 */
	public static boolean isAssignableFrom(Class<?> type, Class<?> candidate) {
		return type.isAssignableFrom(candidate);
	}
}
