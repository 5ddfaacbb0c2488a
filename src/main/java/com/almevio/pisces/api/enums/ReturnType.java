/*
 * Lists the three return kinds an Adaptive annotation can declare.
 */
package com.almevio.pisces.api.enums;

public enum ReturnType {


    RETURN,


    NO_RETURN,


    CONTEXT

}
