/*
 * Shows the full text of a single review, with its author as the toolbar title, both taken from
 * intent extras keyed by string resources. The Up button closes the screen.
 */
package com.quasato.popularmovies;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

public class FullReviewActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_review);

        toolbar = (Toolbar) findViewById(R.id.fullReviewToolbar);
        TextView fullReviewTextView = (TextView) findViewById(R.id.fulReviewTextView);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        if (getIntent() != null) {
            fullReviewTextView.setText(getIntent().getStringExtra(getResources().getString(R.string.content)));
            getSupportActionBar().setTitle(getIntent().getStringExtra(getResources().getString(R.string.author)));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs on every resume, not only at creation, so the toolbar colour is set again each
        // time the screen comes back.
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up closes the screen and returns true to consume the event. Any other item is passed to
        // super.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
