package com.cyvidor.hongdapay.utils;

import android.text.format.DateFormat;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Set as the process-wide default handler. It writes each uncaught stack trace to a file in dir
 * named after the current minute, then hands the crash on to the handler it replaced, which ends
 * the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private String timeFormat = "yyyy-MM-dd_kk:mm.log";
	private String dir;
	private Thread.UncaughtExceptionHandler previous;

	public CrashHandler(String dir) {
		this.dir = dir;
	}

	public static void init(String dir) {
		CrashHandler handler = new CrashHandler(dir);
		handler.previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		ex.printStackTrace();
		try {
			// When dir is null, the trace only goes to the log.
			if (dir != null) {
				String file = DateFormat.format(timeFormat, System.currentTimeMillis()).toString();
				File f = FileUtils.createFile(dir, file);
				if (f != null) {
					PrintStream ps = new PrintStream(f);
					ex.printStackTrace(ps);
					ps.close();
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		if (previous != null) {
			previous.uncaughtException(thread, ex);
		}
	}

}
