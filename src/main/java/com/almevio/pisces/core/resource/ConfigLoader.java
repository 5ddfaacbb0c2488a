/*
 * Reads every copy of three fixed classpath resource files and merges each kind into its own
 * static map, keyed by property name, holding the comma-split values gathered from all copies. The
 * three public loaders differ only in resource path and target map, and each delegates to
 * loadProperties. The first call that finds any key fills that map, and later calls return the
 * same shared, mutable map instead of rereading the files.
 */
package com.almevio.pisces.core.resource;

import com.almevio.pisces.utils.ClassUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

public class ConfigLoader {

	public static final String FACTORIES_RESOURCE_LOCATION = "META-INF/pisces.factories";
	public static final String ENVIRONMENT_RESOURCE_LOCATION = "META-INF/pisces.env";
	public static final String BEANS_RESOURCE_LOCATION = "META-INF/pisces.beans";
	
	/**
	 * One or more commas with any surrounding whitespace form a separator, so "a, b,,c" splits
	 * into a, b and c.
	 */
	public static final Pattern SPLIT_PATTERN = Pattern.compile("\\s*[,]+\\s*");
	
	private static final Map<String, List<String>> FACTORIES_MAP = new LinkedHashMap<>();
	private static final Map<String, List<String>> ENVIRONMENT_MAP = new LinkedHashMap<>();
	private static final Map<String, List<String>> BEANS_MAP = new LinkedHashMap<>();
	
	public static Map<String, List<String>> loadFactories() {
        return loadProperties(ClassUtils.getClassLoader(), FACTORIES_RESOURCE_LOCATION, FACTORIES_MAP);
    }
	
	public static Map<String, List<String>> loadEnvironment() {
        return loadProperties(ClassUtils.getClassLoader(), ENVIRONMENT_RESOURCE_LOCATION, ENVIRONMENT_MAP);
    }
	
	public static Map<String, List<String>> loadBeanDifinitions() {
        return loadProperties(ClassUtils.getClassLoader(), BEANS_RESOURCE_LOCATION, BEANS_MAP);
    }

    private static Map<String, List<String>> loadProperties(ClassLoader classLoader, String location, Map<String, List<String>> result) {
    	// A non-empty map counts as already loaded, so a location whose files hold no keys is
    	// rescanned on every call.
    	if(result.size() > 0) return result;
    	try {
            // Without a class loader the system class loader is searched instead.
            Enumeration<URL> urls = (classLoader != null ? classLoader.getResources(location) :
                    ClassLoader.getSystemResources(location));
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                UrlResource resource = new UrlResource(url);
                Properties properties = PropertiesLoaderUtils.loadProperties(resource);
                for (String key : properties.stringPropertyNames()) {
                	// When a key appears in several files, their values are appended in the order
                	// the resources are enumerated, and duplicates are kept.
                	if(!result.containsKey(key)) result.put(key, new ArrayList<>());
                    for(String value : SPLIT_PATTERN.split(properties.getProperty(key))) {
                    	result.get(key).add(value);
                    }
                }
            }
            return result;
        }
        catch (IOException ex) {
            // The checked I/O failure is rethrown unchecked, with the location in the message.
            throw new IllegalArgumentException("Unable to load services from location [" + location + "]", ex);
        }
    }
}
