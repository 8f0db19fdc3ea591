package taldelia.kucingapes.simplewallpaper.`object`

import android.content.Context
import android.net.Uri

import androidx.core.content.FileProvider

import java.io.File

/**
 * Content Uris for the app's files, through the FileProvider the manifest declares.
 */
object UriProvider {
    fun getFileUri(context: Context, file: File): Uri =
        FileProvider.getUriForFile(context, context.packageName + ".provider", file)
}
