/*
 * Concrete track list whose first row can be a null entry standing for "no music", shown with its
 * own height and text. The constructor copies the items, inserts that null at index 0, takes
 * activePath from the PlaybackController and calls restoreSelection. The first bind of the
 * matching row then marks it selected, reports it to the controller and pauses the player.
 * Selected rows are raised and show a bar animation that follows the playing state.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.ArrayList;

public class MusicAdapter extends AudioTrackAdapter {
  private static final String className = MusicAdapter.class.getSimpleName();
    /**
     * The copy keeps the placeholder insertion out of the caller's list. displayList starts as the
     * same object as allTracks, so placeholder edits show up while no filter is applied.
     */
    public MusicAdapter(Context context,ArrayList<MediaItem> mediaItems, PlaybackController playbackController) {
        this.allTracks = new ArrayList<>(mediaItems);
        this.allTracks.add(0,null);
        this.context = context;
        this.playbackController = playbackController;
        displayList = allTracks;
        elevation = context.getResources().getDimension(R.dimen.music_elevation);
        activePath = this.playbackController.getActivePath();
        restoreSelection();
    }

  public AudioTrackViewHolder inflateViewHolder(ViewGroup container, int viewType) {
    View itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.dz_phone_music_single_layout, container, false);
    return new MusicViewHolder(this,itemView);
  }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

  @Override
  public int getItemViewType(int position) {
    // Every row shares one view type; bindTrack tells the placeholder apart by its position.
    return  0;
  }

  @Override
  public boolean hasNext() {
    // False only when the selection is the last row. For example, with the placeholder and three
    // tracks and the third track selected, the position is 3, which equals size - 1, so the result
    // is false.
    return ((getSelectedPosition() != (displayList.size() - 1)));
  }

  @Override
  public boolean hasPrevious() {
    // The first real track sits at index 1 when the placeholder is present, otherwise at 0. With
    // no selection and a placeholder, getSelectedPosition gives 0, so this returns true.
    boolean hasNoMusicEntry = displayList.size() > 0 && displayList.get(0) == null;
    return  ((hasNoMusicEntry ? 1 : 0) != getSelectedPosition());
  }

  @Override
  public void removePlaceholder() {
    // Removes only a null at index 0, so a second call does nothing.
    if (allTracks.size() > 0 && allTracks.get(0) == null) {
        allTracks.remove(0);
        notifyDataSetChanged();
    }
  }

  public void bindTrack(AudioTrackViewHolder viewHolder, int position) {
    MusicViewHolder musicViewHolder = (MusicViewHolder) viewHolder;
    RelativeLayout.LayoutParams cardViewLayoutParams = (RelativeLayout.LayoutParams) musicViewHolder.cardView.getLayoutParams();
    // The placeholder test reads allTracks while rows come from displayList; the two match when no
    // filter is applied.
    if (allTracks.size() > 0 && allTracks.get(0) == null && position == 0) {
      cardViewLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);
      musicViewHolder.titleView.setText(R.string.no_music_text);
      musicViewHolder.animView.setVisibility(View.GONE);
      // The "no music" row is highlighted exactly when no track is selected.
      if(selectedTrack!=null) {
        musicViewHolder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_deselect));
      }else {
        musicViewHolder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_select));
      }
      // Clears any MediaItem tag left over from a recycled row's earlier bind.
      musicViewHolder.cardView.setTag(null);
      musicViewHolder.descriptionView.setVisibility(View.GONE);
      musicViewHolder.durationView.setVisibility(View.GONE);
      musicViewHolder.ellipseView.setVisibility(View.GONE);
    } else {
      musicViewHolder.descriptionView.setVisibility(View.VISIBLE);
      musicViewHolder.durationView.setVisibility(View.VISIBLE);
      musicViewHolder.ellipseView.setVisibility(View.VISIBLE);
      cardViewLayoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);
      MediaItem mediaItem = displayList.get(position);
      musicViewHolder.titleView.setText(mediaItem.getTitle());
      musicViewHolder.descriptionView.setText(mediaItem.getArtistName());
      musicViewHolder.cardView.setTag(mediaItem);
      musicViewHolder.durationView.setText(AppUtils.formatTime(mediaItem.getDuration()));
      // Runs once after restoreSelection: it marks the restored track, reports it, pauses playback
      // and clears autoSelect so that later binds skip this step.
      if(activePath.equals(mediaItem.getOutputPath()) && autoSelect) {
        selectedTrack = mediaItem;
        // Posting defers the refresh of row 0 until after the current bind; that refresh lets the
        // placeholder lose its highlight now that a track is selected.
        musicViewHolder.titleView.post(new ItemChangedRunnable(this));
        mediaItem.setSelected(true);
        playbackController.onAudioSelected(mediaItem);
        autoSelect = false;
        playbackController.pausePlayer();
      }

      // The selected row is highlighted and raised; its bar animation
      // runs only while the player is playing.
      if (mediaItem.isSelected()) {
        musicViewHolder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_select));
        musicViewHolder.cardView.setCardElevation(elevation);
        musicViewHolder.animView.setVisibility(View.VISIBLE);
        musicViewHolder.animation = (AnimationDrawable) musicViewHolder.animView.getBackground();
        if (musicViewHolder.animation != null) {
          if (!playbackController.isPlaying()) {
            musicViewHolder.animation.stop();
          } else
            musicViewHolder.animation.start();
        } else {
          // When the view has no background yet, the bar animation drawable is assigned and read
          // back before it is started or stopped.
          musicViewHolder.animView.setBackgroundResource(R.drawable.music_bar_anim);
          musicViewHolder.animation = (AnimationDrawable) musicViewHolder.animView.getBackground();
          if (!playbackController.isPlaying()) {
            musicViewHolder.animation.stop();
          } else
            musicViewHolder.animation.start();
        }
      } else {
        musicViewHolder.animView.setVisibility(View.GONE);
        musicViewHolder.cardView.setCardElevation(0f);
        musicViewHolder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_deselect));
        // Stops and drops the animation so a recycled holder does not keep running it on an
        // unselected row.
        if (musicViewHolder.animation != null) {
          musicViewHolder.animation.stop();
          musicViewHolder.animation = null;
        }
      }
    }
    // Reapplies the params changed in place above so the chosen height takes effect.
    musicViewHolder.cardView.setLayoutParams(cardViewLayoutParams);
  }

  @Override
  public void addPlaceholder() {
    // Inserts the null only when index 0 is not already null, so two placeholders never stack at
    // the front.
    if (allTracks.size() == 0 || (allTracks.size() > 0 && allTracks.get(0) != null)) {
        allTracks.add(0, null);
        notifyDataSetChanged();
    }
  }

  //return true if at least one music track exists
  @Override
  public boolean hasMusic() {
    // For example, [null] gives false, while [null, a] and [a] give true.
    return (allTracks.size() > 0 && allTracks.get(0) != null) || (allTracks.size() > 1 && allTracks.get(0) == null);
  }

  @Override
  public AudioTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  @Override
  public void onBindViewHolder(AudioTrackViewHolder viewHolder, int position) {
    bindTrack(viewHolder, position);
  }

}
