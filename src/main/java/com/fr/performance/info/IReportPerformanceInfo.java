package com.fr.performance.info;

import java.io.Serializable;

/**
 * The performance record of a report; serializable, since the session holding it is.
 */
public interface IReportPerformanceInfo extends Serializable {
}
