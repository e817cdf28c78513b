package pelraro.survey.ntm_utm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void degUtmAgreesWithProj4jNorthAndSouth() {
        double[][] points = {{7.49, 9.06, 32632}, {18.42, -33.92, 32734}, {-70.6, -33.4, 32719}};
        String[] hemispheres = {"N", "S", "S"};
        for (int i = 0; i < points.length; i++) {
            double[] p = points[i];
            String[] utm = new DegUtm().get(p[0], p[1]);
            String[] proj = new datum_transformation().start(false, p[0], p[1], "EPSG:4326", "EPSG:" + (int) p[2]);
            assertEquals(Double.parseDouble(proj[0]), Double.parseDouble(utm[0]), 0.05);
            assertEquals(Double.parseDouble(proj[1]), Double.parseDouble(utm[1]), 0.05);
            assertEquals(String.valueOf((int) p[2] % 100), utm[2]);
            assertEquals(hemispheres[i], utm[3]);
            String[] zone = new WgsZoning().get(p[0], p[1]);
            assertArrayEquals(new String[]{utm[2], hemispheres[i]}, zone);
        }
        assertEquals("N", new WgsZoning().get(85.3, 0)[1]);
        assertEquals("45", new WgsZoning().get(85.3, 0)[0]);
    }

    @Test
    public void datumTransformConvertsBothWays() {
        datum_transform t = new datum_transform();
        String[] back = t.start(false, 1001830.05, 334038.935, "EPSG:32632", "EPSG:4326");
        assertEquals(7.49, Double.parseDouble(back[0]), 1e-7);
        assertEquals(9.06, Double.parseDouble(back[1]), 1e-7);
        assertArrayEquals(new String[]{"334038.935", "1001830.050"},
                java.util.Arrays.copyOf(t.start(true, 7.49, 9.06, "EPSG:4326", "EPSG:32632"), 2));
    }

    @Test
    public void compressImageFitsA4Box() throws Exception {
        File f = File.createTempFile("img", ".png");
        ImageIO.write(new BufferedImage(700, 900, BufferedImage.TYPE_INT_RGB), "png", f);
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap b = new compressImage(a).compressImage(Uri.fromFile(f));
        assertEquals(612, b.getWidth());
        assertEquals(786, b.getHeight());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void spannableScalesSizeByDensity() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SpannableString in = new SpannableString("Minna datum");
        SpannableString out = new spannable(a).size(in, 14, 0, 5);
        assertEquals(21, out.getSpans(0, 5, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(0, in.getSpans(0, 5, Object.class).length);
    }

    @Test
    public void checkUpdateListenersCloseDialogAndOpenStore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        checkUpdate c = new checkUpdate(a, "");
        AlertDialog d = new AlertDialog.Builder(a).setMessage("update").show();
        c.new CancelClickListener(d).onClick(null);
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());
        d.show();
        c.new RateClickListener(d, a).onClick(null);
        assertFalse(d.isShowing());
        assertEquals("market://details?id=pelraro.survey.ntm_utm",
                shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void conversionShowsReadingDialogForASecond() throws Exception {
        Robolectric.buildActivity(conversion.class).setup();
        ProgressDialog p = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(p.isShowing());
        assertEquals("reading data..", shadowOf(p).getMessage().toString());
        for (int i = 0; i < 40 && p.isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(p.isShowing());
    }
}
