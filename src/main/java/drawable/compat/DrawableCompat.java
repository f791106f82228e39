/*
 * Static pass-throughs that forward each call straight to the matching Drawable method. wrap hands
 * back its argument unchanged, and unwrap removes one WrappedDrawable layer when there is one.
 */
package drawable.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.WrappedDrawable;

public final class DrawableCompat {
    /**
     * Returns the wrapped drawable, or the given drawable itself if it is not wrapped.
     */
    public static <T extends Drawable> T unwrap(Drawable drawable) {
        // Only one layer is removed, and the cast to T is unchecked, so a wrong T fails where the
        // caller uses the result.
        return drawable instanceof WrappedDrawable ? (T) ((WrappedDrawable) drawable).getWrappedDrawable() :
                (T) drawable;
    }

    public static Drawable wrap(Drawable drawable) {
        // No wrapper is created, so unwrap on this result returns the same object unless it
        // already was a WrappedDrawable.
        return drawable;
    }

    public static boolean isAutoMirrored(Drawable drawable) {
        return drawable.isAutoMirrored();
    }

    public static void setAutoMirrored(Drawable drawable, boolean mirrored) {
        drawable.setAutoMirrored(mirrored);
    }

    public static void setHotspot(Drawable drawable, float x, float y) {
        drawable.setHotspot(x, y);
    }

    public static void setHotspotBounds(Drawable drawable, int left, int top,
                                        int right, int bottom) {
        drawable.setHotspotBounds(left, top, right, bottom);
    }

    public static boolean setLayoutDirection(Drawable drawable, int layoutDirection) {
        // Returns whatever the Drawable reports from its own setLayoutDirection.
        return drawable.setLayoutDirection(layoutDirection);
    }

    public static void setTint(Drawable drawable, int tintColor) {
        drawable.setTint(tintColor);
    }

    public static void setTintList(Drawable drawable, ColorStateList tint) {
        drawable.setTintList(tint);
    }

    public static void setTintMode(Drawable drawable, PorterDuff.Mode tintMode) {
        drawable.setTintMode(tintMode);
    }
}
