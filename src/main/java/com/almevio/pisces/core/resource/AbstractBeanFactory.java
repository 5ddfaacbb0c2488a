/*
 * Stores bean definitions in a ConcurrentHashMap keyed by bean name. Registering an existing name
 * replaces its definition, and an unknown name gives null.
 */
package com.almevio.pisces.core.resource;

import com.almevio.pisces.api.BeanFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the bean definitions; subclasses build and cache the beans.
 */
public abstract class AbstractBeanFactory implements BeanFactory {

	protected Map<String, BeanDefinition> beanDefinitionMap = new ConcurrentHashMap<>();
	
	@Override
	public void registerBeanDefinition(String beanName, BeanDefinition beanDefinition) {
		// ConcurrentHashMap rejects null keys and values, so a null name or definition throws
		// NullPointerException here.
		beanDefinitionMap.put(beanName, beanDefinition);
	}
	
	@Override
	public void removeBeanDefinition(String name) {
		beanDefinitionMap.remove(name);
	}
	
	@Override
	public BeanDefinition getBeanDefinition(String name) {
		return beanDefinitionMap.get(name);
	}
	
	@Override
	public boolean containsBeanDefinition(String name) {
		// A @Service without an id asks for null, which no definition has.
		return name != null && beanDefinitionMap.containsKey(name);
	}
	
	@Override
	public String toString() {
		// The empty case needs its own text because the last-character removal below assumes at
		// least one line.
		if(beanDefinitionMap.size() == 0) return "{BeanDefinitions is empty!}";
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, BeanDefinition> entry : beanDefinitionMap.entrySet()) {
			builder.append(entry.getKey()).append(" = ").append(entry.getValue()).append("\n");
		}
		// Drops the newline after the last entry.
		builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}

}
