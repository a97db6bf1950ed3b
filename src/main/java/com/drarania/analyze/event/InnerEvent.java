/*
 * Base for automatic events: it gives each moment of IInnerEventOpportunity an empty default, so a
 * subclass overrides only the moments it reacts to and ignores the rest.
 */
package com.drarania.analyze.event;

import android.os.Bundle;

import com.drarania.analyze.inner.opportunity.IInnerEventOpportunity;

/**
 * An automatic event: it decides itself, from the app's life moments, when to send.
 */
public abstract class InnerEvent extends Event implements IInnerEventOpportunity {

    protected InnerEvent(String name, Bundle bundle) {
        super(name, bundle);
    }

    @Override
    public void onColdStartToForeground() {
    }

    @Override
    public void onForegroundMoreThanTime() {
    }

    @Override
    public void onBackMoreThanTimeToForeground() {
    }

    @Override
    public void onBackToForeground() {
    }

    @Override
    public void onBackground() {
    }

    @Override
    public void onCrashHappened() {
    }
}
