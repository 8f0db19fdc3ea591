/*
 * Shows one remote photo full screen with a bottom sheet of author, resolution and Instagram
 * details, and lets the user save it, set it as wallpaper or share it. onCreate reads every value
 * from intent extras, builds the target paths and files, then wires the sheet, the image load and
 * the three buttons in that order, so the button handlers capture paths that are already set. Each
 * save, wallpaper or share action runs through downloadImage, which fetches into a cache folder,
 * compresses into a target folder and hands the result to a follow-up chosen by a status code. The
 * sheet state is shared by the photo tap, the download progress and the completion callbacks,
 * which collapse it while work runs and expand it when done.
 */
package taldelia.kucingapes.simplewallpaper.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.transition.TransitionInflater
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.BitmapRequestListener
import com.androidnetworking.interfaces.DownloadListener
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.github.chrisbanes.photoview.PhotoView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.card.MaterialCardView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.jaeger.library.StatusBarUtil

import id.zelory.compressor.Compressor

import java.io.File

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.`object`.UriProvider
import taldelia.kucingapes.simplewallpaper.`object`.Utils

class ImageDetail : BaseActivity() {

    /**
     * All lateinit fields are assigned in onCreate before any listener is attached, so click and
     * network callbacks read them only after they are set.
     */
    private lateinit var url: String
    private lateinit var urlSmall: String
    private lateinit var urlDownload: String
    private lateinit var fileName: String
    private lateinit var link: String
    private lateinit var picturePath: String
    private lateinit var picturePathShared: String
    private lateinit var file: File
    private lateinit var fileNameShared: String
    private lateinit var fileShared: File
    /**
     * Status codes passed to downloadImage to pick the follow-up once the file is ready; the
     * values only need to differ from each other.
     */
    private val DOWNLOAD = 1
    private val WALLPAPER = 2
    private val SHARED = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_detail)

        StatusBarUtil.setTransparent(this)
        Utils.setupPermission(this)
        setupToolbar()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The shared element enter transition is shortened to 100 ms, and only on API 21 and
            // up, where window transitions exist.
            window.sharedElementEnterTransition =
                TransitionInflater.from(this)
                    .inflateTransition(R.transition.shared_element_transation)
                    .setDuration(100)
        }

        //get intent
        url = intent.getStringExtra("url")
        urlSmall = intent.getStringExtra("urlSmall")
        urlDownload = intent.getStringExtra("urlFull")
        // Both names come from the same extra, so for a namefile of "abc" the full file is
        // abc_full.jpg and the shared one abc_shared.jpg and they never overwrite each other; a
        // missing extra gives "null_full" through Kotlin's nullable string concatenation.
        fileName = intent.getStringExtra("namefile") + "_full"
        fileNameShared = intent.getStringExtra("namefile") + "_shared"
        link = intent.getStringExtra("link")
        val imgProfile = intent.getStringExtra("imgProfile")
        val authorFirstName = intent.getStringExtra("authorFirstName")
        val authorLastName = intent.getStringExtra("authorLastName")
        val resW = intent.getStringExtra("l")
        val resH = intent.getStringExtra("p")
        val igAccount = intent.getStringExtra("ig")

        //path to picture directory
        picturePath =
            Environment.getExternalStorageDirectory().absolutePath + "/" + Environment.DIRECTORY_PICTURES + "/Amazing Wallpapers"
        picturePathShared =
            Environment.getExternalStorageDirectory().absolutePath + "/.simplewallpaper/wall_small_res"
        file = File(picturePath, "$fileName.jpg")
        fileShared = File(picturePathShared, "$fileNameShared.jpg")

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_layout))
        // The sheet starts collapsed and is expanded later by loadImage once the photo arrives.
        sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        // A tap only toggles between collapsed and expanded; while the sheet is dragging or
        // settling the tap does nothing.
        findViewById<PhotoView>(R.id.img).setOnPhotoTapListener { _, _, _ ->
            when (sheetBehavior.state) {
                BottomSheetBehavior.STATE_COLLAPSED -> sheetBehavior.state =
                    BottomSheetBehavior.STATE_EXPANDED
                BottomSheetBehavior.STATE_EXPANDED -> sheetBehavior.state =
                    BottomSheetBehavior.STATE_COLLAPSED
            }
        }

        //setup bottom sheet information about image
        setupInfoBottom(
            authorFirstName,
            authorLastName,
            resW,
            resH,
            igAccount
        )

        //load image
        loadImage(imgProfile, url, sheetBehavior)

        //setup button action
        configWallpaper(urlSmall, urlDownload, picturePath, file)
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(R.id.toolbar_transparent)
            .navigationIcon = this.resources.getDrawable(R.drawable.material_arrow_back)
        findViewById<Toolbar>(R.id.toolbar_transparent).setNavigationOnClickListener {
            onBackPressed()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun setupInfoBottom(
        authorFirstName: String?,
        authorLastName: String?,
        resW: String,
        resH: String,
        igAccount: String?
    ) {
        //setup user name
        findViewById<TextView>(R.id.author_name_first).text = authorFirstName
        findViewById<TextView>(R.id.author_name_last).text = authorLastName
        // The last-name view is hidden when its text equals the empty string, so the first name
        // stands alone.
        if (findViewById<TextView>(R.id.author_name_last).text == "")
            findViewById<TextView>(R.id.author_name_last).visibility = View.GONE

        //setup image resolution
        findViewById<TextView>(R.id.width).text = "${resW}px"
        findViewById<TextView>(R.id.height).text = "${resH}px"

        //setup instagram
        findViewById<TextView>(R.id.ig_account).text = "@$igAccount"
        // A null igAccount turns into the text "@null" through the string template, which is why
        // the check compares against that literal.
        if (findViewById<TextView>(R.id.ig_account).text == "@null")
            findViewById<TextView>(R.id.ig_account).visibility = View.GONE
        // Without an account the card opens nothing.
        findViewById<MaterialCardView>(R.id.ig).setOnClickListener {
            if (igAccount == null) return@setOnClickListener
            Utils.setInstagram(this, igAccount)
            // recreate rebuilds this activity after opening Instagram, so onCreate runs again with
            // the same intent.
            recreate()
        }

    }

    private fun configWallpaper(
        urlShared: String, url: String,
        picturePath: String, file: File
    ) {
        //download
        findViewById<FloatingActionButton>(R.id.dnlt).setOnClickListener {
            // If the full file already exists at its path, no download starts and only a snackbar
            // is shown.
            if (file.exists()) {
                snackBar("Photo already exist", findViewById(R.id.root_layout), file)
            } else {
                downloadImage(url, picturePath, fileName, file, DOWNLOAD)

            }
        }

        //set as wallpaper
        findViewById<FloatingActionButton>(R.id.set_wall).setOnClickListener {
            // An existing full file is reused for the wallpaper; otherwise it is downloaded first
            // with the WALLPAPER status.
            if (file.exists()) {
                setupWallpaper(file)
            } else downloadImage(url, picturePath, fileName, file, WALLPAPER)
        }

        //share wallpaper
        findViewById<FloatingActionButton>(R.id.share).setOnClickListener {
            // Sharing never checks for an existing file: each tap downloads the small image again
            // into the shared folder.
            downloadImage(urlShared, picturePathShared, fileNameShared, fileShared, SHARED)
        }
    }

    /**
     * Downloads into a hidden cache folder, compresses the result as WEBP into picturePath, and
     * then deletes the downloaded file. The status value picks the follow-up: DOWNLOAD shows a
     * snackbar, WALLPAPER opens the "Set as" chooser, and SHARED opens the share chooser.
     */
    private fun downloadImage(url: String, picturePath: String, name: String, file: File, status: Int) {
        // Every download lands here as name.jpg before compression moves a copy into the caller's
        // picturePath.
        val path =
            Environment.getExternalStorageDirectory().absolutePath + "/.simplewallpaper/aw-cache-full"
        AndroidNetworking.download(
            url,
            path,
            "$name.jpg"
        ).setTag(this)
            .setPriority(Priority.HIGH)
            .build()
            .setDownloadProgressListener { bytesDownloaded, totalBytes ->
                findViewById<LinearLayout>(R.id.loading_view).visibility = View.VISIBLE
                // totalBytes is a Long and is narrowed to Int because ProgressBar takes int
                // bounds.
                findViewById<ProgressBar>(R.id.progress_loading).max = totalBytes.toInt()
                findViewById<ProgressBar>(R.id.progress_loading).progress =
                    bytesDownloaded.toInt()
                findViewById<ProgressBar>(R.id.progress_loading).invalidate()
                findViewById<PhotoView>(R.id.img).isClickable = false
                sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }.startDownload(object : DownloadListener {
                override fun onDownloadComplete() {
                    val filepath = File(path, "$name.jpg")

                    // Compression runs directly inside the completion callback and returns the
                    // written File, which the follow-ups use instead of the cached download.
                    val compressedImageFile = Compressor(this@ImageDetail)
                        .setCompressFormat(Bitmap.CompressFormat.WEBP)
                        .setDestinationDirectoryPath(picturePath)
                        .compressToFile(filepath)

                    // Only a compressed file that exists triggers the follow-up and restores the
                    // loading view and tap; otherwise the cached download is still deleted below.
                    if (compressedImageFile.exists()) {
                        findViewById<LinearLayout>(R.id.loading_view).visibility =
                            View.GONE
                        findViewById<ProgressBar>(R.id.progress_loading).progress = 0
                        // For example, status 2 matches WALLPAPER and opens the "Set as" chooser
                        // with the compressed file.
                        when (status) {
                            DOWNLOAD -> snackBar(
                                "Download complete",
                                findViewById(R.id.root_layout), compressedImageFile
                            )
                            WALLPAPER -> setupWallpaper(compressedImageFile)
                            SHARED -> setupShared(compressedImageFile)
                        }
                        //refresh gallery
                        val intent =
                            Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        intent.data =
                            Uri.fromFile(compressedImageFile)
                        sendBroadcast(intent)
                        findViewById<PhotoView>(R.id.img).isClickable = true
                        sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    }
                    // The downloaded file is deleted whether or not compression produced a file, so a
                    // failed run leaves no partial download behind. The cache folder stays, as
                    // another download may still be writing into it.
                    filepath.delete()
                }

                override fun onError(anError: ANError?) {
                    // On failure the loading view is hidden, an "Error" snackbar is shown for the
                    // caller's target file, and the sheet is collapsed.
                    Log.d("aduh", anError!!.message)
                    findViewById<LinearLayout>(R.id.loading_view).visibility = View.GONE
                    snackBar("Error", findViewById(R.id.root_layout), file)
                    sheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            })
    }

    private fun setupShared(file: File) {
        val photoURI: Uri = UriProvider.getFileUri(this, file)
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI)
        // The share text puts the photo's link after a blank line.
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            "Amazing Wallpapers \nGet this amazing photo from Unsplash\n\n${link}"
        )
        shareIntent.type = "image/*"
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(Intent.createChooser(shareIntent, "Share photos using"))
        // The activity is rebuilt right after the chooser is launched.
        recreate()
    }

    private fun loadImage(
        imgProfile: String?,
        urlImage: String?,
        sheetBehavior: BottomSheetBehavior<CoordinatorLayout>
    ) {
        // Glide loads the author's profile picture cropped to a circle.
        Glide.with(baseContext)
            .load(imgProfile)
            .apply(RequestOptions().circleCrop())
            .into(findViewById<ImageView>(R.id.profile_pic))

        // The main photo is fetched as an ARGB_8888 bitmap under the tag "loadimg".
        AndroidNetworking.get(urlImage)
            .setTag("loadimg")
            .setPriority(Priority.HIGH)
            .setBitmapConfig(Bitmap.Config.ARGB_8888)
            .build()
            .getAsBitmap(object : BitmapRequestListener {
                override fun onResponse(response: Bitmap?) {
                    // The library's in-memory bitmap cache is cleared before the bitmap is shown.
                    AndroidNetworking.evictAllBitmap()
                    findViewById<PhotoView>(R.id.img).setImageBitmap(response)
                    findViewById<RelativeLayout>(R.id.loading_img).visibility = View.GONE
                    // The sheet expands 500 ms after the photo appears instead of at the same
                    // moment.
                    Handler().postDelayed(
                        { sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED },
                        500
                    )
                }

                override fun onError(anError: ANError?) {
                    findViewById<RelativeLayout>(R.id.loading_img).visibility = View.GONE
                    // On a load error the spinner is removed and the sheet stays collapsed.
                    snackBar("Error", findViewById(R.id.root_layout), file)
                }
            })
    }

    /**
     * Opens the system "Set as" chooser for the given file, giving the chosen app read and write
     * access to its URI.
     */
    fun setupWallpaper(file: File) {
        val photoURI = UriProvider.getFileUri(this, file)

        try {
            val intent = Intent(Intent.ACTION_ATTACH_DATA)
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            intent.setDataAndType(photoURI, "image/*")
            // The MIME type is also put in a "mimeType" extra for receivers that read it from
            // there.
            intent.putExtra("mimeType", "image/*")
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(Intent.createChooser(intent, "Set as"))
            recreate()
            Log.d("ahh", photoURI.toString())
        } catch (e: Exception) {
            // Any failure while building or starting the chooser is only logged, so the user sees
            // no message.
            Log.d("ann", e.message)
        }
    }

}
