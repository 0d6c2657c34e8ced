package com.zalnovex.omnilore.stubs;

import android.content.pm.PackageInfo;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the device's WebView provider, which the Robolectric device lacks: it names a
 * current WebView package for Capacitor's version check and hands out a ServiceWorkerController.
 * Registered for every Robolectric run in robolectric.properties; compiled for tests and the
 * start only.
 */
@Implements(WebView.class)
public class StandInWebViewProvider extends ShadowWebView {
    @Implementation
    protected static PackageInfo getCurrentWebViewPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.android.webview";
        // A current WebView's major version, above Capacitor's minimum.
        info.versionName = "130.0";
        return info;
    }

    @Implements(ServiceWorkerController.class)
    public static class StandInServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            // Returns null settings and drops the client; Android's controller returns settings
            // and uses the client.
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {
                }
            };
        }
    }
}
