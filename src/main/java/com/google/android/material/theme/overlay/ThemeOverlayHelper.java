package com.google.android.material.theme.overlay;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class ThemeOverlayHelper {

    /** Styleable values for {@link #ANDROID_THEME_ATTRS}. */
    private static final int ANDROID_THEME_ATTR_INDEX_THEME = 0,
            ANDROID_THEME_ATTR_INDEX_THEME_OVERLAY = 1;
    /** Additional theming attributes used to supersede {@code android:theme}. */
    private static final int[] ANDROID_THEME_ATTRS =
            new int[] {android.R.attr.theme, R.attr.theme};

    /** Style attributes used to create and style MaterialThemeOverlay context wrappers. */
    private static final int[] MATERIAL_OVERLAY_ATTRS = new int[] {R.attr.materialThemeOverlay};

    /**
     * Reads the view's own theme from the attribute set. android:theme wins over the app theme
     * attribute, and 0 means neither is set.
     */
    private static int getAndroidThemeId(
            Context context, AttributeSet attributeSet) {
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, ANDROID_THEME_ATTRS);
        int androidThemeId = typedArray.getResourceId(ANDROID_THEME_ATTR_INDEX_THEME, 0);
        int appCompatThemeId = typedArray.getResourceId(ANDROID_THEME_ATTR_INDEX_THEME_OVERLAY, 0);
        typedArray.recycle();

        return androidThemeId == 0 ? appCompatThemeId : androidThemeId;
    }

    /**
     * Resolves materialThemeOverlay from the attribute set first, then defStyleAttr, then
     * defStyleRes. Returns 0 when all of them leave it unset.
     */
    private static int getOverlayThemeId(
            Context context,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        TypedArray typedArray =
                context.obtainStyledAttributes(attributeSet, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
        int id = typedArray.getResourceId(0, 0);
        typedArray.recycle();

        return id;
    }

    /**
     * If the passed {@code context}'s theme contains a non-null theme value for
     * {@code R.attr.materialThemeOverlay} and the context is not already wrapped with it, this
     * returns a new context wrapper with the theme overlaid. Otherwise, the method returns the
     * passed {@code context}.
     */
    public static Context wrapWithOverlay(
            Context context,
            AttributeSet attributeSet,
            int defStyleAttr,
            int defStyleRes) {
        int overlayThemeId = getOverlayThemeId(context, attributeSet, defStyleAttr, defStyleRes);
        // Skipping a context that already carries this overlay keeps repeated inflation from
        // stacking identical wrappers.
        boolean isAlreadyWrapped = context instanceof ContextThemeWrapper
                && ((ContextThemeWrapper) context).getThemeResId() == overlayThemeId;

        if (overlayThemeId == 0 || isAlreadyWrapped) {
            return context;
        }

        Context wrappedContext = new ContextThemeWrapper(context, overlayThemeId);
        int androidThemeId = getAndroidThemeId(context, attributeSet);

        if (androidThemeId != 0) {
            // The overlay is applied first, then the view's own theme with force=true, so explicit
            // android:theme values override the overlay.
            wrappedContext.getTheme().applyStyle(androidThemeId, true);
        }

        return wrappedContext;
    }
}
