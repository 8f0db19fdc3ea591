package android.app.wallpaper;

/**
 * Robolectric's WallpaperManager shadow names this API 36 class, which android-all 35 lacks; this
 * empty class lets WallpaperManager load in the tests.
 */
public class WallpaperDescription {
}
