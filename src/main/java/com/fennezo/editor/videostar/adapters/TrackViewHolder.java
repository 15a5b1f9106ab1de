/*
 * The row view for both the no-music option and ordinary tracks in MusicListAdapter. A click on
 * the card changes the adapter's selection state and the playback controller directly, then
 * rebinds every row.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.gallery.MediaItem;

public class TrackViewHolder extends AudioTrackViewHolder implements View.OnClickListener {

    RelativeLayout parentLayout;
    AnimationDrawable playingAnimation;
    TextView descriptionView;
    TextView durationView;
    public TextView titleView;
    public CardView cardView;
    ImageView animationView;
    View ellipseView;

    final MusicListAdapter adapter4;

    TrackViewHolder(MusicListAdapter adapter, View itemView) {
        super(adapter, itemView);
        adapter4 = adapter;
        titleView = (TextView) itemView.findViewById(R.id.music_title);
        descriptionView = (TextView) itemView.findViewById(R.id.music_description);
        parentLayout = (RelativeLayout) itemView.findViewById(R.id.parent_layout);
        durationView = (TextView) itemView.findViewById(R.id.duration);
        cardView = (CardView) itemView.findViewById(R.id.card_view);
        animationView = (ImageView) itemView.findViewById(R.id.music_anim);
        ellipseView = itemView.findViewById(R.id.ellipse);

        Typeface font = DZDazzleApplication.getAppTypeface();
        titleView.setTypeface(font);
        descriptionView.setTypeface(font);
        durationView.setTypeface(font);

        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {

        // The no-music row is detected the same way bindTrack detects it. Choosing it deselects
        // audio through the controller and clears selectedTrack.
        if (adapter4.allTracks.size() > 0 && adapter4.allTracks.get(0) == null && getAdapterPosition() == 0) {
            // No music
            adapter4.playbackController.onAudioDeselected();

            if (adapter4.selectedTrack != null) {
                adapter4.selectedTrack.setSelected(false);
                adapter4.selectedTrack = null;
            }
        } else {
            // bindTrack stores the row's MediaItem as the card's tag.
            final MediaItem track = (MediaItem) v.getTag();

            // Tapping the selected track again toggles it off. activePath is cleared so the track
            // no longer matches it.
            if (track.isSelected()) {
                track.setSelected(false);
                adapter4.playbackController.onAudioDeselected();
                adapter4.activePath = "";
                adapter4.selectedTrack = null;
            } else {
                // Only one track is selected at a time, so the previous one is
                // released first.
                if (adapter4.selectedTrack != null) {
                    adapter4.selectedTrack.setSelected(false);
                    adapter4.selectedTrack = null;
                }

                // activePath records the new track's output path, which bindTrack compares against
                // while autoSelect is set.
                adapter4.activePath = track.getOutputPath();
                adapter4.selectedTrack = track;
                track.setSelected(true);
                adapter4.playbackController.onAudioSelected(track);
            }
        }

        // Every row is rebound so that the previous card, the new card and the no-music row all
        // update their styling.
        adapter4.notifyDataSetChanged();
    }
}
