/*
 * Fetches the app's install referrer for the web layer. Each call opens its own referrer client
 * connection, and whichever listener callback fires first settles the call. A shared flag makes
 * sure the call is resolved or rejected once and lets only that callback end the connection. A
 * successful setup returns the referrer string and two timestamps in seconds, while a non-OK code
 * or an exception rejects.
 */
package com.zalnovex.omnilore;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.util.concurrent.atomic.AtomicBoolean;

@CapacitorPlugin(name = "InstallReferrer")
public class InstallReferrerPlugin extends Plugin {
    @PluginMethod
    public void getReferrerDetails(PluginCall call) {
        InstallReferrerClient client = InstallReferrerClient.newBuilder(getContext()).build();
        // Shared by both callbacks; compareAndSet lets only the first one to fire settle the call,
        // so a later callback neither resolves nor rejects again.
        AtomicBoolean settled = new AtomicBoolean(false);

        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // A setup result after a disconnect is ignored; the disconnect has already ended
                // the connection.
                if (!settled.compareAndSet(false, true)) return;
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                        ReferrerDetails details = client.getInstallReferrer();
                        JSObject result = new JSObject();
                        result.put("installReferrer", details.getInstallReferrer());
                        result.put("referrerClickTimestampSeconds", details.getReferrerClickTimestampSeconds());
                        result.put("installBeginTimestampSeconds", details.getInstallBeginTimestampSeconds());
                        call.resolve(result);
                    } else {
                        // The response code is appended to the message, so a code of 2 gives
                        // "install_referrer_unavailable_2".
                        call.reject("install_referrer_unavailable_" + responseCode);
                    }
                } catch (Exception err) {
                    call.reject("install_referrer_error", err);
                } finally {
                    // Runs after resolve, reject or a thrown exception alike, so every setup
                    // outcome closes the connection.
                    client.endConnection();
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                if (settled.compareAndSet(false, true)) {
                    call.reject("install_referrer_service_disconnected");
                    client.endConnection();
                }
            }
        });
    }
}
