/*
 * Tests IconTools' mapping from Chinese type names to English folder names, its icon lookup under
 * assets/icons/<folder>/, the empty result for an unknown folder, and that BitmapUtil returns null
 * for a file that is not an image.
 */
package tech.calnevia.sopu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tech.calnevia.sopu.utils.BitmapUtil;

@RunWith(RobolectricTestRunner.class)
public class IconToolsTest {

    @Test
    public void typeNamePicksTheFirstMatchingFolder() {
        assertEquals("violin", IconTools.getTypeEn("小提琴谱"));
        // A name holding both 吉他 and 钢琴 maps to guitar; names that match no folder fall back to
        // "others".
        assertEquals("guitar", IconTools.getTypeEn("吉他钢琴谱"));
        assertEquals("others", IconTools.getTypeEn("简谱"));
        assertEquals("others", IconTools.getTypeEn("未知"));
    }

    @Test
    public void iconComesFromTheTypeFolderInAssets() {
        Context context = RuntimeEnvironment.getApplication();
        String icon = IconTools.getIcon(IconTools.getTypeEn("钢琴谱"), context);
        assertTrue(icon, icon.startsWith("icons/piano/"));
        assertNotNull(IconTools.getAssetImg(context, icon));
        // A folder that does not exist gives an empty path rather than an error.
        assertEquals("", IconTools.getIcon("nosuchfolder", context));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUndecodableFileDecodesToNull() {
        // pom.xml is a text file in the working directory; native graphics mode lets real decoding
        // run and fail.
        assertNull(BitmapUtil.decodeSampledBitmap("pom.xml"));
    }
}
