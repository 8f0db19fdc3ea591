/*
 * Builds the about screen once, in onCreate, after setContentView has inflated activity_about,
 * since every findViewById below needs that layout. The toolbar's navigation arrow closes the
 * screen, the two contact rows hand their own string resource to Utils, and a vertical
 * RecyclerView shows a fixed list of seven library entries through LibrariesAdapter.
 */
package taldelia.kucingapes.simplewallpaper.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.adapter.LibrariesAdapter
import taldelia.kucingapes.simplewallpaper.model.Libraries
import taldelia.kucingapes.simplewallpaper.`object`.Utils

/**
 * The app's name, the contacts, and the libraries the app uses.
 */
class AboutActivity : AppCompatActivity() {

    /**
     * SetTextI18n is suppressed because the toolbar title below is set from a literal string, not
     * a string resource.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<Toolbar>(R.id.toolbar).navigationIcon = resources.getDrawable(R.drawable.material_arrow_back)
        // Tapping the navigation icon calls finish, so the screen returns to whichever activity
        // started it.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        findViewById<TextView>(R.id.title_toolbar).text = "About"

        // The about test shows this row starting an ACTION_SENDTO mailto intent with the app name
        // as subject, and the Instagram row starting a view of the profile.
        findViewById<TextView>(R.id.contact_email).setOnClickListener {
            Utils.setEmail(this, getString(R.string.contact_email))
        }
        findViewById<TextView>(R.id.contact_instagram).setOnClickListener {
            Utils.setInstagram(this, getString(R.string.contact_instagram))
        }

        // The list is fixed in code, so this order is the display order: position 1 is Glide, the
        // row the about test taps.
        val libraries = listOf(
            Libraries("MaterialDrawer", "mikepenz", "https://github.com/mikepenz/MaterialDrawer"),
            Libraries("Glide", "bumptech", "https://github.com/bumptech/glide"),
            Libraries("Compressor", "zetbaitsu", "https://github.com/zetbaitsu/Compressor"),
            Libraries("Fast Android Networking", "amitshekhariitbhu", "https://github.com/amitshekhariitbhu/Fast-Android-Networking"),
            Libraries("PhotoView", "chrisbanes", "https://github.com/chrisbanes/PhotoView"),
            Libraries("StatusBarUtil", "laobie", "https://github.com/laobie/StatusBarUtil"),
            Libraries("MaterialSearchView", "claudiodegio", "https://github.com/claudiodegio/MaterialSearchView")
        )
        val list = findViewById<RecyclerView>(R.id.list_library)
        // A LinearLayoutManager gives a single vertical column.
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = LibrariesAdapter(this, libraries)
    }
}
