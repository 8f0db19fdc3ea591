package taldelia.kucingapes.simplewallpaper.model

/**
 * A photo as the Unsplash API returns it; the field names are the JSON's.
 */
data class Data(
    val id: String,
    val color: String?,
    val width: Int,
    val height: Int,
    val urls: Urls,
    val links: Links,
    val user: User
)

data class Urls(val small: String, val regular: String, val full: String)

data class Links(val html: String)

data class User(
    val name: String?,
    val first_name: String?,
    val last_name: String?,
    val instagram_username: String?,
    val profile_image: ProfileImage
)

data class ProfileImage(val medium: String)
