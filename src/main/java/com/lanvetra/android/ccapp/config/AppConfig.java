/*
 * Fixes the app-wide build type, here set to PRODUCTION.
 */
package com.lanvetra.android.ccapp.config;

import com.lanvetra.android.ccapp.BuildType;

public class AppConfig {
    public static final BuildType buildType =  BuildType.PRODUCTION;
}
