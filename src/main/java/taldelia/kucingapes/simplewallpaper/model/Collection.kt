package taldelia.kucingapes.simplewallpaper.model

/**
 * A collection as the Unsplash API returns it; the field names are the JSON's.
 */
data class Collection(
    val id: Int,
    val title: String,
    val total_photos: Int,
    val cover_photo: Data,
    val user: User
)
