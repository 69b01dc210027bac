/*
 * Maps each of the three movie lists to the string resource that names it, and finds a type from
 * that resource id.
 */
package com.quasato.popularmovies.fragments;

import android.support.v4.app.Fragment;

import com.quasato.popularmovies.R;

/**
 * getFragment makes a new MoviesFragment on every call, so that no fragment outlives the activity
 * that shows it.
 */
public enum MovieFragmentType {
    NOW_PLAYING(R.string.now_playing),
    POPULAR(R.string.popular),
    TOP_RATED(R.string.top_rated);

    private int fragmentTypeName;

    MovieFragmentType(int fragmentTypeName) {
        this.fragmentTypeName = fragmentTypeName;
    }

    public int getFragmentTypeName() {
        return fragmentTypeName;
    }

    public Fragment getFragment() {
        return new MoviesFragment();
    }

    /**
     * Scans all values and keeps the last one whose id matches. Returns null when no id matches,
     * so callers must handle null.
     */
    public static MovieFragmentType findFragmentType(int fragmentTypeName) {
        MovieFragmentType movieFragmentType = null;
        for (MovieFragmentType type : MovieFragmentType.values()) {
            if (type.getFragmentTypeName() == fragmentTypeName)
                movieFragmentType = type;
        }
        return movieFragmentType;
    }
}
