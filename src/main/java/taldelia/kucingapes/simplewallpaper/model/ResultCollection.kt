package taldelia.kucingapes.simplewallpaper.model

/**
 * A page of a collection search: the search endpoints wrap their items in "results".
 */
data class ResultCollection(val results: List<Collection>)
