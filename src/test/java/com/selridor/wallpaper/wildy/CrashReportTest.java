package com.selridor.wallpaper.wildy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.EnumSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

	@Test
	public void aCrashShowsTheToastAndBuildsAReportWithTheListedFields() throws Exception {
		assertSame(ACRA.getErrorReporter(), Thread.getDefaultUncaughtExceptionHandler());
		assertEquals(ReportingInteractionMode.TOAST, ACRA.getConfig().mode());
		assertEquals(R.string.crash_toast_text, ACRA.getConfig().resToastText());

		// The report server is the maker's: the report stays here.
		final BlockingQueue<CrashReportData> reports = new ArrayBlockingQueue<CrashReportData>(1);
		ACRA.getErrorReporter().setReportSender(new ReportSender() {
			public void send(CrashReportData report) {
				reports.add(report);
			}
		});
		ACRA.getErrorReporter().handleException(new IllegalStateException("crash"));

		CrashReportData report = reports.poll(20, TimeUnit.SECONDS);
		assertTrue(report.keySet().containsAll(EnumSet.of(ReportField.ANDROID_VERSION, ReportField.APP_VERSION_NAME, ReportField.BRAND,
				ReportField.PHONE_MODEL, ReportField.DISPLAY, ReportField.SHARED_PREFERENCES, ReportField.STACK_TRACE)));
		for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++)
			Thread.sleep(10);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.crash_toast_text), ShadowToast.getTextOfLatestToast());
	}
}
