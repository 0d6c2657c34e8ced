/*
 * Runs this single Robolectric test from a plain main method, printing each failure's trace and
 * exiting with 0 on success and 1 otherwise.
 */
package com.zalnovex.omnilore.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.getcapacitor.Bridge;
import com.zalnovex.omnilore.MainActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app: MainActivity launched as Android launches it, on the Robolectric device with the
 * stand-ins of this folder, then reports what came up.
 * Run with: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        MainActivity activity = Robolectric.<MainActivity>buildActivity(MainActivity.class, launch).setup().get();
        Bridge bridge = activity.getBridge();
        System.out.println(activity.getTitle() + " started: " + activity.getClass().getSimpleName()
            + " resumed, WebView at " + shadowOf(bridge.getWebView()).getLastLoadedUrl()
            + ", plugins ImeResize=" + (bridge.getPlugin("ImeResize") != null)
            + " InstallReferrer=" + (bridge.getPlugin("InstallReferrer") != null));
    }
}
