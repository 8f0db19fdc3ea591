// Stand-in for MaterialSearchView (not served by any registry here); see README.
package com.claudiodegio.msv;

public interface OnSearchViewListener {
    /** A query submitted from the keyboard; returns whether it was handled. */
    boolean onQueryTextSubmit(String query);
}
