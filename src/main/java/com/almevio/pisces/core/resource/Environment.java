/*
 * Insertion-ordered map of named Property entries, with getters that read the stored value as a
 * String and parse it into Boolean, Integer or Double. Each typed getter returns its default only
 * when the key is absent.
 */
package com.almevio.pisces.core.resource;

import java.util.LinkedHashMap;
import java.util.Map;

public class Environment extends LinkedHashMap<String, Property> {
	
	private static final long serialVersionUID = 8934293409893412L;
	
	/**
	 * An absent key makes get return null and this line throw NullPointerException, and a
	 * non-String value throws ClassCastException.
	 */
	public String getProperty(String key) {
		return (String) get(key).value;
	}
	
	public String getProperty(String key, String defaultValue) {
		return containsKey(key) ? getProperty(key) : defaultValue;
	}
	
	public Boolean getProperty(String key, Boolean defaultValue) {
		// Boolean.valueOf yields true only for "true" in any letter case, while the Integer and
		// Double getters throw NumberFormatException on text that does not parse.
		return containsKey(key) ? Boolean.valueOf(getProperty(key)) : defaultValue;
	}
	
	public Integer getProperty(String key, Integer defaultValue) {
		return containsKey(key) ? Integer.valueOf(getProperty(key)) : defaultValue;
	}
	
	public Double getProperty(String key, Double defaultValue) {
		return containsKey(key) ? Double.valueOf(getProperty(key)) : defaultValue;
	}
	
	@Override
	public String toString() {
		if(size() == 0) return "{Properties is empty!}";
		StringBuilder builder = new StringBuilder();
		for(Map.Entry<String, Property> entry : entrySet()) {
			builder.append(entry.getKey()).append(" = ").append(entry.getValue().value).append("\n");
		}
		// Removes the newline after the last entry.
		if(builder.length() > 0) builder.deleteCharAt(builder.length()-1);
		return builder.toString();
	}

}
