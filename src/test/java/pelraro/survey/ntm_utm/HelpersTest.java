/*
 * Checks the coordinate and utility helpers one by one under Robolectric, building a bare Activity
 * wherever a Context is needed. UTM and zoning results are compared with datum_transformation's
 * EPSG projections. The file readers are fed text and Excel files written on the spot. The image,
 * spannable, update, install and progress helpers are judged by what they return, which activity
 * they start or whether a dialog is dismissed.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void degUtmAgreesWithProj4jNorthAndSouth() {
        // Each row is longitude, latitude and the EPSG code of the WGS 84 UTM zone, where 326xx is
        // north and 327xx south. (int) p[2] % 100 casts before taking the remainder, so 32632
        // yields zone 32.
        double[][] points = {{7.49, 9.06, 32632}, {18.42, -33.92, 32734}, {-70.6, -33.4, 32719}};
        String[] hemispheres = {"N", "S", "S"};
        for (int i = 0; i < points.length; i++) {
            double[] p = points[i];
            String[] utm = new DegUtm().get(p[0], p[1]);
            String[] proj = new datum_transformation().start(false, p[0], p[1], "EPSG:4326", "EPSG:" + (int) p[2]);
            // DegUtm and the EPSG projection must agree within 0.05 m on both coordinates.
            assertEquals(Double.parseDouble(proj[0]), Double.parseDouble(utm[0]), 0.05);
            assertEquals(Double.parseDouble(proj[1]), Double.parseDouble(utm[1]), 0.05);
            assertEquals(String.valueOf((int) p[2] % 100), utm[2]);
            assertEquals(hemispheres[i], utm[3]);
            // WgsZoning must give the same zone and hemisphere as DegUtm for every point.
            String[] zone = new WgsZoning().get(p[0], p[1]);
            assertArrayEquals(new String[]{utm[2], hemispheres[i]}, zone);
        }
        // Longitude 85.3 lies in the 84 to 90 degree band, which is zone 45, and latitude 0 counts
        // as north.
        assertEquals("N", new WgsZoning().get(85.3, 0)[1]);
        assertEquals("45", new WgsZoning().get(85.3, 0)[0]);
    }

    @Test
    public void datumTransformConvertsBothWays() {
        datum_transform t = new datum_transform();
        // The inverse call takes the northing-sized value first and returns longitude then
        // latitude, matched to 1e-7 degrees. The forward call returns easting then northing with
        // three decimals, and copyOf drops any entries after those two.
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
        // The width is capped at 612 and the height keeps the aspect ratio: 900 × 612 / 700 =
        // 786.9, expected as 786.
        assertEquals(612, b.getWidth());
        assertEquals(786, b.getHeight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy decoder gives a picture even for no path
    public void picturePathsFromSdCardAndDownloadsAndNullWhenUnresolved() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String sd = "com.android.externalstorage.documents", downloads = "com.android.providers.downloads.documents";
        // Registers a document provider for each authority so both resolve as DocumentsContract
        // providers for the lookups below.
        for (String authority : new String[]{sd, downloads}) {
            ResolveInfo provider = new ResolveInfo();
            provider.providerInfo = new ProviderInfo();
            provider.providerInfo.authority = authority;
            shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), provider);
        }
        // An external-storage id of the form volume:path maps under /storage/volume. A downloads
        // id with the raw: prefix carries the absolute path itself.
        assertEquals("/storage/1234-5678/DCIM/pic.jpg",
                compressImage.getFilePath(a, DocumentsContract.buildDocumentUri(sd, "1234-5678:DCIM/pic.jpg")));
        assertEquals("/storage/emulated/0/Download/pic.jpg",
                compressImage.getFilePath(a, DocumentsContract.buildDocumentUri(downloads, "raw:/storage/emulated/0/Download/pic.jpg")));
        // A downloads id that yields no path makes compressImage return null instead of a picture.
        assertNull(new compressImage(a).compressImage(DocumentsContract.buildDocumentUri(downloads, "msf:12")));
    }

    @Test
    public void readersKeepRowsWithMissingFields() throws Exception {
        File txt = File.createTempFile("pts", ".txt");
        // Fields split on either a comma or __, and a short line keeps its place with empty
        // fields. For example, 3, gives x 3 with empty y and zone, and 7__ gives x 7 with the rest
        // empty. Each returned column joins its values with newlines and has no trailing one.
        new object().WriteFile(txt, "1,2,31N\n3,\n5__6\n7__\n9,10,32N");
        assertArrayEquals(new String[]{"1\n3\n5\n7\n9", "2\n\n6\n\n10", "31N\n\n\n\n32N"}, new object().read(txt));

        File xls = File.createTempFile("pts", ".xls");
        HSSFWorkbook book = new HSSFWorkbook();
        HSSFSheet sheet = book.createSheet("pts");
        // Row 1 has no cells and yields no line. Rows with two or one cell keep empty later
        // columns. Unlike the text reader, each Excel column ends with a newline.
        String[][] rows = {{"1", "2", "31N"}, {}, {"3", "4"}, {"5"}, {"7", "8", "32N"}};
        for (int r = 0; r < rows.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < rows[r].length; c++) row.createCell(c).setCellValue(rows[r][c]);
        }
        try (FileOutputStream out = new FileOutputStream(xls)) {
            book.write(out);
        }
        assertArrayEquals(new String[]{"1\n3\n5\n7\n", "2\n4\n\n8\n", "31N\n\n\n32N\n"}, new excel().read(xls));
    }

    @Test
    public void installOpensTheWebStorePageWithoutAStoreApp() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities on, starting an intent that no activity resolves throws
        // ActivityNotFoundException, so only the registered browser can take the web URL.
        shadowOf(a.getApplication()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=com.other.app";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "com.browser.Main";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        // No store app is registered, so the install button in the dialog openApp shows must fall
        // back to the web page.
        new object(a).openApp("com.other.app", "com.other.app.Main", "table", a);
        ShadowDialog.getLatestDialog().findViewById(R.id.install).performClick();
        assertEquals(web, shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void spannableScalesSizeByDensity() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SpannableString in = new SpannableString("Minna datum");
        // At hdpi the density is 1.5, so size 14 over characters 0 to 5 becomes an absolute span
        // of 21 px. The input still has no spans afterwards, so the result is a separate string.
        SpannableString out = new spannable(a).size(in, 14, 0, 5);
        assertEquals(21, out.getSpans(0, 5, AbsoluteSizeSpan.class)[0].getSize());
        assertEquals(0, in.getSpans(0, 5, Object.class).length);
    }

    @Test
    public void checkUpdateListenersCloseDialogAndOpenStore() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        checkUpdate c = new checkUpdate(a, "");
        AlertDialog d = new AlertDialog.Builder(a).setMessage("update").show();
        // CancelClickListener only dismisses and starts nothing. RateClickListener dismisses and
        // opens the app's market page.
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
        // Creating conversion shows a progress dialog at once. The loop polls for up to 4 s (40 ×
        // 100 ms) and idles the main looper each time so a posted dismissal can run.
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
