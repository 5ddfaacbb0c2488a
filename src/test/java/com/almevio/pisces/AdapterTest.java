/*
 * Checks the adapters that ProxyFactory.doDirectCast generates for beans that lack the interface.
 * Each interface method is forwarded to the method its @Adaptive mapping names, with arguments
 * reordered, read from RpcContext or adapted. The return is either passed back or left in the
 * context. It also checks that one adapter class serves every instance of a bean class, and that
 * an overloaded target method stops generation.
 */
package com.almevio.pisces;

import com.almevio.pisces.api.annotation.Adaptive;
import com.almevio.pisces.api.annotation.Service;
import com.almevio.pisces.core.ProxyFactory;
import com.almevio.pisces.core.invoke.RpcContext;
import org.junit.jupiter.api.Test;

import static com.almevio.pisces.api.enums.ReturnType.CONTEXT;
import static com.almevio.pisces.api.enums.ReturnType.RETURN;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Jobs 9 and 10: adapter classes generated for beans that do not implement the interface.
 */
public class AdapterTest {

    /**
     * The binary name, with '$' before the nested class name, as a class loader names it.
     */
    static final String CALC = "com.almevio.pisces.AdapterTest$Calc";

    public interface Named {
        String name();
    }

    public static class Circle {
        public String name() {
            return "circle";
        }
    }

    @Service("calc")
    public interface Calculator {
        @Adaptive(className = CALC, returnType = RETURN, method = "minus")
        int subtract(int a, int b);

        /**
         * args lists the interface arguments by position: subtractFrom(5, 2) calls minus(2, 5) and
         * gets -3.
         */
        @Adaptive(className = CALC, returnType = RETURN, method = "minus", args = "arg1, arg0")
        int subtractFrom(int a, int b);

        /**
         * A bracketed name is an RpcContext attachment: with factor set to 4, scale(3) calls
         * times(3, 4) and gets 12.
         */
        @Adaptive(className = CALC, returnType = RETURN, method = "times", args = "arg0, [factor]")
        int scale(int a);

        /**
         * Angle brackets adapt the argument to the target's parameter type, so a Circle reaches
         * describe as a Named and gives "a circle".
         */
        @Adaptive(className = CALC, returnType = RETURN, method = "describe", args = "<arg0>")
        String describe(Object shape);

        /**
         * The target's return goes to RpcContext's result and the interface method returns 0:
         * stash(9, 2) leaves 7 in the context.
         */
        @Adaptive(className = CALC, returnType = CONTEXT, method = "minus")
        int stash(int a, int b);

        /**
         * Of these two mappings, the test expects the one naming Calc to be used, so pick(5, 2)
         * calls minus(2, 5) and gives -3.
         */
        @Adaptive(className = "com.example.Other", returnType = RETURN, method = "times")
        @Adaptive(className = CALC, returnType = RETURN, method = "minus", args = "arg1, arg0")
        int pick(int a, int b);
    }

    public static class Calc {
        public int minus(int a, int b) {
            return a - b;
        }

        public int times(int a, int factor) {
            return a * factor;
        }

        public String describe(Named shape) {
            return "a " + shape.name();
        }
    }

    @Service("twice")
    public interface Doubler {
        /**
         * Twice declares two methods named twice, so the mapping has no single method to bind and
         * doDirectCast is expected to fail.
         */
        @Adaptive(className = "com.almevio.pisces.AdapterTest$Twice", returnType = RETURN, args = "[n]")
        int twice(int n);
    }

    public static class Twice {
        public int twice(int n) {
            return 2 * n;
        }

        public int twice(String n) {
            return 2 * Integer.parseInt(n);
        }
    }

    public static class Mirror implements Named {
        public String name() {
            return "mirror";
        }
    }

    @Test
    void plainObjectIsAdaptedOnceAndAnImplementationIsReturnedAsItIs() {
        Named named = ProxyFactory.doDirectCast(Named.class, new Circle());
        assertEquals("circle", named.name());
        // A second Circle gets the same adapter class as the first, so the class is generated once
        // per bean class.
        assertSame(named.getClass(), ProxyFactory.<Named>doDirectCast(Named.class, new Circle()).getClass());
        Mirror mirror = new Mirror();
        assertSame(mirror, ProxyFactory.doDirectCast(Named.class, mirror));
    }

    @Test
    void adaptiveMappingsRenameReorderAndReadTheContext() {
        Calculator calculator = ProxyFactory.doDirectCast(Calculator.class, new Calc());
        assertEquals(3, calculator.subtract(5, 2));
        assertEquals(-3, calculator.subtractFrom(5, 2));
        assertEquals(-3, calculator.pick(5, 2));
        assertEquals("a circle", calculator.describe(new Circle()));
        RpcContext.getContext().setAttachment("factor", 4);
        assertEquals(12, calculator.scale(3));
        assertEquals(0, calculator.stash(9, 2));
        assertEquals(7, RpcContext.getContext().getResult());
        // Clears the factor and result so they do not carry over to later tests on this thread.
        RpcContext.removeContext();
    }

    @Test
    void overloadedTargetFailsWithTheParsersMessage() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ProxyFactory.doDirectCast(Doubler.class, new Twice()));
        assertEquals("Sorry, method overloading is not supported at this time!", e.getCause().getMessage());
    }
}
