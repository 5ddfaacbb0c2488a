/*
 * Gets a Greeting proxy from ProxyFactory and prints what greet returns for one name.
 */
package com.almevio.pisces.example;

import com.almevio.pisces.core.ProxyFactory;

public class Main {

    public static void main(String[] args) {
        Greeting greeting = ProxyFactory.get(Greeting.class);
        System.out.println(greeting.greet("pisces"));
    }

}
