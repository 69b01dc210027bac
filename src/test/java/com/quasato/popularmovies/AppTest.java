package com.quasato.popularmovies;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tmdb.TmdbServer;

/**
 * Runs each test with the TMDB stand-in serving, and ends the activities it started. The screen is
 * tall enough for the whole grid to be laid out. HTTPS runs on the JDK's own TLS, which the
 * stand-in also serves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class AppTest {

    TmdbServer tmdb;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startTmdb() throws Exception {
        tmdb = TmdbServer.start();
    }

    @After
    public void stopAll() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        tmdb.stop();
    }

    /** Starts the activity that the intent names, as the system would. */
    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(0, controller);
        return controller;
    }

    /** Starts the activity that the given one asked for last. */
    Activity startNext(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).get();
    }

    /** Starts the app as the launcher does and waits for its grid. */
    MainActivity launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quasato.popularmovies");
        MainActivity activity = start(MainActivity.class, intent).get();
        waitUntil(() -> !titles(activity).isEmpty());
        return activity;
    }

    /** Taps the movie's card in the main grid and starts the details screen it asks for. */
    DetailActivity openDetails(String title) throws Exception {
        MainActivity main = launch();
        card(main, title).performClick();
        return (DetailActivity) startNext(main);
    }

    /** Runs the main looper, where AsyncTask and Picasso results arrive, until the condition holds. */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(condition.call());
    }

    /** The titles on the cards of the grid that the activity shows. */
    static List<String> titles(Activity activity) {
        RecyclerView grid = activity.findViewById(R.id.moviesRecyclerView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.movieTitleTextView)).getText().toString());
        }
        return titles;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static View card(Activity activity, String title) {
        RecyclerView grid = activity.findViewById(R.id.moviesRecyclerView);
        return grid.getChildAt(titles(activity).indexOf(title));
    }
}
