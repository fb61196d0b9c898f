/*
 * Empty base for name spaces; subclasses supply getVariable.
 */
package com.fr.stable.script;

public abstract class AbstractNameSpace implements NameSpace {
}
