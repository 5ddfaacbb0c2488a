/*
 * Builds the process-wide bean factory and environment once, in the static initializer, from
 * entries read by ConfigLoader. The order matters: the factory is created first, from an ordered
 * FactoryBuilder when one is listed, then the environment, then bean definitions are registered,
 * and last each Configuration runs in Order sequence with both. The property
 * pisces.system.override lets system properties replace environment values, and pisces.debug
 * prints the environment and the factory. Keys and bean names may carry a $version suffix, and the
 * highest version wins.
 */
package com.almevio.pisces.core;

import com.almevio.pisces.api.BeanFactory;
import com.almevio.pisces.api.Configuration;
import com.almevio.pisces.api.FactoryBuilder;
import com.almevio.pisces.core.resource.BeanDefinition;
import com.almevio.pisces.core.resource.ConfigLoader;
import com.almevio.pisces.core.resource.Environment;
import com.almevio.pisces.core.resource.Property;
import com.almevio.pisces.utils.AnnotationUtils;
import com.almevio.pisces.utils.ClassUtils;
import com.almevio.pisces.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StaticFactory {


    public static final String OVERRIDE_KEY = "pisces.system.override";


    public static final String DEBUG_KEY = "pisces.debug";


    /**
     * Read once at class load, so later changes to the system property have no effect; only a
     * case-insensitive "true" enables it.
     */
    public static final boolean IS_OVERRIDE = Boolean.valueOf(System.getProperty(OVERRIDE_KEY, "false"));


    public static final boolean IS_DEBUG = Boolean.valueOf(System.getProperty(DEBUG_KEY, "false"));


    /**
     * Shared by ProxyFactory and JdkProxyFactory; an exception in the static block below makes
     * this class unusable for the rest of the run.
     */
    public static final BeanFactory FACTORY;


    public static final Environment ENVIRONMENT;


    static {
        // ENVIRONMENT is still null while builders run, so they see only the factory passed to
        // them.
        FACTORY = loadBeanFactory();
        ENVIRONMENT = loadEnvironment();
        // Definitions must exist before configurations run, because configure receives the
        // populated factory.
        loadBeanDifinitions();
        loadConfigurations();
    }


    /**
     * Instantiates each listed class through its no-arg constructor and drops any that is not a
     * FactoryBuilder; AnnotationUtils.selectOneByOrder picks the one to call, which gets the whole
     * list and a fresh DefaultBeanFactory; with no listing or no pick, a plain DefaultBeanFactory
     * is used.
     */
    public static BeanFactory loadBeanFactory() {
        Map<String, List<String>> factories = ConfigLoader.loadFactories();
        List<String> classNames = factories.get(FactoryBuilder.class.getName());
        if (classNames != null && classNames.size() > 0) {
            List<Object> builders = new ArrayList<>();
            classNames.forEach(className -> {
                try {
                    Object object = ClassUtils.forName(className).newInstance();
                    if (object instanceof FactoryBuilder) {
                        builders.add(object);
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("Class not fount!className:" + className, e);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Instance initialization failed!className:" + className, e);
                }
            });
            FactoryBuilder builder = AnnotationUtils.selectOneByOrder(builders);
            if (builder != null) {
                return builder.build(builders, new DefaultBeanFactory());
            }
        }
        return new DefaultBeanFactory();
    }


    private static Environment loadEnvironment() {
        Map<String, List<String>> properties = ConfigLoader.loadEnvironment();
        Environment environment = new Environment();
        properties.forEach((key, values) -> {
            // Keys may carry a version suffix: name$version; the highest version wins
            String prefix = key.contains("$") ? key.substring(0, key.indexOf('$')) : key;
            // Example: "timeout$2" gives prefix "timeout" and version 2; "a$b$3" gives prefix "a"
            // and suffix "3", since the prefix stops at the first $ and the suffix starts after
            // the last; a non-numeric suffix throws NumberFormatException.
            String suffix = key.contains("$") ? key.substring(key.lastIndexOf('$') + 1) : "";
            int version = StringUtils.isNotEmpty(suffix) ? Integer.valueOf(suffix) : 0;
            // Several values for one key become a single string joined by ", ".
            String value = String.join(", ", values);
            if (IS_OVERRIDE) {
                // Looked up by the unversioned prefix, with the configured value as the fallback
                // when the property is unset.
                value = System.getProperty(prefix, value);
            }
            if (environment.containsKey(prefix)) {
                Property property = environment.get(prefix);
                // Strictly greater, so on a version tie the entry already stored stays, and a key
                // without a suffix counts as version 0.
                if (version > property.version) {
                    environment.put(prefix, new Property(value, version));
                }
            } else {
                environment.put(prefix, new Property(value, version));
            }
        });
        if (IS_DEBUG) {
            System.out.println(environment);
        }
        return environment;
    }


    public static void loadBeanDifinitions() {
        Map<String, List<String>> beanDifinitions = ConfigLoader.loadBeanDifinitions();
        beanDifinitions.forEach((name, classNames) -> {
            // Two class names under one exact key, version included, abort startup.
            if (classNames.size() > 1) {
                throw new RuntimeException("Cannot have more than one bean definition with the same name!name:" + name);
            }
            String prefix = name.contains("$") ? name.substring(0, name.indexOf('$')) : name;
            String suffix = name.contains("$") ? name.substring(name.lastIndexOf('$') + 1) : "";
            int version = StringUtils.isNotEmpty(suffix) ? Integer.valueOf(suffix) : 0;
            classNames.forEach(className -> {
                try {
                    // A trailing ".class" marks a prototype bean; otherwise it is a singleton
                    boolean isSingleton = false;
                    if (!className.endsWith(".class")) {
                        isSingleton = true;
                    } else {
                        // Example: "com.x.Foo.class" becomes class name "com.x.Foo" with a
                        // prototype definition, while "com.x.Foo" is registered as a singleton.
                        className = className.substring(0, className.lastIndexOf('.'));
                        isSingleton = false;
                    }
                    if (FACTORY.containsBeanDefinition(prefix)) {
                        BeanDefinition lastBeanDefinition = FACTORY.getBeanDefinition(prefix);
                        // Same tie rule as the environment: a listing with an equal or lower
                        // version is ignored and its class is never loaded.
                        if (version > lastBeanDefinition.getVersion()) {
                            BeanDefinition beanDefinition = new BeanDefinition(prefix, isSingleton, ClassUtils.forName(className), version);
                            FACTORY.registerBeanDefinition(prefix, beanDefinition);
                        }
                    } else {
                        BeanDefinition beanDefinition = new BeanDefinition(prefix, isSingleton, ClassUtils.forName(className), version);
                        FACTORY.registerBeanDefinition(prefix, beanDefinition);
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("Class not fount!className:" + className, e);
                }
            });
        });
        if (IS_DEBUG) {
            System.out.println(FACTORY);
        }
    }


    /**
     * Re-reads the factory listings, instantiates each Configuration class through its no-arg
     * constructor, and calls them in the order AnnotationUtils.sortByOrder returns, each with the
     * factory and environment already filled.
     */
    public static void loadConfigurations() {
        Map<String, List<String>> factories = ConfigLoader.loadFactories();
        List<String> classNames = factories.get(Configuration.class.getName());
        if (classNames != null && classNames.size() > 0) {
            List<Object> configurations = new ArrayList<>();
            classNames.forEach(className -> {
                try {
                    Object object = ClassUtils.forName(className).newInstance();
                    if (object instanceof Configuration) {
                        configurations.add(object);
                    }
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("Class not fount!className:" + className, e);
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new RuntimeException("Instance initialization failed!className:" + className, e);
                }
            });
            AnnotationUtils.sortByOrder(configurations).forEach(configuration -> ((Configuration) configuration).configure(FACTORY, ENVIRONMENT));
        }
    }

}
