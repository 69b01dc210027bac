package com.quasato.popularmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

public class SearchMovieActivityTest extends AppTest {

    @Test
    public void searchesAsTheUserTypes() throws Exception {
        MainActivity main = launch();
        assertTrue(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.string.search, 0));
        SearchMovieActivity search = (SearchMovieActivity) startNext(main);
        EditText field = search.findViewById(R.id.searchMovieEditText);

        field.setText("star");
        waitUntil(() -> titles(search).equals(Arrays.asList("Starfall", "The Last Star", "Star Harbor")));
        field.append("f");
        waitUntil(() -> titles(search).equals(Collections.singletonList("Starfall")));

        card(search, "Starfall").performClick();
        Intent details = shadowOf(search).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Starfall", details.getStringExtra("title"));
    }

    @Test
    public void clearingTheFieldStartsNoSearch() throws Exception {
        SearchMovieActivity search = start(SearchMovieActivity.class, null).get();
        EditText field = search.findViewById(R.id.searchMovieEditText);
        field.setText("orchard");
        waitUntil(() -> titles(search).equals(Collections.singletonList("Quiet Orchard")));

        field.setText("");
        // A search would show its progress bar at once
        assertEquals(View.GONE, search.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Collections.singletonList("Quiet Orchard"), titles(search));
    }
}
