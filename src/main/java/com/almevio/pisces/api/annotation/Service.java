/*
 * Runtime type annotation with a string value that is empty by default, an array of filter names
 * that is empty by default, and a mock-if-missing flag that defaults to false.
 */
package com.almevio.pisces.api.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Service {

    String value() default "";


    String[] filters() default {};


    boolean mockIfMissing() default false;

}
