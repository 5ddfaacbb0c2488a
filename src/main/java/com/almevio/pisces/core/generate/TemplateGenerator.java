/*
 * Builds the source of a class that implements an interface by delegating its methods to a wrapped
 * instance of an implementation class, then compiles it with a Javassist-based compiler. Each
 * method forwards its arguments by default, but an @Adaptive entry naming the implementation class
 * can redirect it to another method name, replace the arguments with a parsed expression, and
 * choose whether the target's result is returned or stored in the RpcContext. The generated class
 * receives the instance through its constructor.
 */
package com.almevio.pisces.core.generate;

import com.almevio.pisces.api.annotation.Adaptive;
import com.almevio.pisces.api.annotation.Adaptives;
import com.almevio.pisces.api.enums.ReturnType;
import com.almevio.pisces.core.compile.ClassUtils;
import com.almevio.pisces.core.compile.JavassistCompiler;
import com.almevio.pisces.core.invoke.RpcContext;
import com.almevio.pisces.utils.StringUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class TemplateGenerator {
    /**
     * Suffix counter for generated class names; being atomic, concurrent calls get distinct
     * suffixes, e.g. UserService$Proxy0, then UserService$Proxy1.
     */
    private static AtomicInteger count = new AtomicInteger(0);
    private static com.almevio.pisces.api.Compiler compiler = new JavassistCompiler();

    public static Class<?> generate(Class<?> inter, Class<?> clazz) {
        try {
            String generatedCode = generateCode(inter, clazz);
            // Any failure while building or compiling the source comes out as a RuntimeException
            // with the cause kept.
            return compiler.compile(generatedCode, null);
        } catch (Exception e) {
            throw new RuntimeException("Failed to generate class!", e);
        }

    }

    private static String generateCode(Class<?> inter, Class<?> clazz) {
        StringBuilder builder = new StringBuilder();
        // Name and package come from the interface, so generated classes sit beside it.
        String simpleName = inter.getSimpleName() + "$Proxy" + count.getAndIncrement();
        builder.append(String.format("package %s;\n", inter.getPackage().getName()));
        builder.append(String.format("public class %s implements %s {\n", simpleName, inter.getName()));
        builder.append("\t").append(String.format("private %s instance = null;\n", clazz.getTypeName()));
        builder.append("\t").append(String.format("public %s(%s arg0) {\n", simpleName, clazz.getTypeName()));
        builder.append("\t\t").append("this.instance = arg0;\n");
        builder.append("\t").append("}\n");
        for (Method method : inter.getMethods()) {
            // methodType is what the interface method must give back; invokeMethodType starts
            // equal to it and decides how the delegate's result is handled.
            ReturnType methodType = method.getReturnType() == void.class ? ReturnType.NO_RETURN : ReturnType.RETURN;
            String returnType = method.getReturnType().getTypeName();
            String methodName = method.getName();
            String parameters = buildParameters(method);
            ReturnType invokeMethodType = methodType;
            String invokeMethod = methodName;
            String arguments = buildArguments(method);
            // Values from a matching annotation override the defaults key by key; keys absent from
            // the map keep plain forwarding.
            Map<String, Object> attributes = getAttributesByAnnotation(method, clazz);
            //override
            invokeMethodType = (ReturnType) attributes.getOrDefault("invokeMethodType", invokeMethodType);
            invokeMethod = (String) attributes.getOrDefault("invokeMethod", invokeMethod);
            arguments = (String) attributes.getOrDefault("arguments", arguments);

            builder.append("\t").append(String.format("public %s %s(%s) {\n", returnType, methodName, parameters));
            if (methodType == ReturnType.RETURN && invokeMethodType == ReturnType.RETURN) {
                builder.append("\t\t").append(String.format("return instance.%s(%s);\n", invokeMethod, arguments));
            } else if (methodType == ReturnType.RETURN && invokeMethodType == ReturnType.CONTEXT) {
                builder.append("\t\t").append(String.format("%s object = %s.boxed(instance.%s(%s));\n", Object.class.getTypeName(), ClassUtils.class.getTypeName(), invokeMethod, arguments));
                builder.append("\t\t").append(String.format("%s.getContext().setResult(object);\n", RpcContext.class.getTypeName()));
                builder.append("\t\t").append(String.format("return %s;\n", getNullValue(method.getReturnType())));
            } else if (methodType == ReturnType.NO_RETURN && invokeMethodType == ReturnType.CONTEXT) {
                builder.append("\t\t").append(String.format("%s object = %s.boxed(instance.%s(%s));\n", Object.class.getTypeName(), ClassUtils.class.getTypeName(), invokeMethod, arguments));
                builder.append("\t\t").append(String.format("%s.getContext().setResult(object);\n", RpcContext.class.getTypeName()));
            } else {
                // Any other pairing just calls the delegate and generates no return statement.
                builder.append("\t\t").append(String.format("instance.%s(%s);\n", invokeMethod, arguments));
            }
            builder.append("\t").append("}\n");
        }
        builder.append("}\n");
        return builder.toString();
    }

    /**
     * Declares parameters as arg0, arg1, ... so forwarded arguments and parsed expressions can
     * refer to them; (String, int) gives "java.lang.String arg0, int arg1", and no parameters give
     * an empty string.
     */
    private static String buildParameters(Method method) {
        StringBuilder builder = new StringBuilder();
        int index = 0;
        for (Class<?> parameter : method.getParameterTypes()) {
            builder.append(parameter.getTypeName() + " arg" + (index++) + ", ");
        }
        if (builder.length() > 0) {
            // Drops the trailing ", " left by the loop.
            builder.delete(builder.length() - 2, builder.length());
        }
        return builder.toString();
    }

    /**
     * Produces the matching default argument list, e.g. "arg0, arg1" for two parameters.
     */
    private static String buildArguments(Method method) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < method.getParameterCount(); i++) {
            builder.append("arg" + i + ", ");
        }
        if (builder.length() > 0) {
            builder.delete(builder.length() - 2, builder.length());
        }
        return builder.toString();
    }

    /**
     * Collects overrides from annotations whose className equals the implementation's name;
     * entries with an empty className never match.
     */
    private static Map<String, Object> getAttributesByAnnotation(Method method, Class<?> clazz) {
        Map<String, Object> attributes = new HashMap<>();
        Adaptives adaptivesAnno = method.getAnnotation(Adaptives.class);
        if (adaptivesAnno != null) {
            //按自定义实现类查找
            for (Adaptive adaptiveAnno : adaptivesAnno.value()) {
                String className = adaptiveAnno.className();
                if (StringUtils.isNotEmpty(className) && className.equals(clazz.getName())) {
                    ReturnType invokeMethodType = adaptiveAnno.returnType();
                    if (invokeMethodType != null) {
                        attributes.put("invokeMethodType", invokeMethodType);
                    }
                    String invokeMethod = adaptiveAnno.method();
                    if (StringUtils.isNotEmpty(invokeMethod)) {
                        attributes.put("invokeMethod", invokeMethod);
                    }
                    // Without a method override, arguments are parsed against the implementation's
                    // method of the interface method's name.
                    if (StringUtils.isEmpty(invokeMethod)) {
                        invokeMethod = method.getName();
                    }
                    String arguments = ExpressionParser.parse(clazz, invokeMethod, adaptiveAnno.args());
                    // parse returns the expression unchanged when it has no bracket pair, so plain
                    // text arguments also replace the defaults; an empty args value leaves them
                    // alone.
                    if (StringUtils.isNotEmpty(arguments)) {
                        attributes.put("arguments", arguments);
                    }
                    break;
                }
            }
        }
        //按自定义实现类查找
        Adaptive adaptiveAnno = method.getAnnotation(Adaptive.class);
        // A standalone @Adaptive is read after @Adaptives, so when both match, its values
        // overwrite the same keys.
        if (adaptiveAnno != null) {
            String className = adaptiveAnno.className();
            if (StringUtils.isNotEmpty(className) && className.equals(clazz.getName())) {
                ReturnType invokeMethodType = adaptiveAnno.returnType();
                if (invokeMethodType != null) {
                    attributes.put("invokeMethodType", invokeMethodType);
                }
                String invokeMethod = adaptiveAnno.method();
                if (StringUtils.isNotEmpty(invokeMethod)) {
                    attributes.put("invokeMethod", invokeMethod);
                }
                if (StringUtils.isEmpty(invokeMethod)) {
                    invokeMethod = method.getName();
                }
                String arguments = ExpressionParser.parse(clazz, invokeMethod, adaptiveAnno.args());
                if (StringUtils.isNotEmpty(arguments)) {
                    attributes.put("arguments", arguments);
                }
            }
        }
        return attributes;
    }

    /**
     * Gives a source literal for the type's default value, used as the placeholder return when the
     * real result goes to the context; reference types get null.
     */
    private static String getNullValue(Class<?> returnType) {
        if (returnType.isPrimitive()) {
            if (returnType == boolean.class) {
                return "false";
            } else if (returnType == char.class) {
                return "'0'";
            } else if (returnType == byte.class) {
                return "(byte)0";
            } else if (returnType == short.class) {
                return "(short)0";
            } else if (returnType == int.class) {
                return "0";
            } else if (returnType == long.class) {
                return "0L";
            } else if (returnType == float.class) {
                return "0F";
            } else if (returnType == double.class) {
                return "0D";
            }
        }
        return "null";
    }
}
