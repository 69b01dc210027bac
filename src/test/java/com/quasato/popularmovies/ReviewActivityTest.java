package com.quasato.popularmovies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasato.popularmovies.model.Review;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReviewActivityTest extends AppTest {

    @Test
    public void aTappedPreviewOpensEveryReview() throws Exception {
        DetailActivity detail = openDetails("Starfall");
        LinearLayout previews = detail.findViewById(R.id.reviewsLinearLayout);
        waitUntil(() -> previews.getChildCount() > 0);
        previews.getChildAt(0).performClick();

        ReviewActivity reviews = (ReviewActivity) startNext(detail);
        LinearLayout list = reviews.findViewById(R.id.reviewsLinearLayout);
        List<String> authors = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            authors.add(((TextView) list.getChildAt(i).findViewById(R.id.authorReviewTextView)).getText().toString());
        }
        assertEquals(Arrays.asList("ana", "ben", "chloe", "dev"), authors);
    }

    @Test
    public void aTappedReviewOpensInFull() throws Exception {
        Review review = new Review();
        review.setAuthor("ana");
        review.setContent("The storm sequence alone is worth it.");
        Intent intent = new Intent().putParcelableArrayListExtra("reviewList", new ArrayList<>(Arrays.asList(review)));
        ReviewActivity reviews = start(ReviewActivity.class, intent).get();
        ((LinearLayout) reviews.findViewById(R.id.reviewsLinearLayout)).getChildAt(0).performClick();

        FullReviewActivity full = (FullReviewActivity) startNext(reviews);
        assertEquals("The storm sequence alone is worth it.", text(full, R.id.fulReviewTextView));
        assertEquals("ana", full.getSupportActionBar().getTitle());
        shadowOf(full).clickMenuItem(android.R.id.home);
        assertTrue(full.isFinishing());
    }
}
