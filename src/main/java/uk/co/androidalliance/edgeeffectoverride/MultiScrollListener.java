/*
 * Fans each AbsListView scroll callback out to every registered listener, so several listeners can
 * share a list's single scroll-listener slot.
 */
package uk.co.androidalliance.edgeeffectoverride;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import java.util.HashSet;
import java.util.Set;

public class MultiScrollListener implements OnScrollListener {

    /**
     * A HashSet, so adding the same listener twice registers it once, and the order in which
     * listeners are called is not fixed.
     */
    private Set<OnScrollListener> listeners = new HashSet<OnScrollListener>();

    /**
     * Returns this so that additions and removals can be chained.
     */
    public MultiScrollListener addScrollListener(OnScrollListener listener) {
        listeners.add(listener);
        return this;
    }

    public MultiScrollListener removeScrollListener(OnScrollListener listener) {
        listeners.remove(listener);
        return this;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

        for (OnScrollListener listener : listeners) {
            listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        for (OnScrollListener listener : listeners) {
            listener.onScrollStateChanged(view, scrollState);
        }
    }
}
