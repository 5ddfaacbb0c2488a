/*
 * Runtime method annotation holding a class name, a return kind, and optional method and argument
 * strings that are empty by default; several uses on one method are gathered into Adaptives.
 */
package com.almevio.pisces.api.annotation;

import com.almevio.pisces.api.enums.ReturnType;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(Adaptives.class)
public @interface Adaptive {


    String className();


    ReturnType returnType();


    String method() default "";


    String args() default "";

}
