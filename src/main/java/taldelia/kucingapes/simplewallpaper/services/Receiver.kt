package taldelia.kucingapes.simplewallpaper.services

import android.app.WallpaperManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Environment

import java.io.File

/**
 * The live wallpaper's alarm: each broadcast sets one of the downloaded wallpapers, picked at
 * random, as the wallpaper.
 */
class Receiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val folder = File(Environment.getExternalStorageDirectory().absolutePath + "/" +
                Environment.DIRECTORY_PICTURES + "/Amazing Wallpapers")
        val file = folder.listFiles()?.filter { it.isFile }?.randomOrNull() ?: return
        val bitmap = BitmapFactory.decodeFile(file.absolutePath) ?: return
        WallpaperManager.getInstance(context).setBitmap(bitmap)
    }
}
