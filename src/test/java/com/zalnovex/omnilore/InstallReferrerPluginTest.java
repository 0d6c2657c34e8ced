package com.zalnovex.omnilore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnovex.omnilore.stubs.StandInPlayStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void getReferrerDetailsPassesOnWhatThePlayStoreReports() throws Exception {
        StandInPlayStore.install("utm_source=newsletter&utm_medium=email", 1714000000L, 1714000042L);

        // The library's disconnect after endConnection must not settle the call a second time.
        JSONObject reply = getReferrerDetails();
        assertTrue(reply.getBoolean("success"));
        JSONObject data = reply.getJSONObject("data");
        assertEquals("utm_source=newsletter&utm_medium=email", data.getString("installReferrer"));
        // The bundle's timestamps come back under camel-case names, unchanged, as seconds.
        assertEquals(1714000000L, data.getLong("referrerClickTimestampSeconds"));
        assertEquals(1714000042L, data.getLong("installBeginTimestampSeconds"));
    }

    @Test
    public void withoutAPlayStoreTheCallIsRejectedAsNotSupported() throws Exception {
        JSONObject reply = getReferrerDetails();
        assertFalse(reply.getBoolean("success"));
        assertEquals("install_referrer_unavailable_2", reply.getJSONObject("error").getString("message"));
    }

    @Test
    public void aFailingReferrerCallIsRejectedAndEndsTheConnection() throws Exception {
        StandInPlayStore.install("utm_source=newsletter", 1714000000L, 1714000042L).failReferrerCall();

        JSONObject reply = getReferrerDetails();
        assertFalse(reply.getBoolean("success"));
        assertEquals("install_referrer_error", reply.getJSONObject("error").getString("message"));
        // Exactly one unbound connection shows the plug-in ended its connection to the service
        // after the failure.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
    }

    private JSONObject getReferrerDetails() throws Exception {
        return WebLayer.call(activity, "InstallReferrer", "getReferrerDetails", "{}");
    }
}
