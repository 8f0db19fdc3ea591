package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static taldelia.kucingapes.simplewallpaper.PreferencesTest.write;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;

import taldelia.kucingapes.simplewallpaper.adapter.PhotosAdapter;
import taldelia.kucingapes.simplewallpaper.model.Data;
import taldelia.kucingapes.simplewallpaper.object.Utils;

public class UtilsTest extends AppTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void fileSizesAndCounts() throws IOException {
        File folder = temp.newFolder("walls");
        // A missing path and an empty folder both give "0", with no unit.
        assertEquals("0", Utils.INSTANCE.getFileSize(new File(folder, "missing")));
        assertEquals("0", Utils.INSTANCE.getFileSize(folder));
        write(new File(folder, "a.jpg"), 1000);
        // Below 1024 bytes the size is shown in bytes with digit grouping: 1000 gives "1,000 B".
        assertEquals("1,000 B", Utils.INSTANCE.getFileSize(folder));
        write(new File(folder, "sub/b.jpg"), 536);
        // 1000 + 536 = 1536 bytes, which is 1.5 KB. The file in sub/ counts, so the size is summed
        // through subfolders.
        assertEquals("1.5 KB", Utils.INSTANCE.getFileSize(folder));
        write(new File(folder, "c.jpg"), 3 * 1024 * 1024);
        // 3 MB + 1536 bytes is about 3.0015 MB, shown as "3 MB".
        assertEquals("3 MB", Utils.INSTANCE.getFileSize(folder));
        // The tree holds three files and also three top-level entries (a.jpg, sub, c.jpg), so 3
        // fits either way of counting.
        assertEquals(3, Utils.INSTANCE.getListSum(folder));
        assertEquals(0, Utils.INSTANCE.getListSum(new File(folder, "missing")));
    }

    @Test
    public void deletingFoldersAndFiles() throws IOException {
        File folder = temp.newFolder("walls");
        write(new File(folder, "sub/a.jpg"), 10);
        // cleanDirectory removes everything inside, including subfolders, but keeps the folder
        // itself.
        Utils.INSTANCE.cleanDirectory(folder);
        assertTrue(folder.exists());
        assertEquals(0, folder.list().length);
        Utils.INSTANCE.deleteDirectory(folder);
        assertFalse(folder.exists());
        // Deleting a folder that is already gone does not throw.
        Utils.INSTANCE.deleteDirectory(folder);

        // cleanDirectory rejects both a missing path and a plain file with
        // IllegalArgumentException, while forceDelete on a missing file throws
        // FileNotFoundException.
        assertThrows(IllegalArgumentException.class, () -> Utils.INSTANCE.cleanDirectory(folder));
        File file = temp.newFile("a.jpg");
        assertThrows(IllegalArgumentException.class, () -> Utils.INSTANCE.cleanDirectory(file));
        Utils.INSTANCE.forceDelete(file);
        assertThrows(FileNotFoundException.class, () -> Utils.INSTANCE.forceDelete(file));
    }

    @Test
    public void aBitmapAndARandomWallpaperFromTheApi() {
        Utils utils = Utils.INSTANCE;
        // getBitmap is called on a pool thread through supplyAsync, so its network I/O stays off
        // the test thread while waitFor polls.
        CompletableFuture<Bitmap> bitmap = CompletableFuture.supplyAsync(
                () -> utils.getBitmap(System.getProperty("unsplash.api") + "/img/p20/small.jpg"));
        waitFor("the bitmap", bitmap::isDone);
        assertEquals(400, bitmap.join().getWidth());

        // The wallpaper is set asynchronously, so the test polls the shadow WallpaperManager until
        // a system bitmap is recorded.
        utils.getRandomPhotos(RuntimeEnvironment.getApplication());
        WallpaperManager wallpapers = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        waitFor("the wallpaper", () -> shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }

    @Test
    public void aFailedRequestReachesOnError() {
        ArrayList<Data> photos = new ArrayList<>();
        View loading = new View(RuntimeEnvironment.getApplication());
        Utils.INSTANCE.addDataPhotos(RuntimeEnvironment.getApplication(), photos, "nothing",
                new PhotosAdapter(RuntimeEnvironment.getApplication(), photos), loading, "1", "latest");
        waitFor("the error", () -> !ShadowLog.getLogsForTag("dddd").isEmpty());
        // The message is built from the status and the full URL; the query shows the app sends
        // client_id, per_page=30, page=1 and order_by.
        assertEquals("HTTP 404 for " + System.getProperty("unsplash.api")
                        + "/nothing?client_id=YOUR_UNSPLASH_ACCESS_KEY&per_page=30&page=1&order_by=latest",
                ShadowLog.getLogsForTag("dddd").get(0).msg);
        assertTrue(photos.isEmpty());
        // On failure no photos are added, and the loading view is left visible.
        assertEquals(View.VISIBLE, loading.getVisibility());
    }
}
