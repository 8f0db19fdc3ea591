package taldelia.kucingapes.simplewallpaper.model

/**
 * A library the app uses, as the about screen lists it.
 */
data class Libraries(val title: String, val userName: String, val url: String)
