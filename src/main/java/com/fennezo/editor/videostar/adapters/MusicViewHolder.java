/*
 * Row holder for MusicAdapter that looks up the card's text, animation and ellipse views once,
 * applies the app typeface to the text and handles card taps. A tap writes selection state
 * straight into the adapter's package-private fields: tapping the placeholder row or the selected
 * track deselects, and tapping another track moves the selection there. Every tap informs the
 * PlaybackController and rebinds the whole list so that bindTrack redraws the highlights.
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

class MusicViewHolder extends AudioTrackViewHolder implements View.OnClickListener {
  final MusicAdapter musicAdapter;
  TextView titleView;
  TextView descriptionView;
  RelativeLayout parentLayout;
  TextView durationView;
  CardView cardView;
  ImageView animView;
  View ellipseView;
  /**
   * Bar animation of this row, set by bindTrack while the row is selected and cleared when it is
   * not.
   */
  AnimationDrawable animation;

  MusicViewHolder(MusicAdapter musicAdapter, View musicView) {
    super(musicAdapter,musicView);
    this.musicAdapter =musicAdapter;
    titleView = (TextView) musicView.findViewById(R.id.music_title);
    descriptionView = (TextView) musicView.findViewById(R.id.music_description);
    parentLayout = (RelativeLayout) musicView.findViewById(R.id.parent_layout);
    durationView = (TextView) musicView.findViewById(R.id.duration);
    cardView = (CardView) musicView.findViewById(R.id.card_view);
    animView = (ImageView) musicView.findViewById(R.id.music_anim);
    ellipseView = musicView.findViewById(R.id.ellipse);
    Typeface typeface = DZDazzleApplication.getAppTypeface();
    titleView.setTypeface(typeface);
    descriptionView.setTypeface(typeface);
    durationView.setTypeface(typeface);
    // Only the card takes clicks; bindTrack's tag on it supplies the MediaItem to onClick.
    cardView.setOnClickListener(this);

  }

  @Override
  public void onClick(View view) {

    // Placeholder row: deselects, through the controller and on the current track; activePath
    // is left as it was.
    if (musicAdapter.allTracks.size() > 0 && musicAdapter.allTracks.get(0) == null && getAdapterPosition() == 0) {
      musicAdapter.playbackController.onAudioDeselected();
      if (musicAdapter.selectedTrack != null) {
          musicAdapter.selectedTrack.setSelected(false);
          musicAdapter.selectedTrack = null;
      }
      } else {
        // Set in bindTrack to the row's MediaItem.
        MediaItem mediaItem = (MediaItem) view.getTag();
        // Tapping the selected track turns it off and clears activePath, so bindTrack's
        // auto-select check cannot match it.
        if (mediaItem.isSelected()) {
          mediaItem.setSelected(false);
          musicAdapter.playbackController.onAudioDeselected();
          musicAdapter.activePath = "";
          musicAdapter.selectedTrack = null;
        } else {
          // Keeps one selected item: the previous one is deselected before the new one is marked.
          if (musicAdapter.selectedTrack != null) {
                musicAdapter.selectedTrack.setSelected(false);
              musicAdapter.selectedTrack = null;
          }
            musicAdapter.activePath = mediaItem.getOutputPath();
            musicAdapter.selectedTrack = mediaItem;
          mediaItem.setSelected(true);
          musicAdapter.playbackController.onAudioSelected(mediaItem);
        }
    }
    // A full rebind is needed because the old row, the new row and the placeholder's highlight can
    // all change.
    musicAdapter.notifyDataSetChanged();
  }
}
