package com.fr.base;

import com.fr.stable.script.AbstractNameSpace;
import com.fr.stable.script.CalculatorProvider;

import java.util.Map;

/**
 * A name space over a parameter map: a variable is looked up by its name.
 */
public class ParameterMapNameSpace extends AbstractNameSpace {

    private Map map;

    private ParameterMapNameSpace(Map map) {
        this.map = map;
    }

    /**
     * @param map the parameters; null resolves nothing
     */
    public static ParameterMapNameSpace create(Map map) {
        return new ParameterMapNameSpace(map);
    }

    public Object getVariable(Object key, CalculatorProvider calculator) {
        // Keys are looked up by their text, so the map must be keyed by String; a null key throws
        // when a map is present.
        return map == null ? null : map.get(key.toString());
    }
}
