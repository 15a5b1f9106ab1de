/*
 * Row view holder for a music track list that either queues a track's download or toggles it as
 * the single selected track. A click reads the track from the adapter's display list; if it is not
 * downloaded and has a label, a download job is queued unless one is already running for its
 * position. Otherwise the click changes the selection state kept on the adapter (selected track,
 * active output path), tells the playback controller, and shows or hides the purchase dialog. The
 * changed rows are then redrawn through notifyItemChanged.
 */
package com.fennezo.editor.videostar.adapters;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.DeterminateCircularProgressBar;
import com.fennezo.editor.videostar.download.DownloadJob;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.MediaItem;

class MusicGenreHolder extends AudioTrackViewHolder implements View.OnClickListener
{
    final DownloadListAdapter genreAdapter;
    TextView titleView;
    RelativeLayout parentLayout;
    ImageView statusView;
    TextView durationView;
    CardView cardView;
    ProgressBar progressBar;
    DeterminateCircularProgressBar determinateProgress;
    ImageView animView;
    AnimationDrawable loadingAnimation;

    MusicGenreHolder(DownloadListAdapter adapter, View itemView)
    {
        super(adapter, itemView);
        genreAdapter = adapter;
        titleView = (TextView) itemView.findViewById(R.id.music_genre_item_title);
        parentLayout= (RelativeLayout) itemView.findViewById(R.id.music_genre_item_parent_layout);
        durationView = (TextView) itemView.findViewById(R.id.music_genre_item_duration);
        cardView = (CardView) itemView.findViewById(R.id.music_genre_item_card_view);
        animView = (ImageView) itemView.findViewById(R.id.music_genre_item_anim);
        statusView = (ImageView) itemView.findViewById(R.id.music_genre_item_status);
        progressBar = (ProgressBar) itemView.findViewById(R.id.music_genre_item_progress);
        determinateProgress = (DeterminateCircularProgressBar) itemView.findViewById(R.id.music_genre_item_determinate);
        Typeface typeface = DZDazzleApplication.getAppTypeface();
        titleView.setTypeface(typeface);
        durationView.setTypeface(typeface);
        // The progress ring gets the accent colour and stroke widths from dimension resources, so
        // its look is set once per holder, not on each bind.
        determinateProgress.setProgressColor(AppUtils.resolveColor(adapter.context, R.color.app_accent_pink));
        determinateProgress.setInnerStrokeWidth(adapter.context.getResources().getDimension(R.dimen.music_genre_progress_inner_width));
        determinateProgress.setOuterStrokeWidth(adapter.context.getResources().getDimension(R.dimen.music_genre_progress_outer_width));
        durationView.setVisibility(View.VISIBLE);
        cardView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        // The track is looked up by the holder's current adapter position, so it follows the row
        // even after items move.
        MediaItem _mediaItem = genreAdapter.displayList.get(getAdapterPosition());
        MediaItem _prev;

        // A track with a null label never starts a download; it falls through to the selection
        // branch even when it is not downloaded.
        if(!genreAdapter.downloader.isDownloaded(_mediaItem) && _mediaItem.getLabel() != null)
        {
            // Add the item to download queue
            genreAdapter.downloadQueue.refresh();
            // Downloads are keyed by the track's own position value, not the adapter position, so
            // one track is never queued twice.
            if(!genreAdapter.downloadQueue.isDownloading(_mediaItem.getPosition()))
            {
                // if item is not being downloaded, initiate the download
                DownloadJob _newJob = genreAdapter.downloader.createRequest(_mediaItem);
                // add the music item to download queue
                genreAdapter.downloadQueue.addDownload(_newJob, _mediaItem.getPosition());
            }
        }
        else
        {
            // The selection branch works on the card's tag, while the download check and the
            // purchase check use the display-list item; both are expected to be the same track.
            MediaItem _item = (MediaItem) view.getTag();
            // Clicking the selected track clears the
            // selection and hides the purchase dialog.
            if(_item.isSelected())
            {
                _item.setSelected(false);
                genreAdapter.playbackController.onAudioDeselected();
                genreAdapter.activePath = "";
                genreAdapter.selectedTrack = null;
                genreAdapter.purchaseDialog.hidePurchaseDialog();
            }
            else
            {
                // The previous selection is kept so its row can be redrawn after the new track
                // takes over, which keeps at most one selected track.
                _prev = genreAdapter.selectedTrack;
                if(genreAdapter.selectedTrack != null)
                {
                    genreAdapter.selectedTrack.setSelected(false);
                    genreAdapter.selectedTrack = null;
                }

                genreAdapter.activePath = _item.getOutputPath();
                genreAdapter.selectedTrack = _item;
                _item.setSelected(true);

                // indexOf finds the old track's row so its highlight is cleared; the new row is
                // redrawn below.
                genreAdapter.notifyItemChanged(genreAdapter.displayList.indexOf(_prev));
                genreAdapter.playbackController.onAudioSelected(_item);

                // Selecting a track the user does not own still plays it, and the purchase dialog
                // opens alongside it, keyed by the track's position.
                if(!genreAdapter.isTrackOwned(_mediaItem))
                {
                    genreAdapter.purchaseDialog.showPurchaseDialog(_mediaItem.getTitle(), _mediaItem.getPosition());
                }

            }
            // Runs for both select and deselect, so the clicked row always shows its new state.
            genreAdapter.notifyItemChanged(getAdapterPosition());
        }
    }
}
