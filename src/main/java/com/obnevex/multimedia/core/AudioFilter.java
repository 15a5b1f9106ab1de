package com.obnevex.multimedia.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.UUID;

/**
 * One text overlay: its text and look, its place in the player view and, once exported, its
 * rendered picture in a file. x and y are the text's top left in the player view; startX and
 * startY the top left of the rotated text's bounds, where the renderers draw the picture. width
 * and height are the text's size in the player view. updated tells the renderers that a new
 * picture waits to be loaded.
 */
public class AudioFilter implements Serializable {
    private static final String TAG = AudioFilter.class.getSimpleName();

    private final String fileName;
    private String text;
    private int textColor = 0xFFFFFFFF;
    private float textSize;
    private int fontIndex;
    private int alignment;
    private float rotation;
    private float x;
    private float y;
    private float startX;
    private float startY;
    private float width;
    private float height;
    private int playerWidth;
    private int playerHeight;
    private int canvasWidth;
    private int canvasHeight;
    private float alpha = 1f;
    private boolean exported;
    private boolean updated;

    public AudioFilter() {
        fileName = "text_" + UUID.randomUUID() + ".png";
    }

    /** A copy with the same text, look, place and picture file. */
    public AudioFilter(AudioFilter other) {
        fileName = other.fileName;
        text = other.text;
        textColor = other.textColor;
        textSize = other.textSize;
        fontIndex = other.fontIndex;
        alignment = other.alignment;
        rotation = other.rotation;
        x = other.x;
        y = other.y;
        startX = other.startX;
        startY = other.startY;
        width = other.width;
        height = other.height;
        playerWidth = other.playerWidth;
        playerHeight = other.playerHeight;
        canvasWidth = other.canvasWidth;
        canvasHeight = other.canvasHeight;
        alpha = other.alpha;
        exported = other.exported;
        updated = other.updated;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getFontIndex() {
        return fontIndex;
    }

    public void setFontIndex(int fontIndex) {
        this.fontIndex = fontIndex;
    }

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setPlayerWidth(int playerWidth) {
        this.playerWidth = playerWidth;
    }

    public void setPlayerHeight(int playerHeight) {
        this.playerHeight = playerHeight;
    }

    /** The width the text may take before it wraps: the player view's width. */
    public float getLayoutWidth() {
        return playerWidth;
    }

    /** The size of the frame the renderer draws the picture into. */
    public void setCanvasSize(int width, int height) {
        this.canvasWidth = width;
        this.canvasHeight = height;
    }

    public int getCanvasHeight() {
        return canvasHeight;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setExported(boolean exported) {
        this.exported = exported;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Saves the rendered text as a PNG in the folder and marks the overlay updated. A write
     * error is only logged.
     */
    public void prepareExport(Bitmap content, String dir) {
        if (content == null)
            return;
        File folder = new File(dir);
        folder.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            content.compress(Bitmap.CompressFormat.PNG, 100, out);
            updated = true;
        } catch (IOException e) {
            Log.e(TAG, "prepareExport: " + e);
        }
    }

    /** The picture prepareExport saved in the folder, or null when there is none. */
    public Bitmap renderBitmap(String dir) {
        File file = new File(dir, fileName);
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }
}
