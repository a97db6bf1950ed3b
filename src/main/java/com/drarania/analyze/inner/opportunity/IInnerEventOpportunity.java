package com.drarania.analyze.inner.opportunity;

/**
 * The moments of the app's life that the automatic events react to.
 */
public interface IInnerEventOpportunity {
    void onColdStartToForeground();

    void onForegroundMoreThanTime();

    void onBackMoreThanTimeToForeground();

    void onBackToForeground();

    void onBackground();

    void onCrashHappened();
}
