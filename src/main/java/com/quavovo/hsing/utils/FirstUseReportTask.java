/*
 * Background job that sends the first-activation report while no version is stored or the earlier
 * report is unconfirmed.
 */
package com.quavovo.hsing.utils;

final class FirstUseReportTask implements Runnable {
    @Override
    public void run() {
        if (SharedPrefUtil.getInstance().getVersion() == 0
                || !SharedPrefUtil.getInstance().isReportFirstUseSuccess()) {
            HttpReporter.reportFirstActive();
        }
    }
}
