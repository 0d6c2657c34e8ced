/*
 * Checks how the ImeResize plug-in pads the bottom of the activity's content view for the keyboard
 * on a Robolectric device. Each test starts the activity with a three-button navigation bar, so
 * the padding at rest is the nonzero nav bar inset. It then switches resizing on or off through
 * WebLayer.call, as the page would. Keyboard insets arrive either as a settled insets state from
 * showKeyboard or as animation frames: startKeyboardAnimation, then progress, then the decor's
 * animation end.
 */
package com.zalnovex.omnilore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.InsetsSource;
import android.view.InsetsState;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.WindowInsets;
import android.view.WindowInsetsAnimation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

// Tall enough for a 600 px keyboard.
@Config(qualifiers = "h1000dp")
@RunWith(RobolectricTestRunner.class)
public class ImeResizeTest {
    private MainActivity activity;
    private View decor;
    private View content;
    /**
     * Bottom inset of the navigation bar in pixels, read after start-up; it is the expected
     * padding whenever the keyboard must not count.
     */
    private int navBar;

    @Before
    public void startWithButtonNavigation() throws Exception {
        // Robolectric's SystemUi is package-private: show its three-button navigation bar.
        Class<?> systemUi = Class.forName("org.robolectric.shadows.SystemUi");
        Method forDefaultDisplay = systemUi.getMethod("systemUiForDefaultDisplay");
        Field threeButtons = systemUi.getField("THREE_BUTTON_NAVIGATION");
        // The setter's parameter type comes from the constant's own field, so the package-private
        // enum never has to be named in code.
        Method setNavigation = systemUi.getMethod("setNavigationBarBehavior", threeButtons.getType());
        for (AccessibleObject member : new AccessibleObject[] {forDefaultDisplay, threeButtons, setNavigation}) {
            member.setAccessible(true);
        }
        // The lookup method is static, hence the null receiver; the bar is switched on before the
        // activity is built, so its first insets already include it.
        setNavigation.invoke(forDefaultDisplay.invoke(null), threeButtons.get(null));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        decor = activity.getWindow().getDecorView();
        content = activity.findViewById(android.R.id.content);
        // Runs the queued insets dispatch, so the root insets and the content padding reflect the
        // bar before navBar is read.
        shadowOf(Looper.getMainLooper()).idle();
        navBar = decor.getRootWindowInsets().getInsets(WindowInsets.Type.navigationBars()).bottom;
    }

    @After
    public void resizingOff() throws Exception {
        WebLayer.call(activity, "ImeResize", "set", "{\"enabled\":false}");
    }

    @Test
    public void setFromTheWebLayerPadsForTheKeyboard() throws Exception {
        // Without a visible bar every navBar comparison below would pass trivially against zero.
        assertTrue(navBar > 0);
        assertEquals(navBar, content.getPaddingBottom());
        // Shown while resizing is still off, so the enable call must pick up a keyboard that is
        // already up, with no new insets event.
        showKeyboard(600);

        JSONObject reply = WebLayer.call(activity, "ImeResize", "set", "{\"enabled\":true}");
        assertTrue(reply.getBoolean("success"));
        assertEquals(600, content.getPaddingBottom());

        WebLayer.call(activity, "ImeResize", "set", "{\"enabled\":false}");
        assertEquals(navBar, content.getPaddingBottom());
    }

    @Test
    public void withoutEnabledResizingIsOffAndTheKeyboardNeverPads() throws Exception {
        WebLayer.call(activity, "ImeResize", "set", "{\"enabled\":true}");
        showKeyboard(600);
        assertEquals(600, content.getPaddingBottom());

        // Options without an enabled key switch resizing off, just as false does.
        JSONObject reply = WebLayer.call(activity, "ImeResize", "set", "{}");
        assertTrue(reply.getBoolean("success"));
        assertEquals(navBar, content.getPaddingBottom());

        // Once resizing is off, neither animation frames nor the end of the animation may pad for
        // the keyboard.
        WindowInsetsAnimation animation = startKeyboardAnimation();
        progress(animation, 600);
        assertEquals(navBar, content.getPaddingBottom());
        decor.dispatchWindowInsetsAnimationEnd(animation);
        assertEquals(navBar, content.getPaddingBottom());
        assertEquals(Color.BLACK, ((ColorDrawable) content.getBackground()).getColor());
    }

    @Test
    public void animationLeadsTheClosingKeyboardWithinNavBarAndRestingHeight() throws Exception {
        WebLayer.call(activity, "ImeResize", "set", "{\"enabled\":true}");
        showKeyboard(600);

        WindowInsetsAnimation animation = startKeyboardAnimation();
        progress(animation, 600);
        assertEquals(600, content.getPaddingBottom());
        progress(animation, 560);
        // At a keyboard of 560 the padding is already 480, below the keyboard, so the content
        // moves ahead of the closing keyboard.
        assertEquals(480, content.getPaddingBottom());
        progress(animation, 700);
        // A frame above the resting 600 is capped at 600.
        assertEquals(600, content.getPaddingBottom());
        progress(animation, 30);
        // A nearly closed keyboard of 30 still leaves the padding at the nav bar inset, not below
        // it.
        assertEquals(navBar, content.getPaddingBottom());

        // The keyboard still rests at 600 in the root insets.
        decor.dispatchWindowInsetsAnimationEnd(animation);
        assertEquals(600, content.getPaddingBottom());

        // A taller keyboard layout shown later rests at its own height.
        animation = startKeyboardAnimation();
        // Raised after the animation started; the bounds still end at 600, so the final 800 must
        // come from the root insets.
        showKeyboard(800);
        progress(animation, 800);
        decor.dispatchWindowInsetsAnimationEnd(animation);
        assertEquals(800, content.getPaddingBottom());
    }

    /**
     * Dispatches prepare and then start for an IME animation bounded from no inset up to 600 px,
     * and returns it for progress and the end dispatch.
     */
    private WindowInsetsAnimation startKeyboardAnimation() {
        WindowInsetsAnimation animation = new WindowInsetsAnimation(WindowInsets.Type.ime(), null, 250);
        decor.dispatchWindowInsetsAnimationPrepare(animation);
        decor.dispatchWindowInsetsAnimationStart(animation,
            new WindowInsetsAnimation.Bounds(Insets.NONE, Insets.of(0, 0, 0, 600)));
        return animation;
    }

    /**
     * Sends one animation frame that carries the given keyboard inset together with the nav bar
     * inset.
     */
    private void progress(WindowInsetsAnimation animation, int keyboard) {
        WindowInsets frame = new WindowInsets.Builder()
            .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, keyboard))
            .setInsets(WindowInsets.Type.navigationBars(), Insets.of(0, 0, 0, navBar))
            .build();
        decor.dispatchWindowInsetsAnimationProgress(frame, List.of(animation));
    }

    /**
     * Makes the keyboard rest at the given height in the view root's insets state, which the
     * plug-in reads at the end of an animation and when it is enabled.
     */
    private void showKeyboard(int height) {
        ViewRootImpl root = content.getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        Rect display = state.getDisplayFrame();
        InsetsSource ime = state.getOrCreateSource(InsetsSource.ID_IME, WindowInsets.Type.ime());
        // Covers the bottom height pixels of the display frame; for example, height 600 on a frame
        // bottom of 2000 spans 1400 to 2000.
        ime.setFrame(display.left, display.bottom - height, display.right, display.bottom);
        ime.setVisible(true);
        root.getInsetsController().onStateChanged(state);
        // Lets the dispatch of the new state reach the content view before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
