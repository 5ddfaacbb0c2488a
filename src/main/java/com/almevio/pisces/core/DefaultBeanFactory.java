/*
 * Keeps bean instances in two maps layered over the inherited definition map: singletons hold one
 * instance per name, and prototypes keep every instance created for a name. Lookups without
 * arguments search existing instances first, then build one reflectively from a matching
 * definition with ReflectUtils.constructor and record it through addTargetByBeanDefinition, so
 * later lookups find it. Every type check goes through isTypeMatch with the requested type first.
 * Lookups that take arguments skip the instance maps and always construct a new instance.
 */
package com.almevio.pisces.core;

import com.almevio.pisces.core.resource.AbstractBeanFactory;
import com.almevio.pisces.core.resource.BeanDefinition;
import com.almevio.pisces.utils.ClassUtils;
import com.almevio.pisces.utils.ReflectUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DefaultBeanFactory extends AbstractBeanFactory {


    /**
     * Name to the instance of a singleton definition; a later construction under the same name,
     * such as getBean with arguments, replaces it.
     */
    protected Map<String, Object> singletons = new ConcurrentHashMap<>();


    /**
     * Name to every prototype instance created so far, in creation order; CopyOnWriteArrayList
     * lets lookups iterate a list while another thread appends to it.
     */
    protected Map<String, List<Object>> prototypes = new ConcurrentHashMap<>();


    /**
     * Returns the stored singleton, else the first prototype ever created for the name, so
     * prototypes are not rebuilt here, else a new instance from the definition's stored arguments;
     * returns null for an unknown name.
     */
    @Override
    public Object getBean(String name) {
        if (singletons.containsKey(name)) {
            return singletons.get(name);
        }
        if (prototypes.containsKey(name)) {
            return prototypes.get(name).get(0);
        }
        if (containsBeanDefinition(name)) {
            BeanDefinition beanDefinition = getBeanDefinition(name);
            Object target = ReflectUtils.constructor(beanDefinition.getConfigClass(), beanDefinition.getArguments());
            addTargetByBeanDefinition(target, beanDefinition);
            return target;
        }
        return null;
    }


    /**
     * A stored instance of the wrong type does not end the search: it falls through to the
     * prototypes and then to the definition, whose class must also match, so a name whose class
     * does not match yields null.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(String name, Class<T> requiredType) {
        if (singletons.containsKey(name)) {
            Object target = singletons.get(name);
            if (isTypeMatch(requiredType, target.getClass())) {
                return (T) target;
            }
        }
        if (prototypes.containsKey(name)) {
            for (Object target : prototypes.get(name)) {
                if (isTypeMatch(requiredType, target.getClass())) {
                    return (T) target;
                }
            }
        }
        if (containsBeanDefinition(name)) {
            BeanDefinition beanDefinition = getBeanDefinition(name);
            Class clazz = beanDefinition.getConfigClass();
            if (isTypeMatch(requiredType, clazz)) {
                Object target = ReflectUtils.constructor(clazz, beanDefinition.getArguments());
                addTargetByBeanDefinition(target, beanDefinition);
                return (T) target;
            }
        }
        return null;
    }


    /**
     * Returns the first match found, trying singletons, then prototypes, then definitions;
     * ConcurrentHashMap iteration order is unspecified, so when several beans match, which one is
     * returned is not fixed.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> requiredType) {
        for (Object target : singletons.values()) {
            if (isTypeMatch(requiredType, target.getClass())) {
                return (T) target;
            }
        }
        for (List<Object> targets : prototypes.values()) {
            for (Object target : targets) {
                if (isTypeMatch(requiredType, target.getClass())) {
                    return (T) target;
                }
            }
        }
        for (BeanDefinition beanDefinition : beanDefinitionMap.values()) {
            Class clazz = beanDefinition.getConfigClass();
            if (isTypeMatch(requiredType, clazz)) {
                Object target = ReflectUtils.constructor(clazz, beanDefinition.getArguments());
                addTargetByBeanDefinition(target, beanDefinition);
                return (T) target;
            }
        }
        return null;
    }


    /**
     * Always constructs with the given arguments instead of the stored ones, even for a singleton,
     * whose stored instance is then replaced.
     */
    @Override
    public Object getBean(String name, Object... args) {
        if (containsBeanDefinition(name)) {
            BeanDefinition beanDefinition = getBeanDefinition(name);
            Object target = ReflectUtils.constructor(beanDefinition.getConfigClass(), args);
            addTargetByBeanDefinition(target, beanDefinition);
            return target;
        }
        return null;
    }


    /**
     * Builds from the first definition whose class matches, ignoring any instance that already
     * exists.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> requiredType, Object... args) {
        for (BeanDefinition beanDefinition : beanDefinitionMap.values()) {
            Class clazz = beanDefinition.getConfigClass();
            if (isTypeMatch(requiredType, clazz)) {
                Object target = ReflectUtils.constructor(clazz, args);
                addTargetByBeanDefinition(target, beanDefinition);
                return (T) target;
            }
        }
        return null;
    }


    /**
     * True whenever a definition exists under the name, whether or not an instance has been
     * created.
     */
    @Override
    public boolean containsBean(String name) {
        return containsBeanDefinition(name);
    }


    /**
     * Answers from the definition's scope flag, not from which instance map holds the name.
     */
    @Override
    public boolean isSingleton(String name) {
        return getBeanDefinition(name).isSingleton();
    }


    @Override
    public boolean isPrototype(String name) {
        return !getBeanDefinition(name).isSingleton();
    }


    @Override
    public boolean isTypeMatch(String name, Class<?> typeToMatch) {
        return isTypeMatch(typeToMatch, getBeanDefinition(name).getConfigClass());
    }


    @Override
    public Class<?> getType(String name) {
        return getBeanDefinition(name).getConfigClass();
    }


    /**
     * Collects matches by name, so a prototype name keeps only its last matching instance: a
     * prototype "p" with instances a then b ends as p→b.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> Map<String, T> getBeansOfType(Class<T> type) {
        Map<String, T> beans = new LinkedHashMap<>();
        singletons.forEach((n, t) -> {
            if (isTypeMatch(type, t.getClass())) {
                beans.put(n, (T) t);
            }
        });
        prototypes.forEach((n, ts) -> {
            ts.forEach(t -> {
                if (isTypeMatch(type, t.getClass())) {
                    beans.put(n, (T) t);
                }
            });
        });
        // Instantiate matching definitions that have no instance yet
        for (BeanDefinition beanDefinition : beanDefinitionMap.values()) {
            Class clazz = beanDefinition.getConfigClass();
            if (isTypeMatch(type, clazz)) {
                String name = beanDefinition.getName();
                // Names that already hold an instance were collected above, so only definitions
                // with no instance are constructed here, once each.
                if (!singletons.containsKey(name) && !prototypes.containsKey(name)) {
                    Object target = ReflectUtils.constructor(clazz, beanDefinition.getArguments());
                    addTargetByBeanDefinition(target, beanDefinition);
                    beans.put(name, (T) target);
                }
            }
        }
        return beans;
    }


    /**
     * Delegates to ClassUtils.isAssignableFrom with the requested type first and the candidate
     * class second.
     */
    public boolean isTypeMatch(Class<?> typeToMatch, Class<?> type) {
        return ClassUtils.isAssignableFrom(typeToMatch, type);
    }


    /**
     * Records a created instance under the definition's name: a singleton replaces any earlier
     * instance, and a prototype is appended to that name's list, which is created on first use, so
     * no stored list is ever empty.
     */
    public void addTargetByBeanDefinition(Object target, BeanDefinition beanDefinition) {
        String name = beanDefinition.getName();
        if (beanDefinition.isSingleton()) {
            singletons.put(name, target);
        } else {
            prototypes.computeIfAbsent(name, n -> new CopyOnWriteArrayList<>()).add(target);
        }
    }

}
