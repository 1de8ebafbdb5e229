/*
 * Names the three build types the app can be configured for.
 */
package com.lanvetra.android.ccapp;

public enum BuildType{
    DEVELOPMENT,
    PRODUCTION,
    TESTING
}
