/*
 * Read access to a calculator's attributes by key; Calculator implements it.
 */
package com.fr.stable.script;

public interface CalculatorProvider {

    Object getAttribute(Object key);
}
