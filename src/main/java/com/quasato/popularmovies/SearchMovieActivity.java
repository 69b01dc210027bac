/*
 * Lets the user search movies by title. Each edit that leaves the search field non-empty starts a
 * SearchMovieTask, which fetches the search endpoint off the main thread, parses the JSON
 * "results" array into Movie objects and passes them to the shared MoviesGridAdapter. The progress
 * bar is shown in onPreExecute and hidden when a result arrives, which is also when the grid is
 * revealed. Every finished task clears the adapter before adding its own list, so the grid holds
 * only the most recently finished search.
 */
package com.quasato.popularmovies;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.quasato.popularmovies.adapters.MoviesGridAdapter;
import com.quasato.popularmovies.model.Movie;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchMovieActivity extends AppCompatActivity {

    /**
     * Log tag used for the request URI and the result count.
     */
    private static final String TAG = SearchMovieActivity.class.getSimpleName();

    CoordinatorLayout coordinatorLayout;

    Toolbar toolbar;
    AppBarLayout appbar;

    RecyclerView moviesRecyclerView;

    MoviesGridAdapter adapter;

    EditText searchMovieEditText;

    ProgressBar pb;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Asks the window to open the soft keyboard with the activity, so a query can be typed
        // straight away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        //set up for coordinator layout
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.searchCoordinatorLayout);

        //init all views
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        appbar = (AppBarLayout)findViewById(R.id.searchAppbar);

        moviesRecyclerView = (RecyclerView)findViewById(R.id.moviesRecyclerView);
        pb = (ProgressBar)findViewById(R.id.progressBar);

        //get reference to edittext
        searchMovieEditText = (EditText)findViewById(R.id.searchMovieEditText);

        //add textwatcher to search edittext
        searchMovieEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends a request for the whole current text, so typing "toy"
                // queries "t", "to", then "toy".
                String query = searchMovieEditText.getText().toString();

                // An empty field, for example after deleting the last character, starts no task,
                // so the grid keeps the last results.
                if(!query.isEmpty()){
                    new SearchMovieTask().execute(query);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        //set up adapter for recyclerview
        adapter = new MoviesGridAdapter(this, new ArrayList<Movie>());
        // The adapter starts with an empty list, so the grid shows nothing until a search
        // finishes; SearchMovieTask later changes its contents through clear and addAll.
        moviesRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        //set color for toolbar
        toolbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
        // Runs on every resume, not only at creation, so the toolbar and app bar are recolored
        // each time the activity returns.
        appbar.setBackgroundColor(ContextCompat.getColor(this,R.color.colorPrimary));
    }

    // Task for searching movies by title
    public class SearchMovieTask extends AsyncTask<String,Void,ArrayList<Movie>>{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shown on the main thread before doInBackground starts; onPostExecute hides it again.
            pb.setVisibility(View.VISIBLE);
        }

        /**
         * Reads only param[0]. It returns null after a URL or I/O failure, and otherwise the
         * parsed list, which may be empty.
         */
        @Override
        protected ArrayList<Movie> doInBackground(String... param) {
            // These two need to be declared outside the try/catch
            // so that they can be closed in the finally block.
            HttpURLConnection urlConnection = null;
            BufferedReader reader = null;

            // Collects the raw body line by line for parseJsonRespond.
            StringBuffer jsonRespond = new StringBuffer();

            //build uri
            final String SEARCH_MOVIE = "https://api.themoviedb.org/3/search/movie";
            final String API_KEY = "api_key";

            // appendQueryParameter encodes the value, so a title with spaces such as "star wars"
            // is sent as a single query parameter.
            Uri uri = Uri.parse(SEARCH_MOVIE).buildUpon()
                    .appendQueryParameter("query",param[0])
                    .appendQueryParameter(API_KEY,"YOUR_TMDB_API_KEY")
                    .build();

            Log.d(TAG,uri.toString());

            try {
                URL url = new URL(uri.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                //read respond
                InputStream inputStream = urlConnection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(inputStream));

                String jsonLine;
                while ((jsonLine = reader.readLine()) != null){
                    //Since it's JSON, adding a newline isn't necessary (it won't affect parsing)
                    // But it does make debugging a *lot* easier if you print out the completed buffer for debugging.
                    jsonRespond.append(jsonLine).append("\n");
                }

                // Parsing runs here on the background thread, so onPostExecute only has to touch
                // views. The finally block still runs before this value is returned.
                return parseJsonRespond(jsonRespond.toString());

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {

                // The finally block runs on success and on failure, so the connection is released
                // and the reader closed on every path out of the try.
                if(urlConnection != null){
                    urlConnection.disconnect();
                }
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Reached only after a caught MalformedURLException or IOException; onPostExecute
            // treats null as a failed request.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Movie> result) {

            // isShown is true only while the bar and all its ancestors are visible, so the bar is
            // hidden and the grid revealed once per shown progress bar.
            if(pb.isShown()){
                pb.setVisibility(View.GONE);
                moviesRecyclerView.setVisibility(View.VISIBLE);
            }

            // Clearing comes before the null check, so a failed request empties the grid instead
            // of leaving the previous results on screen.
            adapter.clear();

            // request failed, nothing to show
            if(result == null){
                return;
            }

            // The adapter keeps this list itself as its data, so the next clear() empties this
            // same list.
            adapter.addAll(result);

            Log.d(TAG, "" + result.size());
        }

        // Parses the JSON response into a list of movies
        private ArrayList<Movie> parseJsonRespond(String jsonRespond) {
            // Result of parsing
            ArrayList<Movie> moviesList = new ArrayList<>();

            JSONArray jsonArrayMovies;
            JSONObject jsonMovieObject;
            try {

                // A body that is not a JSON object throws here, and the outer catch returns the
                // empty list.
                JSONObject jsonObject = new JSONObject(jsonRespond);
                // If "results" is missing, getJSONArray throws and an empty list is returned.
                // Inside the loop, a missing or mistyped field skips that movie only.
                jsonArrayMovies = jsonObject.getJSONArray("results");

                //parse movies objects
                for (int i = 0; i < jsonArrayMovies.length(); i++) {

                    //create new movie object and add to list
                    Movie movie = new Movie();

                    try {
                        jsonMovieObject = jsonArrayMovies.getJSONObject(i);
                        movie.setPosterPath(jsonMovieObject.getString("poster_path"));
                        movie.setAdult(jsonMovieObject.getBoolean("adult"));
                        movie.setOverview(jsonMovieObject.getString("overview"));
                        movie.setReleaseDate(jsonMovieObject.getString("release_date"));
                        movie.setId(jsonMovieObject.getInt("id"));
                        movie.setOriginalTitle(jsonMovieObject.getString("original_title"));
                        movie.setOriginalLanguage(jsonMovieObject.getString("original_language"));
                        movie.setTitle(jsonMovieObject.getString("title"));
                        movie.setBackdropPath(jsonMovieObject.getString("backdrop_path"));
                        movie.setPopularity(jsonMovieObject.getDouble("popularity"));
                        movie.setVoteCount(jsonMovieObject.getInt("vote_count"));
                        movie.setVoteAverage(jsonMovieObject.getDouble("vote_average"));

                        // A movie is added only after all twelve setters succeed, so the list
                        // never holds a partly filled movie.
                        moviesList.add(movie);
                    } catch (JSONException e) {
                        // A bad entry is skipped, and the movies after it are still read
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Returns an empty list, never null, when the body can't be parsed, so onPostExecute
            // shows an empty grid instead of taking the failure path.
            return moviesList;
        }
    }
}
