/*
 * Checks what StaticFactory builds from the META-INF files on the test class path. Among bean
 * definitions sharing a name, the highest version wins and keeps its scope, and environment values
 * follow the same rule with repeated values joined. The lowest-ordered FactoryBuilder builds the
 * factory, and Configurations run in @Order order. Two tests rerun startup in a fresh class
 * loader: one with debug output and system-property override turned on, and one with an extra file
 * that maps a name to a second class.
 */
package com.almevio.pisces;

import com.almevio.pisces.api.BeanFactory;
import com.almevio.pisces.api.Configuration;
import com.almevio.pisces.api.FactoryBuilder;
import com.almevio.pisces.api.annotation.Order;
import com.almevio.pisces.core.DefaultBeanFactory;
import com.almevio.pisces.core.StaticFactory;
import com.almevio.pisces.core.resource.BeanDefinition;
import com.almevio.pisces.core.resource.Environment;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 1-4: what StaticFactory reads from src/test/resources/META-INF at startup.
 */
public class StartupTest {

    /**
     * Written by the configurations during startup. A fresh loader from startFresh has its own
     * copy of this class, so reruns do not add to this list.
     */
    static final List<String> RAN = new ArrayList<>();

    public static class English {}
    public static class French {}
    public static class German {}
    public static class Counter {}

    public static class Greeter {
        public final String greeting;
        public Greeter(String greeting) {
            this.greeting = greeting;
        }
    }

    public static class BuiltFactory extends DefaultBeanFactory {}

    /**
     * Order 1 beats SecondBuilder's 2, so BuiltFactory becomes StaticFactory.FACTORY; the factory
     * passed in is ignored.
     */
    @Order(1)
    public static class FirstBuilder implements FactoryBuilder {
        public BeanFactory build(List<Object> builders, BeanFactory factory) {
            return new BuiltFactory();
        }
    }

    /**
     * Returns the factory it is given unchanged.
     */
    @Order(2)
    public static class SecondBuilder implements FactoryBuilder {
        public BeanFactory build(List<Object> builders, BeanFactory factory) {
            return factory;
        }
    }

    /**
     * Order -1 runs before LateConfiguration's 5, so the "configured" bean exists when
     * LateConfiguration looks for it.
     */
    @Order(-1)
    public static class EarlyConfiguration implements Configuration {
        public void configure(BeanFactory factory, Environment environment) {
            RAN.add("early");
            BeanDefinition definition = new BeanDefinition("configured", true, Greeter.class, 0);
            // The greeting key is expected to hold "hello", which becomes the Greeter's
            // constructor argument.
            definition.setArguments(new Object[]{environment.getProperty("greeting")});
            factory.registerBeanDefinition("configured", definition);
        }
    }

    @Order(5)
    public static class LateConfiguration implements Configuration {
        public void configure(BeanFactory factory, Environment environment) {
            // Records the order the two ran in; if reversed, it would add "late before early".
            RAN.add(factory.containsBean("configured") ? "late" : "late before early");
        }
    }

    @Test
    void beanDefinitionsKeepTheHighestVersionAndTheirScope() {
        BeanFactory factory = StaticFactory.FACTORY;
        // greeter is expected to resolve to French, its highest-versioned definition.
        assertEquals(French.class, factory.getType("greeter"));
        assertTrue(factory.isSingleton("greeter"));
        assertTrue(factory.isPrototype("counter"));
        assertEquals(Counter.class, factory.getType("counter"));
    }

    @Test
    void environmentKeepsTheHighestVersionAndJoinsValues() {
        Environment environment = StaticFactory.ENVIRONMENT;
        assertEquals("ann, bob", environment.getProperty("names"));
        // Typed lookups follow the default's type: level is read as the int 3.
        assertEquals(3, environment.getProperty("level", 0));
        assertEquals("first", environment.getProperty("mode"));
        assertEquals(7, environment.getProperty("missing", 7));
        assertTrue(environment.getProperty("enabled", false));
        assertEquals(0.5, environment.getProperty("ratio", 1.0));
        assertEquals("fallback", environment.getProperty("missing", "fallback"));
    }

    @Test
    void lowestOrderBuilderBuildsAndConfigurationsRunInOrder() {
        assertInstanceOf(BuiltFactory.class, StaticFactory.FACTORY);
        assertEquals(List.of("early", "late"), RAN);
        assertEquals("hello", StaticFactory.FACTORY.getBean("configured", Greeter.class).greeting);
    }

    @Test
    void debugPrintsAndSystemPropertiesOverride() throws Exception {
        // With override on, system property level=9 replaces the file's 3, and debug makes startup
        // print the definitions and properties.
        String out = startFresh(null, "pisces.debug=true", "pisces.system.override=true", "level=9");
        assertTrue(out.contains("level = 9"), out);
        assertTrue(out.contains("greeter = " + French.class.getName()), out);
    }

    @Test
    void twoClassesUnderOneNameFailStartup(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("META-INF"));
        // Gives greeter a second class, in a directory added only to the fresh loader's path.
        Files.writeString(dir.resolve("META-INF/pisces.beans"), "greeter=" + Counter.class.getName());
        // The startup failure happens in StaticFactory's static initialiser, so it arrives as
        // ExceptionInInitializerError with the message on its cause.
        Error error = assertThrows(ExceptionInInitializerError.class, () -> startFresh(dir));
        assertTrue(error.getCause().getMessage().startsWith("Cannot have more than one bean definition"));
    }

    /**
     * Runs StaticFactory's startup again in a class loader of its own, over the test class path and
     * extra, with the given name=value system properties set; gives back what it printed.
     */
    private static String startFresh(Path extra, String... properties) throws Exception {
        List<URL> urls = new ArrayList<>();
        for (String path : System.getProperty("java.class.path").split(File.pathSeparator)) {
            urls.add(new File(path).toURI().toURL());
        }
        if (extra != null) {
            urls.add(extra.toUri().toURL());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        ClassLoader contextLoader = Thread.currentThread().getContextClassLoader();
        // With the platform loader as parent, StaticFactory and the test classes are loaded again
        // from the URLs, so its static startup runs anew.
        try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader())) {
            for (String property : properties) {
                // Each property is split on '=' into name and value; a value containing '=' would
                // be cut at that point.
                System.setProperty(property.split("=")[0], property.split("=")[1]);
            }
            System.setOut(new PrintStream(out, true));
            // Startup code that looks up the thread's context loader then sees the fresh loader.
            Thread.currentThread().setContextClassLoader(loader);
            // initialize=true runs StaticFactory's static startup now.
            Class.forName(StaticFactory.class.getName(), true, loader);
        } finally {
            // Restored even when startup throws, so later tests see the usual loader, stdout and
            // properties.
            Thread.currentThread().setContextClassLoader(contextLoader);
            System.setOut(stdout);
            for (String property : properties) {
                System.clearProperty(property.split("=")[0]);
            }
        }
        return out.toString();
    }
}
