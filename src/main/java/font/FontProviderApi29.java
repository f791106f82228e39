/*
 * Creates Typefaces with the platform Font and FontFamily builders from three sources: font family
 * resource entries, font files opened through a ContentResolver, and a single font resource. Each
 * list method gathers its loaded fonts into one FontFamily, skips entries that fail with
 * IOException, and returns null when no font loads or any other exception escapes. The requested
 * style bits become a FontStyle, and CustomFallbackBuilder picks the closest font in the family
 * for it. findBestFont always throws on this path.
 */
package font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.IOException;

public class FontProviderApi29 extends FontProviderBase {
    @Override
    public Typeface createFromFontInfo(Context context, FontFamilyFilesResourceEntry result, Resources resources, int style) {
        try {
            // Stays null until the first font loads, because FontFamily.Builder needs a font in
            // its constructor; every later font goes through addFont.
            FontFamily.Builder builder = null;

            for (FontFileResourceEntry fontFileInfo : result.getEntries()) {
                try {
                    Font font = new Font.Builder(resources, fontFileInfo.getResourceId())
                            .setWeight(fontFileInfo.getWeight())
                            .setSlant(fontFileInfo.isItalic() ? 1 : 0)
                            .setTtcIndex(fontFileInfo.getTtcIndex())
                            .setFontVariationSettings(fontFileInfo.getVariationSettings())
                            .build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {

                }
            }

            // Null when the entry list is empty or every entry failed to load.
            if (builder == null) {
                return null;
            }
            // Example: style BOLD|ITALIC gives weight 700 with italic slant, and style 0 gives
            // weight 400 upright.
            FontStyle fontStyle = new FontStyle(
                    (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL,
                    (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT
            );
            return new Typeface.CustomFallbackBuilder(builder.build()).setStyle(fontStyle).build();
        } catch (Exception ignored) {

        }
        return null;
    }

    @Override
    public Typeface createFromFontFiles(Context context, CancellationSignal signal, FontInfo[] descriptorInfoArray, int style) {
        FontFamily.Builder builder = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            for (FontInfo entry : descriptorInfoArray) {
                // The descriptor is closed after each font is built, and a null descriptor is
                // skipped. If the signal cancels the open, the resulting
                // OperationCanceledException is a RuntimeException and reaches the outer catch, so
                // the method returns null.
                try (ParcelFileDescriptor file = resolver.openFileDescriptor(entry.getUri(), "r", signal)) {
                    if (file == null) {
                        continue;
                    }
                    Font font = new Font.Builder(file)
                            .setWeight(entry.getWeight())
                            .setSlant(entry.isItalic() ? 1 : 0)
                            .setTtcIndex(entry.getTtcIndex())
                            .build();
                    if (builder == null) {
                        builder = new FontFamily.Builder(font);
                    } else {
                        builder.addFont(font);
                    }
                } catch (IOException ignored) {

                }
            }
            if (builder == null) {
                return null;
            }
            FontStyle fontStyle = new FontStyle(
                    (style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD : FontStyle.FONT_WEIGHT_NORMAL,
                    (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT
            );
            return new Typeface.CustomFallbackBuilder(builder.build())
                    .setStyle(fontStyle)
                    .build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    public Typeface createFromResource(Context context, Resources resources, int id, String path, int style) {
        try {
            Font font = new Font.Builder(resources, id).build();
            FontFamily fontFamily = new FontFamily.Builder(font).build();
            // The typeface takes the style stored in the font itself; the style and path arguments
            // are not read.
            return new Typeface.CustomFallbackBuilder(fontFamily).setStyle(font.getStyle()).build();
        } catch (Exception ignored) {
            return null;
        }
    }

    @Override
    protected FontInfo findBestFont(FontInfo[] fonts, int style) {
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
