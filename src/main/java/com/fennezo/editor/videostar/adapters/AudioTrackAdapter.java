/*
 * Shared selection and navigation logic for a RecyclerView list of audio tracks, with row binding
 * and placeholder handling left to subclasses. A PlaybackController supplies the active output
 * path and is told when selectNext or selectPrevious changes the track. Those methods then call
 * notifyDataSetChanged so that every row rebinds. Filtering goes through one lazily created
 * TrackFilter, which replaces displayList. restoreSelection expects displayList and activePath to
 * be set first, as MusicAdapter's constructor does.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.Filter;
import android.widget.Filterable;

import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.ArrayList;

/**
 * Base for track lists. allTracks holds every track, and displayList holds what is shown after
 * filtering. The selected item is the one marked with setSelected(true). Selection is tracked both as
 * selectedTrack and as selectedIndex, which are set in different places.
 */
public abstract class AudioTrackAdapter extends RecyclerView.Adapter<AudioTrackViewHolder> implements Filterable {
  Context context;
  ArrayList<MediaItem> allTracks;
  ArrayList<MediaItem> displayList;
  PlaybackController playbackController;
  /**
   * Output path of the restored or picked track. Clearing code sets it to an empty string rather
   * than null because bindTrack calls activePath.equals.
   */
  String activePath;
  private TrackFilter filter;
  private final String simpleName = getClass().getSimpleName();
  int selectedIndex = -1;
  MediaItem selectedTrack = null;
  /**
   * Set by restoreSelection and cleared by MusicAdapter.bindTrack once it has bound and selected
   * the matching row.
   */
  boolean autoSelect = false;
  /**
   * Card elevation applied to the selected row; the subclass reads it from resources.
   */
  float elevation;

  public int getSelectedIndex() {
    return selectedIndex;
  }

  /**
   * Finds the first non-null item whose output path equals activePath, stores its position in
   * selectedIndex and gives it the saved start position. It then sets autoSelect so that binding
   * marks the item later; selectedTrack is not set here.
   */
  void restoreSelection() {
    for (MediaItem mediaItem : displayList) {
      if(mediaItem!=null) {
        if (mediaItem.getOutputPath().equals(activePath)) {
          selectedIndex = displayList.indexOf(mediaItem);
          mediaItem.setStartPosition((Integer) DZDazzleApplication.getmActiveFlavourInfo().get(
              "track_start_position"));
          autoSelect = true;
          break;
        }
      }
    }
  }

  /**
   * Re-reads the player's path and clears both selection fields. A match is selected only when
   * "track_start_position" is present, and every other item is deselected. The matching item
   * keeps its current selected state.
   */
  public void syncWithPlayer() {
    activePath = playbackController.getActivePath();
    selectedIndex = -1;
    selectedTrack = null;

      for (MediaItem mediaItem : displayList) {
          if (mediaItem != null) {
              if (mediaItem.getOutputPath().equals(activePath)) {
                  if (DZDazzleApplication.getmActiveFlavourInfo()
                          .containsKey("track_start_position")) {
                      selectedTrack = mediaItem;
                      selectedIndex = displayList.indexOf(mediaItem);
                  }
              } else {
                  mediaItem.setSelected(false);
              }
          }
      }


  }

  public abstract boolean hasNext();

  public abstract boolean hasPrevious();

  public abstract void removePlaceholder();

  public abstract void addPlaceholder();

  public abstract boolean hasMusic();

  /**
   * Does nothing when no track is selected. Otherwise it unmarks the track and empties activePath,
   * so bindTrack's auto-select check no longer matches it; selectedIndex and the controller are
   * left unchanged.
   */
  public void clearSelection() {
    if (selectedTrack != null) {
      selectedTrack.setSelected(false);
      selectedTrack = null;
      activePath = "";
      notifyDataSetChanged();
    }
  }

  @Override
  public Filter getFilter() {
    // One filter per adapter, created on first use and reused afterwards.
    if (filter == null) {
      filter = new TrackFilter(this);
    }
    return filter;
  }

  /**
   * The position comes from indexOf(selectedTrack). With nothing selected, indexOf(null) finds the
   * null placeholder at 0 when there is one, so index 1, the first real track, is chosen; without
   * a placeholder it gives -1 and index 0 is chosen. On the last row nothing changes except the
   * rebind. Only selectedTrack is updated, not selectedIndex.
   */
  public void selectNext() {
    int selectedItemPosition = displayList.indexOf(selectedTrack);
    // The current track is unmarked only when a next row exists, so at the end of the list the
    // selection stays where it is.
    if (selectedTrack != null && selectedItemPosition < displayList.size() - 1) {
      displayList.get(selectedItemPosition).setSelected(false);
      selectedTrack = null;
    }
    if (selectedItemPosition < displayList.size() - 1) {
      MediaItem mediaItem = displayList.get(selectedItemPosition + 1);
      mediaItem.setSelected(true);
      activePath = mediaItem.getOutputPath();
      selectedTrack = mediaItem;
      playbackController.onAudioSelected(selectedTrack);
    }
    notifyDataSetChanged();
  }

  /**
   * The current track is unmarked first, then the row above is selected if it exists and is
   * non-null. Otherwise everything is deselected: for example, with the placeholder at 0 and the
   * track at 1 selected, get(0) is null, so the controller is told of the deselection.
   */
  public void selectPrevious() {
    if(selectedTrack!=null) {
      selectedTrack.setSelected(false);
    }
    int selectedItemPosition = displayList.indexOf(selectedTrack);
    if (selectedItemPosition > 0 && displayList.get(selectedItemPosition - 1) != null) {
      MediaItem mediaItem = displayList.get(selectedItemPosition - 1);
      mediaItem.setSelected(true);
      activePath = mediaItem.getOutputPath();
      selectedTrack = mediaItem;
      playbackController.onAudioSelected(selectedTrack);
    } else {
      playbackController.onAudioDeselected();
      activePath = "";
      selectedTrack = null;
    }
    notifyDataSetChanged();
  }

  public void refreshSelected() {
    notifyItemChanged(displayList.indexOf(selectedTrack));
  }

  /**
   * Derived from selectedTrack, unlike getSelectedIndex. With no selection, indexOf(null) returns
   * the placeholder's index 0 when one is present, otherwise -1.
   */
  public int getSelectedPosition() {
    return displayList.indexOf(selectedTrack);
  }

  public String getSelectedPath() {
    return selectedTrack != null ? selectedTrack.getOutputPath() : null;
  }

  public MediaItem getSelectedTrack() {
    return selectedTrack;
  }


  /**
   * Reads selectedIndex, which can point at a different row from selectedTrack, for example after
   * selectNext, which updates only selectedTrack.
   */
  public MediaItem getSelectedItem() {
    return selectedIndex != -1 ? displayList.get(selectedIndex) : null;
  }
}
