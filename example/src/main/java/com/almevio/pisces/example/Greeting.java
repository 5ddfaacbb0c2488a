package com.almevio.pisces.example;

import com.almevio.pisces.api.annotation.Adaptive;
import com.almevio.pisces.api.annotation.Service;
import com.almevio.pisces.api.enums.ReturnType;

/**
 * The bean "greeter" does not implement this interface: pisces generates an adapter that calls
 * PlainGreeter.hello for greet, and LogFilter runs around each call.
 */
@Service(value = "greeter", filters = {"logFilter"})
public interface Greeting {

    @Adaptive(className = "com.almevio.pisces.example.PlainGreeter", returnType = ReturnType.RETURN, method = "hello")
    String greet(String name);

}
