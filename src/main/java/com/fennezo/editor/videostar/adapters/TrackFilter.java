/*
 * Filter behind AudioTrackAdapter.getFilter that keeps the tracks whose title or artist contains
 * the query, ignoring case, and installs the result as displayList. A null or empty query restores
 * allTracks itself, so displayList again shares the list that the placeholder methods edit.
 */
package com.fennezo.editor.videostar.adapters;

import android.widget.Filter;

import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.ArrayList;

class TrackFilter extends Filter {
  final AudioTrackAdapter adapter;

  TrackFilter(AudioTrackAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults results = new FilterResults();
    if (constraint != null && constraint.length() > 0) {
      ArrayList<MediaItem> filteredMusicTracks = new ArrayList<>();
      // Entries are dereferenced without a null check, so allTracks must hold no null entry when a
      // non-empty query runs.
      for (MediaItem location : adapter.allTracks) {
        if (location.getTitle().toLowerCase().contains(constraint.toString().toLowerCase()) || location.getArtistName().toLowerCase().contains(constraint.toString().toLowerCase())) {
          filteredMusicTracks.add(location);
        }
      }
      results.count = filteredMusicTracks.size();
      results.values = filteredMusicTracks;
    } else {
      results.count = adapter.allTracks.size();
      results.values = adapter.allTracks;
    }
    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    // Filter delivers this callback on the UI thread, so swapping the list and notifying the
    // adapter happen there.
    adapter.displayList = (ArrayList<MediaItem>) results.values; // has the filtered values
    adapter.notifyDataSetChanged();
  }
}
