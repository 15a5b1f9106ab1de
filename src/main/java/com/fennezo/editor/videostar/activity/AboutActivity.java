/*
 * Shows the installed version name, read from the package manager, and closes itself with a fade
 * when the back control is tapped.
 */
package com.fennezo.editor.videostar.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;

/**
 * The drawer's about screen: the app's name, version and what it does.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // If the package lookup fails, the version view keeps its layout text and the stack trace
        // is only printed.
        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.about_version)).setText(version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        findViewById(R.id.about_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called after finish so the fade pair replaces the default exit animation.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
    }
}
