/*
 * Shows one row of two genre cards side by side for MusicListAdapter. The adapter's bind step
 * stores each card's index into genreNames as the tag on its name view and registers this holder
 * as the click listener. A click maps the tapped card back to its genre name and passes it to the
 * adapter's callback.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;

class GenreViewHolder extends AudioTrackViewHolder implements View.OnClickListener {

    final MusicListAdapter adapter2;
    TextView firstGenreName;
    TextView secondGenreName;
    View firstGenreHolder;
    View secondGenreHolder;

    View firstGenreBackground;
    View secondGenreBackground;

    GenreViewHolder(MusicListAdapter adapter, View itemView) {
        super(adapter, itemView);
        adapter2 = adapter;
        firstGenreName = (TextView)itemView.findViewById(R.id.music_first_genre_name);
        secondGenreName = (TextView)itemView.findViewById(R.id.music_second_genre_name);
        firstGenreHolder = itemView.findViewById(R.id.music_first_genre_holder);
        secondGenreHolder = itemView.findViewById(R.id.music_second_genre_holder);

        firstGenreBackground = itemView.findViewById(R.id.music_first_genre_background);
        secondGenreBackground = itemView.findViewById(R.id.music_second_genre_background);

        firstGenreName.setTextColor(Color.WHITE);
        secondGenreName.setTextColor(Color.WHITE);

        Typeface font = DZDazzleApplication.getAppTypeface();
        firstGenreName.setTypeface(font);
        secondGenreName.setTypeface(font);
    }

    @Override
    public void onClick(View view) {
        // A click on firstGenreHolder reads the first name view's tag, and a click on any other
        // view reads the second's. This depends on bindTrack having set both tags before the card
        // could be clicked. If no callback has been set, the click does nothing.
        String genreCode = view.equals(firstGenreHolder) ?
                adapter2.genreNames[((int)(firstGenreName.getTag()))] :
                adapter2.genreNames[((int)(secondGenreName.getTag()))];

        if (adapter2.callback != null) {
                adapter2.callback.openGenreList(genreCode);
        }
    }
}
