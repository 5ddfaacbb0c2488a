/*
 * Rewrites an argument expression into Java source for a generated call. Comma-separated parts in
 * square brackets become reads of an RpcContext attachment, parts in angle brackets become a
 * ProxyFactory.doDirectCast to the parameter's type, and other parts pass through trimmed. The
 * target method is found on the given class by name and by a parameter count equal to the number
 * of parts, so the i-th part maps to the i-th parameter.
 */
package com.almevio.pisces.core.generate;

import com.almevio.pisces.core.ProxyFactory;
import com.almevio.pisces.core.compile.ClassUtils;
import com.almevio.pisces.core.invoke.RpcContext;
import com.almevio.pisces.utils.StringUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.regex.Pattern;

public class ExpressionParser {
    public static final Pattern SPLIT_PATTERN = Pattern.compile("\\s*[,]+\\s*");

    /**
     * [xxx] 代表从上下文获取
     * <xxx> 代表强转
     */
    public static String parse(Class<?> clazz, String methodName, String expression) {
        if (StringUtils.isEmpty(expression)) {
            return expression;
        }

        boolean isContext = expression.contains("[") && expression.contains("]");
        boolean isCast = expression.contains("<") && expression.contains(">");
        if (!isContext && !isCast) {
            return expression;
        }

        // For example "[uid], <req>" splits into "[uid]" and "<req>", so a method with exactly two
        // parameters is looked for.
        String[] subexpressions = SPLIT_PATTERN.split(expression);
        Method finalMethod = null;
        for (Method method : clazz.getMethods()) {
            // Only same-name methods with that exact count are candidates; a second such candidate
            // ends the parse with an exception.
            if (method.getName().equals(methodName) && method.getParameterCount() == subexpressions.length) {
                if (finalMethod != null) {
                    throw new RuntimeException("Sorry, method overloading is not supported at this time!");
                }
                finalMethod = method;
            }
        }
        if (finalMethod == null) {
            throw new RuntimeException("The method was not found!methodName:" + methodName);
        }
        Parameter[] parameters = finalMethod.getParameters();

        String contextFormat = "(%s) %s.getContext().getAttachment(\"%s\")";
        String castFormat = "(%s) %s.doDirectCast(%s.class, %s)";
        for (int i = 0; i < subexpressions.length; i++) {
            String subexpression = subexpressions[i].trim();

            //parse
            if (subexpression.startsWith("[") && subexpression.endsWith("]")) {
                Class<?> parameterType = parameters[i].getType();
                subexpression = subexpression.substring(1, subexpression.length() - 1).trim();
                // With a long parameter, "[uid]" becomes a cast to the boxed type around
                // getAttachment("uid"), which is then wrapped in ClassUtils.unboxed so the value
                // fits the primitive parameter.
                subexpression = String.format(contextFormat, ClassUtils.getBoxedClass(parameterType).getTypeName(), RpcContext.class.getTypeName(), subexpression);
                if (parameterType.isPrimitive()) {
                    subexpressions[i] = String.format("%s.unboxed(%s)", ClassUtils.class.getTypeName(), subexpression);
                } else {
                    subexpressions[i] = subexpression;
                }
            } else if (subexpression.startsWith("<") && subexpression.endsWith(">")) {
                Class<?> parameterType = parameters[i].getType();
                subexpression = subexpression.substring(1, subexpression.length() - 1).trim();
                subexpression = String.format(castFormat, parameterType.getTypeName(), ProxyFactory.class.getTypeName(), parameterType.getTypeName(), subexpression);
                subexpressions[i] = subexpression;
            } else {
                subexpressions[i] = subexpression;
            }
        }
        // Joined with ", " so the result can go straight into a call's argument list.
        return String.join(", ", subexpressions);
    }
}
