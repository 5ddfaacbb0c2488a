package com.almevio.pisces.core.resource;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Properties that remember the order in which keys were first put, so stringPropertyNames follows
 * the file.
 */
public class OrderedProperties extends java.util.Properties {
	
	private static final long serialVersionUID = 2348915820934175902L;
	
	private final Set<String> names = new LinkedHashSet<>();
	
	@Override
	public synchronized Object put(Object key, Object value) {
		if(key instanceof String && value instanceof String) names.add((String) key);
		return super.put(key, value);
	}
	
	@Override
	public Set<String> stringPropertyNames() {
		return new LinkedHashSet<>(names);
	}

}
