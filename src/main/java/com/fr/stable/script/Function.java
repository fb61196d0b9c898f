/*
 * Contract of a formula function: run evaluates an argument array, and the MATH and TEXT constants
 * alias the Type values.
 */
package com.fr.stable.script;

/**
 * A formula function.
 */
public interface Function {

    enum Type {
        MATH, TEXT, OTHER
    }

    Type MATH = Type.MATH;
    Type TEXT = Type.TEXT;

    Object run(Object[] args);

    Type getType();

    String getCN();

    String getEN();
}
