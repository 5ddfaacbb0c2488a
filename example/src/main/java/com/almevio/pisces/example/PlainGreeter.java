package com.almevio.pisces.example;

/**
 * A plain class, built with the prefix that GreetingConfiguration reads from pisces.env.
 */
public class PlainGreeter {

    private final String prefix;

    public PlainGreeter(String prefix) {
        this.prefix = prefix;
    }

    public String hello(String name) {
        return prefix + ", " + name + "!";
    }

}
