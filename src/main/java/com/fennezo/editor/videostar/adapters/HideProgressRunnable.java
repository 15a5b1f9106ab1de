/*
 * Runnable that hides one ThemeFilterHolder's determinate progress bar; the holder posts it when a
 * download starts.
 */
package com.fennezo.editor.videostar.adapters;

import android.view.View;

class HideProgressRunnable implements Runnable
{
    final ThemeFilterHolder holder;

    HideProgressRunnable(ThemeFilterHolder themeFilterHolder)
    {
        this.holder = themeFilterHolder;
    }

    public void run()
    {
        this.holder.determinateProgress.setVisibility(View.GONE);
    }
}
