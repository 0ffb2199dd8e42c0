/*
 * Application subclass that starts ACRA crash reporting and owns the one Billing instance of the
 * process, which components reach through getBilling.
 */
package com.selridor.wallpaper.wildy;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * On a crash, ACRA sends the listed fields plus the "settings" shared preferences and shows a
 * toast.
 */
@ReportsCrashes(formKey = "",
        formUri = "http://reports.example/android/wildy/crashes/report.php?token=YOUR_TOKEN", mode = ReportingInteractionMode.TOAST, customReportContent = {
    ReportField.ANDROID_VERSION, ReportField.APP_VERSION_NAME, ReportField.BRAND,
    ReportField.PHONE_MODEL, ReportField.DISPLAY, ReportField.SHARED_PREFERENCES,
    ReportField.STACK_TRACE }, additionalSharedPreferences = "settings", resToastText = R.string.crash_toast_text)
public class Application extends android.app.Application {
    public static final String TAG = "WildyWallpaper";
    
    private Billing billing;   
    
    public void onCreate() {
        super.onCreate();

        // ACRA is started before Billing is built, so a crash while creating it is caught by the
        // reporter.
        ACRA.init(this);
        
        billing = new Billing(this);
    }
    
    public Billing getBilling() {
        return billing;
    }
    
    public void onTerminate() {
        super.onTerminate();
        
        // Disposes billing and drops the reference, so getBilling returns null afterwards.
        if (billing != null)
            billing.dispose();
        billing = null;
    }
    
}
