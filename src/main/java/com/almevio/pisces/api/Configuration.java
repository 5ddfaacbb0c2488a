/*
 * Declares a hook that StaticFactory calls with the shared factory and environment.
 */
package com.almevio.pisces.api;

import com.almevio.pisces.core.resource.Environment;

public interface Configuration {


    void configure(BeanFactory factory, Environment environment);

}
