/*
 * Reads @Service and @Order metadata by reflection. getId and getFilters turn an absent
 * annotation, an empty id or an empty filter array into null. Ordering helpers sort a caller's
 * list in place by ascending @Order value, with unannotated elements counting as 0.
 */
package com.almevio.pisces.utils;

import com.almevio.pisces.api.annotation.Order;
import com.almevio.pisces.api.annotation.Service;

import java.util.List;

public class AnnotationUtils {

	public static String getId(Class<?> inter) {
		if(inter.isAnnotationPresent(Service.class)) {
			Service serviceAnno = inter.getAnnotation(Service.class);
			return StringUtils.isNotEmpty(serviceAnno.value()) ? serviceAnno.value() : null;
		}
		return null;
	}
	
	public static String[] getFilters(Class<?> inter) {
		if(inter.isAnnotationPresent(Service.class)) {
			Service serviceAnno = inter.getAnnotation(Service.class);
			String[] filters;
			return (filters = serviceAnno.filters()) != null && filters.length > 0 ? filters : null;
		}
		return null;
	}
	
	public static boolean mockIfMissing(Class<?> clazz) {
		if(clazz.isAnnotationPresent(Service.class)) {
			Service serviceAnno = clazz.getAnnotation(Service.class);
			return serviceAnno.mockIfMissing();
		}
		return false;
	}
	
	/**
	 * Accepts either a Class or an instance, because ReflectUtils.getClass returns a Class
	 * argument unchanged.
	 */
	public static int getOrder(Object object) {
		Class<?> clazz = ReflectUtils.getClass(object);
		if(clazz.isAnnotationPresent(Order.class)) {
			Order orderAnno = clazz.getAnnotation(Order.class);
			return orderAnno.value();
		}
		return 0;
	}
	
	public static List<? extends Object> sortByOrder(List<? extends Object> objects) {
		if(objects == null || objects.size() == 0) return objects;
		// List.sort is stable, so elements with equal order keep their relative position; orders
		// 5, none and -1 end up as -1, 0, 5.
		objects.sort((o1, o2) -> {
			return Integer.compare(getOrder(o1), getOrder(o2));
		});
		return objects;
	}
	
	public static <T> T selectOneByOrder(List<? extends Object> objects) {
		if(objects == null || objects.size() == 0) return null;
		// Returns the element with the smallest order, and as a side effect leaves the caller's
		// list sorted.
		return (T) sortByOrder(objects).get(0);
	}
	
}
