// Stand-in for MaterialSearchView (not served by any registry here); see README.
package com.claudiodegio.msv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

/** A search box laid over the toolbar: it opens, closes and hands a submitted query on. */
public class MaterialSearchView extends FrameLayout {
    private final EditText input;
    private OnSearchViewListener listener;

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        input = new EditText(context);
        input.setHint("Search");
        input.setSingleLine(true);
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener((view, actionId, event) -> {
            String query = input.getText().toString().trim();
            return !query.isEmpty() && listener != null && listener.onQueryTextSubmit(query);
        });
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnSearchViewListener(OnSearchViewListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return getVisibility() == View.VISIBLE;
    }

    public void openSearch() {
        setVisibility(View.VISIBLE);
        input.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(input, 0);
    }

    public void closeSearch() {
        input.setText("");
        setVisibility(View.GONE);
        InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(getWindowToken(), 0);
    }
}
