/*
 * Checks proxies from ProxyFactory.get, cast and directCast. @Service filters run in their
 * declared order around the bean named by the annotation, and an unknown filter name fails at get.
 * A proxy whose bean is missing fails per call until a definition is registered, and mockIfMissing
 * answers with defaults. LogFilter and ContextFilter log each call and clear the context. CALLS
 * records every filter entry and exit and every bean call.
 */
package com.almevio.pisces;

import com.almevio.pisces.api.Filter;
import com.almevio.pisces.api.Invoker;
import com.almevio.pisces.api.annotation.Service;
import com.almevio.pisces.core.ProxyFactory;
import com.almevio.pisces.core.StaticFactory;
import com.almevio.pisces.core.filter.ContextFilter;
import com.almevio.pisces.core.invoke.Invocation;
import com.almevio.pisces.core.invoke.Result;
import com.almevio.pisces.core.invoke.RpcContext;
import com.almevio.pisces.core.invoke.RpcException;
import com.almevio.pisces.core.resource.BeanDefinition;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 6-8, 11 and 12: proxies from ProxyFactory and the filter chain around each call.
 */
public class ProxyFactoryTest {

    /**
     * Cleared before each test; its order is the order in which filters, bean and invoker ran.
     */
    static final List<String> CALLS = new ArrayList<>();

    @Service(value = "echo", filters = {"first", "second"})
    public interface Echo {
        String echo(String text);
    }

    /**
     * Names a filter that does not exist, so get fails with "Filter not found!filter:missing".
     */
    @Service(value = "echo", filters = {"first", "missing"})
    public interface Broken {
        String echo(String text);
    }

    @Service(value = "echo", filters = {"logFilter", "contextFilter"})
    public interface LoggedEcho {
        String echo(String text);
    }

    /**
     * No "late" definition exists until the lazy test registers one.
     */
    @Service("late")
    public interface Late {
        String echo(String text);
    }

    /**
     * No bean name and mockIfMissing set: each method returns its return type's default.
     */
    @Service(mockIfMissing = true)
    public interface Absent {
        int count();

        boolean ok();

        String name();
    }

    /**
     * Has Echo's method, but does not implement it.
     */
    public static class EchoBean {
        public String echo(String text) {
            CALLS.add("bean");
            if (text == null) {
                throw new IllegalStateException("no text");
            }
            return text + "!";
        }
    }

    /**
     * Logs "Name>" before and "<Name" after passing the call on, so nested filters show as nested
     * pairs. The name comes from the runtime subclass, so First and Second log differently.
     */
    public static class Tag implements Filter {
        public Result invoke(Invoker invoker, Invocation invocation) {
            String name = getClass().getSimpleName();
            CALLS.add(name + ">");
            Result result = invoker.invoke(invocation);
            CALLS.add("<" + name);
            return result;
        }
    }

    public static class First extends Tag {}

    public static class Second extends Tag {}

    /**
     * Ends the chain itself: logs the method name and first argument and answers "recorded"
     * without reaching a bean.
     */
    public static class Recorder implements Invoker {
        public Result invoke(Invocation invocation) {
            CALLS.add(invocation.getMethod().getName() + " " + invocation.getArguments()[0]);
            return new Result("recorded");
        }
    }

    @BeforeEach
    void clear() {
        CALLS.clear();
    }

    @Test
    void namedFiltersRunInDeclaredOrderAroundTheBean() {
        Echo echo = ProxyFactory.get(Echo.class);
        assertEquals("hi!", echo.echo("hi"));
        // First wraps Second, which wraps the bean, so entries and exits nest in reverse order.
        assertEquals(List.of("First>", "Second>", "bean", "<Second", "<First"), CALLS);
        RuntimeException e = assertThrows(RuntimeException.class, () -> ProxyFactory.get(Broken.class));
        assertEquals("Filter not found!filter:missing", e.getMessage());
    }

    @Test
    void lazyProxyFailsWithoutItsBeanAndResolvesItLater() {
        Late late = ProxyFactory.get(Late.class);
        // get succeeded; the missing bean only shows when the method is called.
        assertThrows(RuntimeException.class, () -> late.echo("x"));
        // Registering on the shared factory is enough for the same proxy's next call to find the
        // bean.
        StaticFactory.FACTORY.registerBeanDefinition("late", new BeanDefinition("late", true, EchoBean.class, 0));
        assertEquals("x!", late.echo("x"));
    }

    @Test
    void mockIfMissingGivesDefaults() {
        Absent absent = ProxyFactory.get(Absent.class);
        assertEquals(0, absent.count());
        assertFalse(absent.ok());
        assertNull(absent.name());
    }

    @Test
    void castAndDirectCastRunFilterInstances() {
        // The given filter instance replaces Echo's declared filters: CALLS shows First but no
        // Second.
        Echo echo = ProxyFactory.cast(Echo.class, "echo", new First());
        assertEquals("a!", echo.echo("a"));
        // The given invoker takes the bean's place and is wrapped by Second.
        Echo recorded = ProxyFactory.directCast(Echo.class, new Recorder(), new Second());
        assertEquals("recorded", recorded.echo("b"));
        assertEquals(List.of("First>", "bean", "<First", "Second>", "echo b", "<Second"), CALLS);
    }

    @Test
    void logFilterLogsAroundTheCallAndContextFilterClearsTheContext() {
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        RpcContext.getContext().setAttachment("uid", 7);
        try {
            // System.err is redirected to capture LogFilter's lines, and put back in finally even
            // if the call fails.
            System.setErr(new PrintStream(err, true));
            assertEquals("c!", ProxyFactory.<LoggedEcho>get(LoggedEcho.class).echo("c"));
        } finally {
            System.setErr(stderr);
        }
        // Expected lines read "[PISCES] <interface> --> <bean class>" before the call and "<--"
        // after it.
        String names = LoggedEcho.class.getName() + " %s " + EchoBean.class.getName();
        assertTrue(err.toString().contains("[PISCES] " + String.format(names, "-->")), err.toString());
        assertTrue(err.toString().contains("[PISCES] " + String.format(names, "<--")), err.toString());
        assertNull(RpcContext.getContext().getAttachment("uid"));
        RpcContext.getContext().setAttachment("uid", 8);
        // An invoker that throws shows that ContextFilter clears the context on failure too.
        Echo failing = ProxyFactory.directCast(Echo.class, (Invoker) invocation -> {
            throw new RpcException();
        }, new ContextFilter());
        assertThrows(RpcException.class, () -> failing.echo("d"));
        assertNull(RpcContext.getContext().getAttachment("uid"));
    }

    @Test
    void beanExceptionReachesTheCallerAsItself() {
        Echo echo = ProxyFactory.get(Echo.class);
        // The bean's own exception arrives, not wrapped in another one.
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> echo.echo(null));
        assertEquals("no text", e.getMessage());
    }
}
