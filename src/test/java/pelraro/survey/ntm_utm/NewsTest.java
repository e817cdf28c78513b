/*
 * Drives the home screen and the news list under Robolectric against a local HTTP feed server that
 * reads a temporary text file. Setup writes two entries and a picture into a fresh temp folder and
 * starts the server on a free port. It then points the app at the server through the feed.url
 * system property, opens the home activity, fires a connectivity broadcast and waits for the badge
 * to read 2. Tests rewrite the feed file and call connect() again to make the app refetch, and
 * poll with await(), which sleeps and drains the main looper so background work can post its
 * results. Teardown stops the server and clears the property.
 */
package pelraro.survey.ntm_utm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import server.FeedServer;

/** News (job 16) against the local feed server, from the home screen's connectivity receiver on. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * Two entries separated by a blank line, each a block of key: value lines. Only the second has
     * a video line, and their actions differ (STORE and WHATSAPP), which the tests check through
     * the play button and link targets. Tests derive other feeds by editing this text, for example
     * turning the first entry's version: 1 into version: 2 together with a new title.
     */
    static final String ENTRIES = "version: 1\nstatus: Update\nprofile: p.png\ntitle: First\nbody: one\npicture: p.png\n"
            + "action: STORE, Rate, pelraro.survey.ntm_utm\n\n"
            + "version: 1\nstatus: Update\nprofile: p.png\ntitle: Second\nbody: two\npicture: p.png\nvideo: clip.mp4\n"
            + "action: WHATSAPP, Chat, +2340000000001\n";
    /**
     * The feed file the server reads; tests overwrite it between fetches. Its parent folder also
     * holds files the server exposes under /media/, such as p.png and bad.html.
     */
    File data;
    HttpServer server;
    String base;
    savedConversionActivity home;

    @Before
    public void fetch() throws Exception {
        // A new temp directory for each test keeps one test's feed edits from reaching the next.
        data = new File(Files.createTempDirectory("feed").toFile(), "feed.txt");
        // Both entries name p.png as their profile and picture, so the stub image is copied beside
        // the feed under that name.
        Files.copy(new File("stubs/server/news.png").toPath(), new File(data.getParentFile(), "p.png").toPath());
        Files.write(data.toPath(), ENTRIES.getBytes());
        // Port 0 lets the system pick a free port, which is read back on the next line.
        server = FeedServer.start(0, data);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Set before the home activity is built, so every fetch, including the one the broadcast
        // triggers, goes to the local server.
        System.setProperty("feed.url", base + "/feed");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(savedConversionActivity.class).setup().get();
        // Waits for the home list's load toast before sending the broadcast, so the fetch starts
        // from a loaded screen.
        await(() -> "successfully loaded".equals(ShadowToast.getTextOfLatestToast()));
        connect();
        // Polls until the badge counts both entries. await gives up silently after its 400 rounds,
        // so a failed fetch shows up later as a failing assertion rather than here.
        await(() -> "2".equals(badge().getText().toString()));
    }

    @After
    public void stop() {
        // A delay of 0 closes the server at once.
        server.stop(0);
        System.clearProperty("feed.url");
    }

    TextView badge() {
        return home.findViewById(R.id.notification_text);
    }

    /**
     * Sends a bare CONNECTIVITY_ACTION broadcast; the home screen's connectivity receiver fetches
     * the feed again, which is how the tests trigger a refetch after editing the file.
     */
    void connect() {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Polls at most 400 times, 25 ms apart (about 10 s), checking the condition before each round.
     * Each round sleeps so background threads can progress, then idles the main looper so their
     * posted results run; on timeout it just returns.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the news list from the home screen's R.id.notification and waits for its rows. */
    notification openNews() throws Exception {
        // Under Robolectric the click only records the started intent, so the intent is taken and
        // the activity is built from it by hand.
        home.findViewById(R.id.notification).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(notification.class.getName(), intent.getComponent().getClassName());
        notification news = Robolectric.buildActivity(notification.class, intent).setup().get();
        RecyclerView rv = news.findViewById(R.id.rv);
        // Ready means both rows are bound and the second row's picture has loaded, not just that
        // the list has children.
        await(() -> rv.getChildCount() == 2 && ((android.widget.ImageView) row(news, 1).findViewById(R.id.path)).getDrawable() != null);
        return news;
    }

    /**
     * Children of the RecyclerView by position; index 0 holds the feed's second entry and index 1
     * its first, as the tests assert.
     */
    static View row(notification news, int i) {
        return ((RecyclerView) news.findViewById(R.id.rv)).getChildAt(i);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The one-element array lets the lambda keep the intent it finds, because
     * getNextStartedActivity consumes it. On timeout this returns null.
     */
    static Intent next(notification news) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(news).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void fetchedEntriesShowInTheBadgeAndTheNewsList() throws Exception {
        assertEquals(View.VISIBLE, badge().getVisibility());
        View root = home.getWindow().getDecorView();
        // Measures and lays out the window at 480 x 800 so positions are real; each of the two
        // header buttons must then lie fully within the 480-pixel width.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        for (int id : new int[] {R.id.theme, R.id.add}) {
            int[] at = new int[2];
            home.findViewById(id).getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[0] + home.findViewById(id).getWidth() <= 480);
        }
        notification news = openNews();
        // Opening the news list hides the badge.
        assertEquals(View.GONE, badge().getVisibility());
        assertEquals("Second", text(row(news, 0), R.id.title));
        assertEquals("two", text(row(news, 0), R.id.body));
        // The comment field shows the action's label, here Chat from the WHATSAPP action.
        assertEquals("Chat", text(row(news, 0), R.id.comment));
        assertEquals("First", text(row(news, 1), R.id.title));
        // Only the entry with a video line shows a play button.
        assertEquals(View.VISIBLE, row(news, 0).findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, row(news, 1).findViewById(R.id.play).getVisibility());
    }

    @Test
    public void changedEntryIsUpdatedInPlace() throws Exception {
        // The first entry gets version 2 and a new title; the refetch must replace it in place at
        // index 1 of Const.webSavedList rather than add a third entry.
        Files.write(data.toPath(), ENTRIES.replaceFirst("version: 1", "version: 2").replace("First", "First, revised").getBytes());
        connect();
        await(() -> Const.webSavedList.get(1).contains("revised"));
        notification news = openNews();
        assertEquals("First, revised", text(row(news, 1), R.id.title));
        // The unchanged Second entry keeps row 0.
        assertEquals("Second", text(row(news, 0), R.id.title));
    }

    @Test
    public void singleEntryPageKeepsTheNextPageInStep() throws Exception {
        String revised = ENTRIES.replaceFirst("version: 1", "version: 2").replace("First", "First, revised");
        // Serves only the first entry, cut at the blank line but keeping the newline after its
        // last key. Its update must still land at index 1, not 0.
        Files.write(data.toPath(), revised.substring(0, revised.indexOf("\n\n") + 1).getBytes());
        connect();
        await(() -> Const.webSavedList.get(1).contains("revised"));
        // The next page has both entries at version 2, with Second also revised. The list must
        // still hold exactly two entries, each revision in its own slot.
        Files.write(data.toPath(), revised.replace("version: 1", "version: 2").replace("Second", "Second, revised").getBytes());
        connect();
        await(() -> Const.webSavedList.get(0).contains("Second, revised"));
        assertEquals(2, Const.webSavedList.size());
        assertTrue(Const.webSavedList.get(1).contains("First, revised"));
    }

    @Test
    public void missingNetworkTypeCountsAsDown() throws Exception {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null); // no Wi-Fi, on mobile data
        // Three entries: the original two plus a copy of the first, which follows a blank line
        // made by the extra newline.
        Files.write(data.toPath(), (ENTRIES + "\n" + ENTRIES.substring(0, ENTRIES.indexOf("\n\n"))).getBytes());
        connect();
        // Three saved entries show that the fetch ran while the Wi-Fi info was null.
        await(() -> Const.webSavedList.size() == 3);
        assertEquals(3, Const.webSavedList.size());
        // no mobile radio, Wi-Fi lost: read as disconnected, with no error toast
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Counts the toasts before the broadcast; an equal count afterwards shows that the
        // disconnected case raised no toast.
        int shown = ShadowToast.shownToastCount();
        connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    @Test
    public void newsRowsAreReportedAsInserted() throws Exception {
        home.findViewById(R.id.notification).performClick();
        // Only create() is called, so the observer is registered on listAdapter before any row
        // arrives and can count every insertion.
        ActivityController<notification> screen = Robolectric.buildActivity(notification.class, shadowOf(home).getNextStartedActivity()).create();
        int[] inserted = {0};
        screen.get().listAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] += count;
            }
        });
        await(() -> inserted[0] == 2);
        // The item count must equal the inserted count, so every row was announced through
        // onItemRangeInserted.
        assertEquals(screen.get().listAdapter.getItemCount(), inserted[0]);
    }

    @Test
    public void malformedPageGivesTheErrorToast() throws Exception {
        // A page with no dividers, served from the media folder in place of the feed.
        Files.write(new File(data.getParentFile(), "bad.html").toPath(), "VOTACPROJSECTION no dividers here".getBytes());
        System.setProperty("feed.url", base + "/media/bad.html");
        connect();
        await(() -> ShadowToast.getTextOfLatestToast().contains("out of bounds"));
        // The split yields one part, and reading index 1 throws; the exception's message becomes
        // the toast.
        assertEquals("Index 1 out of bounds for length 1", ShadowToast.getTextOfLatestToast());
        // The failed fetch leaves the two entries from setup in place.
        assertEquals(2, Const.webSavedList.size());
    }

    @Test
    public void pictureOpensTheZoomableViewer() throws Exception {
        notification news = openNews();
        // Cleared so that the assertion below shows the click stored a new bitmap for the viewer.
        Const.bitmap = null;
        row(news, 1).findViewById(R.id.path).performClick();
        Intent intent = next(news);
        assertEquals(imageViewer.class.getName(), intent.getComponent().getClassName());
        assertNotNull(Const.bitmap);
        TouchImageView img = Robolectric.buildActivity(imageViewer.class, intent).setup().get().findViewById(R.id.img);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(img.getDrawable());
        // The matrix after the viewer fits the picture, used as the base for the drag check.
        float[] fit = values(img.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        // A one-finger drag from (10,10) to (60,40) must move the translation by exactly 50 and
        // 30.
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        float[] dragged = values(img.getImageMatrix());
        assertEquals(fit[Matrix.MTRANS_X] + 50, dragged[Matrix.MTRANS_X], 0.01);
        assertEquals(fit[Matrix.MTRANS_Y] + 30, dragged[Matrix.MTRANS_Y], 0.01);
        MotionEvent.PointerProperties[] ids = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        ids[1].id = 1;
        // Pinch: the pointers start 100 apart (x 100 and 200) and move outward by 30 and 60 each
        // step. At k = 3 they are 370 apart (x 10 and 380), so the scale must grow above 1.5
        // times.
        for (int k = 0; k < 4; k++) {
            MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            at[0].x = 100 - 30 * k;
            at[1].x = 200 + 60 * k;
            // The first event adds pointer index 1, encoded in the action's pointer-index bits;
            // the later events are moves.
            int action = k == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT) : MotionEvent.ACTION_MOVE;
            img.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 + 10 * k, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        assertTrue(values(img.getImageMatrix())[Matrix.MSCALE_X] > 1.5f * dragged[Matrix.MSCALE_X]);
    }

    /**
     * Copies the 3 x 3 matrix into nine floats, indexed by constants such as Matrix.MTRANS_X.
     */
    static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }

    @Test
    public void playOpensTheVideoPlayerWithTheEntrysVideo() throws Exception {
        notification news = openNews();
        row(news, 0).findViewById(R.id.play).performClick();
        Intent intent = next(news);
        assertEquals(videoplayer.class.getName(), intent.getComponent().getClassName());
        // The video URL is the base plus /media/ plus the entry's video name, passed in the
        // Const.notification extra.
        assertEquals(base + "/media/clip.mp4", intent.getStringExtra(Const.notification));
        videoplayer player = Robolectric.buildActivity(videoplayer.class, intent).setup().get();
        assertEquals(base + "/media/clip.mp4", shadowOf((VideoView) player.findViewById(R.id.video_player)).getVideoPath());
    }

    @Test
    public void rowOpensItsStoreOrWhatsAppLink() throws Exception {
        notification news = openNews();
        row(news, 1).findViewById(R.id.lcomment).performClick();
        // Row 1 (First) has a STORE action and opens the market link for the package named in it.
        assertEquals("market://details?id=pelraro.survey.ntm_utm", next(news).getDataString());
        row(news, 0).findViewById(R.id.lcomment).performClick();
        Intent whatsApp = next(news);
        // Row 0's WHATSAPP action targets the WhatsApp package, with a jid made of the number plus
        // @s.whatsapp.net.
        assertEquals("com.whatsapp", whatsApp.getComponent().getPackageName());
        assertEquals("+2340000000001@s.whatsapp.net", whatsApp.getStringExtra("jid"));
    }
}
