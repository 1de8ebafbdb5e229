/*
 * An empty Activity subclass that adds no behavior of its own.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;

public class AppSetupActivity extends Activity {
}
