/*
 * Forwards uncaught exceptions to an optional crash listener before handing them on. Calling
 * getInstance the first time installs the handler: the constructor records whatever default
 * handler existed and then puts itself in its place. Each crash first notifies the listener and
 * then passes the throwable to that earlier handler, so the platform's normal crash handling still
 * runs.
 */
package com.drarania.analyze.inner.opportunity;

/**
 *
 * 崩溃监听、
 */
public class AnalyzeCrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile AnalyzeCrashHandler sAnalyzeCrashHandler;

    /**
     * Set through setAppCrashListener; while it is null, crashes are only forwarded.
     */
    private IInnerEventOpportunity mIInnerEvent;

    private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;

    public static AnalyzeCrashHandler getInstance() {

        if(sAnalyzeCrashHandler == null) {
            synchronized (AnalyzeCrashHandler.class) {
                if(sAnalyzeCrashHandler == null) {
                    sAnalyzeCrashHandler = new AnalyzeCrashHandler();
                }
            }
        }
        return sAnalyzeCrashHandler;
    }

    private AnalyzeCrashHandler() {
        // This must be read before the next line replaces it, or the handler would end up
        // forwarding to itself.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void setAppCrashListener(IInnerEventOpportunity iInnerEvent) {
        mIInnerEvent = iInnerEvent;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (mIInnerEvent != null) {
                mIInnerEvent.onCrashHappened();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The forwarding is in finally so that a listener that throws cannot stop the crash
            // from reaching the earlier handler.
            if (mDefaultUncaughtExceptionHandler != null) {
                mDefaultUncaughtExceptionHandler.uncaughtException(t, e);
            }
        }
    }
}
