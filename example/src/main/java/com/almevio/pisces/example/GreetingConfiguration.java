package com.almevio.pisces.example;

import com.almevio.pisces.api.BeanFactory;
import com.almevio.pisces.api.Configuration;
import com.almevio.pisces.core.resource.Environment;

/**
 * Listed in pisces.factories: gives the "greeter" bean its constructor argument from pisces.env.
 */
public class GreetingConfiguration implements Configuration {

    @Override
    public void configure(BeanFactory factory, Environment environment) {
        String prefix = environment.getProperty("greeting.prefix", "Hi");
        factory.getBeanDefinition("greeter").setArguments(new Object[]{prefix});
    }

}
