/*
 * Extends the definition registry with bean lookup by name, by type or with constructor arguments,
 * queries on scope and type, and collection of every bean assignable to a type.
 */
package com.almevio.pisces.api;

import java.util.Map;

public interface BeanFactory extends BeanDefinitionRegistry {


    Object getBean(String name);


    <T> T getBean(String name, Class<T> requiredType);


    <T> T getBean(Class<T> requiredType);


    Object getBean(String name, Object... args);


    <T> T getBean(Class<T> requiredType, Object... args);


    boolean containsBean(String name);


    boolean isSingleton(String name);


    boolean isPrototype(String name);


    boolean isTypeMatch(String name, Class<?> typeToMatch);


    Class<?> getType(String name);


    <T> Map<String, T> getBeansOfType(Class<T> type);

}
