package uk.co.belrevan.edgeeffectoverride;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Forwards one list's scroll events to every registered listener.
 */
public class b implements OnScrollListener {

    /**
     * A set, so adding the same listener twice keeps one copy, and call order is unspecified.
     */
    private Set<OnScrollListener> a = new HashSet<OnScrollListener>();

    /**
     * Returns this so adds and removes can be chained.
     */
    public b a(OnScrollListener listener) {
        a.add(listener);
        return this;
    }

    public b b(OnScrollListener listener) {
        a.remove(listener);
        return this;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        // Do not add or remove listeners from inside a callback; changing the set during this loop
        // throws.
        for (OnScrollListener listener : a) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        for (OnScrollListener listener : a) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }
}
