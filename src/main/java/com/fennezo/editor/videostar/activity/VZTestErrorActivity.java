/*
 * Shows the text passed under the ERROR extra in a scrollable text view and prints a stack trace
 * to the log.
 */
package com.fennezo.editor.videostar.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import com.fennezo.editor.videostar.R;

public class VZTestErrorActivity extends AppCompatActivity {
    public static final String ERROR = "ERROR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_framework_error);
        TextView error = (TextView) findViewById(R.id.error_text);
        error.setMovementMethod(new ScrollingMovementMethod());
        error.setText(getIntent().getStringExtra(ERROR));
        // The exception is created only to print its stack trace and is never thrown, so the
        // activity keeps running.
        NullPointerException exp = new NullPointerException(ERROR);
        exp.printStackTrace();
    }
}
