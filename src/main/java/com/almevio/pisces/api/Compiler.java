/*
 * Declares turning source code into a class through a given class loader.
 */
package com.almevio.pisces.api;

public interface Compiler {


    Class<?> compile(String code, ClassLoader loader);

}
