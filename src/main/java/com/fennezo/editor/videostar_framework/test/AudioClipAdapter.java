/*
 * Supplies the audio clip list for the test screen. Each row is a plain TextView showing a short
 * name. AudioClipViewHolder maps a tapped row back to the clip at the same index in clips and sets
 * it on the activity's editor.
 */
package com.fennezo.editor.videostar_framework.test;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennezo.editor.videostar_framework.types.AudioClip;

class AudioClipAdapter extends RecyclerView.Adapter<AudioClipViewHolder> {

    /**
     * Parallel to names: entry i is the clip set when row i is tapped. Both arrays hold 13
     * entries, and adding to one needs a matching entry in the other.
     */
    AudioClip[] clips = new AudioClip[]{
            AudioClip.VZApplauseAudioClip,
            AudioClip.VZBoingAudioClip,
            AudioClip.VZBooAudioClip,
            AudioClip.VZClapsAudioClip,
            AudioClip.VZFailAudioClip,
            AudioClip.VZGiggleAudioClip,
            AudioClip.VZLaughAudioClip,
            AudioClip.VZTwangAudioClip,
            AudioClip.VZChristmasWishAudioClip,
            AudioClip.VZChristmasSantaAudioClip,
            AudioClip.VZKissAudioClip,
            AudioClip.VZLoveyouAudioClip,
            AudioClip.VZNoAudioClip
    };

    /**
     * These labels are the rows shown. getItemCount uses this array's length.
     */
    String[] names = new String[]{
            "Appl",
            "Boing",
            "Boo",
            "Clap",
            "Fail",
            "Gigg",
            "Laugh",
            "Twang",
            "ChrWish",
            "ChrSanta",
            "Kiss",
            "LoveU",
            "No",
    };

    final VZTestEditActivity activity;

    AudioClipAdapter(VZTestEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public AudioClipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row view is built in code with 20 px padding and centred text, with no layout file.
        TextView textView = new TextView(parent.getContext());
        textView.setPadding(20, 20, 20, 20);
        textView.setGravity(Gravity.CENTER);
        return new AudioClipViewHolder(this, textView);
    }

    @Override
    public void onBindViewHolder(AudioClipViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        // position indexes names, and so it indexes clips too.
        textView.setText(names[position]);
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
