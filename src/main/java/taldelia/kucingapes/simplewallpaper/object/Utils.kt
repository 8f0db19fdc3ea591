/*
 * Gathers the app's helpers in one singleton: network loaders that fill photo and collection lists
 * from the remote photo API, a random-wallpaper setter, intents that open a link, a mail draft or
 * a social profile, and size and recursive-delete helpers for files and folders. Each loader
 * builds its URL from the template fields below, fills the {name} slots with path parameters,
 * appends the parsed items to the caller's list, notifies the caller's adapter and hides the
 * caller's loading view. The caller owns the list and must pass the same one for every page. The
 * delete helpers call each other recursively, from deleteDirectory through cleanDirectory to
 * forceDelete.
 */
package taldelia.kucingapes.simplewallpaper.`object`

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.BitmapRequestListener
import com.androidnetworking.interfaces.ParsedRequestListener

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.concurrent.CountDownLatch

import taldelia.kucingapes.simplewallpaper.R
import taldelia.kucingapes.simplewallpaper.adapter.CollectionsAdapter
import taldelia.kucingapes.simplewallpaper.adapter.PhotosAdapter
import taldelia.kucingapes.simplewallpaper.model.Collection
import taldelia.kucingapes.simplewallpaper.model.Data
import taldelia.kucingapes.simplewallpaper.model.Result
import taldelia.kucingapes.simplewallpaper.model.ResultCollection

@SuppressLint("Registered")
object Utils : AppCompatActivity() {

    private var ACCESS_KEY = "YOUR_UNSPLASH_ACCESS_KEY"
    // The system property "unsplash.api" points the app at another API root, such as a local stand-in.
    private var BASE_URL = System.getProperty("unsplash.api", "https://api.unsplash.com") + "/{endpoint}?client_id=$ACCESS_KEY"
    /**
     * Appends two more slots to the query string: with paging set to PAGING_PHOTOS and page "3",
     * the tail becomes "?client_id=…&per_page=30&page=3".
     */
    private var BASE_URL_LIST = "$BASE_URL{paging}{page}"
    /**
     * Search URLs put the query after the page number, so all four slots (endpoint, paging, page,
     * query) must be filled.
     */
    private var BASE_URL_SEARCH = "$BASE_URL_LIST&query={query}"
    private var SEARCH_PHOTOS = "search/photos"
    private var SEARCH_COLLECTION = "search/collections"
    private var COLLECTION = "collections"
    /**
     * Every loader passes this for {paging}, so each request asks for 30 items per page.
     */
    private var PAGING_PHOTOS = "&per_page=30&page="
    private var url :String? = null

    /**
     * The context must be an AppCompatActivity, or the cast below throws ClassCastException.
     * Request code 1 is what the activity sees in its permission result callback.
     */
    fun setupPermission(context : Context){
        if (ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Only asks when no rationale is due. If the system says a rationale should be shown,
            // nothing is requested and no rationale is shown.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    context as AppCompatActivity, WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(context, arrayOf(WRITE_EXTERNAL_STORAGE),1)
            }
        }
    }

    fun addDataPhotos(
        context: Context,
        dataList: ArrayList<Data>,
        endpoint: String,
        adapter: PhotosAdapter,
        view: View,
        pagequery: String,
        order: String
    ){
        // Adds an order_by slot to the list template. For example, endpoint "photos" with order
        // "latest" sorts that page by that key.
        AndroidNetworking.get("$BASE_URL_LIST&order_by={sort}")
            .addPathParameter("endpoint",endpoint)
            .addPathParameter("paging",PAGING_PHOTOS)
            .addPathParameter("page",pagequery)
            .addPathParameter("sort",order)
            .setPriority(Priority.HIGH)
            .setTag(context)
            .build()
            .getAsObjectList(Data::class.java,object : ParsedRequestListener<List<Data>>{
                override fun onResponse(response: List<Data>?) {
                    // Appends instead of replacing, so loading page after page grows the same
                    // list. The setTag(context) above lets the library cancel pending requests by
                    // that tag.
                    dataList.addAll(ArrayList(response!!))
                    adapter.notifyDataSetChanged()
                    removeLoading(view)
                }
                // Only logs. The loading view stays visible when a list request fails.
                override fun onError(anError: ANError?) {
                    Log.d("dddd",anError!!.message)
                }

            })
    }

    fun addDataResult(
        context: Context,
        dataList: ArrayList<Data>,
        adapter: PhotosAdapter,
        page:String,
        view: View,
        query: String
    ){
        // The search endpoint answers with a wrapper object, not a bare list, so the items are
        // taken from its results field.
        AndroidNetworking.get(BASE_URL_SEARCH)
            .setPriority(Priority.HIGH)
            .addPathParameter("endpoint",SEARCH_PHOTOS)
            .addPathParameter("paging",PAGING_PHOTOS)
            .addPathParameter("query",query)
            .addPathParameter("page",page)
            .setTag(context)
            .build()
            .getAsObject(Result::class.java,object : ParsedRequestListener<Result>{

                override fun onResponse(response: Result?) {
                    dataList.addAll(response!!.results)
                    adapter.notifyDataSetChanged()
                    removeLoading(view)
                }
                override fun onError(anError: ANError?) {
                    // Hides the loading view before showing the toast, so a failed search doesn't
                    // leave the spinner up.
                    removeLoading(view)
                    Toast.makeText(context, anError?.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    fun addCollection(
        context: Context,
        dataList: ArrayList<Collection>,
        adapter: CollectionsAdapter,
        view: View,
        pagequery: String
    ){
        // Uses the list template without an order slot, so collections come in the server's
        // default order.
        AndroidNetworking.get(BASE_URL_LIST)
            .addPathParameter("endpoint",COLLECTION)
            .addPathParameter("paging",PAGING_PHOTOS)
            .addPathParameter("page",pagequery)
            .setPriority(Priority.HIGH)
            .setTag(context)
            .build()
            .getAsObjectList(Collection::class.java,object : ParsedRequestListener<List<Collection>>{
                override fun onResponse(response: List<Collection>?) {
                    dataList.addAll(ArrayList(response!!))
                    adapter.notifyDataSetChanged()
                    removeLoading(view)
                }

                override fun onError(anError: ANError?) {
                    Log.d("dddd",anError!!.message)
                }

            })
    }

    fun addCollectionResult(
        context: Context,
        dataList: ArrayList<Collection>,
        adapter: CollectionsAdapter,
        view: View,
        page:String,
        query: String
    ){
        // Same flow as addDataResult, but for the collection search endpoint and its
        // ResultCollection wrapper.
        AndroidNetworking.get(BASE_URL_SEARCH)
            .addPathParameter("endpoint",SEARCH_COLLECTION)
            .addPathParameter("paging",PAGING_PHOTOS)
            .addPathParameter("query",query)
            .addPathParameter("page",page)
            .setPriority(Priority.HIGH)
            .setTag(context)
            .build()
            .getAsObject(ResultCollection::class.java,object : ParsedRequestListener<ResultCollection>{
                override fun onResponse(response: ResultCollection?) {
                    dataList.addAll(response!!.results)
                    adapter.notifyDataSetChanged()
                    removeLoading(view)
                }
                override fun onError(anError: ANError?) {
                    removeLoading(view)
                    Toast.makeText(context, anError?.message, Toast.LENGTH_SHORT).show()
                }
            })
    }

    fun getRandomPhotos(context: Context){
        // Chains two requests. First it fetches one random photo's metadata, then it downloads
        // that photo's regular-size image and sets it as the device wallpaper.
        AndroidNetworking.get(BASE_URL)
            .addPathParameter("endpoint", "photos/random")
            .setPriority(Priority.HIGH)
            .setTag(context)
            .build()
            .getAsObject(Data::class.java,object : ParsedRequestListener<Data>{
                override fun onResponse(response: Data?) {
                    // The second request uses the full image URL from the first response, not the
                    // template, so it needs no path parameters.
                    AndroidNetworking.get(response!!.urls.regular)
                        .setPriority(Priority.HIGH)
                        .setBitmapConfig(Bitmap.Config.ARGB_8888)
                        .build()
                        .getAsBitmap(object : BitmapRequestListener{
                            override fun onResponse(response: Bitmap?) {
                                WallpaperManager.getInstance(context).setBitmap(response)
                                Log.d("anjir", response.toString())
                            }
                            override fun onError(anError: ANError?) {
                                Log.d("bahhhh",anError!!.message)
                            }

                        })
                }
                override fun onError(anError: ANError?) {
                    Log.d("bahhh",anError!!.message)
                    Toast.makeText(context, anError.message,Toast.LENGTH_SHORT).show()
                }

            })
    }

    /** Blocks until the answer, which arrives on the main thread, so it must be called from another thread. */
    fun getBitmap(url: String): Bitmap{
        var bitmap : Bitmap? = null
        // The latch has a count of one, so whichever callback fires first releases the waiting
        // caller.
        val answered = CountDownLatch(1)
        AndroidNetworking.get(url)
            .setPriority(Priority.HIGH)
            .setBitmapConfig(Bitmap.Config.ARGB_8888)
            .build()
            .getAsBitmap(object : BitmapRequestListener{
                override fun onResponse(response: Bitmap?) {
                    bitmap = response
                    answered.countDown()
                }
                override fun onError(anError: ANError?) {
                    // Releases the latch on failure too, so the caller doesn't wait forever. The
                    // bitmap stays null in that case.
                    answered.countDown()
                }

            })
        answered.await()
        // A failed download therefore reaches the caller as a NullPointerException, not as a null
        // return.
        return bitmap?: throw NullPointerException()
    }

    fun setIntentUrl(context: Context, data: String){
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse(data)
        context.startActivity(intent)
    }

    fun setEmail(context: Context, email: String){
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$email")
        intent.putExtra(Intent.EXTRA_SUBJECT,context.resources.getString(R.string.app_name))
        context.startActivity(intent)
    }

    fun setInstagram(context: Context, user: String){
        val uri = Uri.parse("http://instagram.com/_u/$user")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Pins the intent to the app's package. If that package isn't installed, startActivity
        // throws ActivityNotFoundException and the catch opens the plain web profile URL instead.
        intent.setPackage("com.instagram.android")
        try {
            context.startActivity(intent)
        } catch (e: android.content.ActivityNotFoundException) {
            context.startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("http://instagram.com/$user")))
        }
    }

    fun removeLoading(view: View){
        view.visibility = View.GONE
    }

    /**
     * Sums the byte lengths of all regular files under the path, recursing into subfolders. A path
     * that is neither a file nor a directory, such as a missing one, adds nothing and yields 0.
     */
    fun getFileFolderSize(dir: File): Long {
        var size: Long = 0
        if (dir.isDirectory) {
            for (file in dir.listFiles()) {
                if (file.isFile)
                    size += file.length()
                else
                    size += getFileFolderSize(file)
            }
        } else if (dir.isFile)
            size += dir.length()
        return size
    }

    fun getFileSize(file: File): String {
        val size = getFileFolderSize(file)
        // Guards the logarithm below, which has no finite value at 0.
        if (size <= 0)
            return "0"
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        // Picks the unit by powers of 1024. For 1536 bytes, log10(1536)/log10(1024) ≈ 1.06
        // truncates to 1, so 1536/1024 formats as "1.5 KB". For 500 bytes it gives 0 and "500 B".
        val digitGroups = (Math.log10(size.toDouble()) / Math.log10(1024.0)).toInt()
        return DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups.toDouble())) + " " + units[digitGroups]
    }

    @Throws(IOException::class)
    fun deleteDirectory(directory: File) {
        if (!directory.exists())
            return
        // Must empty the folder first, because File.delete returns false on a non-empty directory.
        cleanDirectory(directory)
        if (!directory.delete()) {
            val message = "Unable to delete directory $directory."
            throw IOException(message)
        }
    }

    @Throws(IOException::class)
    fun cleanDirectory(directory: File) {
        if (!directory.exists()) {
            val message = "$directory does not exist"
            throw IllegalArgumentException(message)
        }
        if (!directory.isDirectory) {
            val message = "$directory is not a directory"
            throw IllegalArgumentException(message)
        }
        val files = directory.listFiles()
            ?: throw IOException("Failed to list contents of $directory")
        // Keeps going after a failed child so every other entry still gets a try. Only the last
        // IOException is rethrown, after the loop.
        var exception: IOException? = null
        for (file in files) {
            try {
                forceDelete(file)
            } catch (ioe: IOException) {
                exception = ioe
            }
        }
        if (null != exception)
            throw exception
    }

    @Throws(IOException::class)
    fun forceDelete(file: File) {
        // Directories go back through deleteDirectory, so nested trees are emptied from the bottom
        // up.
        if (file.isDirectory) {
            deleteDirectory(file)
        } else {
            if (!file.exists()) {
                throw FileNotFoundException("File does not exist: $file")
            }
            if (!file.delete()) {
                val message = "Unable to delete file: $file"
                throw IOException(message)
            }
        }
    }

    /**
     * Counts only the direct entries of the folder, not their contents. A missing path yields 0
     * because listFiles returns null there.
     */
    fun getListSum(file: File) = if (file.exists()){
            file.listFiles().size
        }else{
            file.listFiles()?.size ?: 0
        }

}
