/*
 * Callback that receives the new registration status as a boolean.
 */
package com.fr.stable;

public interface RegStatusChangedListener {
    void regStatusChanged(boolean status);
}
