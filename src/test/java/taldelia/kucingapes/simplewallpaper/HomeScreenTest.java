package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import taldelia.kucingapes.simplewallpaper.activity.MainActivity;

public class HomeScreenTest extends AppTest {

    @Test
    public void listsTheLatestPhotosAndTheNextPageOnScroll() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the first page", () -> home.getDataList().size() == 30);
        assertEquals("p20", home.getDataList().get(0).getId());
        RecyclerView list = home.findViewById(R.id.list_wallpaper);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        assertTrue(list.getChildAt(0) instanceof ImageView);

        list.scrollToPosition(29);
        list.layout(0, 0, 1080, 1920);
        waitFor("the second page", () -> home.getDataList().size() == 36);
    }
}
