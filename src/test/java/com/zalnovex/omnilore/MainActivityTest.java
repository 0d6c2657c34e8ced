/*
 * Checks that the package's launch intent resolves to MainActivity. It then checks that launching
 * with that intent brings up a Capacitor bridge with a WebView and both plug-ins registered under
 * their ids.
 */
package com.zalnovex.omnilore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launchStartsTheBridgeWithBothPlugins() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails if the manifest does not make MainActivity the launcher entry.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

        MainActivity activity = Robolectric.<MainActivity>buildActivity(MainActivity.class, launch).setup().get();
        Bridge bridge = activity.getBridge();
        assertNotNull(bridge.getWebView());
        // getPlugin looks the plug-in up by its id; the instance check confirms which class serves
        // that id.
        assertTrue(bridge.getPlugin("ImeResize").getInstance() instanceof ImeResizePlugin);
        assertTrue(bridge.getPlugin("InstallReferrer").getInstance() instanceof InstallReferrerPlugin);
    }
}
