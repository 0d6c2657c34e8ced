package com.zalnovex.omnilore;

import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import androidx.core.view.ViewCompat;

import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

// Lets the web layer switch keyboard resizing on or off. Off leaves the
// WebView in place under the keyboard; on reserves the keyboard's space.
// Below API 30 this is done through the soft input mode; MainActivity
// reads the flag when padding for the IME.
@CapacitorPlugin(name = "ImeResize")
public class ImeResizePlugin extends Plugin {
    /**
     * Static so MainActivity can read it without a plugin instance; volatile because set() writes
     * it on the bridge thread while inset callbacks read it on the UI thread.
     */
    private static volatile boolean enabled = false;

    static boolean isEnabled() { return enabled; }

    @PluginMethod
    public void set(PluginCall call) {
        Boolean on = call.getBoolean("enabled");
        // A missing or non-boolean "enabled" turns resizing off rather than failing the call.
        enabled = on != null && on;
        getActivity().runOnUiThread(() -> {
            // From API 30 the inset listeners in MainActivity apply the flag, so the soft input
            // mode only changes below it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                getActivity().getWindow().setSoftInputMode(
                    enabled ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                            : WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            // Re-dispatch insets so the inset listeners re-run under
            // the new flag immediately.
            View content = getActivity().findViewById(android.R.id.content);
            if (content != null) ViewCompat.requestApplyInsets(content);
        });
        // Resolves before the UI-thread work runs, so the caller is not told the padding has
        // already changed.
        call.resolve();
    }
}
