package com.fr.stable.script;

/**
 * Calculator asks each pushed name space in turn until one answers non-null.
 */
public interface NameSpace {

    /**
     * @return the value of the variable, null when this name space does not know it
     */
    Object getVariable(Object key, CalculatorProvider calculator);
}
