// Replacement for a crash-report library that no registry serves: it keeps the stack trace of an
// uncaught crash in the app's files until the user has been asked about it.
package com.reports;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

public class ReportManager {

	private static final String REPORT_FILE = "crash_report.txt";
	private static final String ASKED_FILE = "crash_report.asked";

	private final File dir;

	private ReportManager(Context context) {
		dir = context.getApplicationContext().getFilesDir();
	}

	public static ReportManager getInstance(Context context) {
		return new ReportManager(context);
	}

	/** Records the next uncaught crash before the previous handler goes on with it. */
	public static void init(Context context) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		if (previous instanceof Recorder) {
			return;
		}
		Thread.setDefaultUncaughtExceptionHandler(new Recorder(getInstance(context), previous));
	}

	/** True while a recorded crash has not yet been put to the user. */
	public boolean hasPendingReport() {
		return new File(dir, REPORT_FILE).exists() && !new File(dir, ASKED_FILE).exists();
	}

	void markAsked() {
		try {
			new File(dir, ASKED_FILE).createNewFile();
		} catch (IOException e) {
			// asked again at the next start
		}
	}

	/** Drops the recorded crash. */
	public void clear() {
		new File(dir, REPORT_FILE).delete();
		new File(dir, ASKED_FILE).delete();
	}

	void record(Throwable crash) throws IOException {
		PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, REPORT_FILE)));
		try {
			crash.printStackTrace(writer);
		} finally {
			writer.close();
		}
		new File(dir, ASKED_FILE).delete();
	}

	private static final class Recorder implements Thread.UncaughtExceptionHandler {
		private final ReportManager manager;
		private final Thread.UncaughtExceptionHandler previous;

		Recorder(ReportManager manager, Thread.UncaughtExceptionHandler previous) {
			this.manager = manager;
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable crash) {
			try {
				manager.record(crash);
			} catch (IOException e) {
				// the crash goes on unrecorded
			}
			if (previous != null) {
				previous.uncaughtException(thread, crash);
			}
		}
	}
}
