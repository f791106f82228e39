/*
 * Checks FontProviderApi29's three ways of building a Typeface: from a classpath font stream, from
 * content-provider font files chosen by requested style, and from resource ids. The nested Fonts
 * provider backs the content-URI case by serving files that the second test first copies into the
 * app's files folder, so the FontInfo URIs only resolve after that copy. Both resource-based paths
 * are expected to yield null rather than throw.
 */
package font;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final FontProviderApi29 provider = new FontProviderApi29();

    /**
     * Reads from the test classpath under fonts/; getResourceAsStream returns null when no such
     * resource exists.
     */
    private static InputStream font(String name) {
        return FontProviderTest.class.getClassLoader().getResourceAsStream("fonts/" + name);
    }

    /** Serves font files from the app's files folder. */
    public static class Fonts extends ContentProvider {
        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                return ParcelFileDescriptor.open(new File(getContext().getFilesDir(),
                        uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                // A file absent from the folder yields a null descriptor instead of an exception.
                return null;
            }
        }

        /**
         * Only openFile does real work; the remaining provider operations are no-ops returning
         * empty values.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void typefaceFromAStream() {
        Typeface typeface = provider.createFromInputStream(context, font("Roboto-Regular.ttf"));
        assertNotNull(typeface);
    }

    @Test
    public void closestWeightAndStyleFromProviderFiles() throws Exception {
        Robolectric.setupContentProvider(Fonts.class, "fonts.test");
        String[] names = {"Roboto-Regular.ttf", "Roboto-Bold.ttf", "Roboto-Italic.ttf"};
        FontInfo[] infos = new FontInfo[names.length];
        int[] weights = {400, 700, 400};
        for (int i = 0; i < names.length; i++) {
            // Each font is copied into filesDir under its own name, which is exactly the last path
            // segment the provider looks up.
            try (InputStream in = font(names[i]);
                    FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), names[i]))) {
                in.transferTo(out);
            }
            // FontInfo takes URI, collection index 0, weight, italic flag and result code 0; only
            // the third entry is italic, so the set is regular 400, bold 700 and italic 400.
            infos[i] = new FontInfo(Uri.parse("content://fonts.test/" + names[i]), 0, weights[i], i == 2, 0);
        }
        // No cancellation signal is passed. From the same three files, BOLD must pick the 700
        // entry and ITALIC the italic one.
        Typeface bold = provider.createFromFontFiles(context, null, infos, Typeface.BOLD);
        assertEquals(700, bold.getWeight());
        Typeface italic = provider.createFromFontFiles(context, null, infos, Typeface.ITALIC);
        assertEquals(true, italic.isItalic());
    }

    @Test
    public void missingFontResourcesGiveNoTypeface() {
        // The resource-id path and the font-family-entry path must each return null rather than
        // throw.
        assertNull(provider.createFromResource(context, context.getResources(), 0x7f7f0001, null, 0));
        // One entry: file name, weight 400, not italic, no variation settings, collection index 0,
        // and a resource id.
        FontFamilyFilesResourceEntry family = new FontFamilyFilesResourceEntry(
                new FontFileResourceEntry[] {
                        new FontFileResourceEntry("missing.ttf", 400, false, null, 0, 0x7f7f0002)});
        assertNull(provider.createFromFontInfo(context, family, context.getResources(), 0));
    }
}
