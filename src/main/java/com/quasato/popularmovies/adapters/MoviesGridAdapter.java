/*
 * Shows Movie objects as poster-and-title cards in a RecyclerView. Tapping a card opens
 * DetailActivity with every field of that movie as an intent extra, plus a shared-element
 * transition for the poster and the title. The adapter works on the list it is given, without
 * copying it: clear() removes entries in place and addAll() swaps in the caller's list, and both
 * call notifyDataSetChanged. The context must be an AppCompatActivity, because the click handler
 * casts it to start the transition.
 */
package com.quasato.popularmovies.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasato.popularmovies.DetailActivity;
import com.quasato.popularmovies.R;
import com.quasato.popularmovies.model.Movie;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MoviesGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = MoviesGridAdapter.class.getSimpleName();

    /**
     * Used to inflate rows, to get Picasso, to resolve the extra keys and to start DetailActivity.
     */
    Context context;

    ArrayList<Movie> dataSet;

    public MoviesGridAdapter(Context context, ArrayList<Movie> dataset) {
        this.context = context;
        this.dataSet = dataset;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still applies its layout params.
        View movieItemView = inflater.inflate(R.layout.item_movie,parent,false);

        return new MovieItemViewHolder(movieItemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        MovieItemViewHolder viewHolder = (MovieItemViewHolder)holder;

        if(dataSet.size() > 0) {
            final Movie movie = dataSet.get(position);

            // A recycled holder may still have a poster load pending; cancelling it stops an older
            // image from landing in this row after the new one.
            Picasso.with(context).cancelRequest(viewHolder.moviePosterImageView);

            Picasso.with(context).load(Uri.parse(movie.getPosterPath())).into(viewHolder.getMoviePosterImageView());
            viewHolder.getMovieTitleTextView().setText(movie.getTitle());

            viewHolder.getMovieItemCardView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = new Intent(context, DetailActivity.class);

                    intent.putExtra(context.getString(R.string.posterPath),movie.getPosterPath());
                    intent.putExtra(context.getString(R.string.overview),movie.getOverview());
                    intent.putExtra(context.getString(R.string.originalTitle),movie.getOriginalTitle());
                    intent.putExtra(context.getString(R.string.originalLanguage),movie.getOriginalLanguage());
                    intent.putExtra(context.getString(R.string.title),movie.getTitle());
                    intent.putExtra(context.getString(R.string.backdropPath),movie.getBackdropPath());
                    intent.putExtra(context.getString(R.string.releaseDate),movie.getReleaseDate().toString());
                    // The keys are string resources, so DetailActivity has to read them with the
                    // same resource strings.
                    intent.putExtra(context.getString(R.string.id),movie.getId());
                    intent.putExtra(context.getString(R.string.voteCount),movie.getVoteCount());
                    intent.putExtra(context.getString(R.string.popularity),movie.getPopularity());
                    intent.putExtra(context.getString(R.string.voteAverage),movie.getVoteAverage());
                    intent.putExtra(context.getString(R.string.adult),movie.isAdult());

                    // For the animation, these names must match the transition names the target
                    // activity gives its views.
                    Pair<View,String> pair1 = Pair.create((View)viewHolder.getMoviePosterImageView(),"poster");
                    Pair<View,String> pair2 = Pair.create((View)viewHolder.getMovieTitleTextView(),"title");

                    // Throws ClassCastException on click if the adapter was built with a context
                    // that is not an AppCompatActivity.
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((AppCompatActivity)context,pair1,pair2);
                    context.startActivity(intent,options.toBundle());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    public class MovieItemViewHolder extends RecyclerView.ViewHolder {

        private CardView movieItemCardView;
        private ImageView moviePosterImageView;
        private TextView movieTitleTextView;

        public MovieItemViewHolder(View itemView) {
            super(itemView);

            // get references to the item's views
            movieItemCardView = (CardView) itemView.findViewById(R.id.movieItemCardView);
            moviePosterImageView = (ImageView)itemView.findViewById(R.id.moviewPosterImageView);
            movieTitleTextView = (TextView)itemView.findViewById(R.id.movieTitleTextView);
        }

        public CardView getMovieItemCardView() {
            return movieItemCardView;
        }

        public ImageView getMoviePosterImageView() {
            return moviePosterImageView;
        }

        public TextView getMovieTitleTextView() {
            return movieTitleTextView;
        }
    }

    public void clear(){
        if(dataSet.size() > 0){
            // The count is taken before the loop because each remove(0) shrinks the list; for
            // example, 3 items means three remove(0) calls.
            int size = this.getItemCount();
            for (int i = 0; i < size ; i++) {
                this.dataSet.remove(0);
            }
            this.notifyDataSetChanged();
        }
    }

    public void addAll(ArrayList<Movie> dataSet){
        // Replaces the list instead of appending to it; the earlier list is dropped and the
        // caller's list becomes the one clear() later empties.
        this.dataSet = dataSet;
        this.notifyDataSetChanged();
    }
}
