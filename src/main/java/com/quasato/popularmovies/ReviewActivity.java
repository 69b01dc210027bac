package com.quasato.popularmovies;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasato.popularmovies.model.Review;
import com.quasato.popularmovies.utils.Utils;

import java.util.ArrayList;

/**
 * Lists every review of a movie. Tapping one opens FullReviewActivity with its text.
 */
public class ReviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);

        Toolbar toolbar = (Toolbar) findViewById(R.id.reviewToolbar);
        // A colour of its own: the details screen fades the one shared by colour resources
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.reviews);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LinearLayout reviewsLinearLayout = (LinearLayout) findViewById(R.id.reviewsLinearLayout);
        ArrayList<Review> reviews = getIntent().getParcelableArrayListExtra(getString(R.string.reviewList));

        for (final Review review : reviews) {
            View reviewItem = getLayoutInflater().inflate(R.layout.item_review, reviewsLinearLayout, false);
            reviewItem.setBackgroundResource(Utils.getSelectableItemBackground(this, false));
            ((TextView) reviewItem.findViewById(R.id.authorReviewTextView)).setText(review.getAuthor());
            ((TextView) reviewItem.findViewById(R.id.contentReviewTextView)).setText(review.getContent());
            reviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Open the whole text of this review
                    Intent intent = new Intent(ReviewActivity.this, FullReviewActivity.class);
                    intent.putExtra(getString(R.string.content), review.getContent());
                    intent.putExtra(getString(R.string.author), review.getAuthor());
                    startActivity(intent);
                }
            });
            reviewsLinearLayout.addView(reviewItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
