/*
 * Runs the text-overlay editing mode over a video player preview as a support Fragment: it places,
 * styles, rotates and deletes text entries and reports the results through DZPlayerCallback.
 * onCreateView restores the saved font, color and alignment indexes from shared preferences and
 * builds the color swatches, the font preview list and the enter and leave animators. It also
 * starts a background thread that loads typefaces and then, on the main thread, draws one preview
 * bitmap per font. The RenderTextView reports keyboard, layout, position and rotation changes
 * through listeners that keep the two handle frames aligned with the text, while the player drives
 * selection, seeking and playback through the TextActionListener methods. Leaving the mode goes
 * through onPositiveClicked: saving exports every text entry, and discarding restores the copies
 * taken in onPermissionsGranted or removes all text when none were taken.
 */
package com.fennezo.editor.videostar.fragments;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnevex.multimedia.core.AudioFilter;
import com.obnevex.multimedia.core.Filter2;
import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.analytics.AnalyticsManager;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.customui.text.KeyboardListener;
import com.fennezo.editor.videostar.customui.text.RenderTextView;
import com.fennezo.editor.videostar.customui.text.TextActionListener;
import com.fennezo.editor.videostar.customui.text.TextCallback;
import com.fennezo.editor.videostar.customui.text.TransformListener;
import com.fennezo.editor.videostar.effects.StateDrawables;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.DialogUtils;
import com.fennezo.editor.videostar.effects.ConfirmCallback;
import com.fennezo.editor.videostar_framework.assets.ResourceFiles;

import java.util.ArrayList;

@SuppressWarnings("UnusedDeclaration")
public class DZTextFragment extends Fragment implements View.OnClickListener, TextActionListener, DZTextModeHelper, ConfirmCallback {

    /**
     * Tag for the log call made when a typeface file cannot be loaded.
     */
    private static final String TAG = DZTextFragment.class.getSimpleName();
    private static final boolean VERBOSE = false;
    /**
     * Copies of the text entries taken in onPermissionsGranted. When this is non-null, a discard
     * restores these copies instead of removing all text.
     */
    private ArrayList<AudioFilter> mBackupTextData;
    /**
     * Track segments taken from getDuplicateTracks together with the text copies, and restored
     * with them on discard.
     */
    private ArrayList<Filter2> mBackupTrackSegments;
    /**
     * Overlay shown once a rotate gesture has turned the text by more than 1.5 degrees, and hidden
     * again when the finger lifts.
     */
    View mTextEditingOverlay;
    private Toolbar mToolbar;
    RenderTextView mRenderTextView;
    ImageButton mPlayPauseButton, mScaleRotateText;
    /**
     * Two frames kept at the same position, size and rotation around the text. The touch frame
     * holds the rotate handle's touch target.
     */
    FrameLayout mButtonHolder, mButtonHolderTouch;
    private RelativeLayout mSelection, mModeItems;
    private ImageButton mAlignment, mFontStyles, mColorPickerMode;
    private RelativeLayout mAlignItems, mFontStyleItems;
    LinearLayout mColorPicker;
    private ImageButton mAlignLeft, mAlignCenter, mAlignRight;
    private View mDefaultColorView;
    RecyclerView mFontsRecyclerView;
    FontStyleBitmapAdapter mFontStyleAdapter;
    private GestureDetector mGestureDetector;

    private SharedPreferences mSharedPreferences;
    /**
     * Player picture size from onSizeUpdated. Each newly created entry receives it.
     */
    int mPlayerWidth, mPlayerHeight;

    DZPlayerCallback mPlayerCallback;
    /**
     * Loaded typefaces. An index into this list is the font index used by the adapter, the
     * preferences and RenderTextView. onDestroyView sets it to null, so a font load that finishes
     * later adds nothing.
     */
    ArrayList<Typeface> mFonts = new ArrayList<>();
    /**
     * One preview bitmap per loaded font, in the same order as mFonts. The adapter is constructed
     * with this same list object, so bitmaps appended here appear after notifyDataSetChanged.
     */
    private ArrayList<Bitmap> mFontBitmaps = new ArrayList<>();
    /**
     * Set only by the Done button, and reset in onCreateView. It decides whether onPositiveClicked
     * saves or discards.
     */
    private boolean mSaveEffects = false;
    boolean mInit = false;
    /**
     * Set through setPausing. While true, play/pause taps are ignored and updateUI always shows
     * the paused state.
     */
    private boolean mStatePausing;

    /**
     * Copies the text rotation to both handle frames and re-posts itself for the next animation
     * frame, so it keeps running until a frame finds a view reference null.
     */
    Runnable mButtonHolderUpdate = new Runnable() {
        @Override
        public void run() {
            // After onDestroyView clears the views, the next frame returns here without
            // re-posting, which ends the loop.
            if (mButtonHolder == null || mRenderTextView == null) return;
            mButtonHolder.setRotation(mRenderTextView.getTextRotation());
            mButtonHolderTouch.setRotation(mRenderTextView.getTextRotation());
            mButtonHolder.postOnAnimation(this);
        }
    };
    /**
     * Entry being edited, or null when nothing is selected. It is replaced by selectedText,
     * updateSeek and setTextData, and passed to closeOpenTextEffect on save.
     */
    AudioFilter mCurrentTextData;
    /**
     * Animators for entering the mode (slide the toolbar down, grow the play button) and for
     * leaving it. They are filled by setupViews and setupToolbar and handed out through
     * getStartAnimators and getEndAnimators.
     */
    private ArrayList<Animator> mStartAnimators = new ArrayList<>();
    private ArrayList<Animator> mEndAnimators = new ArrayList<>();

    /**
     * These stay -1 until onCreateView reads the preferences. They index into mFonts, into the
     * color swatches in R.array.text_colors order, and into the alignments 0 left, 1 center and 2
     * right.
     */
    int mCurrentFontPosition = -1,
            mCurrentColorPosition = -1,
            mCurrentAlignmentPosition = -1;
    /**
     * Fallbacks used when no preference is stored: the second font, the tenth color swatch and
     * center alignment.
     */
    public static final int DEFAULT_FONT_POSITION = 1,
            DEFAULT_COLOR_POSITION = 9,
            DEFAULT_ALIGNMENT_POSITION = 1;
    /**
     * Set through onModified. A back press asks for confirmation only while this is true.
     */
    private boolean mModified = false;
    /**
     * Font index and color value last applied to the view. textMoved reports them as a pair.
     */
    private int mAnalyticsCurrentColor = -1,
            mAnalyticsFontPosition = -1;

    // Difference between a direction given in degrees and the direction of (fX, fY), kept within [-180, 180]
    private float angleBetweenLines(float angle, float fX, float fY) {

        // The vector runs from the origin to (fX, fY), and its atan2 direction is subtracted from
        // the given angle. For example, angle 170 with point (0, -1) gives 170 - (-90) = 260,
        // which wraps to -100.
        float dx;
        float dy;

        dx = fX - 0;
        dy = fY - 0;

        angle = ((float) Math.toDegrees((float) Math.toRadians(angle) - (float) Math.atan2(dy, dx))) % 360;

        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;

        return angle;
    }

    /**
     * Returns the turn from direction (sX, sY) to direction (fX, fY), both measured from the
     * origin and wrapped into [-180, 180]. The rotate handle passes its previous and current touch
     * points in its own view coordinates, so the origin is the handle's top-left corner.
     */
    private float angleBetweenLines(float fX, float fY, float sX, float sY) {

        float angle1;
        float angle2;
        float angle = 0;

        /**
         *       0,40
         *        |
         *        |
         *        |
         * -40,0–- -- --– 40,0
         */

        angle1 = (float) Math.atan2(fY, fX);
        // Example from the diagram: (40, 0) gives 0 and (0, 40) gives 90 degrees, so the call with
        // first point (40, 0) and second point (0, 40) returns -90.
        angle2 = (float) Math.atan2(sY, sX);
        // Java's % keeps the sign of the dividend, so before the corrections below the value can
        // lie anywhere in (-360, 360).
        angle = (float) Math.toDegrees(angle1 - angle2) % 360;

        // One correction in each direction brings the value into range. For example, 270 becomes
        // -90 and -300 becomes 60.
        if (angle < -180.f) angle += 360.0f;
        if (angle > 180.f) angle -= 360.0f;

        return angle;
    }

    /**
     * Loads an entry, or null, into the shared RenderTextView and then records the font index and
     * color the view reports, for analytics.
     */
    private void applyTextData(AudioFilter mCurrentTextData) {
        mRenderTextView.setTextInfo(mCurrentTextData);
        updateAnalyticsData();
    }

    /**
     * Recycles each preview bitmap that is not already recycled, then empties and drops the list.
     * After this, the font loader's posted callback skips bitmap drawing because of its null
     * check.
     */
    private void clearBitmap() {
        for (Bitmap bitmap :
                mFontBitmaps) {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }

        mFontBitmaps.clear();
        mFontBitmaps = null;
    }

    /**
     * Maps 0, 1 and 2 to the left, center and right buttons. Any other value leaves alignment
     * unchanged. The click goes through onClick, so preferences, button states and the view update
     * exactly as they do for a tap.
     */
    final void clickAlignment(int position) {
        ImageButton view = null;
        switch (position) {
            case 0:
                view = mAlignLeft;
                break;
            case 1:
                view = mAlignCenter;
                break;
            case 2:
                view = mAlignRight;
                break;
        }

        if (view != null) {
            silentClick(view);
        }
    }

    /**
     * Runs the swatch's own click listener, which lowers the previous swatch, stores and saves the
     * index, sets the text color and raises the new swatch.
     */
    private void clickColor(int position) {
        silentClick(mColorPicker.getChildAt(position));
    }

    /**
     * Posted so that it runs after the RecyclerView's pending layout, when child views exist to
     * click.
     */
    private void clickDefaultFont() {
        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mFontsRecyclerView.smoothScrollToPosition(0);
                silentClick(mFontsRecyclerView.getChildAt(DEFAULT_FONT_POSITION));
            }
        });
    }

    /**
     * Posted like clickDefaultFont. The scroll target depends on the position: with the default of
     * 1, position 1 scrolls to 0, position 4 scrolls to 5 so the next item shows as well, and
     * position 0 scrolls to 0. selectFont then applies the font without waiting for the scroll to
     * finish.
     */
    private void clickFont(final int fontPosition) {
        mFontsRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (DEFAULT_FONT_POSITION == 1 &&
                        fontPosition == DEFAULT_FONT_POSITION) {
                    mFontsRecyclerView.smoothScrollToPosition(0);
                } else if (DEFAULT_FONT_POSITION < fontPosition) {
                    mFontsRecyclerView.smoothScrollToPosition(fontPosition + 1);
                } else {
                    mFontsRecyclerView.smoothScrollToPosition(fontPosition);
                }

                selectFont(fontPosition);
            }
        });
    }

    /**
     * The toolbar and the mode bars are shown one at a time: passing true hides the toolbar and
     * shows the selection and mode rows, and false does the reverse.
     */
    final void displayModes(boolean display) {
        if (display) {
            mToolbar.setVisibility(View.GONE);
            mSelection.setVisibility(View.VISIBLE);
            mModeItems.setVisibility(View.VISIBLE);

        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mSelection.setVisibility(View.GONE);
            mModeItems.setVisibility(View.GONE);

        }
    }

    // Renders every text entry and stores its exported position and size before leaving the mode
    private void exportText() {
        // Each entry is loaded into the single shared RenderTextView in turn, so setTextInfo must
        // come before getTextBitmap and the size getters. For example, an entry at (100, 50) whose
        // layout is 200x80 gives the rect (100, 50)-(300, 130), which is then rotated by the
        // entry's rotation.
        for (AudioFilter alphaFilter :
                mPlayerCallback.getTextDataArray()) {
            mRenderTextView.setTextInfo(alphaFilter);
            alphaFilter.prepareExport(mRenderTextView.getTextBitmap(), ResourceFiles.getTextPath());
            RectF rectF = new RectF(alphaFilter.getX(),
                    alphaFilter.getY(),
                    alphaFilter.getX() + mRenderTextView.getLayoutWidth(),
                    alphaFilter.getY() + mRenderTextView.getLayoutHeight());
            mRenderTextView.updateTouchRegion(rectF, alphaFilter.getRotation());
            alphaFilter.setStartX(mRenderTextView.getStartX());
            alphaFilter.setStartY(mRenderTextView.getStartY());
            alphaFilter.setWidth(mRenderTextView.getExportedWidth());
            alphaFilter.setHeight(mRenderTextView.getExportedHeight());
            alphaFilter.setExported(true);
        }
        // Runs only after every entry carries its export data.
        finishText();
    }

    /**
     * Hands control back to the player, which ends this mode.
     */
    private void finishText() {
        mPlayerCallback.finishCurrentMode();
    }

    /**
     * Sets one of the two window flags and clears the other so they never apply together. It does
     * nothing while the fragment is not attached to an activity.
     */
    final void fullScreenMode(boolean enter) {
        if (getActivity() != null) {
            if (enter) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                );
            } else {
                getActivity().getWindow().
                        addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN
                        );
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }

    /**
     * Appends one bitmap per font in mFonts order, so bitmap i previews font i. The sample is
     * drawn in opaque black and centered horizontally. With bounds of 60x20 and a font spacing of
     * 24, the bitmap is 60x32 and the baseline sits at (30, 26).
     */
    final void loadBitmaps(float textSize) {
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG | TextPaint.LINEAR_TEXT_FLAG);
        Rect rect = new Rect();
        textPaint.setTextSize(textSize);
        textPaint.setColor(0xFF000000);
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (Typeface typeface :
                mFonts) {
            textPaint.setTypeface(typeface);
            int originalTextHeight = (int) textPaint.getFontSpacing();
            String text = "Abc";
            textPaint.getTextBounds(text, 0, text.length(), rect);
            Bitmap mBitmap = Bitmap.createBitmap(rect.width(), rect.height() + originalTextHeight / 2, Bitmap.Config.ARGB_8888);
            Canvas mCanvas = new Canvas(mBitmap);
            mCanvas.drawText(text, rect.width() / 2, rect.height() + originalTextHeight / 4, textPaint);
            mFontBitmaps.add(mBitmap);
        }
    }

    /**
     * Loads typefaces on a new thread so font file reads stay off the main thread. A null typeface
     * is logged and skipped, so a font's index counts only the fonts before it that loaded.
     */
    private void loadFonts() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fonts[] = ResourceFiles.getFontPaths();
                final ArrayList<Typeface> loaded = new ArrayList<>();
                for (String font : fonts) {
                    Typeface typeface = Typeface.createFromFile(font);
                    if (typeface != null) {
                        Typeface f = Typeface.create(typeface, Typeface.NORMAL);
                        if (f != null) {
                            loaded.add(typeface);
                        }
                    } else {
                        Log.e(TAG, "Could not load typeface");
                    }
                }
                // The font list shows a preview of each loaded font.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // onDestroyView sets these lists to null, and these checks stop a load
                        // that finishes after the view is gone from adding to them.
                        if (mFonts != null) {
                            mFonts.addAll(loaded);
                        }
                        if (mFontBitmaps != null && mFontStyleAdapter != null) {
                            // The preview text size is half of the font list's field size. Because
                            // this runs as a post from the background thread, it cannot run before
                            // onCreateView returns, so the adapter already exists.
                            loadBitmaps(getResources().getDimension(R.dimen.text_mode_bitmap_field_size) / 2);
                            mFontStyleAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Applies font position to the text being edited and keeps it for the next new text.
     */
    final void selectFont(int position) {
        // Rejects positions outside the loaded fonts, which includes every position while the
        // fonts are still loading. With five fonts loaded, only 0 to 4 are applied.
        if (position < 0 || mFonts == null || position >= mFonts.size()) {
            return;
        }
        mCurrentFontPosition = position;
        updatePreferences("VIZMATO_TEXT_FONT_INDEX", mCurrentFontPosition);
        mRenderTextView.setFontIndex(position);
        mRenderTextView.setFont(mFonts.get(position));
        // Rebinding lets each item compare its position with the new current font, so only the
        // selected preview is shown at full scale.
        mFontStyleAdapter.notifyDataSetChanged();
    }

    @SuppressWarnings("deprecation")
    private void setupText(View view) {
        // Creates every view reference and listener used by the mode. It must run after
        // mPlayerCallback is set, because the player position is read at once.
        mRenderTextView = (RenderTextView) view.findViewById(R.id.render_text);
        mTextEditingOverlay = view.findViewById(R.id.text_editing_overlay);
        mRenderTextView.setVerticalPosition(mPlayerCallback.getPlayerTop() + mPlayerCallback.getPlayerTopMargin(), mPlayerCallback.getPlayerTop());

        mSelection = (RelativeLayout) view.findViewById(R.id.main_selection);
        mModeItems = (RelativeLayout) view.findViewById(R.id.mode_items);

        // Started before the adapter is created. Its results are posted to the main thread, so
        // they land after this method returns, when the adapter already exists.
        loadFonts();

        mAlignItems = (RelativeLayout) view.findViewById(R.id.align_items);
        mFontStyleItems = (RelativeLayout) view.findViewById(R.id.font_style_items);
        mColorPicker = (LinearLayout) view.findViewById(R.id.color_picker);
        int[] colorArray = getResources().getIntArray(R.array.text_colors);

        // Item, bar and popup heights, read as pixel values from dimension resources.
        int height = (int) getResources().getDimension(R.dimen.text_mode_items_height),
                parentHeight = (int) getResources().getDimension(R.dimen.text_mode_bar_height),
                popupHeight = (int) getResources().getDimension(R.dimen.text_mode_color_picker_items_popup);

        LinearLayout.LayoutParams params;
        for (int i = 0; i < colorArray.length; i++) {
            // Width 0 with weight 1 makes all swatches share the bar width equally.
            params = new LinearLayout.LayoutParams(0,
                    height,
                    1);
            // Centers a swatch vertically in the bar. A bar of 56 and a swatch of 24 give a top
            // margin of 16.
            int top = parentHeight / 2 - height / 2;
            params.setMargins(0,
                    top,
                    0,
                    0);

            final View view1 = new View(getContext());
            view1.setBackgroundColor(colorArray[i]);
            view1.setClickable(true);
            // Final copies captured by the click listener so that each swatch knows its own index,
            // offset and color.
            final int finalI = i;
            final int finalTop = top;
            final int[] finalColorArray = colorArray;
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Drop the previously chosen swatch back into the bar and lift the new one
                    if (mCurrentColorPosition >= 0 && mCurrentColorPosition < mColorPicker.getChildCount()) {
                        mColorPicker.getChildAt(mCurrentColorPosition).animate().translationY(0).setDuration(250).start();
                    }
                    mCurrentColorPosition = finalI;
                    updatePreferences("VIZMATO_TEXT_COLOR_INDEX", mCurrentColorPosition);
                    mRenderTextView.setColor(finalColorArray[finalI]);
                    // The new swatch is moved by its top margin minus half the popup height. A top
                    // of 16 and a popup of 40 give a translationY of -4.
                    view1.animate().translationY(finalTop - popupHeight / 2).setDuration(250).start();
                }
            });
            view1.setLayoutParams(params);
            mColorPicker.addView(view1);
        }

        mAlignment = (ImageButton) view.findViewById(R.id.mode_alignment);
        mAlignment.setOnClickListener(this);

        mFontStyles = (ImageButton) view.findViewById(R.id.mode_font_styles);
        mFontStyles.setOnClickListener(this);

        mColorPickerMode = (ImageButton) view.findViewById(R.id.mode_color_picker);
        mColorPickerMode.setOnClickListener(this);

        // The keyboard Done button and the mode's Done button share onClick and are told apart by
        // view id.
        view.findViewById(R.id.done_keyboard_text).setOnClickListener(this);
        view.findViewById(R.id.done_button_text).setOnClickListener(this);
        mAlignLeft = (ImageButton) view.findViewById(R.id.align_left);
        mAlignLeft.setOnClickListener(this);

        mAlignCenter = (ImageButton) view.findViewById(R.id.align_center);
        mAlignCenter.setOnClickListener(this);

        mAlignRight = (ImageButton) view.findViewById(R.id.align_right);
        mAlignRight.setOnClickListener(this);

        // Callbacks that the RenderTextView calls during layout, font lookup and editing.
        mRenderTextView.setTextCallback(new TextCallback() {
            @Override
            public void finishedUpdateLayout() {
                // The handles follow the text's new layout.
                mRenderTextView.notifyPositionChanged();
            }

            @Override
            public Typeface getFont(int fontIndex) {
                // Returns null for an index outside the loaded fonts, including any index while
                // the fonts are still loading.
                return fontIndex >= 0 && fontIndex < mFonts.size() ? mFonts.get(fontIndex) : null;
            }

            @Override
            public void updateEditing() {
                // Editing hides the handle frames.
                displayButtonHolder(false);
            }
        });

        // The editing flag follows the soft keyboard, and the player is told each time the
        // keyboard opens or closes.
        mRenderTextView.setKeyboardEvents(new KeyboardListener() {
            @Override
            public void onKeyboardOpened() {
                mRenderTextView.setEditing(true);
                mPlayerCallback.onKeyboardToggled(true);
            }

            @Override
            public void onKeyboardClosed() {
                mRenderTextView.setEditing(false);
                mPlayerCallback.onKeyboardToggled(false);
            }
        });

        // The fragment receives the view's text events through its own TextActionListener methods.
        mRenderTextView.setTextChangeEvents(this);
        mFontsRecyclerView = (RecyclerView) view.findViewById(R.id.font_style_items_recycler_view);

        mFontStyleAdapter = new FontStyleBitmapAdapter(this, mFontBitmaps);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        mFontsRecyclerView.setLayoutManager(layoutManager);
        mFontsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mFontsRecyclerView.setAdapter(mFontStyleAdapter);

        mButtonHolder = (FrameLayout) view.findViewById(R.id.button_holder);
        ((ImageButton) view.findViewById(R.id.delete_text)).setOnClickListener(this);
        mScaleRotateText = (ImageButton) view.findViewById(R.id.scale_rotate_text);

        mButtonHolderTouch = (FrameLayout) view.findViewById(R.id.button_holder_touch);
        ((ImageButton) view.findViewById(R.id.scale_rotate_text_touch)).setOnTouchListener(new View.OnTouchListener() {

            private float xMovement;
            private float yMovement;
            private float previousX, previousY;
            private float angle;
            private float startAngle;
            private ArrayList<Float> yPoints = new ArrayList<>();
            private ArrayList<Float> xPoints = new ArrayList<>();
            private boolean firstAngle;

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    // The rotation is applied relative to the angle the text had when the finger
                    // went down.
                    startAngle = mRenderTextView.getTextRotation();
                    previousX = motionEvent.getX();
                    previousY = motionEvent.getY();
                    xMovement = 0;
                    yMovement = 0;

                    firstAngle = true;
                    yPoints.clear();
                    xPoints.clear();

                    // Records which side of the handle's screen-space top-left corner the touch is
                    // on, as plus or minus 1 per axis. A touch 5 px right and 3 px above gives
                    // (+1, -1). A zero offset counts as -1.
                    int[] viewPos = new int[2];
                    view.getLocationOnScreen(viewPos);

                    float offsetX = motionEvent.getRawX() - viewPos[0],
                            offsetY = motionEvent.getRawY() - viewPos[1];

                    xPoints.add(offsetX > 0 ? 1f : -1f);
                    yPoints.add(offsetY > 0 ? 1f : -1f);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Movement since the previous event, in the handle's local coordinates.
                    xMovement = motionEvent.getX() - previousX;
                    yMovement = motionEvent.getY() - previousY;

                    int[] viewPos = new int[2];
                    view.getLocationOnScreen(viewPos);

                    float offsetX = motionEvent.getRawX() - viewPos[0],
                            offsetY = motionEvent.getRawY() - viewPos[1];
                    xPoints.add(offsetX > 0 ? 1f : -1f);
                    yPoints.add(offsetY > 0 ? 1f : -1f);

                    // Accumulates the turn of this step, measured around the handle's origin, into
                    // the sweep for the whole gesture.
                    angle += angleBetweenLines(previousX, previousY,
                            previousX + xMovement,
                            previousY + yMovement);

                    // % binds tighter than +, so only the sweep is reduced modulo 360. A start of
                    // 30 and a sweep of 400 give 70.
                    float newAngle = startAngle + angle % 360;
                    boolean oppositeX = false,
                            oppositeY = false;

                    // Each sign change of the touch offset flips the rotation direction
                    if (xPoints.size() > 0) {
                        // Pairs are compared from (0, 1) up to (size-3, size-2), so a new sample
                        // joins the count on the next move. With signs +, -, - one change is
                        // counted.
                        for (int i = 0; i < xPoints.size() - 2; i++) {
                            if (Math.signum(xPoints.get(i)) != Math.signum(xPoints.get(i + 1))) {
                                oppositeX = !oppositeX;
                            }
                        }
                    }

                    if (yPoints.size() > 0) {
                        for (int i = 0; i < yPoints.size() - 2; i++) {
                            if (Math.signum(yPoints.get(i)) != Math.signum(yPoints.get(i + 1))) {
                                oppositeY = !oppositeY;
                            }
                        }
                    }

                    // The sweep is added when exactly one axis has flipped and subtracted when
                    // both or neither have. A gesture with no side changes therefore gives
                    // startAngle minus the sweep.
                    if (oppositeX) {
                        if (oppositeY) {
                            newAngle = startAngle - angle % 360;
                        }

                    } else {
                        if (!oppositeY) {
                            newAngle = startAngle - angle % 360;
                        }
                    }

                    mRenderTextView.setTextRotation(newAngle);

                    // The overlay appears at most once per gesture, after the sweep first exceeds
                    // 1.5 degrees in either direction.
                    if (firstAngle && Math.abs(angle) > 1.5) {
                        firstAngle = false;
                        mTextEditingOverlay.setVisibility(View.VISIBLE);
                    }

                    // Advancing by the movement leaves previousX and previousY equal to this
                    // event's coordinates.
                    previousX += xMovement;
                    previousY += yMovement;
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    // Resets the sweep so the next gesture starts from the text's new rotation,
                    // and reports one rotation per release.
                    firstAngle = true;
                    angle = 0;
                    mTextEditingOverlay.setVisibility(View.GONE);
                    AnalyticsManager.getInstance(getContext()).trackTextRotated();
                }
                // Consuming every event keeps the move and up events of the gesture coming to this
                // listener.
                return true;
            }
        });

        int paddingDimen = (int) getResources().getDimension(R.dimen.text_mode_wrapper_view_padding);
        // The view reports position, rotation and visibility here, and both frames follow.
        mRenderTextView.setPositionEvents(new TransformListener() {
            @Override
            public void onNewPosition(float xPos, float yPos, float width, float height) {
                // The handles frame the text with the padding on every side. Padding 8 around a
                // 100x50 text at (0, 0) gives a 116x66 frame at (-8, -8).
                placeAround(mButtonHolder, xPos, yPos, width, height, paddingDimen);
                placeAround(mButtonHolderTouch, xPos, yPos, width, height, paddingDimen);
            }

            @Override
            public void onRotation(float angle) {
                mButtonHolder.setRotation(angle);
                mButtonHolderTouch.setRotation(angle);
            }

            @Override
            public void onVisible(boolean visibility) {
                // The frames stay hidden while editing even when the text reports visible, because
                // displayButtonHolder checks that.
                displayButtonHolder(visibility);
            }
        });

        // Opens the font tab without a click sound. The text view then stays invisible and the
        // handles hidden until an entry is selected.
        silentClick(mFontStyles);
        mRenderTextView.requestLayout();
        mRenderTextView.setVisibility(View.INVISIBLE);
        displayButtonHolder(false);
    }

    /**
     * The position is set directly, while the size goes through layout params and applies on the
     * next layout pass. The frame must already have layout params.
     */
    private static void placeAround(View frame, float x, float y, float width, float height, int padding) {
        frame.setX(x - padding);
        frame.setY(y - padding);
        ViewGroup.LayoutParams params = frame.getLayoutParams();
        params.width = (int) width + 2 * padding;
        params.height = (int) height + 2 * padding;
        frame.setLayoutParams(params);
    }

    private void setupToolbar(View view) {
        //Toolbar
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar_text);
        ((ImageButton) view.findViewById(R.id.back_button_text)).setOnClickListener(this);
        // The toolbar starts one toolbar height above its resting place, so the first start
        // animator slides it in to y = 0.
        mToolbar.setY(-getResources().getDimension(R.dimen.toolbar_height));

        // "y" drives setY. The listener keeps the toolbar invisible while it slides and shows it
        // only when the slide ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mToolbar, "y", 0);
        objectAnimator.setDuration(250);
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                mToolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mToolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mToolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mStartAnimators.add(objectAnimator);

        // Slides the toolbar back up by its height, and leaves it invisible whether the slide ends
        // or is cancelled.
        objectAnimator = ObjectAnimator.ofFloat(mToolbar, "y", -getResources().getDimension(R.dimen.toolbar_height));
        objectAnimator.setDuration(250);

        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mToolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mToolbar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        mEndAnimators.add(objectAnimator);
    }

    /**
     * Builds the play button and its animators, then the rest of the mode through setupText.
     * Because this runs before setupToolbar, the play button's animators come first in both lists.
     */
    private void setupViews(View view) {
        mPlayPauseButton = (ImageButton) view.findViewById(R.id.play_pause_text);
        mPlayPauseButton.setImageDrawable(StateDrawables.createTriStateDrawable(getContext(),
                R.drawable.pause_icon_text,
                R.drawable.pause_icon_text,
                R.drawable.play_icon_text));
        // Starts selected and at scale 0. The start animators grow it to 1 and the end animators
        // shrink it back to 0.
        mPlayPauseButton.setSelected(true);
        mPlayPauseButton.setOnClickListener(this);
        mPlayPauseButton.setScaleX(0);
        mPlayPauseButton.setScaleY(0);

        ObjectAnimator objectAnimatorX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 0);
        objectAnimatorX.setDuration(250);

        mEndAnimators.add(objectAnimatorX);

        ObjectAnimator objectAnimatorY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 0);
        objectAnimatorY.setDuration(250);

        mEndAnimators.add(objectAnimatorY);

        objectAnimatorX = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleX", 1);
        objectAnimatorX.setDuration(250);
        mStartAnimators.add(objectAnimatorX);

        objectAnimatorY = ObjectAnimator.ofFloat(mPlayPauseButton, "scaleY", 1);
        objectAnimatorY.setDuration(250);
        mStartAnimators.add(objectAnimatorY);

        TextView playerTimeTV = (TextView) view.findViewById(R.id.toolbar_text_textview);
        playerTimeTV.setTypeface(DZDazzleApplication.getLibraryTypeface());

        // SingleTapConfirm makes the detector report true for single taps, which onTouchPreview
        // uses to tell taps from other touches.
        mGestureDetector = new GestureDetector(getContext(), new SingleTapConfirm());

        setupText(view);
    }

    /**
     * Turns off the click sound for this one click only, so a setting applied in code runs the
     * same listener as a tap. Sound effects are always left enabled afterwards.
     */
    final void silentClick(View view) {
        view.setSoundEffectsEnabled(false);
        view.performClick();
        view.setSoundEffectsEnabled(true);
    }

    private void updateAnalyticsData() {
        mAnalyticsFontPosition = mRenderTextView.getFontIndex();
        mAnalyticsCurrentColor = mRenderTextView.getTextColor();
    }

    final void updatePreferences(String key, int value) {
        // apply() writes in the background without blocking the caller.
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    final void updateTextSelected(boolean bool) {
        mPlayerCallback.updateTextSelected(bool);
    }

    /**
     * Cancels any running button animation first so quick toggles do not stack. Nothing changes
     * while the text is being edited.
     */
    private void updateUI(boolean playing) {
        mPlayPauseButton.animate().cancel();
        if (!mRenderTextView.isEditing()) {
            // While playing, the button grows from 0 to 1.5 as it fades out and is then hidden.
            // Otherwise it grows from 0 to 1 as its alpha rises from 0.5 to 1, and stays visible.
            // mStatePausing forces the second branch.
            if (playing && !mStatePausing) {
                mPlayPauseButton.setSelected(false);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(1f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);
                mPlayPauseButton.animate().alpha(0f).scaleX(1.5f).scaleY(1.5f).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayPauseButton.setSelected(true);
                        mPlayPauseButton.setVisibility(View.GONE);
                    }
                }).start();
            } else {
                mPlayPauseButton.setSelected(true);
                mPlayPauseButton.setVisibility(View.VISIBLE);
                mPlayPauseButton.setAlpha(0.5f);
                mPlayPauseButton.setScaleX(0);
                mPlayPauseButton.setScaleY(0);
                mPlayPauseButton.animate().alpha(1f).scaleX(1).scaleY(1).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        mPlayPauseButton.setSelected(false);
                        mPlayPauseButton.setVisibility(View.VISIBLE);
                    }
                }).start();
            }
        }
    }

    @Override
    public void deletedText() {
        onModified();
        mButtonHolder.setVisibility(View.INVISIBLE);
        mButtonHolderTouch.setVisibility(View.INVISIBLE);
        mRenderTextView.setVisibility(View.INVISIBLE);
        mRenderTextView.setTextInfo(null);
        mRenderTextView.refreshLayout();
        mRenderTextView.redraw();
        mRenderTextView.commitText();
        mRenderTextView.setDrawLines(false);
    }

    @Override
    public void displayButtonHolder(boolean visible) {
        if (visible && !mRenderTextView.isEditing()) {
            mButtonHolder.setVisibility(View.VISIBLE);
            mButtonHolderTouch.setVisibility(View.VISIBLE);
        } else {
            mButtonHolder.setVisibility(View.INVISIBLE);
            mButtonHolderTouch.setVisibility(View.INVISIBLE);
        }
        mRenderTextView.setDrawLines(visible);
    }

    /**
     * Read by the font adapter while binding, to mark the current font.
     */
    public int getCurrentColorPosition() {
        return mCurrentColorPosition;
    }

    public int getCurrentFontPosition() {
        return mCurrentFontPosition;
    }

    @Override
    public ArrayList<Animator> getEndAnimators() {
        return mEndAnimators;
    }

    @Override
    public ArrayList<Animator> getStartAnimators() {
        return mStartAnimators;
    }

    @Override
    public AudioFilter getTextData() {
        return mCurrentTextData;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mPlayerCallback = (DZPlayerCallback) getActivity();
    }

    @Override
    public void onBackPressed() {
        displayButtonHolder(false);
        mPlayerCallback.pausePlayer();
        if (mModified) {
            showCloseDialog();
        } else {
            onPositiveClicked();
        }
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.back_button_text:
                onBackPressed();
                break;
            case R.id.done_button_text:
                // The flag must be set before onPositiveClicked so that the save branch runs.
                mSaveEffects = true;
                AnalyticsManager.getInstance(getContext()).trackTextEdited();
                onPositiveClicked();
                break;
            case R.id.delete_text:
                // Removes the entry through the player and hides the text and its handles.
                onModified();
                mButtonHolder.setVisibility(View.INVISIBLE);
                mButtonHolderTouch.setVisibility(View.INVISIBLE);
                mRenderTextView.setVisibility(View.INVISIBLE);
                mPlayerCallback.removeCurrentText();
                mRenderTextView.setDrawLines(false);
                break;
            case R.id.play_pause_text:
                // Taps are ignored while a pause is in progress.
                if (!mStatePausing) {
                    mPlayerCallback.togglePlayer();
                }
                break;
            case R.id.align_left:
                // Alignment codes match clickAlignment: 0 left, 1 center, 2 right. Each one is
                // saved so that the next new text starts with it.
                mCurrentAlignmentPosition = 0;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mAlignCenter.setSelected(false);
                mAlignRight.setSelected(false);
                mRenderTextView.setAlignment(0);
                break;
            case R.id.align_center:
                mCurrentAlignmentPosition = 1;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mAlignLeft.setSelected(false);
                mAlignRight.setSelected(false);
                mRenderTextView.setAlignment(1);
                break;
            case R.id.align_right:
                mCurrentAlignmentPosition = 2;
                updatePreferences("VIZMATO_TEXT_ALIGNMENT_INDEX", mCurrentAlignmentPosition);
                view.setSelected(true);
                mAlignLeft.setSelected(false);
                mAlignCenter.setSelected(false);
                mRenderTextView.setAlignment(2);
                break;
            case R.id.mode_font_styles:
                // The three tab buttons are exclusive: each shows its own row and hides the other
                // two.
                view.setSelected(true);
                mAlignment.setSelected(false);
                mColorPickerMode.setSelected(false);
                mAlignItems.setVisibility(View.INVISIBLE);
                mFontStyleItems.setVisibility(View.VISIBLE);
                mColorPicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.mode_color_picker:
                view.setSelected(true);
                mAlignment.setSelected(false);
                mFontStyles.setSelected(false);
                mAlignItems.setVisibility(View.INVISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorPicker.setVisibility(View.VISIBLE);
                break;
            case R.id.mode_alignment:
                view.setSelected(true);
                mFontStyles.setSelected(false);
                mColorPickerMode.setSelected(false);
                mAlignment.setSelected(true);
                mAlignItems.setVisibility(View.VISIBLE);
                mFontStyleItems.setVisibility(View.INVISIBLE);
                mColorPicker.setVisibility(View.INVISIBLE);
                break;
            case R.id.done_keyboard_text:
                // Closing the keyboard counts as a change, so the back button will ask for
                // confirmation.
                onModified();
                mRenderTextView.setEditing(false);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The window goes full screen, and the saved indexes are read before the views are built,
        // so the first font binding and later selections start from them.
        View view = inflater.inflate(R.layout.fragment_text, container, false);
        fullScreenMode(true);
        mSharedPreferences = AppUtils.getPreferences(getContext());
        mCurrentFontPosition = mSharedPreferences.getInt("VIZMATO_TEXT_FONT_INDEX",
                DEFAULT_FONT_POSITION);
        mCurrentColorPosition = mSharedPreferences.getInt("VIZMATO_TEXT_COLOR_INDEX",
                DEFAULT_COLOR_POSITION);
        mCurrentAlignmentPosition = mSharedPreferences.getInt("VIZMATO_TEXT_ALIGNMENT_INDEX",
                DEFAULT_ALIGNMENT_POSITION);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);

        // setupViews needs the preferences and mPlayerCallback, which onAttach has already set.
        setupViews(view);
        setupToolbar(view);

        // Each new view starts in discard mode until Done is pressed.
        mSaveEffects = false;

        if (mPlayerCallback != null) {
            mPlayerCallback.onFragmentCreated();
            mPlayerCallback.refreshFrame();
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        if (mToolbar != null) {
            mToolbar = null;
        }

        if (mPlayPauseButton != null) {
            mPlayPauseButton.setImageResource(android.R.color.transparent);
            mPlayPauseButton = null;
        }

        if (mFonts != null) {
            mFonts.clear();
            mFonts = null;
        }

        if (mFontBitmaps != null) {
            // The adapter drops its references before the bitmaps are recycled, so it no longer
            // holds the recycled bitmaps.
            mFontStyleAdapter.onDestroy();
            clearBitmap();
            mFontBitmaps = null;
        }

        if (mRenderTextView != null) {
            mRenderTextView = null;
        }

        if (mScaleRotateText != null) {
            mScaleRotateText.setImageResource(android.R.color.transparent);
            mScaleRotateText = null;
        }

        if (mButtonHolder != null) {
            mButtonHolder = null;
        }

        if (mButtonHolderTouch != null) {
            mButtonHolderTouch = null;
        }

        if (mSelection != null) {
            mSelection = null;
        }

        if (mModeItems != null) {
            mModeItems = null;
        }

        if (mAlignment != null) {
            mAlignment = null;
        }

        if (mFontStyles != null) {
            mFontStyles.setImageResource(android.R.color.transparent);
            mFontStyles = null;
        }

        if (mColorPickerMode != null) {
            mColorPickerMode.setImageResource(android.R.color.transparent);
            mColorPickerMode = null;
        }

        if (mAlignItems != null) {
            mAlignItems = null;
        }

        if (mFontStyleItems != null) {
            mFontStyleItems = null;
        }

        if (mColorPicker != null) {
            mColorPicker = null;
        }

        if (mAlignLeft != null) {
            mAlignLeft.setImageResource(android.R.color.transparent);
            mAlignLeft = null;
        }

        if (mAlignCenter != null) {
            mAlignCenter.setImageResource(android.R.color.transparent);
            mAlignCenter = null;
        }

        if (mAlignRight != null) {
            mAlignRight.setImageResource(android.R.color.transparent);
            mAlignRight = null;
        }

        if (mCurrentTextData != null) {
            mCurrentTextData = null;
        }

        if (mBackupTextData != null) {
            mBackupTextData = null;
        }

        if (mBackupTrackSegments != null) {
            mBackupTrackSegments = null;
        }

        if (mDefaultColorView != null) {
            mDefaultColorView = null;
        }

        if (mButtonHolderUpdate != null) {
            mButtonHolderUpdate = null;
        }

        super.onDestroyView();
    }

    @Override
    public void onEffectConflict() {
        updateTextSelected(false);
        setTextData(null);
    }

    @Override
    public void onEosReached() {
        // At the end of the stream the player seeks back to position 0 and the current entry is
        // cleared.
        mPlayerCallback.seekTo(0L);
        updateTextSelected(false);
        setTextData(null);
    }

    @Override
    public void onModified() {
        mModified = true;
    }

    @Override
    public void onPermissionsGranted() {
        // Snapshots every text entry with AudioFilter's copy constructor, together with the
        // player's duplicated tracks. With an empty list both backups stay null, so a later
        // discard removes all text.
        ArrayList<AudioFilter> array = mPlayerCallback.getTextDataArray();
        if (array.size() > 0) {
            mBackupTextData = new ArrayList<>();
            mBackupTrackSegments = mPlayerCallback.getDuplicateTracks();
        }
        for (AudioFilter audioFilter1 :
                array) {
            AudioFilter temp = new AudioFilter(audioFilter1);
            mBackupTextData.add(temp);
        }
    }

    @Override
    public void onPositiveClicked() {
        if (!mSaveEffects) {
            mPlayerCallback.removeLastText();
            if (mBackupTextData != null) {
                mPlayerCallback.setDrawText(true);
                mPlayerCallback.updateTextTracks(mBackupTrackSegments,
                        mBackupTextData);
            } else {
                mPlayerCallback.setDrawText(false);
                mPlayerCallback.removeAllText();
            }
            mRenderTextView.setVisibility(View.GONE);
            finishText();
        } else {
            mPlayerCallback.setDrawText(true);
            mPlayerCallback.closeOpenTextEffect(mCurrentTextData);
            // exportText ends the mode itself through finishText.
            exportText();
        }
    }

    @Override
    public void onSizeUpdated(int width, int height) {
        // The fields are set on the calling thread, while the view update runs on the UI thread
        // through the player callback.
        mPlayerWidth = width;
        mPlayerHeight = height;
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // The text is kept inside the player's picture.
                mRenderTextView.setMaximumWidth(width);
                mRenderTextView.setMaximumHeight(height);
                mRenderTextView.setLayoutSize(width, height, 0);
            }
        });
    }

    @Override
    public boolean onTouchPreview(MotionEvent event) {

        if (!mRenderTextView.isEditing()) {
            if (mGestureDetector.onTouchEvent(event)) {
                // Toggle play/pause
                if (mRenderTextView.isTextSelected()) {
                    displayButtonHolder(false);
                } else {
                    mPlayerCallback.togglePlayer();
                }

                return true;
            } else {

                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (mRenderTextView.isTextSelected()) {
                        displayButtonHolder(false);
                    }
                }
            }
        } else {
            return mRenderTextView.onTouchEvent(event);
        }

        return true;
    }

    @Override
    public void release() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void selectedText(boolean deselected) {
        if (deselected) {
            updateTextSelected(false);
            mCurrentTextData = null;
            mRenderTextView.hideLines();
            applyTextData(mCurrentTextData);
        } else {
            updateTextSelected(true);
            mCurrentTextData = new AudioFilter();
            clickColor(mCurrentColorPosition);
            clickFont(mCurrentFontPosition);
            clickAlignment(mCurrentAlignmentPosition);

            // Layout is refreshed before the measurements are read, so the entry stores sizes and
            // offsets for the new color and alignment.
            mRenderTextView.refreshLayout();
            mRenderTextView.redraw();

            mCurrentTextData.setTextColor(mRenderTextView.getTextColor());
            mCurrentTextData.setWidth(mRenderTextView.getTextWidth());
            mCurrentTextData.setHeight(mRenderTextView.getTextHeight());
            mCurrentTextData.setText(mRenderTextView.getText());
            mCurrentTextData.setFontIndex(mCurrentFontPosition);
            mCurrentTextData.setTextSize(mRenderTextView.getTextSize());
            mCurrentTextData.setPlayerWidth(mPlayerWidth);
            mCurrentTextData.setPlayerHeight(mPlayerHeight);
            mCurrentTextData.setX((float) mRenderTextView.getXOffset());
            mCurrentTextData.setY((float) mRenderTextView.getYOffset());
            mCurrentTextData.setAlignment(mRenderTextView.getAlignment());
            // A new entry starts unrotated, and both frames are reset to match.
            mCurrentTextData.setRotation(0f);
            mButtonHolder.setRotation(0);
            mButtonHolderTouch.setRotation(0);
            applyTextData(mCurrentTextData);
            mRenderTextView.setEditing(true);
            mPlayerCallback.selectTextFilter(201, mCurrentTextData);
        }
        if (!deselected) {
            mRenderTextView.setVisibility(View.VISIBLE);
        }
        // Commits in both cases, including the empty state after a deselect.
        mRenderTextView.commitText();
    }

    @Override
    public void setPausing(boolean state) {
        mStatePausing = state;
    }

    @Override
    public void setPlayerCallback(DZPlayerCallback playerCallback) {
        mPlayerCallback = playerCallback;
    }

    @Override
    public void setPlaying(boolean state) {
        // Starting playback also hides the handles.
        mRenderTextView.setPlaying(state);
        updateUI(state);
        if (state) {
            displayButtonHolder(false);
        }
    }

    @Override
    public void setTextActivated(boolean active) {
        mRenderTextView.setTextActivated(active);
    }

    @Override
    public void setTextData(AudioFilter data) {
        mCurrentTextData = data;
    }

    @Override
    public void showCloseDialog() {
        // The fragment is the dialog's ConfirmCallback, so confirming leads to onPositiveClicked.
        DialogUtils.showOkCancelDialog(getActivity(), R.string.discard_changes_text, this);
    }

    @Override
    public void textMoved() {
        int colorPosition = 0;
        for (int i = 0; i < mColorPicker.getChildCount(); i++) {
            ColorDrawable colorDrawable = (ColorDrawable) mColorPicker.getChildAt(i).getBackground();
            if (colorDrawable.getColor() == mAnalyticsCurrentColor) {
                colorPosition = i;
                break;
            }
        }
        AnalyticsManager.getInstance(getActivity()).trackPair(mAnalyticsFontPosition, colorPosition);
    }

    @Override
    public void textScaled() {
        AnalyticsManager.getInstance(getActivity()).trackTextScaled();
    }

    @Override
    public void updateSeek(boolean selected, AudioFilter currentSegment) {
        mPlayerCallback.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mRenderTextView.refreshLayout();
                mRenderTextView.redraw();
                mButtonHolderTouch.setVisibility(!selected ? View.INVISIBLE : View.VISIBLE);
            }
        });

        if (selected) {
            if (currentSegment != null) {
                mCurrentTextData = currentSegment;
            }
        } else {
            mCurrentTextData = currentSegment;
        }
        applyTextData(mCurrentTextData);
        // Keeps the touch frame's rotation in line with the newly applied entry.
        mButtonHolderTouch.setRotation(mRenderTextView.getTextRotation());
    }

    /**
     * Only a single tap returns true. The other callbacks keep their default of false.
     */
    private static class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }
    }

    /**
     * Shows one preview per font, and the adapter position is the font index. The current font's
     * item is drawn at full scale and every other item is scaled to zero.
     */
    public static class FontStyleBitmapAdapter extends RecyclerView.Adapter<FontStyleBitmapAdapter.FontViewHolder> {

        private ArrayList<Bitmap> mFontBitmaps;
        private DZTextFragment mFragment;
        /**
         * Marks the current font's item as selected on its first bind only, once for the adapter's
         * lifetime.
         */
        private boolean mClicked = false;

        public FontStyleBitmapAdapter(DZTextFragment fragment,
                                      ArrayList<Bitmap> fontBitmaps) {
            mFontBitmaps = fontBitmaps;
            mFragment = fragment;
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_fonts_view, parent, false);
            return new FontViewHolder(vi);
        }

        /**
         * Called by the fragment in onDestroyView, before the bitmaps are recycled.
         */
        public void onDestroy() {
            mFragment = null;
            mFontBitmaps = null;
        }

        @Override
        public void onBindViewHolder(final FontViewHolder holder, int position) {
            // Every item gets the same fixed width, taken from the field size dimension.
            int fontSize = (int) mFragment.getResources().getDimension(R.dimen.text_mode_bitmap_field_size);
            holder.mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(fontSize,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            holder.mLinearLayout.setScaleX(mFragment.getCurrentFontPosition() == position ? 1 : 0);
            holder.mLinearLayout.setScaleY(mFragment.getCurrentFontPosition() == position ? 1 : 0);

            if (!mClicked && position == mFragment.getCurrentFontPosition()) {
                mClicked = true;
                holder.mRelativeLayout.setSelected(true);
            }

            holder.setFontStyleData(mFontBitmaps.get(position), position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the click happens because holders are rebound to
                    // other positions. NO_POSITION (-1) is rejected by selectFont's range check.
                    mFragment.selectFont(holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count grows as loadBitmaps appends to the shared list.
            return mFontBitmaps.size();
        }

        public static class FontViewHolder extends RecyclerView.ViewHolder {

            public ImageView mFontStyle;
            private RelativeLayout mRelativeLayout;
            private LinearLayout mLinearLayout;

            public FontViewHolder(View itemView) {
                super(itemView);
                mFontStyle = (ImageView) itemView.findViewById(R.id.image);
                mRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.relative_layout);
                // The container is disabled, so it does not take clicks meant for the item view.
                mRelativeLayout.setEnabled(false);
                mLinearLayout = (LinearLayout) itemView.findViewById(R.id.linear_layout);
            }

            public void setFontStyleData(Bitmap fontStyleBitmap, int position) {
                mFontStyle.setImageBitmap(fontStyleBitmap);
            }
        }
    }
}
