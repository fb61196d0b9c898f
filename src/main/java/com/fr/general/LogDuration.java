package com.fr.general;

import java.util.Map;

/**
 * Something whose duration is logged, with these key parameters.
 */
public interface LogDuration {

    /**
     * Parameter names mapped to the values logged with the duration.
     */
    Map<String, Object> durationParameters();
}
