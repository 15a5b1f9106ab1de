/*
 * Presents audio tracks for selection, followed by a grid of genre cards, in one RecyclerView.
 * Adapter positions are laid out as a no-music row at 0, a header at 1, the tracks from 2 on, and
 * then one row per pair of genres. getItemViewType maps positions to types 1, 0 and 2, and
 * createItemHolder inflates a TrackViewHolder, HeaderViewHolder or GenreViewHolder to match.
 * bindTrack fills each kind of row, and TrackViewHolder clicks change selectedTrack and activePath
 * directly before rebinding everything. Genre taps reach the callback set through setCallback.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.EffectCatalog;
import com.fennezo.editor.videostar.fragments.DZMusicListFragment.DZMusicListCallback;
import com.fennezo.editor.videostar.gallery.MediaItem;

import java.util.ArrayList;

public class MusicListAdapter extends AudioTrackAdapter {

    private static final String logTag = MusicListAdapter.class.getSimpleName();
    private int[] genreImageIds;
    private Drawable[] genreDrawables;
    /**
     * These index-aligned arrays hold genre names, their image resource ids, and lazily decoded
     * rounded backgrounds.
     */
    String[] genreNames;

    public MusicListAdapter(final Context context, ArrayList<MediaItem> audioFiles, PlaybackController controller) {

        // The tracks are copied so that inserting the two null padding entries leaves the caller's
        // list untouched. Afterward, allTracks indices equal adapter positions, with real tracks
        // starting at 2.
        allTracks = new ArrayList<>(audioFiles);

        // Pad list with two elements for the header view thing and no music option
        allTracks.add(0, null);
        allTracks.add(1, null);

        this.context = context;
        playbackController = controller;
        // This elevation is applied only to the selected track's card.
        elevation = context.getResources().getDimension(R.dimen.music_elevation);
        genreNames = EffectCatalog.getPlaceholders();
        genreImageIds = EffectCatalog.getMoodImages();
        genreDrawables = new Drawable[genreNames.length];

        displayList = allTracks;

        activePath = playbackController.getActivePath();
        restoreSelection();
    }

    // Genre cards are shown two per row
    private int getGenreCount() {
        // For example, 5 genres give 3 rows, and the last row holds a single card.
        return (int) Math.ceil(genreNames.length / 2.0);
    }

    public AudioTrackViewHolder createItemHolder(ViewGroup parent, int viewType) {

        AudioTrackViewHolder viewHolder;
        View view;

        // Type 0 is the header and type 1 is a track or the no-music row. Any other type is
        // treated as a genre row.
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_header_item, parent, false);
            viewHolder = new HeaderViewHolder(this, view);
        } else if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dz_phone_music_single_layout, parent, false);
            viewHolder = new TrackViewHolder(this, view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.music_viztunes_genre_card_item, parent, false);
            viewHolder = new GenreViewHolder(this, view);
        }

        return viewHolder;
    }

    public void bindTrack(AudioTrackViewHolder baseHolder, int position) {

        if (baseHolder instanceof TrackViewHolder) {
            TrackViewHolder holder = (TrackViewHolder) baseHolder;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.cardView.getLayoutParams();

            // The no-music row is recognised by the null padding at index 0. It is highlighted
            // only while no track is selected.
            if (allTracks.size() > 0 && allTracks.get(0) == null && position == 0) {
                holder.titleView.setText(R.string.no_music_text);
                holder.animationView.setVisibility(View.GONE);
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_no_music_height);

                if (selectedTrack != null) {
                    holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_deselect));
                } else {
                    holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_select));
                }

                holder.cardView.setTag(null);
                holder.descriptionView.setVisibility(View.GONE);
                holder.durationView.setVisibility(View.GONE);
                holder.ellipseView.setVisibility(View.GONE);
            } else {
                holder.descriptionView.setVisibility(View.VISIBLE);
                holder.durationView.setVisibility(View.VISIBLE);
                holder.ellipseView.setVisibility(View.VISIBLE);
                layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.music_item_height);

                final MediaItem currentMusic = displayList.get(position);
                holder.titleView.setText(currentMusic.getTitle());
                holder.descriptionView.setText(currentMusic.getArtistName());
                holder.cardView.setTag(currentMusic);
                holder.durationView.setText(AppUtils.formatTime(currentMusic.getDuration()));

                // When a track is auto-selected, position 0 must be rebound to drop its highlight.
                // RecyclerView does not allow change notifications while it is binding or laying
                // out, so the rebind is posted through RefreshHeaderRunnable. autoSelect is then
                // cleared and the player paused.
                if (activePath.equals(currentMusic.getOutputPath()) && autoSelect) {
                    selectedTrack = currentMusic;
                    holder.titleView.post(new RefreshHeaderRunnable(this));
                    currentMusic.setSelected(true);
                    playbackController.onAudioSelected(currentMusic);
                    autoSelect = false;
                    playbackController.pausePlayer();
                }

                if (currentMusic.isSelected()) {
                    holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_select));
                    holder.cardView.setCardElevation(elevation);
                    holder.animationView.setVisibility(View.VISIBLE);
                    // The animation comes from the view's background, and it is null if no
                    // background is set. In that case music_bar_anim is installed first. Either
                    // way the animation runs only while the controller reports playback.
                    holder.playingAnimation = (AnimationDrawable) holder.animationView.getBackground();

                    if (holder.playingAnimation != null) {
                        if (!playbackController.isPlaying()) {
                            holder.playingAnimation.stop();
                        } else {
                            holder.playingAnimation.start();
                        }
                    } else {
                        holder.animationView.setBackgroundResource(R.drawable.music_bar_anim);
                        holder.playingAnimation =  (AnimationDrawable) holder.animationView.getBackground();
                        if (!playbackController.isPlaying()) {
                            holder.playingAnimation.stop();
                        } else {
                            holder.playingAnimation.start();
                        }
                    }
                } else {
                    holder.animationView.setVisibility(View.GONE);
                    holder.cardView.setCardElevation(0);
                    holder.cardView.setCardBackgroundColor(AppUtils.resolveColor(context, R.color.music_deselect));
                    // The holder may be recycled, so its animation is stopped and dropped when the
                    // track is not selected.
                    if (holder.playingAnimation != null) {
                        holder.playingAnimation.stop();
                        holder.playingAnimation = null;
                    }
                }
            }

            // The no-music row and track rows have different heights, so the layout params are
            // written back on every bind.
            holder.cardView.setLayoutParams(layoutParams);
        } else if (baseHolder instanceof HeaderViewHolder) {
            HeaderViewHolder holder = (HeaderViewHolder) baseHolder;
            holder.titleView.setText(R.string.music_viztunes_popular_tracks);
        } else if (baseHolder instanceof GenreViewHolder) {
            GenreViewHolder holder = (GenreViewHolder) baseHolder;
            // Genre rows follow all allTracks entries, and each row covers two genres. For
            // example, with 10 entries (2 padding entries plus 8 tracks), position 10 shows genres
            // 0 and 1, and position 11 shows genres 2 and 3.
            int genreIndex = (position - allTracks.size()) * 2;

            // Displays the first genre card
            holder.firstGenreName.setText(genreNames[genreIndex]);
            holder.firstGenreHolder.setOnClickListener(holder);

            // Each genre image is decoded and rounded once, then cached in genreDrawables, so
            // rebinding while scrolling reuses it.
            Drawable background = genreDrawables[genreIndex];
            if (background == null) {
                Bitmap bm = BitmapFactory.decodeResource(context.getResources(), genreImageIds[genreIndex]);
                RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                roundedDrawable.setCornerRadius(AppUtils.getDimen(context, R.dimen.music_viztunes_genre_card_radius));
                genreDrawables[genreIndex] = roundedDrawable;
                background = roundedDrawable;
            }
            holder.firstGenreBackground.setBackground(background);
            // The tag carries the genre index that GenreViewHolder.onClick reads back.
            holder.firstGenreName.setTag(genreIndex);
            genreIndex++;

            // If the second genre card exists, show it
            if (genreIndex < genreNames.length) {
                holder.secondGenreName.setTag(genreIndex);
                holder.secondGenreName.setText(genreNames[genreIndex]);

                background = genreDrawables[genreIndex];
                if (background == null) {
                    Bitmap bm = BitmapFactory.decodeResource(context.getResources(), genreImageIds[genreIndex]);
                    RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bm);
                    roundedDrawable.setCornerRadius(AppUtils.getDimen(context, R.dimen.music_viztunes_genre_card_radius));
                    genreDrawables[genreIndex] = roundedDrawable;
                    background = roundedDrawable;
                }

                holder.secondGenreHolder.setBackground(background);
                holder.secondGenreHolder.setVisibility(View.VISIBLE);
                holder.secondGenreHolder.setOnClickListener(holder);
            // Otherwise, hide it but keep its space
            } else {
                holder.secondGenreHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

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
     * The callback stays null until setCallback is called, and GenreViewHolder checks for null
     * before using it.
     */
    DZMusicListCallback callback;
    public void setCallback(DZMusicListCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getItemCount() {
        // For example, 8 tracks plus 2 padding entries and 5 genres give 10 + 3 = 13 items.
        return displayList.size() + getGenreCount();
    }

    @Override
    public int getItemViewType(int position) {
        // displayList and allTracks are the same list.
        int result = 1;
        if (position == 0) {
            result = 1;     // First item is the no music option
        } else if (position == 1) {
            result = 0; // Second item is the header
        } else if (position > 1 && position < allTracks.size()) {    // Remaining tracks use the track layout
            result = 1;
        } else {
            result = 2; // Everything else is just a genre
        }

        return result;
    }

    @Override
    public boolean hasNext() {
        // The last displayList index is the last track. Genre rows come after it and are never
        // selected.
        return getSelectedPosition() != displayList.size() - 1;
    }

    @Override
    public boolean hasPrevious() {
        // The first real track sits at position 2, after the two padding rows, so only that
        // position reports no previous track.
        return 2 != getSelectedPosition();
    }

    @Override
    public void onBindViewHolder(AudioTrackViewHolder holder, int position) {
        bindTrack(holder, position);
    }

    @Override
    public AudioTrackViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
}
