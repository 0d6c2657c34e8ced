package com.zalnovex.omnilore;

import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimationControlListener;
import android.view.WindowInsetsAnimationController;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsAnimationCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.getcapacitor.BridgeActivity;

import java.util.List;

public class MainActivity extends BridgeActivity {
    // True while an IME inset animation runs; onProgress owns the
    // padding then, and onEnd applies the settled insets.
    private boolean imeAnimating = false;
    // Last IME bottom inset seen on API 30–34.
    private int legacyImeBottom = 0;
    // IME bottom from the previous progress tick; reset per animation.
    private int prevImeBottom = -1;
    // IME height observed at rest, outside animations or at their
    // end; animated values are clamped against it.
    private int settledImeHeight = -1;
    // Set once a hide has been forced to finish immediately.
    private boolean imeHideSnap = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(InstallReferrerPlugin.class);
        registerPlugin(ImeResizePlugin.class);
        // Plugins must be registered before the bridge is created in super.onCreate.
        super.onCreate(savedInstanceState);

        // Android 15+: draw edge-to-edge and pad #content for the nav bar
        // and, when resizing is enabled, the IME.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            View content = findViewById(android.R.id.content);
            // Black behind the nav bar, with light nav bar icons.
            content.setBackgroundColor(Color.BLACK);
            new WindowInsetsControllerCompat(getWindow(), content)
                .setAppearanceLightNavigationBars(false);
            ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                // Record the IME height only when not mid-animation.
                int rawIme = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                // Animated frames report partial heights, so only a resting, non-zero IME height
                // becomes the clamp limit.
                if (!imeAnimating && rawIme > 0) settledImeHeight = rawIme;
                // If the target falls below the current padding while the
                // IME animates, apply it and finish the IME animation at
                // once through a zero-length controlled animation.
                if (imeAnimating && !imeHideSnap
                    && targetBottomInset(insets) < v.getPaddingBottom()) {
                    imeHideSnap = true;
                    applyBottomInsets(v, insets);
                    // Duration 0 with c.finish(false) makes the IME jump to its hidden end state,
                    // so onProgress stops shrinking the padding frame by frame.
                    getWindow().getInsetsController().controlWindowInsetsAnimation(
                        WindowInsets.Type.ime(), 0, null, null,
                        new WindowInsetsAnimationControlListener() {
                            @Override public void onReady(WindowInsetsAnimationController c, int types) { c.finish(false); }
                            @Override public void onCancelled(WindowInsetsAnimationController c) {}
                            @Override public void onFinished(WindowInsetsAnimationController c) {}
                        });
                }
                // Skip while animating — onProgress owns padding then.
                if (!imeAnimating) {
                    // Increases are applied after a post, from the root
                    // insets at that time; decreases apply immediately.
                    int bottomPadding = v.getPaddingBottom();
                    int nextBottomPadding = targetBottomInset(insets);
                    // A growing inset is read again on the next frame from the root insets, in
                    // case an animation has started since; if it has, onProgress owns the padding
                    // and the post does nothing.
                    if (nextBottomPadding > bottomPadding) {
                        v.post(() -> {
                            if (!imeAnimating) {
                                WindowInsetsCompat settled = ViewCompat.getRootWindowInsets(v);
                                if (settled != null) applyBottomInsets(v, settled);
                            }
                        });
                    } else {
                        applyBottomInsets(v, insets);
                    }
                }
                // Insets are returned unconsumed so child views still receive them.
                return insets;
            });
            // Follows IME animations frame by frame and pads #content
            // from the animated insets.
            ViewCompat.setWindowInsetsAnimationCallback(
                getWindow().getDecorView(),
                new WindowInsetsAnimationCompat.Callback(
                    WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_CONTINUE_ON_SUBTREE
                ) {
                    @Override
                    public void onPrepare(WindowInsetsAnimationCompat animation) {
                        // Only IME animations are tracked; nav or status bar animations leave the
                        // padding to the inset listener.
                        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                            imeAnimating = true;
                            prevImeBottom = -1;
                            imeHideSnap = false;
                        }
                    }

                    @Override
                    public WindowInsetsCompat onProgress(WindowInsetsCompat insets,
                                                         List<WindowInsetsAnimationCompat> running) {
                        if (imeAnimating && !imeHideSnap) {
                            int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                            // While the IME is closing, lead the padding by
                            // twice the drop since the previous tick.
                            int slide = 0;
                            if (prevImeBottom >= 0 && imeBottom < prevImeBottom) {
                                // Example: a drop from 600 to 560 px gives a slide of 80, so
                                // padding becomes 480 and the WebView grows ahead of the keyboard
                                // as it closes.
                                slide = (prevImeBottom - imeBottom) * 2;
                            }
                            prevImeBottom = imeBottom;
                            // Keeps an overshooting animated frame from padding past the resting
                            // keyboard height.
                            if (settledImeHeight > 0) imeBottom = Math.min(imeBottom, settledImeHeight);
                            Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                            // With gesture navigation the content draws under the handle, so no
                            // nav padding is kept.
                            int desiredBottom = isGestureNavigation() ? 0 : nav.bottom;
                            if (ImeResizePlugin.isEnabled()) {
                                // The nav padding is a floor, so a large slide never takes the
                                // padding below it.
                                desiredBottom = Math.max(desiredBottom, imeBottom - slide);
                            }
                            if (content.getPaddingBottom() != desiredBottom) {
                                content.setPadding(0, 0, 0, desiredBottom);
                            }
                        }
                        return insets;
                    }

                    @Override
                    public void onEnd(WindowInsetsAnimationCompat animation) {
                        if ((animation.getTypeMask() & WindowInsetsCompat.Type.ime()) != 0) {
                            imeAnimating = false;
                            imeHideSnap = false;
                            // Mirror the settled inset; the IME only counts
                            // when resizing is enabled.
                            WindowInsetsCompat insets =
                                ViewCompat.getRootWindowInsets(content);
                            if (insets != null) {
                                int imeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                                // Recomputed from root insets rather than the last progress frame,
                                // so the slide lead never survives into the settled state; a resting
                                // keyboard, even a taller one, becomes the new clamp limit.
                                if (imeBottom > 0) settledImeHeight = imeBottom;
                                applyBottomInsets(content, insets);
                            }
                        }
                    }
                });
        } else {
            View content = findViewById(android.R.id.content);
            Runnable reconcile = () -> applyLegacyNavPaddingIfCovered(content);
            // Re-checked on every layout, because the WebView's screen position decides whether
            // the nav bar covers it.
            content.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> reconcile.run());
            // The first check waits until after the first layout, once the WebView has a position
            // and height.
            content.post(reconcile);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ViewCompat.setOnApplyWindowInsetsListener(content, (v, insets) -> {
                    int nextLegacyImeBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
                    // Reconciles only when the IME height changes, since this listener also fires
                    // for unrelated inset changes.
                    if (nextLegacyImeBottom != legacyImeBottom) {
                        legacyImeBottom = nextLegacyImeBottom;
                        applyLegacyNavPaddingIfCovered(content);
                    }
                    return insets;
                });
            }
        }
    }

    private void applyLegacyNavPaddingIfCovered(View content) {
        View webView = getBridge() != null ? getBridge().getWebView() : null;
        if (webView == null || !(webView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) webView.getLayoutParams();
        int navBarHeight = navigationBarHeight();
        Point realSize = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(realSize);
        int[] webLocation = new int[2];
        webView.getLocationOnScreen(webLocation);
        // No nav bar resource means no covering, so nothing is changed.
        if (navBarHeight <= 0) return;
        // Covered when the WebView's bottom, including its margin, reaches past the middle of the
        // nav bar. Example: a 2400 px screen with a 126 px bar gives a threshold of 2337.
        boolean navCovered = webLocation[1] + webView.getHeight() + lp.bottomMargin > realSize.y - navBarHeight / 2;
        int desiredBottom = navCovered ? navBarHeight : 0;
        // With resizing enabled, reserve keyboard clearance; when the nav
        // bar is not covered, its height is left out of that clearance.
        if (ImeResizePlugin.isEnabled() && legacyImeBottom > 0) {
            // Example: with a 900 px IME and a 126 px bar, 774 px is reserved when the bar is not
            // covered, because the layout already ends above it.
            int keyboard = legacyImeBottom > navBarHeight ? legacyImeBottom - navBarHeight : 0;
            desiredBottom = navCovered ? Math.max(desiredBottom, legacyImeBottom) : Math.max(desiredBottom, keyboard);
        }
        // Returning early avoids a layout pass, which would fire the layout listener and call this
        // method again.
        if (lp.bottomMargin == desiredBottom) return;

        if (navCovered) {
            content.setBackgroundColor(Color.BLACK);
            new WindowInsetsControllerCompat(getWindow(), content).setAppearanceLightNavigationBars(false);
        }
        lp.bottomMargin = desiredBottom;
        // Setting the layout params again is what triggers the relayout with the new margin.
        webView.setLayoutParams(lp);
    }

    // Nav bar inset (zero with gesture navigation), or the IME inset if
    // larger while resizing is enabled.
    private int targetBottomInset(WindowInsetsCompat insets) {
        Insets nav = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
        Insets ime = insets.getInsets(WindowInsetsCompat.Type.ime());
        int navBottom = isGestureNavigation() ? 0 : nav.bottom;
        // The IME counts only when the plugin's flag is on; otherwise the keyboard overlaps the
        // content.
        return ImeResizePlugin.isEnabled() ? Math.max(navBottom, ime.bottom) : navBottom;
    }

    private void applyBottomInsets(View content, WindowInsetsCompat insets) {
        int bottomPadding = targetBottomInset(insets);
        if (content.getPaddingBottom() != bottomPadding) {
            content.setPadding(0, 0, 0, bottomPadding);
        }
    }

    private int navigationBarHeight() {
        int resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    private boolean isGestureNavigation() {
        int resourceId = getResources().getIdentifier("config_navBarInteractionMode", "integer", "android");
        // The value 2 is the platform's gesture-navigation mode; a missing resource counts as
        // button navigation.
        return resourceId > 0 && getResources().getInteger(resourceId) == 2;
    }
}
