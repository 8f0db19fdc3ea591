package taldelia.kucingapes.simplewallpaper.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import java.io.File

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.claudiodegio.msv.MaterialSearchView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.materialdrawer.Drawer
import com.mikepenz.materialdrawer.DrawerBuilder

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.adapter.CollectionsAdapter
import taldelia.kucingapes.simplewallpaper.adapter.PhotosAdapter
import taldelia.kucingapes.simplewallpaper.model.Collection
import taldelia.kucingapes.simplewallpaper.model.Data
import taldelia.kucingapes.simplewallpaper.`object`.UriProvider

/**
 * What the list screens share: the activity_main content with its toolbar, drawer and search
 * view, the photo and collection lists with their adapters, and the layout manager of the layout
 * type stored in preferences "type_layout" (0 grid, 1 list, 2 grid with card, 3 list with card).
 */
@SuppressLint("Registered")
open class BaseActivity : AppCompatActivity() {

    lateinit var drawer: Drawer
    lateinit var layoutManager: RecyclerView.LayoutManager
    lateinit var adapter: PhotosAdapter
    lateinit var layoutManagerCol: LinearLayoutManager
    lateinit var adapterCol: CollectionsAdapter
    lateinit var sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    val dataList = ArrayList<Data>()
    val dataCollection = ArrayList<Collection>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        drawer = DrawerBuilder()
            .withActivity(this)
            .withToolbar(findViewById(R.id.toolbar))
            .withHeader(R.layout.drawer_header)
            .build()

        val type = getSharedPreferences("type_layout", Context.MODE_PRIVATE).getInt("type", 0)
        layoutManager = if (type == 1 || type == 3) LinearLayoutManager(this) else GridLayoutManager(this, 2)
        adapter = PhotosAdapter(this, dataList)
        layoutManagerCol = LinearLayoutManager(this)
        adapterCol = CollectionsAdapter(this, dataCollection)
    }

    /**
     * A search action on the toolbar opens the search view; a submitted query opens
     * SectionActivity with the extra [key] set and the query.
     */
    fun searchViewConfig(context: Context, key: String) {
        val searchView = findViewById<MaterialSearchView>(R.id.material_searchview)
        findViewById<Toolbar>(R.id.toolbar).menu.add("Search")
            .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
            .setOnMenuItemClickListener {
                searchView.openSearch()
                true
            }
        searchView.setOnSearchViewListener { query ->
            val intent = Intent(context, SectionActivity::class.java)
            intent.putExtra(key, true)
            intent.putExtra("query", query)
            context.startActivity(intent)
            searchView.closeSearch()
            true
        }
    }

    /**
     * Shows the message; its action opens the file in an image viewer.
     */
    fun snackBar(message: String, view: View, file: File) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            .setAction("Open") {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(UriProvider.getFileUri(this, file), "image/*")
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(intent)
            }
            .show()
    }
}
