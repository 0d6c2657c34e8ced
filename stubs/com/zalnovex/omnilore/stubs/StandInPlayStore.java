package com.zalnovex.omnilore.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Stand-in for the Play Store's install referrer service, which the Robolectric device lacks.
 * Absent until a test's own call to install() puts it on the device, where the real Install
 * Referrer library finds and binds it as it would the store; it then reports exactly the referrer
 * and timestamps it was given, or fails the referrer call after failReferrerCall().
 * Compiled for tests and the start only.
 */
public class StandInPlayStore extends IGetInstallReferrerService.Stub {
    private static final String PACKAGE = "com.android.vending";
    // The oldest Play Store version that serves install referrers.
    private static final long REFERRER_VERSION = 80837300;

    private final String referrer;
    private final long referrerClickSeconds;
    private final long installBeginSeconds;
    private volatile boolean failing;

    private StandInPlayStore(String referrer, long referrerClickSeconds, long installBeginSeconds) {
        this.referrer = referrer;
        this.referrerClickSeconds = referrerClickSeconds;
        this.installBeginSeconds = installBeginSeconds;
    }

    public static StandInPlayStore install(String referrer, long referrerClickSeconds, long installBeginSeconds) {
        StandInPlayStore store = new StandInPlayStore(referrer, referrerClickSeconds, installBeginSeconds);
        Application application = RuntimeEnvironment.getApplication();
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = PACKAGE;
        playStore.setLongVersionCode(REFERRER_VERSION);
        ComponentName service =
            new ComponentName(PACKAGE, "com.google.android.finsky.externalreferrer.GetInstallReferrerService");
        ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
        packageManager.installPackage(playStore);
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service,
            new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        shadowOf(application).setComponentNameAndServiceForBindService(service, store);
        return store;
    }

    public void failReferrerCall() {
        failing = true;
    }

    // The library's referrer call.
    @Override
    public Bundle c(Bundle request) throws RemoteException {
        if (failing) throw new RemoteException("The referrer call failed");
        Bundle details = new Bundle();
        details.putString("install_referrer", referrer);
        details.putLong("referrer_click_timestamp_seconds", referrerClickSeconds);
        details.putLong("install_begin_timestamp_seconds", installBeginSeconds);
        return details;
    }
}
