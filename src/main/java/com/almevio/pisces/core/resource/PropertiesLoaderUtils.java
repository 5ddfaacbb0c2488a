/*
 * Loads a UrlResource's stream into an OrderedProperties instance.
 */
package com.almevio.pisces.core.resource;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesLoaderUtils {

	public static Properties loadProperties(UrlResource resource) throws IOException {
		Properties props = new OrderedProperties();
		fillProperties(props, resource);
		return props;
	}
	
	public static void fillProperties(Properties props, UrlResource resource) throws IOException {
		// Try-with-resources closes the stream even if load throws, and keys already in props are
		// overwritten.
		try (InputStream is = resource.getInputStream()){
			props.load(is);
		}
	}
}
