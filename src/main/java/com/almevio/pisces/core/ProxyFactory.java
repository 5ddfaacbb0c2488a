/*
 * Turns an interface into an object that implements it and is backed by a bean from
 * StaticFactory.FACTORY. get reads the id and filter names through AnnotationUtils, resolves each
 * filter as a Filter bean and hands off to cast. cast returns a lazy proxy when the bean is
 * absent, directCast returns a proxy when there are filters or the target is an Invoker, and
 * doDirectCast returns the target itself or wraps it in a generated adapter. Adapter classes are
 * cached per interface and target class, and every entry point is synchronized on the class.
 */
package com.almevio.pisces.core;

import com.almevio.pisces.api.Filter;
import com.almevio.pisces.api.Invoker;
import com.almevio.pisces.core.generate.TemplateGenerator;
import com.almevio.pisces.utils.AnnotationUtils;
import com.almevio.pisces.utils.CheckUtils;
import com.almevio.pisces.utils.ClassUtils;
import com.almevio.pisces.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProxyFactory {


    /**
     * Interface to (target class to generated adapter class), so TemplateGenerator runs once per
     * pair.
     */
    private static Map<Class<?>, Map<Class<?>, Class<?>>> templates = new ConcurrentHashMap<>();


    @SuppressWarnings("unchecked")
    public static synchronized <T> T get(Class<?> inter) {
        String id = AnnotationUtils.getId(inter);
        String[] filterNames = AnnotationUtils.getFilters(inter);
        List<Filter> filters = new ArrayList<>();
        if (filterNames != null && filterNames.length > 0) {
            for (String filterName : filterNames) {
                Filter filter = StaticFactory.FACTORY.getBean(filterName, Filter.class);
                // A missing filter fails when the proxy is created, not at its first call.
                if (filter == null) {
                    throw new RuntimeException("Filter not found!filter:" + filterName);
                }
                filters.add(filter);
            }
        }
        return cast(inter, id, filters.toArray(new Filter[0]));
    }


    @SuppressWarnings("unchecked")
    public static synchronized <T> T cast(Class<?> inter, String id, Filter... filters) {
        CheckUtils.checkInterface(inter);
        // With no bean yet, the proxy defers the lookup to its first method call.
        if (!StaticFactory.FACTORY.containsBean(id)) {
            return (T) JdkProxyFactory.getProxy(inter, id, filters);
        }
        return directCast(inter, StaticFactory.FACTORY.getBean(id), filters);
    }


    @SuppressWarnings("unchecked")
    public static synchronized <T> T directCast(Class<?> inter, Object target, Filter... filters) {
        CheckUtils.checkInterface(inter);
        CheckUtils.checkTarget(target);
        // Filters or an Invoker target need the handler chain; otherwise no proxy is made.
        if ((filters != null && filters.length > 0) || target instanceof Invoker) {
            return (T) JdkProxyFactory.getProxy(inter, target, filters);
        }
        return doDirectCast(inter, target);
    }


    @SuppressWarnings("unchecked")
    public static synchronized <T> T doDirectCast(Class<?> inter, Object target) {
        Class<?> clazz = ReflectUtils.getClass(target);
        // A target that already implements the interface is returned as is.
        if (ClassUtils.isAssignableFrom(inter, clazz)) {
            return (T) target;
        }
        // Generate and cache an adapter class per (interface, target class) pair
        if (!templates.containsKey(inter)) {
            // The separate check and put rely on this method being synchronized, so two threads
            // cannot both generate a class for one pair.
            templates.put(inter, new ConcurrentHashMap<>());
        }
        if (!templates.get(inter).containsKey(clazz)) {
            templates.get(inter).put(clazz, TemplateGenerator.generate(inter, clazz));
        }
        Class<?> template = templates.get(inter).get(clazz);
        try {
            // The generated class must have a public constructor taking the target's class; any
            // reflective failure surfaces as a RuntimeException with a fixed message.
            return (T) template.getConstructor(clazz).newInstance(target);
        } catch (Exception e) {
            throw new RuntimeException("Instance initialization failed!");
        }
    }

}
