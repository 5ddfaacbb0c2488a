/*
 * Declares the registry that stores bean definitions by name and lets callers register, remove,
 * fetch and test them.
 */
package com.almevio.pisces.api;

import com.almevio.pisces.core.resource.BeanDefinition;

public interface BeanDefinitionRegistry {


    void registerBeanDefinition(String beanName, BeanDefinition beanDefinition);


    void removeBeanDefinition(String name);


    BeanDefinition getBeanDefinition(String name);


    boolean containsBeanDefinition(String name);

}
