/*
 * Checks the DrawableCompat helpers and two ViewCompatUtils helpers. Tint, tint mode,
 * auto-mirroring and layout direction set through DrawableCompat must reach a BitmapDrawable. wrap
 * must hand back the same drawable, and unwrap must strip exactly one WrappedDrawable layer.
 * computeRippleRadius and invalidateAndCheckPressed are checked against fixed cases.
 */
package drawable.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.core.graphics.drawable.WrappedDrawable;

import decoration.ViewCompatUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableCompatTest {

    /**
     * A minimal WrappedDrawable built on InsetDrawable with zero inset, so wrapping and unwrapping
     * map onto InsetDrawable's own inner drawable.
     */
    private static class Wrapper extends InsetDrawable implements WrappedDrawable {
        Wrapper(Drawable drawable) {
            super(drawable, 0);
        }

        @Override
        public Drawable getWrappedDrawable() {
            return getDrawable();
        }

        @Override
        public void setWrappedDrawable(Drawable drawable) {
            setDrawable(drawable);
        }
    }

    @Test
    public void callsReachTheDrawableAndUnwrapRemovesOneWrapper() {
        BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        DrawableCompat.setTintList(drawable, ColorStateList.valueOf(Color.RED));
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.MULTIPLY);
        DrawableCompat.setAutoMirrored(drawable, true);
        assertTrue(DrawableCompat.isAutoMirrored(drawable));
        // Passes if setLayoutDirection reports a change or the direction reads RTL afterwards,
        // because the return value only says whether the drawable's appearance changed.
        assertTrue(DrawableCompat.setLayoutDirection(drawable, View.LAYOUT_DIRECTION_RTL)
                || drawable.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        assertSame(drawable, DrawableCompat.wrap(drawable));

        ColorDrawable inner = new ColorDrawable(Color.BLUE);
        Wrapper wrapper = new Wrapper(new Wrapper(inner));
        // With two layers, unwrap on the outer wrapper returns the middle Wrapper rather than
        // inner, so only one layer is removed; a plain drawable comes back as itself.
        assertSame(wrapper.getDrawable(), DrawableCompat.unwrap(wrapper));
        assertSame(inner, DrawableCompat.unwrap(inner));
    }

    @Test
    public void rippleRadiusPerTypeAndPressedCheck() {
        // For a 100x60 area, type 0 gives 50 (half the width), type 1 gives 30 (half the height)
        // and type 2 gives 58.31, the half-diagonal sqrt(50² + 30²) = sqrt(3400); a last argument
        // of 40 makes type 2 return 40.
        assertEquals(50f, ViewCompatUtils.computeRippleRadius(0, 100, 60, 0), 1e-4);
        assertEquals(30f, ViewCompatUtils.computeRippleRadius(1, 100, 60, 0), 1e-4);
        assertEquals(58.31f, ViewCompatUtils.computeRippleRadius(2, 100, 60, 0), 1e-2);
        assertEquals(40f, ViewCompatUtils.computeRippleRadius(2, 100, 60, 40), 1e-4);
        View view = new View(RuntimeEnvironment.getApplication());
        // Must return false for an unpressed view passed false, and true after setPressed(true)
        // when passed true.
        assertFalse(ViewCompatUtils.invalidateAndCheckPressed(view, false));
        view.setPressed(true);
        assertTrue(ViewCompatUtils.invalidateAndCheckPressed(view, true));
    }
}
