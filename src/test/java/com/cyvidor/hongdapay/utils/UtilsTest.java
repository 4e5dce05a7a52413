/*
 * Holds two unrelated checks. CrashHandler.init must install a default handler that writes the
 * full stack trace to a file in the given directory, then pass the same exception to the handler
 * that was installed before it. TimeUtil.chatFriendlyTime must show only the clock for a time
 * today, but year and month for the same moment a year back. The crash test puts the original
 * default handler back in finally so other tests keep their usual behaviour.
 */
package com.cyvidor.hongdapay.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.text.format.DateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The crash log the app keeps, and the clock-or-date label of a message time. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aCrashIsLoggedWholeAndHandedOnToThePreviousHandler() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        File dir = Files.createTempDirectory("crash").toFile();
        try {
            // A recording handler is set before init, so init has a previous handler to chain to.
            Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
            CrashHandler.init(dir.getAbsolutePath());
            IllegalStateException crash = new IllegalStateException("boom");
            // Calling the installed handler directly acts out an uncaught exception without ending
            // the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertEquals(1, handedOn.size());
            assertSame(crash, handedOn.get(0));
            // The temp directory is new, so its only file is the log. Its text must start with the
            // exception's toString and name this test class in a stack frame.
            String log = new String(Files.readAllBytes(dir.listFiles()[0].toPath()));
            assertTrue(log, log.startsWith("java.lang.IllegalStateException: boom") && log.contains("UtilsTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void chatTimeShowsTheClockOnlyForToday() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 30);
        // kk is the 1 to 24 hour field of android DateFormat. The time set here, 8:30 today, must
        // come back as just 08:30.
        assertEquals("08:30", TimeUtil.chatFriendlyTime(DateFormat.format("yyyy-MM-dd kk:mm:ss", day).toString()));
        // One year back is never today, so the label falls to year and month of that day, built
        // with the same DateFormat.
        day.add(Calendar.YEAR, -1);
        assertEquals(DateFormat.format("yyyy-MM", day).toString(),
                TimeUtil.chatFriendlyTime(DateFormat.format("yyyy-MM-dd kk:mm:ss", day).toString()));
    }
}
