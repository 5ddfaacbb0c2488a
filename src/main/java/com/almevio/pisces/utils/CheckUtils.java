/*
 * Argument guards that throw IllegalArgumentException at the first broken rule and otherwise
 * return true, so a returned result is always true.
 */
package com.almevio.pisces.utils;

import com.almevio.pisces.api.annotation.Service;

public class CheckUtils {
	
	public static boolean checkInterface(Class<?> inter) {
		if(inter == null) 
			throw new IllegalArgumentException("Parameter inter cannot be null!");
		if(!inter.isInterface()) {
			String message = String.format("Parameter inter must be an interface!inter:%s", inter.getName());
			throw new IllegalArgumentException(message);
		}
		if(!inter.isAnnotationPresent(Service.class)) {
			String message = String.format("Interface must be annotated by @%s!interface:%s", Service.class.getSimpleName(), inter.getName());
			throw new IllegalArgumentException(message);
		}
		return true;
	}
	
	/**
	 * Requires a non-null object instance rather than a Class, and rejects instances of anonymous
	 * classes.
	 */
	public static boolean checkTarget(Object target) {
		if(target == null) 
			throw new IllegalArgumentException("Parameter target cannot be null!");
		if(target instanceof Class<?>) 
			throw new IllegalArgumentException("The target type cannot be Class<?>!");
		if(target.getClass().isAnonymousClass()) {
			String message = String.format("The target type cannot be an anonymous class!className:%s", target.getClass().getName());
			throw new IllegalArgumentException(message);
		}
		return true;
	}
}
