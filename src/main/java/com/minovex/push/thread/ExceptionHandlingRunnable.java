/*
 * Wraps a Runnable so that any Throwable it throws goes to PushLogUtil.logTraceError instead of
 * propagating, and a null delegate makes run do nothing.
 */
package com.minovex.push.thread;

import com.minovex.push.util.PushLogUtil;

public class ExceptionHandlingRunnable implements Runnable {

    private final Runnable runnable;

    public ExceptionHandlingRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (runnable != null) {
            try {
                runnable.run();
            } catch (Throwable e) {
                PushLogUtil.logTraceError(e);
            }
        }
    }
}
