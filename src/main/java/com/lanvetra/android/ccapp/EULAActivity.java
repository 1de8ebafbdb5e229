/*
 * Shows the license text from the "EULA" asset with accept and refuse buttons. Accepting records
 * acceptance through CardUtils, starts MainActivity and finishes. Any other click records refusal
 * and finishes.
 */
package com.lanvetra.android.ccapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class EULAActivity extends Activity implements View.OnClickListener {
	/**
	 * Read the text from the EULA asset file,
	 * returns an empty string if it cannot be read
	 */
	private static CharSequence readEulaText(Activity activity) {
	    // Declared outside the try so the finally block can close the reader even when opening the
	    // asset or reading a line fails.
	    BufferedReader in = null;
	    try {
	        in = new BufferedReader(new InputStreamReader(activity.getAssets().open("EULA")));
	        String line;
	        StringBuilder buffer = new StringBuilder();
	        while ((line = in.readLine()) != null) {
				// readLine drops line terminators, so '\n' is added back to keep the text's line
				// breaks.
				buffer.append(line).append('\n');
			}
	        return buffer;
	    } catch (IOException e) {
	        // On any read error, text already buffered is dropped and an empty string is shown
	        // instead.
	        return "";
	    } finally {
	        closeQuietly(in);
	    }
	}
	
	private void openMainActivity() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		
		startActivity(intent);
	}
	
	/**
	 * Closes 'closeable', ignoring any checked exceptions. Does nothing
	 * if 'closeable' is null.
	 */
	private static void closeQuietly(Closeable closeable) {
	    try {
	        if (closeable != null) {
				closeable.close();
			}
	    } catch (IOException ignored) {
	    }
	}

	@Override
	public void onClick(View view) {
		// Only the two buttons have this listener, so every click that is not on accept counts as
		// a refusal.
		if (view.getId() == R.id.eulaAccept) {
			CardUtils.setEulaAccepted(this, true);
			openMainActivity();
			finish();
		} else {
			CardUtils.setEulaAccepted(this, false);
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.eula_layout);
		setTitle(R.string.app_name);
		((TextView) findViewById(R.id.eulaTextView))
			.setText(readEulaText(this));
		Button acceptButton = (Button) findViewById(R.id.eulaAccept);
		Button refuseButton = (Button) findViewById(R.id.eulaRefuse);
		
		acceptButton.setOnClickListener(this);
		refuseButton.setOnClickListener(this);
	}
	
}
