/*
 * Dialog click listener that, on each click, calls b() on the object that b.a returns for the
 * owning MainActivity.
 */
package com.lanvetra.android.ccapp;

import android.content.DialogInterface;

import com.a.b;

class StatsClickListener implements DialogInterface.OnClickListener {
			final MainActivity owner;
			
			StatsClickListener(MainActivity owner) {
				this.owner = owner;
			}
			
			public void onClick(DialogInterface dialog, int which) {
					b.a(owner).b();
			}
		}
