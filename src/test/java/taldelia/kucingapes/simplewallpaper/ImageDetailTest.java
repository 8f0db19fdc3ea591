/*
 * Tests the photo detail screen reached by tapping the newest photo on the home screen. It checks
 * the author and size fields, the bottom sheet that taps on the photo toggle, the Instagram link,
 * downloading the full size once into Pictures/Amazing Wallpapers, the error handling when the
 * photo or the download is cut off, and the Set as and Share choosers. Every test starts from the
 * loaded screen that the @Before method opens, and some rebuild the screen from a copy of its
 * intent with changed extras.
 */
package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldelia.kucingapes.simplewallpaper.PreferencesTest.storage;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import taldelia.kucingapes.simplewallpaper.activity.ImageDetail;
import taldelia.kucingapes.simplewallpaper.activity.MainActivity;

public class ImageDetailTest extends AppTest {
    /**
     * Tests that rebuild the screen replace this field, and snackbar, text and chosen always read
     * the current one.
     */
    private ImageDetail detail;
    /**
     * The file a finished download of photo p20, the newest one, is expected to produce under
     * external storage.
     */
    private final File downloaded = storage("Pictures/Amazing Wallpapers/p20_full.jpg");

    /** Taps the newest photo on the home screen. */
    @Before
    public void openTheNewestPhoto() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, and Robolectric gives each
        // test another external storage folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        // sCache is private, so reflection opens it; clearing the map makes FileProvider rebuild
        // its roots for the current folder.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Granted before any screen starts, so the downloads can write to external storage.
        grantStorage();
        MainActivity home = HomeScreenTest.home();
        // Child 0 is the newest photo, p20, the first id the home test sees.
        HomeScreenTest.laidOut(home).getChildAt(0).performClick();
        detail = next(home, ImageDetail.class);
        // The photo loads over the network; waiting for its drawable makes every test start from a
        // loaded screen.
        waitFor("the photo", () -> ((PhotoView) detail.findViewById(R.id.img)).getDrawable() != null);
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    private void tap(View view) {
        // A down and an up 50 ms apart at one point form a single tap; advancing past 400 ms lets
        // a single-tap confirmation, which waits out the double-tap timeout, fire before the state
        // is checked.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        waitFor("the tap", () -> SystemClock.uptimeMillis() > now + 400);
    }

    /** Taps the button and waits for the chooser it opens once the file is downloaded. */
    private Intent chosen(int button, String title) {
        // The chooser appears only after the file has downloaded, so the wait peeks without
        // consuming and the next line takes the intent.
        detail.findViewById(button).performClick();
        waitFor("the download", () -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        // EXTRA_INTENT is the wrapped intent the chooser offers, which the callers check.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void showsThePhotoItsAuthorAndTogglesTheSheet() {
        assertEquals("Lea", text(R.id.author_name_first));
        assertEquals("Brun", text(R.id.author_name_last));
        assertEquals("1200px", text(R.id.width));
        assertEquals("800px", text(R.id.height));
        assertEquals("@leabrun", text(R.id.ig_account));

        // Waits for the sheet to settle expanded; each tap on the photo then flips it, expanded to
        // collapsed and back.
        waitFor("the sheet", () -> detail.getSheetBehavior().getState() == BottomSheetBehavior.STATE_EXPANDED);
        tap(detail.findViewById(R.id.img));
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, detail.getSheetBehavior().getState());
        tap(detail.findViewById(R.id.img));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, detail.getSheetBehavior().getState());

        detail.findViewById(R.id.ig).performClick();
        Intent instagram = shadowOf(detail).getNextStartedActivity();
        // The link targets the Instagram app's package and a profile address built from the
        // photo's ig extra.
        assertEquals("com.instagram.android", instagram.getPackage());
        assertEquals("http://instagram.com/_u/leabrun", instagram.getDataString());
    }

    @Test
    public void withoutAnInstagramAccountTheCardOpensNothing() {
        // A copy of the current intent without the ig extra rebuilds the screen as for an author
        // with no Instagram account.
        Intent photo = new Intent(detail.getIntent());
        photo.removeExtra("ig");
        detail = Robolectric.buildActivity(ImageDetail.class, photo).setup().get();
        assertEquals(View.GONE, detail.findViewById(R.id.ig_account).getVisibility());
        detail.findViewById(R.id.ig).performClick();
        // Null means the click started nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void aFailedPhotoOrDownloadHidesItsLoadingViewAndSaysError() throws IOException {
        // A server that sends the headers and part of the body, then drops the connection.
        HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        cut.createContext("/", exchange -> {
            // Declares 100,000 bytes but writes 20,000 and closes, so the client meets a truncated
            // body rather than an HTTP error status.
            exchange.sendResponseHeaders(200, 100_000);
            exchange.getResponseBody().write(new byte[20_000]);
            exchange.getResponseBody().flush();
            exchange.close();
        });
        cut.start();
        try {
            Intent photo = new Intent(detail.getIntent());
            // url points at an image path the test expects to fail, which breaks the preview;
            // urlFull points at the cutting server, which breaks the download midway.
            photo.putExtra("url", System.getProperty("unsplash.api") + "/img/none/regular.jpg");
            photo.putExtra("urlFull", "http://127.0.0.1:" + cut.getAddress().getPort() + "/p20.jpg");
            detail = Robolectric.buildActivity(ImageDetail.class, photo).setup().get();
            waitFor("the failed photo", () -> "Error".equals(snackbar()));
            assertEquals(View.GONE, detail.findViewById(R.id.loading_img).getVisibility());

            detail.findViewById(R.id.dnlt).performClick();
            // The failed download is detected through a log line under the tag aduh rather than a
            // snackbar.
            waitFor("the failed download", () -> !ShadowLog.getLogsForTag("aduh").isEmpty());
            assertEquals(View.GONE, detail.findViewById(R.id.loading_view).getVisibility());
        } finally {
            // Stopping with no delay frees the port at once, even when an assertion failed.
            cut.stop(0);
        }
    }

    @Test
    public void downloadSavesTheFullSizeOnce() {
        detail.findViewById(R.id.dnlt).performClick();
        waitFor("the download", () -> "Download complete".equals(snackbar()));
        // The full size lands in Pictures, and no copy is left in the aw-cache-full folder.
        assertTrue(downloaded.length() > 0);
        assertFalse(storage(".simplewallpaper/aw-cache-full/p20_full.jpg").exists());

        // The second tap finds the file already there and reports it instead of downloading again.
        detail.findViewById(R.id.dnlt).performClick();
        waitFor("the second tap's message", () -> "Photo already exist".equals(snackbar()));
    }

    private String snackbar() {
        TextView message = detail.findViewById(R.id.snackbar_text);
        // Null until a Snackbar is shown, since snackbar_text exists only inside a shown Snackbar.
        return message == null ? null : message.getText().toString();
    }

    @Test
    public void setAsWallpaperDownloadsThenOffersTheChooser() {
        // Set as downloads the full size first and then offers ATTACH_DATA with a content Uri
        // under the package name plus .provider, the authority UriProvider uses; the space in the
        // folder name appears percent-encoded.
        Intent attach = chosen(R.id.set_wall, "Set as");
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://taldelia.kucingapes.simplewallpaper.provider/external_files/Pictures/Amazing%20Wallpapers/p20_full.jpg",
                attach.getDataString());
        assertTrue(downloaded.exists());
    }

    @Test
    public void shareSendsTheSmallSizeWithTheLink() {
        // Share sends a small-size copy saved under wall_small_res, not the full download, and
        // ends its text with the photo's page link.
        Intent send = chosen(R.id.share, "Share photos using");
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://unsplash.com/photos/p20"));
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(".simplewallpaper/wall_small_res/p20_shared.jpg"));
        assertTrue(storage(".simplewallpaper/wall_small_res/p20_shared.jpg").exists());
    }
}
