/*
 * Base font provider: it loads a Typeface by copying a resource or stream into a temp file from
 * TypefaceCompatUtil and reading it back, deleting that file on every outcome. The two list-based
 * creation methods throw here and are replaced by subclasses such as FontProviderApi29.
 * findBestFont chooses the FontInfo closest to a requested style by running a generic scorer
 * through an accessor interface.
 */
package font;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;

import androidx.core.graphics.TypefaceCompatUtil;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

class FontProviderBase {
    @SuppressLint("BanConcurrentHashMap")
    private ConcurrentHashMap<Long, FontFamilyFilesResourceEntry> fontCache = new ConcurrentHashMap();

    /**
     * Score is twice the weight distance plus 1 for an italic mismatch. Example for BOLD: an
     * upright 400 scores 600 and an italic 700 scores 1, so the italic 700 wins. Weight matters
     * more than slant.
     */
    private static <T> T findBestMatch(T[] array, int style, FontProviderBase.FontAttributeAccessor<T> accessor) {
        int goalWeight = (style & Typeface.BOLD) == 0 ? FontStyle.FONT_WEIGHT_NORMAL : FontStyle.FONT_WEIGHT_BOLD;
        boolean goalItalic = (style & Typeface.ITALIC) != 0;

        T result = null;
        int resultScore = Integer.MAX_VALUE;

        for (T entry : array) {
            int score = Math.abs(accessor.getWeight(entry) - goalWeight) * 2 + (accessor.isItalic(entry) != goalItalic ? 1 : 0);
            // The strict comparison keeps the earlier of two equal scores, and an empty array
            // gives null.
            if (result == null || resultScore > score) {
                result = entry;
                resultScore = score;
            }
        }

        return result;
    }

    protected Typeface createFromInputStream(Context context, InputStream stream) {
        File file = TypefaceCompatUtil.getTempFile(context);
        // getTempFile can return null, in which case no typeface is made.
        if (file == null) {
            return null;
        }

        try {
            // A failed copy gives null, and a RuntimeException from createFromFile is turned into
            // null as well.
            return TypefaceCompatUtil.copyToFile(file, stream) ? Typeface.createFromFile(file.getPath()) : null;
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            // The temp file is deleted whether loading succeeded or not.
            file.delete();
        }
    }

    /**
     * style and path are not used here.
     */
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        File file = TypefaceCompatUtil.getTempFile(context);
        if (file == null) {
            return null;
        }
        try {
            return TypefaceCompatUtil.copyToFile(file, resources, id) ? Typeface.createFromFile(file.getPath()) : null;
        } catch (RuntimeException ignored) {
            return null;
        } finally {
            file.delete();
        }
    }

    public Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry result, Resources resources, int style) {
        // Throws a NullPointerException; subclasses supply the real implementation.
        throw null;
    }

    public Typeface createFromFontFiles(Context context, CancellationSignal signal, FontInfo[] descriptorInfoArray, int style) {
        throw null;
    }

    // 寻找最适合的字体描述信息
    protected FontInfo findBestFont(FontInfo[] fonts, int style) {
        // Adapts FontInfo to the generic scorer in findBestMatch.
        return findBestMatch(fonts, style, new FontAttributeAccessor<FontInfo>() {
            @Override
            public int getWeight(FontInfo element) {
                return element.getWeight();
            }

            @Override
            public boolean isItalic(FontInfo element) {
                return element.isItalic();
            }
        });
    }

    /**
     * Lets findBestMatch read weight and slant from any font description type.
     */
    private interface FontAttributeAccessor<T> {
        int getWeight(T element);

        boolean isItalic(T element);
    }
}
