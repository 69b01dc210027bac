package com.quasato.popularmovies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.quasato.popularmovies.fragments.MovieFragmentType;
import com.quasato.popularmovies.fragments.MoviesFragment;

/**
 * The launcher: shows one category's movies and offers the other categories and the search in
 * its options menu. Each category's menu item has the category's name resource as its id.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // A colour of its own: the details screen fades the one shared by colour resources
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);

        // Always shown anew: a fragment restored by the system would have no type set
        showFragment(MovieFragmentType.NOW_PLAYING);
    }

    private void showFragment(MovieFragmentType type) {
        // The type must be set before the fragment starts and fetches its movies
        MoviesFragment fragment = (MoviesFragment) type.getFragment();
        fragment.setType(type.getFragmentTypeName());
        getSupportActionBar().setTitle(type.getFragmentTypeName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.string.search, Menu.NONE, R.string.search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        for (MovieFragmentType type : MovieFragmentType.values()) {
            menu.add(Menu.NONE, type.getFragmentTypeName(), Menu.NONE, type.getFragmentTypeName());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MovieFragmentType type = MovieFragmentType.findFragmentType(item.getItemId());
        if (type != null) {
            showFragment(type);
        } else if (item.getItemId() == R.string.search) {
            startActivity(new Intent(this, SearchMovieActivity.class));
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
