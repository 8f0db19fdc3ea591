package taldelia.kucingapes.simplewallpaper.model

/**
 * A page of a photo search: the search endpoints wrap their items in "results".
 */
data class Result(val results: List<Data>)
