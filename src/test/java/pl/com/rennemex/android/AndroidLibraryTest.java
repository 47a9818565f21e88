/*
 * Robolectric tests for three areas: AndroidXml tag formatting and XSLT transformation, the two
 * decimal input filters working together on one EditText, and Camera's back-facing camera lookup.
 * The XSLT test reads its stylesheet through a context built by contextWithAsset. The camera test
 * adds cameras to the shadow CameraManager one at a time and checks the answer after each one.
 */
package pl.com.rennemex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.InputFilter;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;

@RunWith(RobolectricTestRunner.class)
public class AndroidLibraryTest {
    /**
     * The html output method means the transformed result carries no XML declaration, so it can be
     * compared as a plain paragraph.
     */
    private static final String XSL = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
            + "<xsl:output method='html'/>"
            + "<xsl:template match='/invoice'><p><xsl:value-of select='number'/></p></xsl:template>"
            + "</xsl:stylesheet>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void asTagForms() {
        assertEquals("<a>x</a>", AndroidXml.asTag("a", "x"));
        // Empty text gives a self-closing tag, and so does null text.
        assertEquals("<a />", AndroidXml.asTag("a", ""));
        // With an indent argument, the tag is prefixed by the indent and ends with a newline.
        assertEquals("  <a />\n", AndroidXml.asTag("a", null, "  "));
        // A fourth argument replaces the newline that would otherwise end the tag.
        assertEquals("\t<a>x</a>;", AndroidXml.asTag("a", "x", "\t", ";"));
    }

    @Test
    public void xmlTransformationWithStylesheetFromAssets() throws Exception {
        Context withAsset = contextWithAsset("invoice.xsl", XSL);
        String xml = "<invoice><number>FV/1/2025</number></invoice>";
        assertEquals("<p>FV/1/2025</p>", AndroidXml.xmlTransformation(withAsset, "invoice.xsl", xml).trim());
        // With a null stylesheet name, the XML comes back unchanged.
        assertEquals(xml, AndroidXml.xmlTransformation(withAsset, null, xml));

        File in = folder.newFile("invoice.xml"), out = new File(folder.getRoot(), "invoice.html");
        Files.writeString(in.toPath(), xml);
        // The file overload writes its result to out instead of returning it.
        AndroidXml.xmlTransformation(withAsset, "invoice.xsl", in, out);
        assertEquals("<p>FV/1/2025</p>", Files.readString(out.toPath()).trim());
    }

    /**
     * The build packs no assets into the resources apk, so the stylesheet comes from a zip with an
     * assets/ folder, opened the way the app's AssetManager opens its apk.
     */
    private Context contextWithAsset(String name, String text) throws Exception {
        // newFile throws if the file already exists, so this helper can run only once per test.
        File zip = folder.newFile("assets.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("assets/" + name));
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        // Only getAssets is overridden; every other call goes to the application context.
        return new ContextWrapper(context) {
            @Override
            public AssetManager getAssets() { return assets; }
        };
    }

    @Test
    public void decimalFiltersLimitDigitsAroundThePoint() {
        EditText edit = new EditText(context);
        edit.setFilters(new InputFilter[]{new InputFilterBeforeDecimalPoint(3), new InputFilterAfterDecimalPoint(2)});
        // Trace: "12" passes and "," counts as the decimal point. "5" and "6" pass. "7" and "8"
        // would be third decimals, "." would be a second point, and "9" would again be a third
        // decimal, so all are refused.
        for (char c : "12,5678.9".toCharArray()) edit.getText().append(c);
        assertEquals("12,56", edit.getText().toString()); // a 3rd decimal and a second point refused
        // "3" at the front gives "312", which is three digits before the point. Then "4" would
        // make four, so it is refused.
        edit.getText().insert(0, "3");
        edit.getText().insert(0, "4");
        assertEquals("312,56", edit.getText().toString()); // a 4th digit before the point refused

        edit.setText("123");
        // ".123" would have three decimals, so this insert is refused and the text stays "123".
        edit.getText().insert(0, "."); // would leave 3 decimals
        // "1,23" has one digit before the point and two after, so the insert passes.
        edit.getText().insert(1, ",");
        assertEquals("1,23", edit.getText().toString());
    }

    @Test
    public void backFacingCameraIsFound() {
        CameraManager manager = context.getSystemService(CameraManager.class);
        // With no cameras registered, the lookup reports false, and a front lens alone does not
        // change that.
        assertFalse(Camera.hasBackFacingCamera(context));
        shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT));
        assertFalse(Camera.hasBackFacingCamera(context));
        shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK));
        assertTrue(Camera.hasBackFacingCamera(context));
    }

    private static CameraCharacteristics camera(int facing) {
        // The characteristics start blank; only LENS_FACING is set on them.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        return characteristics;
    }
}
