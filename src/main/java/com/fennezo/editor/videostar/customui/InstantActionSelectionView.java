/*
 * Hosts two mode buttons at the same x and a "more" view beside them, all placed from dimension
 * resources with separate portrait and landscape (angle 90 or 270) coordinates. The selected mode
 * is kept in a static field and shown through alpha: mode 0 shows the first button, mode 1 the
 * second. Each change of mode is pushed to every registered OverlayModeListener. Clicking either
 * button fades the buttons over and starts the list's hide animation with a mode callback.
 * animateOverlay slides the buttons, the list and the list overlay between a collapsed layout and
 * a spread-out layout, chosen by the static overlayVisible flag.
 */
package com.fennezo.editor.videostar.customui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;

import java.util.ArrayList;

public class InstantActionSelectionView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = InstantActionSelectionView.class.getSimpleName();
    /**
     * Static, so it is shared by every instance and by getSelectedMode; each constructor resets it
     * to 0.
     */
    static int selectedMode = 0;
    /**
     * Read by animateOverlay to choose between the spread-out and collapsed positions.
     */
    static boolean overlayVisible = false;
    private ArrayList<OverlayModeListener> modeListeners = new ArrayList<>();
    private ImageButton firstButton;
    private ImageButton secondButton;
    private View moreButton;
    RecyclerView recyclerView;
    View recyclerViewOverlay;
    SelectionModeCallback selectionModeCallback;
    /**
     * Only 90 and 270 pick the landscape coordinates; any other value uses the portrait ones.
     */
    int angle = 0;
    int initFadeDuration = 500;
    private Runnable showOverlayRunnable = new ShowOverlayRunnable(this);
    private ActionCallback animationCallback = new ModeAnimationCallback(this);
    private float iconX, iconY, iconYLand;
    private float[] buttonXs, buttonXsRotated;
    private float firstItemX;
    private float marginTop;
    private float marginTopLand;
    private float moreButtonX;
    private float moreButtonY, moreButtonYLand;
    float listStartX, listStartXLand;

    public InstantActionSelectionView(Context context) {
        this(context, null);
    }

    public InstantActionSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectedMode = 0;
        overlayVisible = false;
        int leftMargin = (int) getResources().getDimension(R.dimen.ia_margin_left);
        int buttonSize = (int) getResources().getDimension(R.dimen.ia_button_width);
        int itemPadding = (int) getResources().getDimension(R.dimen.ia_item_margin_normal);
        int firstItemStart = (int) getResources().getDimension(R.dimen.ia_item_margin_first_start);
        int modeIconSize = (int) getResources().getDimension(R.dimen.ia_mode_image_size);
        int moreButtonSize = (int) getResources().getDimension(R.dimen.ia_more_option_width);
        int moreButtonHeight = (int) getResources().getDimension(R.dimen.ia_more_option_height);
        float moreButtonMarginLeft = (int) getResources().getDimension(R.dimen.ia_more_option_margin_left);
        marginTop = (int) getResources().getDimension(R.dimen.ia_margin_top);
        marginTopLand = (int) getResources().getDimension(R.dimen.ia_margin_top_land);

        // Centres the icon in a button-sized slot below the top margin; e.g. marginTop 10, button
        // 48, icon 32 gives 10 + 8 = 18.
        iconY = marginTop + (buttonSize - modeIconSize)/2;
        iconYLand = marginTopLand + (buttonSize - modeIconSize)/2;
        int itemMarginStart = (int) getResources().getDimension(R.dimen.ia_item_margin_start);

        moreButtonY = marginTop + (buttonSize - moreButtonHeight)/2;
        // In landscape the more button sits below the button slot, offset by its margin and half
        // the difference between its height and width.
        moreButtonYLand = marginTopLand + (buttonSize + moreButtonMarginLeft - (moreButtonHeight - moreButtonSize)/2);
        moreButtonX = leftMargin + (buttonSize - moreButtonSize)/2;
        // Point just past the button slot and the more button's margin; portrait places the more
        // button here.
        firstItemX = (int) (leftMargin + buttonSize + moreButtonMarginLeft);
        // Integer halves centre the icon; e.g. button 48, icon 32, leftMargin 16 gives 24 - 16 +
        // 16 = 24.
        iconX = buttonSize/2 - modeIconSize/2 + leftMargin;
        // The list starts after the button slot, the more button and both margins.
        listStartX = leftMargin + buttonSize + moreButtonMarginLeft + moreButtonSize + itemMarginStart;
        listStartXLand = (int) getResources().getDimension(R.dimen.ia_list_margin_start_land);
        firstButton = new ImageButton(context);
        FrameLayout.LayoutParams FL1 = new FrameLayout.LayoutParams(modeIconSize, modeIconSize);
        firstButton.setBackgroundResource(R.drawable.videofx_icon_new);
        addView(firstButton,FL1);
        firstButton.setOnClickListener(this);
        firstButton.setAlpha(1.0f);

        // positions
        int nextFirstItemX = (int) (firstItemX + moreButtonSize + firstItemStart);
        // Spread-out x positions start after the more button and are spaced by icon width plus
        // padding; e.g. start 100, icon 32, padding 8 gives 100, 140, 180.
        buttonXs = new float[] {nextFirstItemX, nextFirstItemX + modeIconSize + itemPadding, nextFirstItemX+modeIconSize*2+itemPadding*2};
        // The rotated variant leaves out the more button and starts right after the button slot.
        buttonXsRotated = new float[] {leftMargin + buttonSize + firstItemStart, leftMargin + buttonSize + firstItemStart + modeIconSize + itemPadding, leftMargin + buttonSize + firstItemStart + modeIconSize*2 + itemPadding*2};

        secondButton = new ImageButton(context);
        FrameLayout.LayoutParams FL2 = new FrameLayout.LayoutParams(modeIconSize, modeIconSize);
        secondButton.setBackgroundResource(R.drawable.audiofx_icon_new);
        addView(secondButton,FL2);
        secondButton.setOnClickListener(this);
        secondButton.setAlpha(1.0f);

        FrameLayout.LayoutParams FL3 = new FrameLayout.LayoutParams(modeIconSize, modeIconSize);
        moreButton = new View(context);
        FrameLayout.LayoutParams FLMore = new FrameLayout.LayoutParams(moreButtonSize, moreButtonHeight);
        moreButton.setBackground(AppUtils.loadDrawable(context, R.drawable.more_button, context.getResources()));

        addView(moreButton, FLMore);

        // set positions
        firstButton.setX(iconX);
        // Both buttons share one x; alpha alone shows which mode is active.
        secondButton.setX(iconX);
        updateButtonAlpha();
        // Posted, so it runs on the UI thread after construction has finished.
        post(new InitialLayoutRunnable(this));
    }

    /**
     * The argument only sets the duration, 500 ms or instant; the direction comes from
     * overlayVisible.
     */
    void animateOverlay(boolean visible) {
        int duration = visible ? 500 : 0;
        if (overlayVisible) {
            // shift rv
            moreButton.animate().setDuration(duration).alpha(0f).start();
            if (angle == 90 || angle == 270) {
                firstButton.animate().setDuration(duration).x(buttonXsRotated[0]).start();
                secondButton.animate().setDuration(duration).x(buttonXsRotated[1]).start();
            } else {
                firstButton.animate().setDuration(duration).x(buttonXs[0]).start();
                secondButton.animate().setDuration(duration).x(buttonXs[1]).start();
            }
            if (recyclerView != null) {
                if (angle == 90 || angle == 270) {
                    // Moves the list and overlay right by the list's own width plus the start
                    // offset and one pixel.
                    recyclerView.animate().setDuration(duration).x(recyclerView.getWidth() + listStartXLand + 1).start();

                    if (recyclerViewOverlay != null)
                        recyclerViewOverlay.animate().setDuration(duration).x(recyclerView.getWidth() + listStartXLand + 1).start();
                } else {
                    recyclerView.animate().setDuration(duration).x(recyclerView.getWidth() + listStartX + 1).start();

                    if (recyclerViewOverlay != null)
                        recyclerViewOverlay.animate().setDuration(duration).x(recyclerView.getWidth() + listStartX + 1).start();
                }
            }
        } else {
            moreButton.animate().setDuration(duration).alpha(1f).start();
            // Collapsed layout: both buttons return to the shared slot and the list to its start.
            firstButton.animate().setDuration(duration).x(iconX).start();
            secondButton.animate().setDuration(duration).x(iconX).start();
            if (recyclerView != null) {
                if (angle == 90 || angle == 270) {
                    recyclerView.animate().setDuration(duration).x(listStartXLand).start();
                    if (recyclerViewOverlay != null)
                        recyclerViewOverlay.animate().setDuration(duration).x(listStartXLand).start();
                } else {
                    recyclerView.animate().setDuration(duration).x(listStartX).start();
                    if (recyclerViewOverlay != null)
                        recyclerViewOverlay.animate().setDuration(duration).x(listStartX).start();
                }
            }
        }

    }

    final void layoutButtons() {
        // update button positions
        if (angle == 90) {
            firstButton.setY(iconYLand);
            secondButton.setY(iconYLand);
            moreButton.setY(moreButtonYLand);
            moreButton.setX(moreButtonX);
        } else if (angle == 270) {
            firstButton.setY(getHeight() - iconYLand - firstButton.getHeight());
            secondButton.setY(getHeight() - iconYLand - secondButton.getHeight());

            moreButton.setY(getHeight() - moreButtonYLand - moreButton.getHeight());
            moreButton.setX(moreButtonX);
        } else {
            firstButton.setY(iconY);
            secondButton.setY(iconY);

            // Portrait puts the more button beside the button slot, while landscape centres it
            // under the slot.
            moreButton.setX(firstItemX);
            moreButton.setY(moreButtonY);
        }
    }

    /**
     * Reads selectedMode without changing it; does nothing unless the list is an
     * InstantActionRecyclerView.
     */
    private void toggleMode() {
        if (recyclerView instanceof InstantActionRecyclerView) {
            // Mode 0 counts as the first button shown, so it fades out over 250 ms while the
            // second fades in, and the reverse for mode 1.
            boolean firstButtonShown = (selectedMode != 1);
            if (!firstButtonShown) {
                secondButton.animate().alpha(0.0f).setDuration(250).start();
                firstButton.animate().alpha(1.0f).setDuration(250).start();
            } else {
                secondButton.animate().alpha(1.0f).setDuration(250).start();
                firstButton.animate().alpha(0.0f).setDuration(250).start();
            }
            InstantActionRecyclerView rv = (InstantActionRecyclerView) recyclerView;
            rv.animateVisibleItems(false);
            // The callback is handed over just after the staggered hide animations have been
            // started.
            rv.setAnimationCallback(animationCallback);
        }
    }

    private void updateButtonAlpha() {
        // Modes other than 0 and 1 leave both alphas as they are.
        if (selectedMode == 0) {
            secondButton.setAlpha(0.0f);
            firstButton.setAlpha(1.0f);
        } else if (selectedMode == 1) {
            firstButton.setAlpha(0.0f);
            secondButton.setAlpha(1.0f);
        }
        requestLayout();
    }

    public static int getSelectedMode() {
        return selectedMode;
    }

    public void notifyOverlayRecyclerOverlay() {
       for (OverlayModeListener modeListener : modeListeners) modeListener.onOverlayRecyclerOverlay();
    }

    /**
     * Clears overlayVisible first, so the 500 ms animation moves everything to the collapsed
     * positions.
     */
    public void selectModeAndAnimate(int selectedMode) {
        setSelectedMode(selectedMode);
        overlayVisible = false;
        animateOverlay(true);
    }

    /**
     * Registers the list for mode changes, so that a mode switch hands the other list to its
     * adapter.
     */
    public void attachRecyclerView(InstantActionRecyclerView list) {
        // Registering calls onModeChanged at once, so the list goes back to page 0 and its adapter
        // gets the current mode.
        addModeListener(list);
    }

    /**
     * Brings the buttons, the list and the overlay back to the shared mode and overlay state, for
     * instance after the view was turned.
     */
    public void refreshSelection() {
        updateButtonAlpha();
        layoutButtons();
        // Duration 0, so positions snap into place without animation.
        animateOverlay(false);
    }

    public void addModeListener(OverlayModeListener listener) {
        // No duplicate check: a listener added twice is notified twice.
        this.modeListeners.add(listener);
        listener.onModeChanged(selectedMode);
    }

    public void hideOverlay() {
        updateButtonAlpha();
        animateOverlay(false);
    }

    @Override
    public void onClick(View v) {
        // Both buttons run the same toggle; which mode follows is decided from selectedMode.
        if (v.equals(firstButton)) {
            toggleMode();
        } else if (v.equals(secondButton)) {
            toggleMode();
        }
    }

    public void setAngle(int newAngle) {
        if (angle != newAngle) {
            angle = newAngle;
            // Rotation is set to the angle directly; only the button y and more-button positions
            // are recomputed, and the slide positions apply at the next animateOverlay.
            firstButton.setRotation(angle);
            secondButton.setRotation(angle);
            moreButton.setRotation(angle);
            layoutButtons();
        }
    }

    public void setEnableRecyclerViewOverlay(boolean enable) {
        // Without an overlay view this does nothing; disabling uses GONE, so the overlay takes no
        // layout space.
        if (recyclerViewOverlay != null) {
            if (enable) {
                recyclerViewOverlay.setVisibility(VISIBLE);
                recyclerViewOverlay.post(showOverlayRunnable);
            }
            else recyclerViewOverlay.setVisibility(GONE);
        }
    }

    public void setInitFadeDuration(int initFadeDuration) {
        this.initFadeDuration = initFadeDuration;

    }

    public void setRecyclerView(RecyclerView recyclerView) {
        // The argument is dereferenced at once, so it must not be null.
        this.recyclerView = recyclerView;
        this.recyclerView.post(new InitialScrollRunnable(this));
    }

    public void setRecyclerViewOverlay(View recyclerViewOverlay) {
        this.recyclerViewOverlay = recyclerViewOverlay;
        // Also takes a click listener and posts the show runnable right away.
        this.recyclerViewOverlay.setOnClickListener(new OverlayClickListener(this));
        this.recyclerViewOverlay.post(showOverlayRunnable);
    }

    public void setSelectedMode(int selectedMode) {
        // Writes the static field, so every instance sees the new mode; listeners are notified in
        // registration order.
        InstantActionSelectionView.selectedMode = selectedMode;
        updateButtonAlpha();
        for (OverlayModeListener modeListener : modeListeners) {
            modeListener.onModeChanged(InstantActionSelectionView.selectedMode);
        }
    }
    public void setSelectionModeCallback(SelectionModeCallback selectionModeCallback) {
        this.selectionModeCallback = selectionModeCallback;
    }
}
