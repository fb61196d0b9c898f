/*
 * Callback registered through GeneralContext.addEnvChangedListener to react to a workspace change.
 */
package com.fr.stable;

public interface EnvChangedListener {
    void envChanged();
}
