/*
 * Exercises DefaultBeanFactory on its own. A singleton and a prototype are registered by hand,
 * then beans are looked up by name, type and constructor arguments. The registry calls are checked
 * too, including removal and a null name.
 */
package com.almevio.pisces;

import com.almevio.pisces.core.DefaultBeanFactory;
import com.almevio.pisces.core.resource.BeanDefinition;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 5: lookups and registry calls of the bean factory.
 */
public class BeanFactoryTest {

    public static class Shared {}

    public static class Item {
        public final String label;

        public Item() {
            this("none");
        }

        public Item(String label) {
            this.label = label;
        }
    }

    @Test
    void lookupsByNameTypeAndArguments() {
        DefaultBeanFactory factory = new DefaultBeanFactory();
        factory.registerBeanDefinition("shared", new BeanDefinition("shared", true, Shared.class, 0));
        factory.registerBeanDefinition("item", new BeanDefinition("item", false, Item.class, 0));

        assertSame(factory.getBean("shared"), factory.getBean("shared", Shared.class));
        // A name whose bean is not of the given type gives null, not an exception.
        assertNull(factory.getBean("shared", Item.class));
        assertSame(factory.getBean("shared"), factory.getBean(Shared.class));
        // Passed arguments choose Item's one-string constructor, so label is "made" rather than
        // "none".
        assertEquals("made", ((Item) factory.getBean("item", "made")).label);
        assertEquals("typed", factory.getBean(Item.class, "typed").label);
        Map<String, Object> objects = factory.getBeansOfType(Object.class);
        // Object matches both beans, so the map holds one entry per definition, keyed by bean
        // name.
        assertEquals(2, objects.size());
        assertInstanceOf(Item.class, objects.get("item"));

        assertTrue(factory.isSingleton("shared"));
        assertTrue(factory.isPrototype("item"));
        assertEquals(Item.class, factory.getType("item"));
        assertTrue(factory.isTypeMatch("item", Object.class));
        assertFalse(factory.isTypeMatch("item", Shared.class));
    }

    @Test
    void registryCalls() {
        DefaultBeanFactory factory = new DefaultBeanFactory();
        BeanDefinition definition = new BeanDefinition("item", true, Item.class, 0);
        definition.setArguments(new Object[]{"stored"});
        factory.registerBeanDefinition("item", definition);
        assertSame(definition, factory.getBeanDefinition("item"));
        // With no arguments passed, the ones stored on the definition are used.
        assertEquals("stored", factory.getBean("item", Item.class).label);
        factory.removeBeanDefinition("item");
        assertFalse(factory.containsBeanDefinition("item"));
        // The singleton built above is gone along with its definition.
        assertFalse(factory.containsBean("item"));
        // A null name gives false rather than throwing.
        assertFalse(factory.containsBean(null));
    }
}
