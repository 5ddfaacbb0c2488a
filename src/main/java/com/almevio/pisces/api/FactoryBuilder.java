/*
 * Declares building a factory from every discovered builder and a base factory.
 */
package com.almevio.pisces.api;

import java.util.List;

public interface FactoryBuilder {


    BeanFactory build(List<Object> builders, BeanFactory factory);

}
