// Stand-in for Fast Android Networking (not served by any registry here); see README.
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public final class AndroidNetworking {
    private AndroidNetworking() {
    }

    public static ANRequest.Builder get(String url) {
        return new ANRequest.Builder(url, null);
    }

    /** A request whose body is written to dirPath/fileName. */
    public static ANRequest.Builder download(String url, String dirPath, String fileName) {
        return new ANRequest.Builder(url, new java.io.File(dirPath, fileName));
    }

    /** Empties the memory cache of decoded bitmaps. */
    public static void evictAllBitmap() {
        ANRequest.BITMAPS.evictAll();
    }
}
