/*
 * Checks that a crash reaches ACRA, is posted with exactly the configured fields, and brings up
 * the crash toast.
 */
package com.selridor.wallpaper.wildy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import example.reports.StandInReportServer;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void aCrashShowsTheToastAndSendsAReportWithTheListedFields() throws Exception {
		// Once the application has started, ACRA must be the default uncaught-exception handler,
		// so a crash on any thread reaches it.
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
		assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());

		// The report server is the maker's: ACRA's own sender posts to the stand-in on this machine.
		StandInReportServer reportServer = new StandInReportServer();
		ACRA.getConfig().setFormUri(reportServer.getUri());
		// Senders are set again after the form URI changes, so that the default sender posts to
		// the test server.
		ACRA.getErrorReporter().setDefaultReportSenders();
		ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));

		Map<String, String> report = reportServer.nextReport(20000);
		// Stopped before the assertions, so a failing assertion does not leave the server running.
		reportServer.stop();
		assertNotNull("no report reached the server", report);
		// Comparing sorted sets ignores field order but fails on any extra or missing field.
		assertEquals(new TreeSet<String>(Arrays.asList("ANDROID_VERSION", "APP_VERSION_NAME", "BRAND", "PHONE_MODEL", "DISPLAY",
				"SHARED_PREFERENCES", "STACK_TRACE")), new TreeSet<String>(report.keySet()));
		assertTrue(report.get("STACK_TRACE").startsWith("java.lang.IllegalStateException: crash"));
		// The toast is polled up to 200 times, 10 ms apart, about two seconds, since ACRA shows it
		// from its own thread.
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++)
			Thread.sleep(10);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
	}
}
