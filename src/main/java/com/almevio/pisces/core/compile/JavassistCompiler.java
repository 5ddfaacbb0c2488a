package com.almevio.pisces.core.compile;

import com.almevio.pisces.api.Compiler;
import com.almevio.pisces.utils.ClassUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtField;
import javassist.CtNewConstructor;
import javassist.CtNewMethod;
import javassist.LoaderClassPath;

/**
 * Compiles the source that TemplateGenerator writes: a package line, one class implementing one
 * interface, and its fields, constructors and methods. Javassist compiles members, not whole
 * files, so the class body is split into members first.
 */
public class JavassistCompiler implements Compiler {

    private static final Pattern PACKAGE_PATTERN = Pattern.compile("package\\s+([\\w.$]+)\\s*;");

    private static final Pattern CLASS_PATTERN = Pattern.compile("class\\s+([\\w$]+)\\s+implements\\s+([\\w.$]+)\\s*\\{");

    @Override
    public Class<?> compile(String code, ClassLoader loader) {
        if (loader == null) {
            loader = ClassUtils.getClassLoader();
        }
        Matcher packageMatcher = PACKAGE_PATTERN.matcher(code);
        Matcher classMatcher = CLASS_PATTERN.matcher(code);
        if (!packageMatcher.find() || !classMatcher.find()) {
            throw new IllegalArgumentException("No package or class declaration found!code:" + code);
        }
        String simpleName = classMatcher.group(1);
        String className = packageMatcher.group(1) + "." + simpleName;
        try {
            ClassPool pool = new ClassPool(true);
            pool.insertClassPath(new LoaderClassPath(loader));
            CtClass ctClass = pool.makeClass(className);
            ctClass.addInterface(pool.get(classMatcher.group(2)));
            String body = code.substring(classMatcher.end(), code.lastIndexOf('}'));
            for (String member : splitMembers(body)) {
                if (member.endsWith(";")) {
                    ctClass.addField(CtField.make(member, ctClass));
                } else if (member.startsWith("public " + simpleName + "(")) {
                    ctClass.addConstructor(CtNewConstructor.make(member, ctClass));
                } else {
                    ctClass.addMethod(CtNewMethod.make(member, ctClass));
                }
            }
            // The class is defined beside its interface, in the same package; Java 17 refuses
            // Javassist's other ways of defining it without --add-opens.
            Class<?> neighbor = Class.forName(classMatcher.group(2), false, loader);
            return ctClass.toClass(neighbor);
        } catch (Exception e) {
            throw new RuntimeException("Failed to compile class!className:" + className, e);
        }
    }

    /**
     * A member ends with a ';' outside any body, or with the '}' that closes its body.
     */
    private static List<String> splitMembers(String body) {
        List<String> members = new ArrayList<>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '{') {
                depth++;
            } else if ((c == '}' && --depth == 0) || (c == ';' && depth == 0)) {
                members.add(body.substring(start, i + 1).trim());
                start = i + 1;
            }
        }
        return members;
    }
}
