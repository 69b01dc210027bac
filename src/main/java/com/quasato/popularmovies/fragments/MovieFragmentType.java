package com.quasato.popularmovies.fragments;

import android.support.v4.app.Fragment;

import com.quasato.popularmovies.R;

/**
 * Each constant holds one MoviesFragment, made once when the enum loads. getFragment therefore
 * returns the same instance on every call.
 */
public enum MovieFragmentType {
    NOW_PLAYING(R.string.now_playing, new MoviesFragment()),
    POPULAR(R.string.popular, new MoviesFragment()),
    TOP_RATED(R.string.top_rated, new MoviesFragment());

    private int fragmentType;
    private Fragment fragment;

    MovieFragmentType(int fragmentType, Fragment fragment) {
        this.fragmentType = fragmentType;
        this.fragment = fragment;
    }

    public int getFragmentTypeName() {
        return fragmentType;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Returns null when no constant matches. If several constants match, the last one wins.
     */
    public static MovieFragmentType findFragmentType(int fragmentType) {
        MovieFragmentType movieFragmentType = null;
        for (MovieFragmentType type : MovieFragmentType.values()) {
            if (type.getFragmentTypeName() == fragmentType)
                movieFragmentType = type;
        }
        return movieFragmentType;
    }
}
