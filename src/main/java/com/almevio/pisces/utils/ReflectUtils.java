/*
 * Creates an instance through a public constructor whose parameter count equals the argument count
 * and whose parameter types, passed through getBoxedClass, ClassUtils.isAssignableFrom accepts for
 * each argument's runtime class.
 */
package com.almevio.pisces.utils;

import java.lang.reflect.Constructor;

public class ReflectUtils {

	public static Object constructor(Class<?> clazz, Object[] args) {
		// Null arguments select a no-argument constructor.
		if(args == null)
			args = new Object[0];
		Class<?>[] argumentTypes = new Class<?>[args.length];
		for(int i=0; i<args.length; i++) {
			// A null element throws NullPointerException here, before the try block, so it is not
			// wrapped.
			argumentTypes[i] = args[i].getClass();
		}
		try {
			for(Constructor<?> constructor : clazz.getConstructors()) {
				Class<?>[] parameterTypes = constructor.getParameterTypes();
				if(argumentTypes.length != parameterTypes.length) continue;
				int index = 0;
				boolean flag = true;
				for(Class<?> argumentType : argumentTypes) {
					Class<?> parameterType = com.almevio.pisces.core.compile.ClassUtils.getBoxedClass(parameterTypes[index++]);
					if(!ClassUtils.isAssignableFrom(parameterType, argumentType)) {
						flag = false;
						break;
					}
				}
				// The first matching constructor wins, and getConstructors returns constructors in
				// no specified order.
				if(flag) return constructor.newInstance(args);
			}
		} catch (Exception e) {
			// Wraps reflection failures, including exceptions thrown by the constructor itself.
			throw new RuntimeException("Instance initialization failed!",e);
		}
		throw new RuntimeException("No constructor found!");
	}
	
	public static Class<?> getClass(Object object) {
		// Null throws NullPointerException.
		return object instanceof Class<?> ? (Class<?>) object : object.getClass();
	}
}
