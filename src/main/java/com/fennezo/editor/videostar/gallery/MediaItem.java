/*
 * Holds the data of one gallery media entry: its source, label, titles, output path, duration,
 * start point, list position, and selected and enabled flags. It implements Serializable, so whole
 * items can go through Java serialization. Every setter stores its argument as given, and every
 * getter returns the stored value, with no checks and no links between fields. Defaults are -1 for
 * position, 0 for start point and duration, false for the flags and null for the text fields.
 */
package com.fennezo.editor.videostar.gallery;

import java.io.Serializable;

public class MediaItem implements Serializable {

    /**
     * getPosition returns -1 until setPosition is called.
     */
    private int position = -1;
    private String source
            , label
            , artistName, outputPath = null, title
            , description = null;

    private long duration;
    /**
     * The start point is stored exactly as given, with no range check.
     */
    private int startPosition = 0;

    private boolean selected = false, muted = false, enabled = false;

    private String artist;
    private boolean local = false;

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSource() {
        return source;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public long getDuration() {
        return duration;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelected() {
        return selected;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public String getDescription() {
        return description;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    public String getLabel() {
        return label;
    }

    public int getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getArtistName() {
        return artistName;
    }

    public String getOutputPath() {
        return outputPath;
    }

    /**
     * Returns an empty string whatever the fields hold, so printing or logging an item shows none
     * of its data.
     */
    @Override
    public String toString() {
        return "";
    }

}
