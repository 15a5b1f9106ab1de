/*
 * Feeds a RecyclerView with the currently selected tags, one inflated row each, and reports row
 * removals through the listener. TagEditorView adds tags; the row's remove button calls the
 * listener and then removeTagAt. The list is shared by reference with the caller.
 */
package com.fennezo.editor.videostar.tags;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fennezo.editor.videostar.R;

import java.util.ArrayList;
import java.util.List;

class TagAdapter extends RecyclerView.Adapter {
    List<TagItem> tags;
    TagDeselectionListener listener;

    TagAdapter(ArrayList<TagItem> tags) {
        this.tags = tags;
    }

    /**
     * notifyDataSetChanged rebinds every row, so each remaining row's remove listener gets its new
     * index; removing row 1 of 3 turns the old row 2 into row 1.
     */
    void removeTagAt(int position) {
        tags.remove(position);
        notifyDataSetChanged();
    }

    public TagViewHolder createTagViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.selected_tag_row, parent, false);
        return new TagViewHolder(this, root);
    }

    void setListener(TagDeselectionListener listener) {
        this.listener = listener;
    }

    public void bindTagViewHolder(TagViewHolder holder, int position) {
        holder.bind(position, tags.get(position).name);
    }

    /**
     * The tag must be in the list; otherwise indexOf gives -1 and remove throws.
     */
    void removeTag(TagItem tag) {
        int position = tags.indexOf(tag);
        tags.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Returns null, not an empty array, when no tag is selected; otherwise the ids in list order.
     */
    int[] getTagIds() {
        int[] ids = null;
        if (tags.size() == 0) {
            return ids;
        }
        ids = new int[tags.size()];
        for (int i = 0; i < tags.size(); i++) {
            ids[i] = tags.get(i).id;
        }
        return ids;
    }

    /**
     * The new tag is always appended, so only the last index is announced as inserted.
     */
    void addTag(TagItem tag) {
        tags.add(tag);
        notifyItemInserted(tags.size()-1);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTagViewHolder((TagViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTagViewHolder(parent, viewType);
    }
}
