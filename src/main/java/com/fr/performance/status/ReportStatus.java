/*
 * Report status values; INIT is the only one defined.
 */
package com.fr.performance.status;

public enum ReportStatus {
    INIT
}
