/*
 * A ResolveInfo that stands for a save-to-gallery choice with no real app behind it, so code that
 * shows ResolveInfo entries can show it too. The label stored in resolvePackageName and the icon
 * given to the constructor are returned directly, without using the PackageManager argument.
 */
package com.fennezo.editor.videostar.effects;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class SaveToGalleryResolveInfo extends ResolveInfo {

    private Drawable icon;

    public SaveToGalleryResolveInfo(Drawable icon) {
        super();
        resolvePackageName = "Save to Gallery";
        this.icon = icon;
    }

    @Override
    public Drawable loadIcon(PackageManager pm) {
        return icon;
    }

    @Override
    public CharSequence loadLabel(PackageManager pm) {
        return resolvePackageName;
    }
}
