/*
 * Shows one movie list in a grid, fetched from the TMDb movie endpoint each time the fragment
 * starts. onCreateView builds the progress bar, the grid and an empty adapter, and setType picks
 * which list to show. onStart then runs FetchMovies, which shows the progress bar, downloads and
 * parses JSON on a background thread, and replaces the adapter's contents on the main thread. The
 * task reads these shared fields, so onCreateView and setType must both run before onStart.
 */
package com.quasato.popularmovies.fragments;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.quasato.popularmovies.R;
import com.quasato.popularmovies.adapters.MoviesGridAdapter;
import com.quasato.popularmovies.model.Movie;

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

public class MoviesFragment extends Fragment {

    public static final String TAG = MoviesFragment.class.getSimpleName();
    private LinearLayout fragmentLinearLayout;

    private RecyclerView moviesGridRecyclerView;
    private MoviesGridAdapter adapter;
    private ProgressBar pb;
    private MovieFragmentType fragmentType;
    private int scroll = 0;

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to the fragment reloads the list. The string
        // argument is never read by doInBackground.
        new FetchMovies().execute("");
    }

    /**
     * Takes a string resource id. Any id other than the three listed leaves fragmentType
     * unchanged.
     */
    public void setType(int type) {
        switch (type) {
            case R.string.now_playing:
                fragmentType = MovieFragmentType.NOW_PLAYING;
                break;
            case R.string.popular:
                fragmentType = MovieFragmentType.POPULAR;
                break;
            case R.string.top_rated:
                fragmentType = MovieFragmentType.TOP_RATED;
                break;
        }
    }


    /**
     * Declared as an inner class so it can reach pb, adapter and fragmentType on the fragment that
     * started it.
     */
    public class FetchMovies extends AsyncTask<String, Void, ArrayList<Movie>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);

        }

        @Override
        protected ArrayList<Movie> doInBackground(String... params) {

            HttpURLConnection urlConnection = null;
            BufferedReader bufferedReader = null;
            StringBuffer jsonString = new StringBuffer();
            String fragmentTypeMethod = "";

            switch (fragmentType) {
                case NOW_PLAYING:
                    fragmentTypeMethod = "now_playing";
                    break;
                case POPULAR:
                    fragmentTypeMethod = "popular";
                    break;
                case TOP_RATED:
                    fragmentTypeMethod = "top_rated";
                    break;
            }
            Uri urlBuild = Uri.parse("https://api.themoviedb.org/3/movie/").buildUpon().appendPath(fragmentTypeMethod)
                    .appendQueryParameter("api_key", "YOUR_API_KEY")
                    .build();

            // Log the request without its query so the API key stays out of the log
            Log.d(TAG, urlBuild.buildUpon().clearQuery().build().toString());
            try {
                URL url = new URL(urlBuild.toString());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");

                // A non-success HTTP status makes getInputStream throw IOException, which lands in
                // the catch below and makes the method return null.
                bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    // Lines are joined back together with newlines, which the JSON parser ignores.
                    jsonString.append(line).append("\n");
                }
                // Returning from inside the try still runs the finally block, so the connection
                // and reader are released after a successful fetch too.
                return parseJsonRespond(jsonString.toString());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Each resource is null-checked because an exception may be thrown before it is
                // assigned.
                if (urlConnection != null)
                    urlConnection.disconnect();
                if (bufferedReader != null)
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
            // Reached only after a network error. onPostExecute then leaves the grid empty.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<Movie> movies) {
            super.onPostExecute(movies);

            // isShown is true only when the bar and all its ancestors are visible. In that case
            // the grid takes the bar's place.
            if (pb.isShown()) {
                pb.setVisibility(View.GONE);
                moviesGridRecyclerView.setVisibility(View.VISIBLE);
            }

            // Old entries are cleared before new ones are added, so each fetch replaces the list
            // rather than adding to it.
            adapter.clear();
            if (movies != null) {
                adapter.addAll(movies);
            }

        }

        /**
         * A bad entry is skipped and the others are returned. If the root or "results" is bad, the
         * list is empty.
         */
        private ArrayList<Movie> parseJsonRespond(String jsonRespond) {
            ArrayList<Movie> moviesList = new ArrayList<>();
            try {
                JSONObject root = new JSONObject(jsonRespond);
                // getJSONArray throws if "results" is missing or is not an array. The outer catch
                // then handles it and the empty list is returned.
                JSONArray results = root.getJSONArray("results");
                Movie movie;
                for (int i = 0; i < results.length(); i++) {
                    // Each entry gets a fresh Movie, and add runs only after every getter has
                    // succeeded. For example, an entry without "vote_count" throws before add, so
                    // a half-filled Movie is never added.
                    movie = new Movie();
                    try {
                        JSONObject moviesJson = results.getJSONObject(i);
                        movie.setPosterPath(moviesJson.getString("poster_path"));
                        movie.setAdult(moviesJson.getBoolean("adult"));
                        movie.setOverview(moviesJson.getString("overview"));
                        movie.setReleaseDate(moviesJson.getString("release_date"));
                        movie.setId(moviesJson.getInt("id"));
                        movie.setOriginalTitle(moviesJson.getString("original_title"));
                        movie.setOriginalLanguage(moviesJson.getString("original_language"));
                        movie.setTitle(moviesJson.getString("title"));
                        movie.setBackdropPath(moviesJson.getString("backdrop_path"));
                        movie.setPopularity(moviesJson.getDouble("popularity"));
                        movie.setVoteCount(moviesJson.getInt("vote_count"));
                        movie.setVoteAverage(moviesJson.getDouble("vote_average"));
                        moviesList.add(movie);
                    } catch (JSONException e) {
                        // A bad entry is skipped, and the movies after it are still read
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return moviesList;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_movies, container, false);

        pb = (ProgressBar) v.findViewById(R.id.progressBar);
        fragmentLinearLayout = (LinearLayout) v.findViewById(R.id.fragmentLinearLayout);
        moviesGridRecyclerView = (RecyclerView) v.findViewById(R.id.moviesRecyclerView);
        // The grid starts with an empty list, and FetchMovies fills it once the response is
        // parsed.
        adapter = new MoviesGridAdapter(getActivity(), new ArrayList<Movie>());
        moviesGridRecyclerView.setAdapter(adapter);

        return v;
    }

}
