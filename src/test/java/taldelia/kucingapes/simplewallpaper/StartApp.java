package taldelia.kucingapes.simplewallpaper;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import taldelia.kucingapes.simplewallpaper.activity.MainActivity;
import taldelia.kucingapes.simplewallpaper.model.Data;

/**
 * The README's start command: launches MainActivity against the API stand-in and prints what the
 * home screen shows. Not part of the test run (its name matches no test pattern).
 */
public class StartApp extends AppTest {

    @Test
    public void homeScreen() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first page", () -> !home.getDataList().isEmpty());
        System.out.println("== " + ((TextView) home.findViewById(R.id.title_toolbar)).getText());
        for (Data photo : home.getDataList()) {
            System.out.println(photo.getId() + "  " + photo.getWidth() + "x" + photo.getHeight() + " px  by "
                    + photo.getUser().getName() + "  " + photo.getUrls().getSmall());
        }
    }
}
