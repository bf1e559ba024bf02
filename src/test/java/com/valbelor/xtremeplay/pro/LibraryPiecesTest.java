/*
 * Tests two library helpers in isolation, with only the application context: Material's
 * ThemeOverlayHelper.wrapWithOverlay, given the colored BottomAppBar style, and OneSignal's
 * ReceiverUtils.hasBroadcastReceiver, asked before and after a receiver is registered with the
 * shadow package manager.
 */
package com.valbelor.xtremeplay.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.theme.overlay.ThemeOverlayHelper;
import com.onesignal.badge.receiver.ReceiverUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private static final int COLORED_BAR = com.google.android.material.R.style.Widget_MaterialComponents_BottomAppBar_Colored;
    private static final int PRIMARY_OVERLAY = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_BottomAppBar_Primary;

    @Test
    public void wrapWithOverlayAppliesTheStylesOverlayOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // With no attributes and no default style attribute, the overlay comes from the style
        // alone.
        Context wrapped = ThemeOverlayHelper.wrapWithOverlay(app, null, 0, COLORED_BAR);
        assertEquals(PRIMARY_OVERLAY, ((ContextThemeWrapper) wrapped).getThemeResId());
        // Wrapping a context that already has this overlay returns it unchanged, so overlays are
        // not stacked.
        assertSame(wrapped, ThemeOverlayHelper.wrapWithOverlay(wrapped, null, 0, COLORED_BAR));
        // Style 0 gives no overlay, and the context itself comes back.
        assertSame(app, ThemeOverlayHelper.wrapWithOverlay(app, null, 0, 0));

        // The view's own android:theme is applied over the overlay.
        AttributeSet ownTheme = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.theme, "@style/ThemeOverlay.MaterialComponents.BottomAppBar.Surface").build();
        TypedValue value = new TypedValue();
        // actionMenuTextColor then resolves to the Surface overlay's medium-emphasis on-surface
        // colour rather than the Primary one.
        ThemeOverlayHelper.wrapWithOverlay(app, ownTheme, 0, COLORED_BAR).getTheme()
                .resolveAttribute(androidx.appcompat.R.attr.actionMenuTextColor, value, true);
        assertEquals(com.google.android.material.R.color.material_on_surface_emphasis_medium, value.resourceId);
    }

    @Test
    public void hasBroadcastReceiverOnlyWhenOneResolves() {
        Application app = RuntimeEnvironment.getApplication();
        Intent badge = new Intent("org.example.BADGE_COUNT_UPDATE");
        // Nothing installed handles the action yet, so false.
        assertFalse(ReceiverUtils.hasBroadcastReceiver(app, badge));
        ComponentName receiver = new ComponentName("org.example.launcher", "org.example.launcher.BadgeReceiver");
        // Both calls are needed: the receiver only resolves for the intent once it has a filter
        // for the action.
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiver, new IntentFilter(badge.getAction()));
        assertTrue(ReceiverUtils.hasBroadcastReceiver(app, badge));
    }
}
