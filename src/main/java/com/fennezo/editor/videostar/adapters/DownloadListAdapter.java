/*
 * Lists downloadable music tracks in a RecyclerView, showing each row's purchase, download or
 * playing state and keeping a purchase prompt in step with the selected track. Rows are bound from
 * displayList. Ownership comes from GateKeepClass, download state from DownloadRequestFactory, and
 * in-flight progress from DownloadManager, which writes percentages into progressByTrackId, a map
 * it shares with this adapter. DownloadManager reports back through the DownloadManagerListener
 * callbacks, and each callback looks up the row by track id and rebinds it. Selection is moved by
 * the base class, and the overrides here then show or hide the purchase dialog to match.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.fennezo.editor.videostar.InApp.store.GateKeepClass;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.download.CloudConfig;
import com.fennezo.editor.videostar.download.DownloadManager;
import com.fennezo.editor.videostar.download.DownloadManagerListener;
import com.fennezo.editor.videostar.download.DownloadRequestFactory;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.gallery.MediaItem;
import com.fennezo.editor.videostar.store.PurchaseDialogCallback;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadListAdapter extends AudioTrackAdapter implements DownloadManagerListener {

    private static final String logTag = DownloadListAdapter.class.getSimpleName();
    /**
     * Maps a track id, as returned by MediaItem.getPosition, to its last reported download
     * progress. The same map instance is handed to the DownloadManager, so both sides read and
     * write it. bindTrack reads it only for ids that the queue reports as downloading.
     */
    private HashMap<Integer, Integer> progressByTrackId;

    PurchaseDialogCallback purchaseDialog;

    DownloadRequestFactory downloader;

    DownloadManager downloadQueue;

    /**
     * displayList is the same list as allTracks and has no padding rows, so a list index equals
     * the adapter position. The map must be handed to the queue before any download starts.
     * restoreSelection runs last because it needs purchaseDialog and allTracks to be set.
     */
    public DownloadListAdapter(Context context, PurchaseDialogCallback dialog, ArrayList<MediaItem> tracks, PlaybackController controller) {
        this.context = context;
        playbackController = controller;
        purchaseDialog = dialog;

        allTracks = tracks;
        displayList = allTracks;

        activePath = playbackController.getActivePath();

        downloader = new DownloadRequestFactory();
        // The DownloadManager gets this adapter as its listener, which is how the
        // onStarted/onFinished/onMoved/onRemoved callbacks arrive here.
        downloadQueue = new DownloadManager(this);
        progressByTrackId = new HashMap<>();
        downloadQueue.setIndexMap(progressByTrackId);

        restoreSelection();
    }

    /**
     * Scans displayList linearly for the first track whose getPosition equals trackId and returns
     * that index, or -1 if none matches. For example, with ids 7, 3, 9 in the list and trackId 3,
     * the result is 1. The callbacks pass this result straight to notifyItemChanged.
     */
    private int indexOfTrackId(int trackId) {

        for (int i = 0; i < displayList.size(); ++i) {
            if (displayList.get(i).getPosition() == trackId) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Any exception from the ownership lookup is logged and treated as not owned, so the row falls
     * back to the purchase icon.
     */
    boolean isTrackOwned(MediaItem track) {
        boolean purchased;

        try {
            purchased = GateKeepClass.getInstance(context).isViztuneOwned(track.getPosition());
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Store", "Handle this!");
            purchased = false;
        }

        return purchased;
    }

    public MusicGenreHolder createGenreItemHolder(ViewGroup parent, int viewType) {

        MusicGenreHolder viewHolder;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_item, parent, false);
        viewHolder = new MusicGenreHolder(this, view);
        return viewHolder;
    }

    /**
     * A track counts as playable when it is already downloaded or has a null label. Only playable
     * rows get the selection styling and the auto-select check. Other rows show download progress,
     * or a download or purchase icon.
     */
    public void bindTrack(AudioTrackViewHolder baseHolder, int position) {

        MusicGenreHolder holder = (MusicGenreHolder) baseHolder;

        final MediaItem currentMusic = displayList.get(position);
        holder.titleView.setText(currentMusic.getTitle());
        holder.cardView.setTag(currentMusic);
        holder.durationView.setText(AppUtils.formatTime(currentMusic.getDuration()));

        boolean purchased = isTrackOwned(currentMusic);

        if (downloader.isDownloaded(currentMusic) || currentMusic.getLabel() == null) {
            if (!purchased) {
                holder.statusView.setImageResource(R.drawable.icon_purchase_music);
                holder.statusView.setVisibility(View.VISIBLE);
            } else {
                holder.statusView.setVisibility(View.GONE);
            }

            holder.determinateProgress.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);

            // Auto-select applies to the first bound playable row whose output path equals
            // activePath. autoSelect is cleared so that later binds don't repeat it, and the
            // player is paused so the restored track is not played right away.
            if (activePath.equals(currentMusic.getOutputPath()) && autoSelect) {
                selectedTrack = currentMusic;
                currentMusic.setSelected(true);
                playbackController.onAudioSelected(currentMusic);
                autoSelect = false;
                playbackController.pausePlayer();
            }

            if (currentMusic.isSelected()) {

                // Binding the selected row also syncs the purchase dialog, so scrolling an unowned
                // selected track back into view shows the prompt again.
                if (!purchased) {
                    purchaseDialog.showPurchaseDialog(currentMusic.getTitle(), currentMusic.getPosition());
                } else {
                    purchaseDialog.hidePurchaseDialog();
                }

                holder.animView.setBackgroundResource(R.drawable.music_bar_anim);
                holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_select));
                holder.cardView.setCardElevation(elevation);

                // The bar animation is shown only for owned tracks. Starting or stopping it is
                // posted through PlayingIndicatorRunnable, so it runs after this bind returns.
                if (purchased) {
                    holder.animView.setVisibility(View.VISIBLE);
                    holder.loadingAnimation = (AnimationDrawable) holder.animView.getBackground();

                    holder.animView.post(new PlayingIndicatorRunnable(this, holder));
                    holder.animView.invalidate();
                    holder.animView.postInvalidate();
                    holder.animView.requestLayout();
                } else {
                    holder.animView.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so an unselected bind clears the background and stops any
                // running AnimationDrawable. Otherwise a reused holder would keep animating.
                holder.animView.setBackgroundResource(0);
                holder.animView.setVisibility(View.GONE);
                holder.cardView.setCardElevation(0);
                holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_deselect));
                if (holder.loadingAnimation != null) {
                    holder.loadingAnimation.stop();
                    holder.loadingAnimation = null;
                }
            }
        } else {
            // A track that is not playable never looks selected, and the same recycling reset
            // applies here.
            holder.animView.setVisibility(View.GONE);
            holder.cardView.setCardElevation(0);
            holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_deselect));
            if (holder.loadingAnimation != null) {
                holder.loadingAnimation.stop();
                holder.loadingAnimation = null;
            }

            if (downloadQueue.isDownloading(currentMusic.getPosition())) {
                holder.statusView.setVisibility(View.GONE);
                int oldProgress = progressByTrackId.get(currentMusic.getPosition());
                // A progress value of 0 or less shows the indeterminate spinner, and a positive
                // value fills the determinate bar. For example, 0 shows the spinner and 45 shows
                // the bar at 45.
                if (oldProgress <= 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.determinateProgress.setVisibility(View.GONE);
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.determinateProgress.setProgress(oldProgress);
                    holder.determinateProgress.setVisibility(View.VISIBLE);
                }

            } else {
                // When no download is in flight, an owned track offers the download icon and an
                // unowned one offers the purchase icon.
                if (purchased) {
                    holder.statusView.setImageResource(R.drawable.icon_download_music);
                } else {
                    holder.statusView.setImageResource(R.drawable.icon_purchase_music);
                }
                holder.statusView.setVisibility(View.VISIBLE);
                holder.determinateProgress.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The placeholder hooks do nothing in this adapter, and hasMusic always reports true.
     */
    @Override
    public void removePlaceholder() {

    }

    @Override
    public void addPlaceholder() {

    }

    @Override
    public boolean hasMusic() {
        return true;
    }

    /**
     * Each download callback rebinds only the row of the track id it reports. onRemoved also asks
     * the playback controller to refresh its music controls.
     */
    @Override
    public void onStarted(int id) {
        notifyItemChanged(indexOfTrackId(id));
    }

    @Override
    public void onFinished(int id) {
        notifyItemChanged(indexOfTrackId(id));
    }

    /**
     * The row is rebound whatever the status, so it reflects the queue's current state.
     */
    @Override
    public void onMoved(int status, int id) {
        // Status -4 gets no failure message
        if (status != -4) {
            Toast.makeText(context, context.getString(R.string.download_failure), Toast.LENGTH_SHORT).show();
        }

        notifyItemChanged(indexOfTrackId(id));
    }

    @Override
    public void onRemoved(int id) {
        notifyItemChanged(indexOfTrackId(id));
        playbackController.updateMusicControls();
    }

    /**
     * After the base class restores selectedIndex, the purchase dialog is synced with that track.
     * A value of -1 means nothing is selected and the dialog is left alone. Indexing allTracks is
     * equivalent to indexing displayList here because they are the same list.
     */
    @Override
    void restoreSelection() {
        super.restoreSelection();
        if (selectedIndex > -1) {
            MediaItem med = allTracks.get(selectedIndex);
            if (!isTrackOwned(med)) {
                purchaseDialog.showPurchaseDialog(med.getTitle(), med.getPosition());
            } else {
                purchaseDialog.hidePurchaseDialog();
            }
        }
    }

    @Override
    public void clearSelection() {
        // With nothing selected, no purchase prompt applies, so the dialog is always hidden.
        super.clearSelection();
        purchaseDialog.hidePurchaseDialog();
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    @Override
    public void selectNext() {
        // After the base class moves the selection, the dialog is shown for an unowned track and
        // hidden for an owned track or for no selection.
        super.selectNext();
        MediaItem med = this.selectedTrack;

        if (med != null) {
            if (!isTrackOwned(med)) {
                purchaseDialog.showPurchaseDialog(med.getTitle(), med.getPosition());
            } else {
                purchaseDialog.hidePurchaseDialog();
            }
        } else {
            purchaseDialog.hidePurchaseDialog();
        }
    }

    @Override
    public void selectPrevious() {
        // This mirrors selectNext: the dialog follows whichever track the base class selected.
        super.selectPrevious();
        MediaItem med = this.selectedTrack;

        if (med != null) {
            if (!isTrackOwned(med)) {
                purchaseDialog.showPurchaseDialog(med.getTitle(), med.getPosition());
            } else {
                purchaseDialog.hidePurchaseDialog();
            }
        } else {
            purchaseDialog.hidePurchaseDialog();
        }
    }

    @Override
    public boolean hasNext() {
        // A next track exists only if the row after the selection is playable, meaning it is
        // downloaded or has a null label. For example, with 5 rows and index 2 selected, row 3
        // with a label and not yet downloaded gives false. With no label it gives true. With
        // nothing selected (-1) in a non-empty list, row 0 is checked.
        boolean result = getSelectedPosition() != displayList.size() - 1;

        if (result) {
            MediaItem track = displayList.get(getSelectedPosition() + 1);
            if (!downloader.isDownloaded(track)) {
                result = false;
            }

            if (track.getLabel() == null) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public boolean hasPrevious() {
        // Index 0 is the first track here, since this list has no padding rows. With nothing
        // selected the position is -1 and there is no previous track either.
        boolean result = getSelectedPosition() > 0;

        // This uses the same playability rule as hasNext, applied to the row before the selection.
        if (result) {
            MediaItem track = displayList.get(getSelectedPosition() - 1);
            if (!downloader.isDownloaded(track)) {
                result = false;
            }

            if (track.getLabel() == null) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public void onBindViewHolder(AudioTrackViewHolder holder, int position) {
        bindTrack(holder, position);
    }

    @Override
    public AudioTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGenreItemHolder(parent, viewType);
    }

    /**
     * Cancels every queued download and resets CloudConfig.
     */
    public void releaseResources() {
        downloadQueue.cancelAll();
        CloudConfig.reset();
    }
}
