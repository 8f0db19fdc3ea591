/*
 * Shows how much storage the app's cache and its wallpaper and share folders use, offers to clear
 * them, and lets the user pick one of four list layouts. The three setup methods (cacheStorage,
 * listWallpaper, setLayoutType) only run once write-storage permission is held. They run either
 * straight from onCreate or from onRequestPermissionsResult after request code 1 is granted. Every
 * clear action and the layout dialog's OK call recreate(), which reruns onCreate so the labels are
 * recomputed. Leaving the screen always returns RESULT_OK with a "reset" extra set to true.
 */
package taldelia.kucingapes.simplewallpaper.activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.button.MaterialButton
import com.jaeger.library.StatusBarUtil
import java.io.File
import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.`object`.Utils

class PreferencesActivity : AppCompatActivity() {

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)

        StatusBarUtil.setLightMode(this)

        val toolbar: Toolbar = findViewById(R.id.toolbar)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.material_arrow_back)

        // The toolbar's back arrow goes through onBackPressed, so it returns the same result as
        // the system back key.
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            this.onBackPressed()
        }

        findViewById<TextView>(R.id.title_toolbar).text = "Preferences"
        // Storage sections are only filled in once the write permission is granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When the system says a rationale should be shown, no request is made here and the
            // storage and layout sections stay unfilled for this launch. The request code 1 must
            // match the case handled in onRequestPermissionsResult.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
            }
        } else {
            cacheStorage()
            listWallpaper()
            setLayoutType()
        }

    }

    @SuppressLint("SetTextI18n")
    private fun setLayoutType() {

        // The layout choice lives in the "type_layout" preferences under the key "type", with 0 to
        // 3 meaning grid, list, grid with card and list with card. A missing key reads as 0, so a
        // first run shows "Grid layout".
        val type = baseContext.getSharedPreferences("type_layout", Context.MODE_PRIVATE)

        val customLayout = LayoutInflater.from(this@PreferencesActivity)
            .inflate(R.layout.dialog_chooser, null)

        // A stored value outside 0 to 3 matches no branch and leaves the label's layout text
        // unchanged.
        when (type.getInt("type", 0)) {
            0 -> {
                findViewById<TextView>(R.id.layout_type).text = "Current layout: Grid layout"
            }
            1 -> {
                findViewById<TextView>(R.id.layout_type).text = "Current layout: List layout"
            }
            2 -> {
                findViewById<TextView>(R.id.layout_type).text = "Current layout: Grid layout with card"
            }
            3 -> {
                findViewById<TextView>(R.id.layout_type).text = "Current layout: List layout with card"
            }
        }

        // Each radio button writes its value as soon as it is checked, so the choice is saved even
        // if the dialog is dismissed without pressing OK. The button being unchecked writes nothing.
        customLayout.findViewById<RadioButton>(R.id.layout_grid).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) type.edit().putInt("type", 0).apply()
        }
        customLayout.findViewById<RadioButton>(R.id.layout_list).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) type.edit().putInt("type", 1).apply()
        }
        customLayout.findViewById<RadioButton>(R.id.layout_gridcard).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) type.edit().putInt("type", 2).apply()
        }
        customLayout.findViewById<RadioButton>(R.id.layout_listcard).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) type.edit().putInt("type", 3).apply()
        }

        // The dialog is built once per activity instance and reused on every button press. OK only
        // recreates the screen, since the value was already written by the radio listeners, so the
        // label then shows the new choice.
        val dialog = AlertDialog.Builder(this@PreferencesActivity)
            .setView(customLayout)
            .setPositiveButton("OK") { _, _ ->
                recreate()
            }.create()

        findViewById<MaterialButton>(R.id.chooser_type).setOnClickListener {
            dialog.show()
        }

    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun listWallpaper() {
        // The wallpaper folder is "Amazing Wallpapers" inside the Pictures directory at the root
        // of external storage.
        val wall = "${Environment.getExternalStorageDirectory().absolutePath}/" +
                "${Environment.DIRECTORY_PICTURES}/Amazing Wallpapers"

        // The folder check only happens when this method runs. After a delete, the recreate reruns
        // it and takes the else branch if the folder is gone.
        if (File(wall).exists()) {
            val wallSize = Utils.getFileSize(File(wall))
            // getListSum's result is shown as a count, e.g. 12 gives "12 Wallpapers".
            val wallList = Utils.getListSum(File(wall))

            findViewById<TextView>(R.id.wallpaper_size).text = wallSize
            findViewById<TextView>(R.id.wallpaper_index).text = "$wallList Wallpapers"
            findViewById<MaterialButton>(R.id.clear_wallpaper).isEnabled

        } else {
            findViewById<TextView>(R.id.desc_wall_folder).visibility = View.GONE
            findViewById<TextView>(R.id.wallpaper_size).visibility = View.GONE
            findViewById<TextView>(R.id.wallpaper_index).text = "No wallpaper found"
            findViewById<MaterialButton>(R.id.clear_wallpaper).isEnabled = false
        }

        val customLayout = LayoutInflater.from(this@PreferencesActivity)
            .inflate(R.layout.dialog_warning, null)

        // Confirming deletes the whole wallpaper folder, not just its contents, and then rebuilds
        // the screen to show the new state.
        val dialog = AlertDialog.Builder(this@PreferencesActivity)
            .setView(customLayout)
            .setPositiveButton("OK") { _, _ ->
                Utils.deleteDirectory(File(wall))
                recreate()
            }.create()

        findViewById<MaterialButton>(R.id.clear_wallpaper).setOnClickListener {
            dialog.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun cacheStorage() {
        val share = "${Environment.getExternalStorageDirectory().absolutePath}/.simplewallpaper"

        // Both sizes come back as display strings from Utils.getFileSize, so they are compared
        // against text rather than numbers below.
        val cacheSize = Utils.getFileSize(cacheDir)
        // Only the wall_small_res subfolder of .simplewallpaper, where ImageDetail writes shared
        // copies, is measured and cleared, not the whole .simplewallpaper folder.
        val shareSize = Utils.getFileSize(File(share, "wall_small_res"))

        var cache = cacheSize
        var shared = shareSize

        // getFileSize returns a bare "0" for an empty or missing directory, which is shown as "0
        // KB" and disables the clear button.
        if (cacheSize == "0") {
            cache = "0 KB"
            findViewById<MaterialButton>(R.id.clear).isEnabled = false
        } else {
            findViewById<MaterialButton>(R.id.clear).isEnabled = true
        }

        // This branch only changes the shared-size text. The clear button's enabled state is set
        // from the cache size alone, so with an empty cache and, say, 2 MB shared, the button is
        // disabled.
        if (shareSize == "0") {
            shared = "0 KB"
        }

        findViewById<TextView>(R.id.cache_text).text = "Cache: $cache"
        findViewById<TextView>(R.id.share_text).text = "Storage sharing: $shared"

        // One button clears both the app cache and the share subfolder, then recreates the
        // activity so both size labels are measured again.
        findViewById<MaterialButton>(R.id.clear).setOnClickListener {
            Utils.deleteDirectory(cacheDir)
            Utils.deleteDirectory(File(share, "wall_small_res"))
            recreate()
        }
    }

    override fun onBackPressed() {
        val intent = Intent()
        intent.putExtra("reset", true)
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Only request code 1 is handled. An empty grantResults (an interrupted request) or a denial
     * leaves the sections unfilled until the screen is opened again. Index 0 is the single
     * permission asked for in onCreate.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            1 -> {
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    cacheStorage()
                    listWallpaper()
                    setLayoutType()
                }
            }
        }
    }

}
