package com.fr.script;

import com.fr.stable.script.Function;

/**
 * Base of the functions; their type is OTHER unless they say otherwise.
 */
public abstract class AbstractFunction implements Function {

    /**
     * Subclasses override this to report MATH or TEXT.
     */
    public Type getType() {
        return Type.OTHER;
    }
}
