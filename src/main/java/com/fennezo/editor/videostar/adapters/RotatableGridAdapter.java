/*
 * Base for grid adapters whose item icons and labels turn with the device rotation. Subclasses
 * bind items through bindItemView and can call rotateViews to rotate the label, icons and border
 * and to move the label to the side that becomes its bottom after rotation. The grid shape (rows,
 * columns, label flag and landscape flag) goes to an OnItemsChangedListener when one is attached
 * and on every setLandscape call. The selection is a static map shared by all instances.
 */
package com.fennezo.editor.videostar.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.activity.DZDazzleApplication;
import com.fennezo.editor.videostar.filter.FilterSelectionListener;
import com.fennezo.editor.videostar_framework.download.DownloadManager;
import com.fennezo.editor.videostar_framework.download.OnDemandDownloader;
import com.fennezo.editor.videostar_framework.switchmap.EffectCodeMapper;

import java.util.HashMap;
import java.util.List;

public abstract class RotatableGridAdapter extends BaseAdapter {
    /**
     * Static, so every adapter instance shares this one selection.
     */
    protected static HashMap<String, Object> selectedItem;
    protected EffectCodeMapper sizeHelper = new EffectCodeMapper();
    protected Context context;
    protected List<HashMap<String, Object>> items;
    protected FilterSelectionListener selectionListener;
    protected OnItemsChangedListener listener;
    protected OnDemandDownloader themeLoader;
    private final int gridColumns;
    private final int gridRows;
    protected boolean landscape;
    private final int textMarginBottom;
    private boolean showLabels;

    /**
     * Each construction also fetches the downloader from DownloadManager.getInstance() and sets
     * its base address for themes.
     */
    public RotatableGridAdapter(Context context, List<HashMap<String, Object>> items,
                                FilterSelectionListener selectionListener, int gridRows, int gridColumns,
                                boolean showLabels) {
        super();
        this.context = context;
        this.items = items;
        this.selectionListener = selectionListener;
        this.gridRows = gridRows;
        this.gridColumns = gridColumns;
        this.showLabels = showLabels;
        // getDimension returns pixels as a float and the cast truncates, so 10.75 becomes 10.
        textMarginBottom = (int) this.context.getResources().getDimension(R.dimen.grid_text_margin_bottom);
        themeLoader = DownloadManager.getInstance();
        themeLoader.setBaseUrl("http://cdn.example/On_Demand/Themes/");
    }

    /**
     * Clears the shared static selection, so every adapter loses it, not just this one.
     */
    public void clearSelection() {
        selectedItem = null;
    }

    protected abstract void bindItemView(View convertView);

    /**
     * forInstalledIcon and border may be null; forTextView and forFilterIcon are dereferenced
     * unconditionally.
     */
    protected void rotateViews(TextView forTextView, ImageView forFilterIcon, ImageView forInstalledIcon,
                               View border) {
        /**
         * Setting the rotation does not change the textview's layout dimensions.
         * The rotation makes it LOOK as though it's vertical, but for layout
         * it stays horizontal.
         */
        forTextView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams textLP = (FrameLayout.LayoutParams) forTextView.getLayoutParams();

        // Each branch zeroes the other three margins because the same LayoutParams may still carry
        // a margin from an earlier orientation.
        if (DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_0) {
            forTextView.setRotation(270);
            forFilterIcon.setRotation(270);
            if (forInstalledIcon != null) {
                forInstalledIcon.setRotation(270);
            }
            if (border != null) {
                border.setRotation(270);
            }

            // text gravity should be
            //external right center
            textLP.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
            // and margin will be a rotated bottom one
            textLP.rightMargin = forTextView.getMeasuredHeight() / 2 - forTextView.getMeasuredWidth() / 2
                    + textMarginBottom;
            textLP.leftMargin = 0;
            textLP.topMargin = 0;
            textLP.bottomMargin = 0;

        } else if (DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_90) {
            forTextView.setRotation(90);
            forFilterIcon.setRotation(90);
            if (forInstalledIcon != null) {
                forInstalledIcon.setRotation(90);
            }
            if (border != null) {
                border.setRotation(90);
            }

            // text gravity should be
            //external left
            textLP.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
            // and margin will be a rotated bottom one
            textLP.leftMargin = forTextView.getMeasuredHeight() / 2 - forTextView.getMeasuredWidth() / 2
                    + textMarginBottom;
            textLP.rightMargin = 0;
            textLP.topMargin = 0;
            textLP.bottomMargin = 0;

        } else if (DZDazzleApplication.getDeviceAngle() == Surface.ROTATION_270) {
            // A 180-degree turn keeps the label's footprint, so this case needs no measured-size
            // offset; it uses only the plain top margin.
            forTextView.setRotation(180);
            forFilterIcon.setRotation(180);
            if (forInstalledIcon != null) {
                forInstalledIcon.setRotation(180);
            }
            if (border != null) {
                border.setRotation(180);
            }


            // text gravity should be
            //external top center
            textLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            textLP.topMargin = textMarginBottom;
            textLP.leftMargin = 0;
            textLP.rightMargin = 0;
            textLP.bottomMargin = 0;

        } else {
            forTextView.setRotation(0);
            forFilterIcon.setRotation(0);
            if (forInstalledIcon != null) {
                forInstalledIcon.setRotation(0);
            }
            if (border != null) {
                border.setRotation(0);
            }
            // text gravity should be
            //external bottom center
            textLP.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            textLP.bottomMargin = textMarginBottom;
            textLP.leftMargin = 0;
            textLP.rightMargin = 0;
            textLP.topMargin = 0;
        }
        // The only view that needs its LayoutParams changed is the text
        forTextView.setLayoutParams(textLP);
    }

    /**
     * Sends the current shape at once, so a newly attached listener does not have to wait for
     * setLandscape; a null listener simply detaches.
     */
    public void setListener(OnItemsChangedListener listener) {
        this.listener = listener;
        if (this.listener != null) {
            this.listener.onGridShapeChanged(gridRows, gridColumns, showLabels, landscape);
        }
    }

    /**
     * The flag is kept in `landscape` and sent as the last argument of every onGridShapeChanged
     * call.
     */
    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if (listener != null) {
            listener.onGridShapeChanged(gridRows, gridColumns, showLabels, landscape);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
}
