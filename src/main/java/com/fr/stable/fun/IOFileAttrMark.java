package com.fr.stable.fun;

/**
 * Marks an attribute read from a template file.
 */
public interface IOFileAttrMark {
}
