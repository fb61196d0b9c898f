package com.fr.performance.info;

import java.io.Serializable;

/**
 * The runtime record of a session; serializable, since the session holding it is.
 */
public interface IRuntimeInfo extends Serializable {

    /**
     * Starts the record anew.
     */
    void reset();
}
