/*
 * Walks from the home screen through the drawer to the about screen, then checks the library count
 * and that tapping a library row or a contact row starts the expected intent.
 */
package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import taldelia.kucingapes.simplewallpaper.activity.AboutActivity;
import taldelia.kucingapes.simplewallpaper.activity.MainActivity;

public class AboutTest extends AppTest {

    @Test
    public void listsTheLibrariesAndOpensTheContacts() throws Exception {
        MainActivity home = HomeScreenTest.home();
        // Identifier 4 is the about entry in the home test's drawer table; passing true fires the
        // entry's click listener.
        home.getDrawer().setSelection(4, true);
        AboutActivity about = next(home, AboutActivity.class);

        RecyclerView libraries = about.findViewById(R.id.list_library);
        // A RecyclerView creates no child views until it is measured and laid out, so getChildAt
        // would return null without these two calls.
        libraries.measure(1080, 1920);
        libraries.layout(0, 0, 1080, 1920);
        assertEquals(7, libraries.getAdapter().getItemCount());
        libraries.getChildAt(1).findViewById(R.id.container_lib).performClick();
        // getNextStartedActivity removes the intent it returns, so each later check sees only the
        // intent its own click started.
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://github.com/bumptech/glide", page.getDataString());

        about.findViewById(R.id.contact_email).performClick();
        Intent mail = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + about.getString(R.string.contact_email), mail.getDataString());
        assertEquals(about.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        about.findViewById(R.id.contact_instagram).performClick();
        Intent instagram = shadowOf(about).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/" + about.getString(R.string.contact_instagram), instagram.getDataString());
    }
}
