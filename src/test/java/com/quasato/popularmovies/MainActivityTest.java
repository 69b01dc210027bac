package com.quasato.popularmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class MainActivityTest extends AppTest {

    @Test
    public void startsWithTheNowPlayingGrid() throws Exception {
        MainActivity activity = launch();
        System.out.println(activity.getSupportActionBar().getTitle() + ": " + titles(activity));
        assertEquals(Arrays.asList("Star Harbor", "The Last Star", "Harbor Lights", "Starfall", "Quiet Orchard"),
                titles(activity));
    }

    @Test
    public void picksACategoryFromTheMenu() throws Exception {
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.string.top_rated, 0));
        waitUntil(() -> titles(activity).equals(
                Arrays.asList("Harbor Lights", "Quiet Orchard", "Starfall", "The Last Star", "Star Harbor")));
        assertEquals("Top rated", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void aRecreatedScreenLetsTheOldOneGo() throws Exception {
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        assertTrue(((Toolbar) controller.get().findViewById(R.id.toolbar)).getMenu()
                .performIdentifierAction(R.string.top_rated, 0));
        waitUntil(() -> titles(controller.get()).size() == 5);
        WeakReference<MainActivity> old = new WeakReference<>(controller.get());
        // As on rotation: the activity is made anew from its saved state
        controller.recreate();
        waitUntil(() -> titles(controller.get()).size() == 5);
        for (int i = 0; i < 20 && old.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        assertNull(old.get());
    }

    @Test
    public void aFailedFetchLeavesAnEmptyGrid() throws Exception {
        // Nothing listens on port 1, so the request fails
        System.setProperty("https.proxyPort", "1");
        MainActivity activity = start(MainActivity.class, null).get();
        View progressBar = activity.findViewById(R.id.progressBar);
        waitUntil(() -> progressBar.getVisibility() == View.GONE);
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.moviesRecyclerView)).getAdapter().getItemCount());
    }
}
