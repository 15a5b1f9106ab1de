/*
 * Persists a list of integer feature ids in its own preferences file as a count plus one numbered
 * key per entry. saveFeatureIds writes the count and the entries in one apply, getFeatureIds reads
 * them back in order, and hasFeatureIds tells whether a list was ever saved.
 */
package com.fennezo.editor.videostar.effects;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class CapabilityStore {
    private static final String TAG = CapabilityStore.class.getSimpleName();
    private SharedPreferences preferences;
    private static CapabilityStore instance;

    private CapabilityStore(Context context) {
        preferences = context.getSharedPreferences("capability_preferences", Context.MODE_PRIVATE);
    }

    public static CapabilityStore getInstance(Context context) {
        if(instance == null) {
            instance = new CapabilityStore(context);
        }
        return instance;
    }

    public ArrayList<Integer> getFeatureIds() {
        ArrayList<Integer> list = new ArrayList<>();
        int count = preferences.getInt("key_feature_count", 0);
        for (int i = 0; i < count; i++) {
            // Entries are read only up to the stored count, so keys left over from a longer
            // earlier list are ignored; a missing entry reads as -1.
            list.add(preferences.getInt("key_feature_" + i, -1));
        }

        return list;
    }

    public void saveFeatureIds(ArrayList<Integer> list) {
        SharedPreferences.Editor edit = preferences.edit();
        int count = list.size();
        edit.putInt("key_feature_count", count);
        for (int i = 0; i < count; i++) {
            edit.putInt("key_feature_" + i, list.get(i));
        }
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this call already sees the new list.
        edit.apply();
    }

    public boolean hasFeatureIds() {
        int count = preferences.getInt("key_feature_count", -1);
        // The -1 default separates never saved from a saved empty list, which stores count 0 and
        // returns true.
        return (count != -1);
    }

}
