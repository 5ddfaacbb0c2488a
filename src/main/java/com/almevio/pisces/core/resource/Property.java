/*
 * Mutable value paired with an integer version, where toString requires a non-null value.
 */
package com.almevio.pisces.core.resource;

public class Property {

	public Object value;
	public int version;

	public Property(Object value, int version) {
		this.value = value;
		this.version = version;
	}
	
	@Override
	public String toString() {
		return value.toString();
	}

}
