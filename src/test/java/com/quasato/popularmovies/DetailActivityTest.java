package com.quasato.popularmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class DetailActivityTest extends AppTest {

    @Test
    public void showsTheTappedMovie() throws Exception {
        DetailActivity detail = openDetails("Starfall");
        assertEquals("Starfall (2019)", text(detail, R.id.movieTitle));
        assertEquals("A comet hunter races a storm to see the brightest fall of the century.",
                text(detail, R.id.movieOverview));
        assertEquals("(3.7)", text(detail, R.id.movieRatingAverage));
        assertEquals(3.7f, ((RatingBar) detail.findViewById(R.id.movieRatingBar)).getRating(), 0.01f);
        ImageView poster = detail.findViewById(R.id.posterImageView);
        ImageView backdrop = detail.findViewById(R.id.backdropImageView);
        waitUntil(() -> poster.getDrawable() != null && backdrop.getDrawable() != null);

        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backdropOpensTheOfficialTrailer() throws Exception {
        DetailActivity detail = openDetails("Starfall");
        View backdrop = detail.findViewById(R.id.backdropImageView);
        waitUntil(() -> backdrop.performClick() && shadowOf(detail).peekNextStartedActivity() != null);
        Intent trailer = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, trailer.getAction());
        assertEquals("http://www.youtube.com/embed/sfTrailer01?autoplay=1&vq=small", trailer.getDataString());
    }

    @Test
    public void showsAtMostThreeReviewPreviewsOnce() throws Exception {
        MainActivity main = launch();
        card(main, "Starfall").performClick();
        ActivityController<DetailActivity> controller =
                start(DetailActivity.class, shadowOf(main).getNextStartedActivity());
        DetailActivity detail = controller.get();
        LinearLayout previews = detail.findViewById(R.id.reviewsLinearLayout);
        waitUntil(() -> previews.getChildCount() > 0);
        assertEquals("Reviews", text(detail, R.id.reviewsTitleTextView));
        assertEquals(3, previews.getChildCount());

        // Starting again fetches again, and the previews are replaced, not added to
        View first = previews.getChildAt(0);
        controller.pause().stop().restart().resume();
        waitUntil(() -> previews.getChildCount() != 3 || previews.getChildAt(0) != first);
        assertEquals(3, previews.getChildCount());
    }

    @Test
    public void withoutTrailerOrReviewsTheScreenSaysSo() throws Exception {
        DetailActivity detail = openDetails("Harbor Lights");
        // The reviews are fetched after the videos, so their title shows both have arrived
        waitUntil(() -> text(detail, R.id.reviewsTitleTextView).equals("No reviews yet"));
        assertTrue(detail.findViewById(R.id.backdropImageView).performClick());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void offlineShowsRetryWhichFetchesAgain() throws Exception {
        MainActivity main = launch();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        card(main, "Starfall").performClick();
        DetailActivity detail = (DetailActivity) startNext(main);
        waitUntil(() -> detail.findViewById(R.id.snackbar_text) != null);
        assertEquals("No connection", text(detail, R.id.snackbar_text));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        detail.findViewById(R.id.snackbar_action).performClick();
        LinearLayout previews = detail.findViewById(R.id.reviewsLinearLayout);
        waitUntil(() -> previews.getChildCount() == 3);
    }

    @Test
    public void toolbarFadesInAsTheAppBarScrollsAway() throws Exception {
        DetailActivity detail = openDetails("Starfall");
        AppBarLayout appBar = (AppBarLayout) detail.findViewById(R.id.backdropImageView).getParent();
        Toolbar toolbar = detail.findViewById(R.id.toolbarDetails);

        // At rest the backdrop shows fully
        waitUntil(() -> toolbar.getBackground().getAlpha() == 0);
        assertFalse(titleShown(detail));

        appBar.setExpanded(false, false);
        waitUntil(() -> toolbar.getBackground().getAlpha() == 255);
        assertTrue(titleShown(detail));
    }

    private static boolean titleShown(DetailActivity detail) {
        return (detail.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0;
    }
}
