/*
 * Shows the latest photos in a paged grid or list, builds the navigation drawer that opens the
 * other screens, and rebuilds itself when preferences ask for a reset. The drawer, adapter,
 * layoutManager and dataList are inherited from BaseActivity and are used here after
 * super.onCreate. Data flows through Utils.addDataPhotos into dataList and the adapter, first for
 * page "1" and then for later pages as the user scrolls. The request code 1 used when opening
 * preferences links that launch to onActivityResult, where a returned "reset" flag triggers
 * recreate().
 */
package taldelia.kucingapes.simplewallpaper.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.claudiodegio.msv.MaterialSearchView
import com.mikepenz.materialdrawer.model.DividerDrawerItem

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.decoration.ItemOffsetDecoration
import taldelia.kucingapes.simplewallpaper.drawerItem.CustomDrawerItem
import taldelia.kucingapes.simplewallpaper.`object`.Utils
import taldelia.kucingapes.simplewallpaper.scrollManager.EndlessRecyclerViewScrollListener

class MainActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The list is set up and the first page requested before the drawer is built.
        addData()
        setupDrawer()
        // Replaces the toolbar's navigation icon so that tapping it opens the drawer.
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.drawable.material_notes)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            drawer.openDrawer()
        }

        searchViewConfig(this, "search")
    }

    private fun setupDrawer() {
        val colorAccent = resources.getColor(R.color.colorAccent)
        val colorSelected = resources.getColor(R.color.selected)

        val mainDrawer = CustomDrawerItem()
            .withIdentifier(1)
            .withSelectedTextColor(colorAccent)
            .withName("All Photos")
            .withIcon(R.drawable.material_photos)
            .withSetSelected(true)
            .withSelectedColor(colorSelected)
            .withOnDrawerItemClickListener { _, _, _ ->
                findViewById<RecyclerView>(R.id.list_wallpaper).visibility = View.VISIBLE
                // Returning false leaves the click unconsumed, so the drawer library goes on with
                // its own handling. Every item below does the same.
                false
            }

        val sections = CustomDrawerItem()
            .withIdentifier(2)
            .withSelectedTextColor(colorAccent)
            .withName("Collections")
            .withIcon(R.drawable.material_collections)
            .withSelectedColor(colorSelected)
            .withOnDrawerItemClickListener { _, _, _ ->
                val intent = Intent(this, SectionActivity::class.java)
                // Collections and Popular open the same SectionActivity and differ only by which
                // boolean extra is set.
                intent.putExtra("collection", true)
                startActivity(intent)
                false
            }

        val popular = CustomDrawerItem()
            .withIdentifier(3)
            .withSelectedTextColor(colorAccent)
            .withName("Popular Photos")
            .withIcon(R.drawable.material_popular)
            .withSelectedColor(colorSelected)
            .withOnDrawerItemClickListener { _, _, _ ->
                val intent = Intent(this, SectionActivity::class.java)
                intent.putExtra("popular", true)
                startActivity(intent)
                false
            }

        val info = CustomDrawerItem()
            .withIdentifier(4)
            .withSelectedTextColor(colorAccent)
            .withName("About")
            .withIcon(R.drawable.material_info)
            .withSelectedColor(colorSelected)
            .withOnDrawerItemClickListener { _, _, _ ->
                startActivity(Intent(this, AboutActivity::class.java))
                false
            }

        val settings = CustomDrawerItem()
            .withIdentifier(5)
            .withSelectedTextColor(colorAccent)
            .withName("Preferences")
            .withIcon(R.drawable.material_setting)
            .withSelectedColor(colorSelected)
            .withOnDrawerItemClickListener { _, _, _ ->
                startActivityForResult(Intent(this, PreferencesActivity::class.java), 1)
                // Request code 1 must match the check in onActivityResult, or a reset from
                // preferences is ignored.
                false
            }

        val liveWallpaper = CustomDrawerItem()
            .withIdentifier(6)
            .withSelectedTextColor(colorAccent)
            .withName("Live Wallpaper")
            .withIcon(R.drawable.material_burst)
            .withSelectedColor(colorSelected)
            .withOnDrawerItemClickListener { _, _, _ ->
                startActivity(Intent(this, LiveActivity::class.java))
                false
            }

        val divider = DividerDrawerItem()
        // The argument order sets the display order, not the identifiers, so Popular (3) is shown
        // above Collections (2). The same divider instance is passed twice.
        drawer.addItems(
            mainDrawer, popular, sections, divider, liveWallpaper, divider, settings, info
        )

        val header = drawer.header.rootView
        // The click listener is bound to the header view returned by the drawer.
        header.findViewById<TextView>(R.id.link_unsplash).setOnClickListener {
            Utils.setIntentUrl(this, "https://unsplash.com/")
        }
    }

    @SuppressLint("SetTextI18n")
    private fun addData() {
        val sharedPreferences = baseContext.getSharedPreferences("type_layout", Context.MODE_PRIVATE)
        // An unset preference reads as 0. Only modes 2 and 3 get the 12-pixel item spacing.
        val viewMode = sharedPreferences.getInt("type", 0)
        findViewById<TextView>(R.id.title_toolbar).text = "All Photos"
        if (viewMode == 2 || viewMode == 3) {
            findViewById<RecyclerView>(R.id.list_wallpaper)
                .addItemDecoration(ItemOffsetDecoration(12))
        }
        findViewById<RecyclerView>(R.id.list_wallpaper).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_wallpaper).adapter = adapter
        // Loads the first page ("1") of photos ordered by "latest", showing the loading holder
        // while it works.
        Utils.addDataPhotos(this, dataList, "photos", adapter, findViewById(R.id.loadingholder), "1", "latest")

        findViewById<RecyclerView>(R.id.list_wallpaper)
            .addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
                // The page number is shifted by one because page "1" was already requested in
                // addData. For example, page 1 from the listener requests "2".
                override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                    Utils.addDataPhotos(
                        this@MainActivity,
                        dataList,
                        "photos",
                        adapter,
                        findViewById(R.id.loadingholder),
                        (page + 1).toString(),
                        "latest"
                    )
                }
            })
    }

    override fun onBackPressed() {
        // While the search view is open, Back only closes it and does not leave the activity.
        if (findViewById<MaterialSearchView>(R.id.material_searchview).isOpen) {
            findViewById<MaterialSearchView>(R.id.material_searchview).closeSearch()
        } else super.onBackPressed()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A RESULT_OK reply must carry an Intent, because data is force-unwrapped here.
                // With a true "reset", recreate() runs onCreate again, so addData rereads the
                // layout preference and reloads from page "1".
                val reset = data!!.getBooleanExtra("reset", false)
                if (reset) recreate()
            }
        }
    }
}
