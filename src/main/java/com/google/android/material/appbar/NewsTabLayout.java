/*
 * Extends TabLayout with two kinds of listener. User-click listeners are fired from the click
 * listener that newTab installs on each tab's view. Selection listeners receive a small Tab
 * wrapper that exposes only the position. Each selection listener gets a forwarding TabLayout
 * listener, stored in a map keyed by the caller's listener, so that removal can find and detach
 * that same forwarder. Both registries ignore a listener that is already registered. Because the
 * click hook sits on the tab view, selections made another way, such as by paging, never reach the
 * click listeners.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The news category tabs over the speed dial's news pager (a decor view of the pager in
 * news_view_pager): a TabLayout that also tells its listeners which tab the user clicked, apart from
 * selections made by paging.
 */
public class NewsTabLayout extends TabLayout {

    public interface OnTabClickedByUserListener {
        void onUserClickedOnTab(int tabPosition);
    }

    /** A tab as this layout's listeners see it. */
    public static final class Tab {
        @NonNull
        private final TabLayout.Tab tab;

        /**
         * The constructor is package-private, so only this layout creates wrappers.
         */
        Tab(@NonNull TabLayout.Tab tab) {
            this.tab = tab;
        }

        /**
         * Reads the position from the wrapped tab at call time, not at wrap time.
         */
        public int getPosition() {
            return tab.getPosition();
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /**
     * Listeners are fired in the order they were registered.
     */
    private final List<OnTabClickedByUserListener> clickedByUserListeners = new ArrayList<>();
    /**
     * Maps each caller listener to its forwarder. Keys are matched by equals and hashCode.
     */
    private final Map<OnTabSelectedListener, TabLayout.OnTabSelectedListener> selectedListeners = new HashMap<>();

    public NewsTabLayout(Context context) {
        super(context);
    }

    public NewsTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnTabClickedByUserListener(@NonNull OnTabClickedByUserListener listener) {
        // A listener equal to one already present is skipped, so each click calls it only once.
        if (!clickedByUserListeners.contains(listener)) clickedByUserListeners.add(listener);
    }

    public void removeOnClickedByUserListener(@NonNull OnTabClickedByUserListener listener) {
        clickedByUserListeners.remove(listener);
    }

    public void addOnTabSelectedListener(@NonNull final OnTabSelectedListener listener) {
        // Returning early keeps a listener from getting a second forwarder and receiving every
        // callback twice.
        if (selectedListeners.containsKey(listener)) return;
        TabLayout.OnTabSelectedListener forward = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Each callback creates a new wrapper, so listeners should compare tabs by
                // position, not by identity.
                listener.onTabSelected(new Tab(tab));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                listener.onTabUnselected(new Tab(tab));
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                listener.onTabReselected(new Tab(tab));
            }
        };
        selectedListeners.put(listener, forward);
        // The material listener type selects the base TabLayout overload, not this method, so this
        // is not recursion.
        addOnTabSelectedListener(forward);
    }

    public void removeOnTabSelectedListener(@NonNull OnTabSelectedListener listener) {
        // remove returns null for a listener that was never added, which makes the call a no-op.
        TabLayout.OnTabSelectedListener forward = selectedListeners.remove(listener);
        if (forward != null) removeOnTabSelectedListener(forward);
    }

    @NonNull
    @Override
    public TabLayout.Tab newTab() {
        final TabLayout.Tab tab = super.newTab();
        // A tab view's click listener runs before the view selects its tab.
        tab.view.setOnClickListener(v -> {
            // Iterating over a copy lets a listener add or remove listeners during the callback
            // without breaking the loop.
            for (OnTabClickedByUserListener listener : new ArrayList<>(clickedByUserListeners)) {
                // The position is read when the click happens, so it stays correct after tabs are
                // inserted before this one.
                listener.onUserClickedOnTab(tab.getPosition());
            }
        });
        return tab;
    }
}
