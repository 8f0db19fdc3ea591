/*
 * Shows one list screen, picked by boolean intent extras: searched photos, all collections, the
 * photos of one collection, searched collections, or popular photos. onCreate locks the drawer,
 * reads the extras and calls the matching add method for each flag that is set, in the order
 * written. Each add method sets the toolbar title, binds a layout manager and adapter from
 * BaseActivity to the shared list, loads page "1" through Utils, and attaches an endless scroll
 * listener that requests later pages. Photo modes fill dataList through a PhotosAdapter, and
 * collection modes fill dataCollection through adapterCol.
 */
package taldelia.kucingapes.simplewallpaper.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.adapter.CollectionsAdapter
import taldelia.kucingapes.simplewallpaper.adapter.PhotosAdapter
import taldelia.kucingapes.simplewallpaper.decoration.ItemOffsetDecoration
import taldelia.kucingapes.simplewallpaper.`object`.Utils
import taldelia.kucingapes.simplewallpaper.scrollManager.EndlessRecyclerViewScrollListener

/**
 * Suppresses the lint warning for the toolbar titles that are built by concatenating strings, such
 * as "Photos of: $query".
 */
@SuppressLint("SetTextI18n")
class SectionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        toolbarConfig()

        // The drawer is locked closed, so this screen is left only through the toolbar's back
        // arrow or the system back action.
        drawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // The query is shared by the search and search_collection modes. Both assert it with !!,
        // so a missing "query" extra throws a NullPointerException when either flag is true.
        val query = intent.getStringExtra("query")
        val search = intent.getBooleanExtra("search", false)
        val collection = intent.getBooleanExtra("collection", false)
        val photosCollection = intent.getBooleanExtra("photos_collection", false)
        // The id and title are both required when photos_collection is true, because
        // addPhotosCollection takes them as non-null.
        val idCollection = intent.getStringExtra("id_collection")
        val titleCollection = intent.getStringExtra("title_collection")
        val searchCollection = intent.getBooleanExtra("search_collection", false)
        val popular = intent.getBooleanExtra("popular", false)

        if (search)
            addData(layoutManager, adapter, query!!)

        if (collection) {
            addDataCollection(layoutManagerCol, adapterCol)
            // Only the collections mode sets up the search view here. It passes
            // "search_collection", the same key this activity reads as a flag.
            searchViewConfig(this, "search_collection")
        }

        if (photosCollection)
            addPhotosCollection(layoutManager, adapter, idCollection!!, titleCollection!!)

        if (searchCollection)
            // The query is passed as both title and query, so the toolbar reads "Collection of:
            // <query>".
            addSearchCollection(layoutManagerCol, adapterCol, query!!, query)

        if (popular)
            addDataPopular(layoutManager, adapter, "popular")

        val sharedPref: SharedPreferences = baseContext.getSharedPreferences("type_layout", Context.MODE_PRIVATE)
        // Defaults to 0 when no layout type has been saved, so that case gets no item spacing.
        val layoutType: Int = sharedPref.getInt("type", 0)

        // Layout types 2 and 3 get spacing between items
        if (layoutType == 2 || layoutType == 3)
            findViewById<RecyclerView>(R.id.list_wallpaper)
                .addItemDecoration(ItemOffsetDecoration(12))
    }

    private fun toolbarConfig() {
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.drawable.material_arrow_back)
        // The back arrow finishes this activity and returns to the one that started it.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    /**
     * Page 1 is fetched at once. Later pages come from onLoadMore, which requests page + 1 as a
     * string, so a callback with page 1 fetches "2".
     */
    private fun addData(layoutManager: RecyclerView.LayoutManager, adapter: PhotosAdapter, query: String) {
        findViewById<TextView>(R.id.title_toolbar).text = "Photos of: $query"
        findViewById<RecyclerView>(R.id.list_wallpaper).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_wallpaper).adapter = adapter

        // Every request takes the activity, the shared dataList, the adapter, the loading holder
        // layout and the page number as a string.
        Utils.addDataResult(this, dataList, adapter, "1", findViewById<RelativeLayout>(R.id.loadingholder), query)
        findViewById<RecyclerView>(R.id.list_wallpaper).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Utils.addDataResult(this@SectionActivity, dataList, adapter, (page + 1).toString(), findViewById<RelativeLayout>(R.id.loadingholder), query)
            }
        })
    }

    private fun addDataCollection(layoutManager: LinearLayoutManager, adapter: CollectionsAdapter) {
        findViewById<TextView>(R.id.title_toolbar).text = "Collections"
        findViewById<RecyclerView>(R.id.list_wallpaper).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_wallpaper).adapter = adapter

        // Results go to the dataCollection and adapterCol fields, not the adapter parameter.
        // onCreate passes adapterCol in both places, so the bound adapter and the filled adapter
        // are the same object.
        Utils.addCollection(this, dataCollection, adapterCol, findViewById<RelativeLayout>(R.id.loadingholder), "1")
        findViewById<RecyclerView>(R.id.list_wallpaper).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Utils.addCollection(this@SectionActivity, dataCollection, adapterCol, findViewById<RelativeLayout>(R.id.loadingholder), (page + 1).toString())
            }
        })
    }

    private fun addPhotosCollection(layoutManager: RecyclerView.LayoutManager,
                                    adapter: PhotosAdapter, idCollection: String, titleCollection: String) {
        findViewById<TextView>(R.id.title_toolbar).text = titleCollection
        findViewById<RecyclerView>(R.id.list_wallpaper).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_wallpaper).adapter = adapter

        // Photos of one collection are requested from "collections/<id>/photos", in "latest" order
        // on every page.
        Utils.addDataPhotos(this, dataList, "collections/$idCollection/photos",
                adapter, findViewById<RelativeLayout>(R.id.loadingholder), "1", "latest")
        findViewById<RecyclerView>(R.id.list_wallpaper).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Utils.addDataPhotos(this@SectionActivity, dataList, "collections/$idCollection/photos",
                        adapter, findViewById<RelativeLayout>(R.id.loadingholder), (page + 1).toString(), "latest")
            }
        })
    }

    /**
     * titleCollection only sets the toolbar text, and query drives the requests. onCreate passes
     * the same string for both.
     */
    private fun addSearchCollection(layoutManager: LinearLayoutManager, adapter: CollectionsAdapter,
                                    titleCollection: String, query: String) {
        findViewById<TextView>(R.id.title_toolbar).text = "Collection of: $titleCollection"
        findViewById<RecyclerView>(R.id.list_wallpaper).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_wallpaper).adapter = adapter

        Utils.addCollectionResult(this, dataCollection, adapterCol, findViewById<RelativeLayout>(R.id.loadingholder), "1", query)
        findViewById<RecyclerView>(R.id.list_wallpaper).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Utils.addCollectionResult(this@SectionActivity, dataCollection, adapterCol, findViewById<RelativeLayout>(R.id.loadingholder), (page + 1).toString(), query)
            }
        })
    }

    /**
     * The order is passed unchanged to every page request. onCreate uses "popular", while the
     * collection photos use "latest", and both go through the same Utils.addDataPhotos call.
     */
    private fun addDataPopular(layoutManager: RecyclerView.LayoutManager, adapter: PhotosAdapter, order: String) {
        findViewById<TextView>(R.id.title_toolbar).text = "Popular Photos"
        findViewById<RecyclerView>(R.id.list_wallpaper).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.list_wallpaper).adapter = adapter

        // Uses the general "photos" path, not a collection path, so this list is not tied to any
        // collection id.
        Utils.addDataPhotos(this, dataList, "photos", adapter, findViewById<RelativeLayout>(R.id.loadingholder), "1", order)
        findViewById<RecyclerView>(R.id.list_wallpaper).addOnScrollListener(object : EndlessRecyclerViewScrollListener(layoutManager) {
            override fun onLoadMore(page: Int, totalItemsCount: Int, view: RecyclerView) {
                Utils.addDataPhotos(this@SectionActivity, dataList, "photos", adapter, findViewById<RelativeLayout>(R.id.loadingholder), (page + 1).toString(), order)
            }
        })
    }

}
