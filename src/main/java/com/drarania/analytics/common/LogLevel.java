package com.drarania.analytics.common;

/**
 * How much the analytics modules log, from nothing to everything.
 */
public enum LogLevel {
    SILENCE, ERROR, INFO, DEBUG
}
