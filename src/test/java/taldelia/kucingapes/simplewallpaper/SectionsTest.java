package taldelia.kucingapes.simplewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static taldelia.kucingapes.simplewallpaper.HomeScreenTest.laidOut;
import static taldelia.kucingapes.simplewallpaper.HomeScreenTest.search;
import static taldelia.kucingapes.simplewallpaper.HomeScreenTest.title;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import taldelia.kucingapes.simplewallpaper.activity.SectionActivity;
import taldelia.kucingapes.simplewallpaper.model.Data;

public class SectionsTest extends AppTest {

    /**
     * The extra named by flag is set to true. The class name is set explicitly, so the intent
     * targets SectionActivity in this package.
     */
    static SectionActivity section(String flag) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(flag, true);
        intent.setClassName("taldelia.kucingapes.simplewallpaper", SectionActivity.class.getName());
        return Robolectric.buildActivity(SectionActivity.class, intent).setup().get();
    }

    @Test
    public void popularPhotosAreOrderedByLikes() {
        SectionActivity popular = section("popular");
        assertEquals("Popular Photos", title(popular));
        // A first page holds 30 photos. In popular mode they are ordered by likes, highest first,
        // so p25 leads and p07 follows.
        waitFor("the first page", () -> popular.getDataList().size() == 30);
        assertEquals("p25", popular.getDataList().get(0).getId());
        assertEquals("p07", popular.getDataList().get(1).getId());
    }

    @Test
    public void aTappedCollectionOpensItsPhotos() throws Exception {
        SectionActivity collections = section("collection");
        assertEquals("Collections", title(collections));
        waitFor("the collections", () -> collections.getDataCollection().size() == 4);
        RecyclerView list = laidOut(collections);
        // Budi's row, the second of four, hides the ig_user view and shows the "Collected by"
        // caption.
        View budi = list.getChildAt(1);
        assertEquals(View.GONE, budi.findViewById(R.id.ig_user).getVisibility());
        assertEquals("Collected by Budi", ((android.widget.TextView) budi.findViewById(R.id.title_user)).getText().toString());

        // Tapping the first collection opens a new SectionActivity titled with that collection and
        // loaded with its six photos.
        list.getChildAt(0).performClick();
        SectionActivity ocean = next(collections, SectionActivity.class);
        assertEquals("Ocean Blue", title(ocean));
        waitFor("its photos", () -> ocean.getDataList().size() == 6);
        // Each id must occur in the space-joined list, so a photo from outside the collection
        // fails with its id as the message.
        for (Data photo : ocean.getDataList()) assertTrue(photo.getId(), "p01 p07 p13 p19 p25 p31".contains(photo.getId()));
    }

    @Test
    public void collectionSearchOpensTheMatchingCollections() throws Exception {
        SectionActivity collections = section("collection");
        // Searching "forest" opens another SectionActivity whose title carries the query, and it
        // holds the one matching collection.
        search(collections, "forest");
        SectionActivity results = next(collections, SectionActivity.class);
        assertEquals("Collection of: forest", title(results));
        waitFor("the results", () -> !results.getDataCollection().isEmpty());
        assertEquals(1, results.getDataCollection().size());
        assertEquals("Green Forest", results.getDataCollection().get(0).getTitle());
    }

    @Test
    public void aRecycledCollectionRowShowsARealUsernameAgain() {
        SectionActivity collections = section("collection");
        waitFor("the collections", () -> collections.getDataCollection().size() == 4);
        RecyclerView list = laidOut(collections);
        // The holder first shows row 1, where ig_user is GONE, and is then bound to position 0.
        // The view must become VISIBLE again, so binding has to reset the visibility rather than
        // only hide it.
        RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(1));
        // The cast is needed because the adapter's onBindViewHolder takes its own Holder type.
        collections.getAdapterCol().onBindViewHolder((taldelia.kucingapes.simplewallpaper.adapter.CollectionsAdapter.Holder) holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ig_user).getVisibility());
    }
}
