// Stand-in for the ErrorReporter library (de.quist.app.errorreporter, not served by any registry).
// register() puts a default handler in front of the one already set: it writes an uncaught crash
// to the log and hands it on to that handler. Calling register again keeps the one handler.
package de.quist.app.errorreporter;

import android.content.Context;
import android.util.Log;

public final class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "ExceptionReporter";

	private final String packageName;
	private final Thread.UncaughtExceptionHandler previous;

	private ExceptionReporter(String packageName, Thread.UncaughtExceptionHandler previous) {
		this.packageName = packageName;
		this.previous = previous;
	}

	public static ExceptionReporter register(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current instanceof ExceptionReporter)
			return (ExceptionReporter) current;
		ExceptionReporter reporter = new ExceptionReporter(context.getPackageName(), current);
		Thread.setDefaultUncaughtExceptionHandler(reporter);
		return reporter;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		Log.e(TAG, "Uncaught exception in " + packageName + " on thread " + thread.getName(), e);
		if (previous != null)
			previous.uncaughtException(thread, e);
	}
}
