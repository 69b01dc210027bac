/*
 * Shows one movie's details, built from intent extras, and then loads its trailer key and its
 * reviews from the TMDB API in two background tasks. onCreate fills the poster, backdrop, title,
 * overview and rating views. On each onStart a runnable either starts both tasks or shows an
 * indefinite snackbar whose retry posts the same runnable again. The trailer task sets the shared
 * videoUrl field and makes the backdrop clickable. The review task stores its list in
 * reviewArrayList and shows up to three previews, each of which opens ReviewActivity with that
 * list. Back and Up both close the screen through finishActivity.
 */
package com.quasato.popularmovies;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.transition.Explode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.quasato.popularmovies.model.Movie;
import com.quasato.popularmovies.model.Review;
import com.quasato.popularmovies.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity {

    // Tag for log
    private static final String TAG = DetailActivity.class.getSimpleName();
    // Backdrop image
    ImageView backdropImageView;
    // Root of the Activity
    CoordinatorLayout coordinatorLayout;
    // Selected movie
    Movie movie;
    // Movie reviews
    ArrayList<Review> reviewArrayList;
    // Trailer url
    String videoUrl;
    // Reviews layout
    LinearLayout reviewsLinearLayout;
    // TextView to display reviews title
    TextView reviewTitleTextView;
    // Handler to call AsyncTasks when network is available
    Handler networkHandler = new Handler();
    /**
     * Checks the network once for each post and does not keep polling. It reads movie.getId(), so
     * it relies on onCreate having set movie from the intent.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (Utils.isNetworkAvailable(DetailActivity.this)) {
                // The two tasks run independently and may finish in either order. Each one writes
                // only its own fields, videoUrl or reviewArrayList, so their order does not
                // matter.
                new FetchTrailerAsyncTask().execute(String.valueOf(movie.getId()));
                new FetchReviewsAsyncTask().execute(String.valueOf(movie.getId()));
            } else {
                showSnackbar();
            }
        }
    };


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        // Initialize transitions
        if (Utils.isL()) {
            // These window calls sit before super.onCreate and setContentView because
            // requestFeature must be called before any content is set.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            // The Explode transition plays when this activity starts another one, such as
            // ReviewActivity.
            getWindow().setExitTransition(new Explode());
        }


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);

        // Get selected movie from intent
        movie = getMovieFromIntent();

        // Setup UI with movie details
        if (movie != null) {
            ImageView posterImageView = (ImageView) findViewById(R.id.posterImageView);
            backdropImageView = (ImageView) findViewById(R.id.backdropImageView);
            TextView movieTitle = (TextView) findViewById(R.id.movieTitle);
            TextView movieOverview = (TextView) findViewById(R.id.movieOverview);
            TextView movieAverageRating = (TextView) findViewById(R.id.movieRatingAverage);
            reviewTitleTextView = (TextView) findViewById(R.id.reviewsTitleTextView);
            RatingBar ratingBar = (RatingBar) findViewById(R.id.movieRatingBar);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbarDetails);
            reviewsLinearLayout = (LinearLayout) findViewById(R.id.reviewsLinearLayout);
            coordinatorLayout = (CoordinatorLayout) findViewById(R.id.detailCoordinatorLayout);

            NestedScrollView nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
            nestedScrollView.setSmoothScrollingEnabled(true);


            backdropImageView.setClickable(false);


            // Setup images
            Picasso.with(this)
                    .load(movie.getPosterPath())
                    .into(posterImageView);
            Picasso.with(this)
                    .load(movie.getBackdropPath())
                    .into(backdropImageView);

            // The year is the first four characters of the release date, so "2015-06-09" gives a
            // title like "Jurassic World (2015)". A release date shorter than four characters
            // cannot be formatted this way.
            movieTitle.setText(movie.getTitle() + " ("
                    + movie.getReleaseDate().substring(0, 4)
                    + ")");
            movieOverview.setText(movie.getOverview());
            // The vote average is halved to fit a five-star scale, so 7.4 shows "(3.7)" here and
            // fills 3.7 stars in the bar.
            movieAverageRating.setText("(" + movie.getVoteAverage() / 2 + ")");
            // A step of one hundredth of a star replaces the coarser default. It is set before
            // the rating, which the default step would round to half a star.
            ratingBar.setStepSize(0.01f);
            ratingBar.setRating((float) (movie.getVoteAverage() / 2));


            // Setup toolbar
            setSupportActionBar(toolbar);
            // getSupportActionBar returns the toolbar only after setSupportActionBar above, so
            // these calls must come after it.
            getSupportActionBar().setTitle(movie.getTitle());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);

            // Setup transitions
            if (Utils.isL()) {
                getSupportActionBar().setElevation(20);
                // The shared-element transition pairs views by these names, so the launching
                // screen must use the same "poster" and "title" strings.
                posterImageView.setTransitionName("poster");
                movieTitle.setTransitionName("title");
            }

            backdropImageView.setOnClickListener(new View.OnClickListener() {
                // Watch trailer
                @Override
                public void onClick(View v) {
                    // Setting the listener makes the view clickable, so the trailer may not be loaded yet
                    if (videoUrl != null) {
                        // ACTION_VIEW hands the embed URL to whichever app on the device handles
                        // it.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
                    }
                }
            });

        } else {
            Log.d(TAG, "Movie is null");
        }
    }

    /**
     * Only the preview items call this, and they are built right after reviewArrayList is set, so
     * the list is already loaded here.
     */
    private void startReviewActivity() {
        // Start review list activity
        Intent intent = new Intent(this, ReviewActivity.class);
        intent.putParcelableArrayListExtra(getString(R.string.reviewList), reviewArrayList);
        startActivity(intent);
    }

    /**
     * Called on the main thread from the reviews task. Five reviews give three preview items. An
     * empty list shows the "no reviews" title, adds no items and turns off clicks on the layout.
     */
    private void addReviewsPreviewToLayout(ArrayList<Review> reviewsToAdd) {

        // Display max 3 reviews in this view and request full list if user clicks on the layout
        int numberToDisplay = Math.min(3, reviewsToAdd.size());
        // The tasks run again on every onStart, so old previews are cleared first. Without this
        // line each restart would add duplicate items.
        reviewsLinearLayout.removeAllViews();

        if (numberToDisplay == 0) {
            reviewTitleTextView.setText(getResources().getString(R.string.no_reviews));
            reviewsLinearLayout.setClickable(false);
        } else {
            reviewTitleTextView.setText(getResources().getString(R.string.reviews));

            for (int i = 0; i < numberToDisplay; i++) {
                View reviewItem = getLayoutInflater().inflate(R.layout.item_review, null, false);
                reviewItem.setBackgroundResource(Utils.getSelectableItemBackground(this, true));
                TextView authorTextView = (TextView) reviewItem.findViewById(R.id.authorReviewTextView);
                TextView contentTextView = (TextView) reviewItem.findViewById(R.id.contentReviewTextView);
                authorTextView.setText(reviewsToAdd.get(i).getAuthor());
                contentTextView.setText(reviewsToAdd.get(i).getContent());
                reviewItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every preview item opens the full list, not the single review that was
                        // tapped.
                        startReviewActivity();
                    }
                });
                reviewsLinearLayout.addView(reviewItem);
            }
            reviewsLinearLayout.setClickable(true);
        }
    }


    /**
     * Runs each time the activity becomes visible, so the trailer and reviews are fetched again
     * after returning from another screen.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Call asynctasks when network is available
        networkHandler.post(runnable);
    }

    /**
     * Any extra missing from the intent gets a default: id -1, popularity, vote average and vote
     * count 0, adult false, and null for the strings.
     */
    private Movie getMovieFromIntent() {

        // Selected movie, stays null without an intent
        Movie movie = null;

        // Get intent which launched this activity
        Intent intent = getIntent();

        if (intent != null) {

            // Create movie from intent extras
            movie = new Movie();
            movie.setAdult(intent.getBooleanExtra(getString(R.string.adult), false));
            movie.setBackdropPath(intent.getStringExtra(getString(R.string.backdropPath)));
            movie.setId(intent.getIntExtra(getString(R.string.id), -1));
            movie.setOriginalLanguage(intent.getStringExtra(getString(R.string.originalLanguage)));
            movie.setOriginalTitle(intent.getStringExtra(getString(R.string.originalTitle)));
            movie.setOverview(intent.getStringExtra(getString(R.string.overview)));
            movie.setPopularity(intent.getDoubleExtra(getString(R.string.popularity), 0));
            movie.setPosterPath(intent.getStringExtra(getString(R.string.posterPath)));
            movie.setReleaseDate(intent.getStringExtra(getString(R.string.releaseDate)));
            movie.setTitle(intent.getStringExtra(getString(R.string.title)));
            movie.setVoteAverage(intent.getDoubleExtra(getString(R.string.voteAverage), 0));
            movie.setVoteCount(intent.getIntExtra(getString(R.string.voteCount), 0));
        }

        return movie;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle menu item selection
        switch (item.getItemId()) {
            // Up closes the screen the same way Back does. The call still goes on to super, and
            // its return value is passed back.
            case android.R.id.home:
                finishActivity();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void finishActivity() {

        // Finish activity with exit transition (if available)
        if (Utils.isL()) {
            // On Lollipop and later this plays the shared-element transitions in reverse before
            // the activity closes.
            finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        finishActivity();
    }

    /**
     * Takes the movie id as params[0] and returns the trailer key. It returns null on a network or
     * parse error, and "" when no video is named "Official Trailer".
     */
    public class FetchTrailerAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Used to connect to server if we get data from it
            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;

            // Prepare API call URL
            Uri uriBuilder = Uri.parse("https://api.themoviedb.org/3/movie/")
                    .buildUpon()
                    .appendPath(params[0])
                    .appendPath("videos")
                    .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                    .build();

            // Log the call without the api key
            Log.d(TAG, uriBuilder.buildUpon().clearQuery().build().toString());

            try {

                // Get server response with api call
                URL url = new URL(uriBuilder.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                // getInputStream throws an IOException on a connection failure or an HTTP error
                // status. The catch blocks below then log it, and the method returns null.
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;

                // Read the response and store it
                while ((line = bufferedReader.readLine()) != null) {
                    // readLine removes line breaks, so they are added back. JSON parsing does not
                    // depend on them.
                    buffer.append(line).append("\n");
                }

                // Empty response stays an empty string
                String responseJson = "";
                if (buffer.length() > 0) {
                    // An empty body stays "", which the JSON parser rejects. The parse method then
                    // returns null.
                    responseJson = buffer.toString();
                }

                // Parse json response
                return parseJsonRespond(responseJson);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

                // Make sure connection is closed in any scenario
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                // Make sure that the reader is closed in any scenario
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            return null;
        }


        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Only a found key builds the URL; without one a tap on the backdrop starts nothing.
            if (s != null && !s.isEmpty()) {
                videoUrl = "http://www.youtube.com/embed/" + s + "?autoplay=1&vq=small";
                backdropImageView.setClickable(true);
            }

        }

        /**
         * trailerKey becomes "" only after the results array is read. If no entry matches, the
         * result is therefore "", not null. If several entries are named "Official Trailer", the
         * last one wins. An entry without "name" or "key" throws an error, which discards any key
         * already found and gives null.
         */
        private String parseJsonRespond(String jsonRespond) {

            String trailerKey = null;
            JSONObject jsonObject;
            JSONArray jsonArray;

            try {

                jsonObject = new JSONObject(jsonRespond);
                jsonArray = jsonObject.getJSONArray("results");
                JSONObject temporaryObject;
                trailerKey = "";

                for (int i = 0; i < jsonArray.length(); i++) {
                    temporaryObject = jsonArray.getJSONObject(i);

                    // Keep the key of the video named "Official Trailer"
                    if (temporaryObject.getString("name").equals("Official Trailer")) {
                        trailerKey = temporaryObject.getString("key");
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                trailerKey = null;
            }

            return trailerKey;
        }
    }

    /**
     * Takes the movie id as params[0] and returns the parsed reviews. It returns null only if the
     * request itself fails.
     */
    public class FetchReviewsAsyncTask extends AsyncTask<String, Void, ArrayList<Review>> {

        @Override
        protected ArrayList<Review> doInBackground(String... params) {

            // Declared outside the try block so that the finally block can disconnect it, which
            // also closes the reader's stream
            HttpURLConnection httpURLConnection = null;

            // Prepare API call URL
            Uri uriBuilder = Uri.parse("https://api.themoviedb.org/3/movie/")
                    .buildUpon()
                    .appendPath(params[0])
                    .appendPath("reviews")
                    .appendQueryParameter("api_key", "YOUR_TMDB_API_KEY")
                    .build();

            // Log the call without the api key
            Log.d(TAG, uriBuilder.buildUpon().clearQuery().build().toString());

            try {

                // Get server response with api call
                URL url = new URL(uriBuilder.toString());
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // The reader is not closed on its own. It is released when the connection is
                // disconnected in the finally block.
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
                StringBuffer buffer = new StringBuffer();
                String line;

                // Read the response and store it
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line).append("\n");
                }

                // Empty response stays an empty string
                String responseJson = "";
                if (buffer.length() > 0) {
                    responseJson = buffer.toString();
                }

                // Parse json response
                return parseJsonRespond(responseJson);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Review> arrayList) {
            super.onPostExecute(arrayList);

            // An empty list is not null, so it still updates the layout to show the "no reviews"
            // state.
            if (arrayList != null) {
                // Store the reviews and show a preview of them

                reviewArrayList = arrayList;
                addReviewsPreviewToLayout(arrayList);

            } else {
                Log.d(TAG, "Review list null");
            }
        }

        /**
         * Returns an empty list when the body is not valid JSON or has no "results" array. If an
         * entry lacks a field, the reviews added before it are kept and the loop stops. For
         * example, if the second of three entries has no "url", only the first review is returned.
         */
        private ArrayList<Review> parseJsonRespond(String jsonRespond) {

            JSONObject jsonObject;
            JSONArray jsonArray;
            ArrayList<Review> reviews = new ArrayList<>();

            try {

                jsonObject = new JSONObject(jsonRespond);
                jsonArray = jsonObject.getJSONArray("results");
                JSONObject temporaryObject;

                for (int i = 0; i < jsonArray.length(); i++) {
                    temporaryObject = jsonArray.getJSONObject(i);

                    Review review = new Review();
                    review.setAuthor(temporaryObject.getString("author"));
                    review.setContent(temporaryObject.getString("content"));
                    review.setId(temporaryObject.getString("id"));
                    review.setUrl(temporaryObject.getString("url"));

                    reviews.add(review);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            return reviews;
        }
    }
    private void showSnackbar() {
        // The snackbar stays until it is dismissed or retried. Retry posts the same runnable,
        // which shows a new snackbar if there is still no network.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, R.string.no_connection, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(getResources().getString(R.string.retry), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkHandler.post(runnable);
            }
        });
        snackbar.show();
    }
}
