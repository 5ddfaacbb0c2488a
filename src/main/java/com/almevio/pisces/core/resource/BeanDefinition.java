package com.almevio.pisces.core.resource;

import java.util.Arrays;

/**
 * What a factory needs to build one named bean: its class, its scope, its version and the
 * constructor arguments, where null means the no-argument constructor.
 */
public class BeanDefinition {

	private String name;
	private boolean isSingleton;
	private Class<?> configClass;
	private int version;
	private Object[] arguments;

	public BeanDefinition(String name, boolean isSingleton, Class<?> configClass, int version) {
		this.name = name;
		this.isSingleton = isSingleton;
		this.configClass = configClass;
		this.version = version;
	}
	
	public String getName() {
		return name;
	}
	
	public boolean isSingleton() {
		return isSingleton;
	}
	
	public Class<?> getConfigClass() {
		return configClass;
	}
	
	public int getVersion() {
		return version;
	}
	
	public Object[] getArguments() {
		return arguments;
	}
	
	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}
	
	@Override
	public String toString() {
		return String.format("%s%s (%s, version %d%s)", configClass.getName(), isSingleton ? "" : ".class",
				isSingleton ? "singleton" : "prototype", version, arguments == null ? "" : ", arguments " + Arrays.toString(arguments));
	}

}
