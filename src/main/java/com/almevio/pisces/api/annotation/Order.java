/*
 * Runtime type annotation with an integer rank, default 0, that AnnotationUtils reads when
 * StaticFactory sorts configurations or selects a factory builder.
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
public @interface Order {


    int value() default 0;

}
