/*
 * Tests the main screen: a first page of 30 photos, the second page loading when the list reaches
 * its end, each drawer entry's target activity, extra and request code, search handing its query
 * to SectionActivity, and back closing an open search before it finishes the screen. The static
 * helpers home, laidOut, search and title are reused by the other test classes.
 */
package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.claudiodegio.msv.MaterialSearchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import taldelia.kucingapes.simplewallpaper.activity.AboutActivity;
import taldelia.kucingapes.simplewallpaper.activity.BaseActivity;
import taldelia.kucingapes.simplewallpaper.activity.LiveActivity;
import taldelia.kucingapes.simplewallpaper.activity.MainActivity;
import taldelia.kucingapes.simplewallpaper.activity.PreferencesActivity;
import taldelia.kucingapes.simplewallpaper.activity.SectionActivity;
import taldelia.kucingapes.simplewallpaper.model.Data;

public class HomeScreenTest extends AppTest {

    /**
     * Returns only once the first page, 30 photos from the local API, is in the data list.
     */
    static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first page", () -> home.getDataList().size() == 30);
        return home;
    }

    /**
     * Measures and lays out the list on a 1080 by 1920 area so its children exist and its scroll
     * listeners run.
     */
    static RecyclerView laidOut(BaseActivity activity) {
        RecyclerView list = activity.findViewById(R.id.list_wallpaper);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Types a query into the screen's search view and submits it. */
    static void search(BaseActivity activity, String query) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Item 0 is the search action that BaseActivity.searchViewConfig adds; performing it opens
        // the search view.
        toolbar.getMenu().performIdentifierAction(toolbar.getMenu().getItem(0).getItemId(), 0);
        MaterialSearchView searchView = activity.findViewById(R.id.material_searchview);
        assertTrue(searchView.isOpen());
        // Child 0 of the search view is its text field; IME_ACTION_SEARCH submits it as the
        // keyboard's search key would.
        EditText input = (EditText) searchView.getChildAt(0);
        input.setText(query);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static String title(BaseActivity activity) {
        return ((TextView) activity.findViewById(R.id.title_toolbar)).getText().toString();
    }

    @Test
    public void listsTheLatestPhotosAndTheNextPageOnScroll() {
        MainActivity home = home();
        assertEquals("All Photos", title(home));
        assertEquals("p20", home.getDataList().get(0).getId());
        RecyclerView list = laidOut(home);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);

        // scrollToPosition only records the target; the next layout moves there and calls
        // onScrolled, so the endless listener sees the last item near the end and asks for page 2.
        list.scrollToPosition(29);
        list.layout(0, 0, 1080, 1920);
        // 36 means the second page appended 6 photos after index 29, which still holds the first
        // page's last photo.
        waitFor("the second page", () -> home.getDataList().size() == 36);
        assertEquals("p17", home.getDataList().get(29).getId());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        MainActivity home = home();
        // Each row holds the drawer identifier, the expected activity, and the boolean extra that
        // must be true, or null when no extra is checked.
        Object[][] items = {{2L, SectionActivity.class, "collection"}, {3L, SectionActivity.class, "popular"},
                {4L, AboutActivity.class, null}, {5L, PreferencesActivity.class, null}, {6L, LiveActivity.class, null}};
        for (Object[] item : items) {
            home.getDrawer().setSelection((Long) item[0], true);
            // The drawer starts its screens with a request code, so the for-result record is read:
            // 1 for preferences, -1 for a plain start otherwise.
            ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(((Class<?>) item[1]).getName(), started.intent.getComponent().getClassName());
            if (item[2] != null) assertTrue(started.intent.getBooleanExtra((String) item[2], false));
            assertEquals(item[1] == PreferencesActivity.class ? 1 : -1, started.requestCode);
        }

        home.getDrawer().getHeader().findViewById(R.id.link_unsplash).performClick();
        Intent browser = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://unsplash.com/", browser.getDataString());
    }

    @Test
    public void searchOpensTheMatchingPhotos() throws Exception {
        MainActivity home = home();
        search(home, "sea");
        SectionActivity results = next(home, SectionActivity.class);
        assertEquals("Photos of: sea", title(results));
        waitFor("the results", () -> !results.getDataList().isEmpty());
        StringBuilder ids = new StringBuilder();
        for (Data photo : results.getDataList()) ids.append(photo.getId()).append(' ');
        // Only the photos matching sea, in the order the API returned them.
        assertEquals("p01 p07 p13 p19 p25 p31 ", ids.toString());
    }

    @Test
    public void backClosesAnOpenSearchFirst() {
        MainActivity home = home();
        // Submitting an empty query leaves the search view open, so the first back press has a
        // search to close.
        search(home, "");
        // The first back press only closes the search; the second finishes the activity.
        home.onBackPressed();
        assertFalse(((MaterialSearchView) home.findViewById(R.id.material_searchview)).isOpen());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
