/*
 * Connects the tag labels, the horizontal list of selected tags, the hint of the input field, the
 * more view and the count label. Label clicks reach onTagAdd or onTagRemove; the remove buttons in
 * the list reach onTagDeselected. At most four tags are selected: the fourth shows the more view
 * and locks label clicks, and removing one hides the more view and unlocks them again.
 */
package com.fennezo.editor.videostar.tags;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class TagEditorView implements TagSelectionListener, TagDeselectionListener {

    TextView countLabel;
    private View moreView;
    private TagController tagController;
    private EditText tagInput;
    private TagAdapter selectedAdapter;

    /**
     * The editor is listener both to its controller and to its adapter, which starts with an empty
     * list.
     */
    public TagEditorView(Context context, RecyclerView tagsRecyclerView, View moreView, EditText etTagInput, TextView txtSelectedCount) {
        this.countLabel = txtSelectedCount;
        this.tagInput = etTagInput;
        this.moreView = moreView;
        this.moreView.setOnClickListener(new ExpandClickListener(this));

        tagController = new TagController();
        tagController.setListener(this);

        tagsRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        selectedAdapter = new TagAdapter(new ArrayList<>());
        selectedAdapter.setListener(this);
        tagsRecyclerView.setAdapter(selectedAdapter);
    }

    /**
     * Runs before the adapter removes the row, so the count still includes it: with 4 selected, 4
     * < 5 hides the more view and unlocks, and the hint returns only when the count is 1, meaning
     * none will remain.
     */
    @Override
    public void onTagDeselected(int originalPosition) {
        tagController.setTagSelected(originalPosition, false);
        if (selectedAdapter.getItemCount() < 5) {
            moreView.setVisibility(View.GONE);
            countLabel.setVisibility(View.INVISIBLE);
            tagController.setLocked(true);
        }
        if (selectedAdapter.getItemCount() < 2) {
            tagInput.setHint("Add Tags");
        }
    }

    public void setLayout(Context context, LinearLayout flowLayout) {
        TagController controller = tagController;
        controller.setTags(flowLayout);
    }

    /**
     * Shows the more view only when more than three tags, that is four, are selected.
     */
    public void setMoreVisible(boolean visible) {
        if (visible) {
            if (selectedAdapter.getItemCount() > 3) {
                moreView.setVisibility(View.VISIBLE);
            }
        } else {
            moreView.setVisibility(View.GONE);
            countLabel.setVisibility(View.INVISIBLE);
        }
    }

    public int[] getSelectedIds() {
        return selectedAdapter.getTagIds();
    }

    /**
     * The label has already been marked selected when this runs; adding the fourth tag shows the
     * more view and locks further label clicks.
     */
    @Override
    public boolean onTagAdd(int id) {
        boolean isAdded = false;
        tagInput.setHint("");
        if (selectedAdapter.getItemCount() < 4) {
            selectedAdapter.addTag(tagController.getTag(id));
            if (selectedAdapter.getItemCount() > 3) {
                moreView.setVisibility(View.VISIBLE);
                tagController.setLocked(false);
            }
            isAdded = true;
        }
        return isAdded;
    }

    /**
     * Removal only happens with fewer than four selected; at four, label clicks are locked, so
     * tags are removed from the list's remove buttons instead.
     */
    @Override
    public boolean onTagRemove(int id) {
        boolean isRemoved = true;

        if (selectedAdapter.getItemCount() < 4) {
            selectedAdapter.removeTag(tagController.getTag(id));
            if (selectedAdapter.getItemCount() < 4) {
                moreView.setVisibility(View.GONE);
                countLabel.setVisibility(View.INVISIBLE);
                tagController.setLocked(true);
            }
            if (selectedAdapter.getItemCount() < 1) {
                tagInput.setHint("Add Tags");
            }
        } else {
            isRemoved = false;
        }
        return isRemoved;
    }
}
