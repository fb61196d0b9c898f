/*
 * Builds a session's performance records: an empty report record, and a runtime record that stamps
 * the current time in milliseconds when created and again on each reset.
 */
package com.fr.performance.info;

/**
 * Creates the performance records of a session.
 */
public class PerformanceInfoFactory {

    public IReportPerformanceInfo createReportInfo() {
        return new ReportPerformanceInfo();
    }

    public IRuntimeInfo createRuntimeInfo() {
        return new RuntimeInfo();
    }

    private static class ReportPerformanceInfo implements IReportPerformanceInfo {
    }

    private static class RuntimeInfo implements IRuntimeInfo {

        private long startTime = System.currentTimeMillis();

        public void reset() {
            startTime = System.currentTimeMillis();
        }
    }
}
