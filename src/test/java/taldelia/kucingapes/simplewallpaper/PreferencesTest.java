/*
 * Drives PreferencesActivity under Robolectric and checks its cache, sharing-storage and
 * downloaded-wallpaper sections, the layout chooser and the storage permission request. Files are
 * created on disk before the screen starts, so the sizes it computes on start are known. Each test
 * then taps views and idles the main looper before it reads labels. The layout test launches the
 * screen from MainActivity's drawer and routes the result back, so the home screen is rebuilt in
 * the chosen layout. Every test calls grantStorage before start except the permission test, which
 * shows what the screen does without it.
 */
package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import taldelia.kucingapes.simplewallpaper.activity.MainActivity;
import taldelia.kucingapes.simplewallpaper.activity.PreferencesActivity;

public class PreferencesTest extends AppTest {
    private ActivityController<PreferencesActivity> preferences;

    /**
     * Fills the file with the given number of zero bytes, replacing any earlier content, so a
     * folder's size is exactly the sum of these counts.
     */
    static void write(File file, int bytes) throws IOException {
        // FileOutputStream cannot create missing folders, so the parents are made first; the
        // return value is ignored because the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    /**
     * Paths are relative to the external storage root that Environment reports under Robolectric.
     */
    static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the current layout.
     */
    private String text(int id) {
        return ((TextView) preferences.get().findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return preferences.get().findViewById(id).isEnabled();
    }

    /** Recreation leaves the screen to a new instance, which the controller hands on. */
    private void click(int id) {
        // Idling the main looper runs work the click posted, so labels read right after a click
        // already show its effect.
        preferences.get().findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void start() {
        // setup takes the activity through create, start, resume and visible, so sizes and labels
        // are filled in before the first assertion.
        preferences = Robolectric.buildActivity(PreferencesActivity.class).setup();
    }

    @Test
    public void showsAndClearsTheCacheAndTheSharingStorage() throws IOException {
        grantStorage();
        // 1536 bytes are 1.5 × 1024, which is why the cache label reads 1.5 KB.
        write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "glide"), 1536);
        // 2048 bytes give exactly 2 KB for the sharing folder.
        write(storage(".simplewallpaper/wall_small_res/p01_shared.jpg"), 2048);
        start();
        assertEquals("Cache: 1.5 KB", text(R.id.cache_text));
        assertEquals("Storage sharing: 2 KB", text(R.id.share_text));

        // One button empties both the cache and the sharing folder, then resets both labels to 0
        // KB and disables itself.
        click(R.id.clear);
        assertFalse(storage(".simplewallpaper/wall_small_res").exists());
        assertEquals("Cache: 0 KB", text(R.id.cache_text));
        assertEquals("Storage sharing: 0 KB", text(R.id.share_text));
        assertFalse(enabled(R.id.clear));
    }

    @Test
    public void listsAndDeletesTheDownloadedWallpapersAfterTheWarning() throws IOException {
        grantStorage();
        // 1024 + 2048 = 3072 bytes, which is 3 KB, and two files give "2 Wallpapers".
        write(storage("Pictures/Amazing Wallpapers/p01_full.jpg"), 1024);
        write(storage("Pictures/Amazing Wallpapers/p02_full.jpg"), 2048);
        start();
        assertEquals("3 KB", text(R.id.wallpaper_size));
        assertEquals("2 Wallpapers", text(R.id.wallpaper_index));

        click(R.id.clear_wallpaper);
        // Nothing is deleted by the first click alone; the folder goes only after the positive
        // button of the warning dialog is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(storage("Pictures/Amazing Wallpapers").exists());
        assertEquals("No wallpaper found", text(R.id.wallpaper_index));
        // When no wallpaper is left, the size label is hidden rather than showing 0 KB.
        assertEquals(View.GONE, preferences.get().findViewById(R.id.wallpaper_size).getVisibility());
        assertFalse(enabled(R.id.clear_wallpaper));
    }

    /** Taps the radio buttons in turn, then OK. */
    private void choose(int... radios) {
        click(R.id.chooser_type);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The buttons belong to one dialog and the last one checked is the one kept, so
        // choose(R.id.layout_list, R.id.layout_gridcard) ends on the card grid, as the next
        // assertion shows.
        for (int radio : radios) ((RadioButton) dialog.findViewById(radio)).setChecked(true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void storesTheChosenLayoutAndTheHomeScreenIsRebuiltInIt() {
        grantStorage();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // Drawer item 5 starts PreferencesActivity for a result; the started intent is read back
        // so the same intent can later carry the result home.
        home.get().getDrawer().setSelection(5, true);
        Intent opened = shadowOf(home.get()).peekNextStartedActivityForResult().intent;
        // Building the screen from the intent MainActivity sent makes it behave as if it had been
        // opened from the drawer.
        preferences = Robolectric.buildActivity(PreferencesActivity.class, opened).setup();
        assertEquals("Current layout: Grid layout", text(R.id.layout_type));
        choose(R.id.layout_list, R.id.layout_gridcard);
        assertEquals("Current layout: Grid layout with card", text(R.id.layout_type));
        choose(R.id.layout_listcard);
        assertEquals("Current layout: List layout with card", text(R.id.layout_type));

        // Leaving through back must report RESULT_OK with "reset" set, because the layout was
        // changed.
        preferences.get().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(preferences.get()).getResultCode());
        Intent result = shadowOf(preferences.get()).getResultIntent();
        assertTrue(result.getBooleanExtra("reset", false));
        // The result is delivered with the original intent, so it matches the request MainActivity
        // made.
        shadowOf(home.get()).receiveResult(opened, Activity.RESULT_OK, result);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The activity is read again after idling, since handling the result may hand the screen
        // to a new instance.
        MainActivity rebuilt = home.get();
        assertTrue(rebuilt.getLayoutManager() instanceof LinearLayoutManager);
        // GridLayoutManager extends LinearLayoutManager, so only both checks together prove a
        // plain list.
        assertFalse(rebuilt.getLayoutManager() instanceof GridLayoutManager);
        waitFor("the first page", () -> !rebuilt.getDataList().isEmpty());
        // In the list-with-card layout, the first row's root view is a MaterialCardView.
        assertTrue(HomeScreenTest.laidOut(rebuilt).getChildAt(0) instanceof MaterialCardView);
    }

    @Test
    public void asksForStorageAndFillsTheSectionsOnceGranted() {
        start();
        // Without the grant, starting the screen asks for WRITE_EXTERNAL_STORAGE and leaves the
        // cache label empty.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(preferences.get()).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("", text(R.id.cache_text));

        grantStorage();
        // The grant is delivered by hand with request code 1, and the sections must then fill in:
        // 0 KB of cache and no wallpapers.
        preferences.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Cache: 0 KB", text(R.id.cache_text));
        assertEquals("No wallpaper found", text(R.id.wallpaper_index));
    }
}
