/*
 * Runs a test screen for the movie player. onCreate creates the player and loads a fixed movie. It
 * puts the player's fragment in the preview area, fills six horizontal lists and wires the buttons
 * to small listener classes. Those listeners and adapters reach back through the package-visible
 * editor, playbackSpeed and exportTask fields. When the movie is ready, the duration label is
 * filled and a progress listener is attached.
 */
package com.fennezo.editor.videostar_framework.test;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar_framework.types.EffectFilter;
import com.fennezo.editor.videostar_framework.types.SpeedEffect;
import com.fennezo.editor.videostar_framework.api.DownloadManager;
import com.fennezo.editor.videostar_framework.media.MediaController;
import com.fennezo.editor.videostar_framework.api.MoviePlayer;
import com.fennezo.editor.videostar_framework.api.MoviePlayerListener;
import com.fennezo.editor.videostar_framework.callback.PlaybackCallback;

import java.util.Locale;

public class VZTestEditActivity extends AppCompatActivity
        implements MoviePlayerListener {

    private static final String TAG = VZTestEditActivity.class.getSimpleName();
    long stepMillis = 1000;
    private TextView currentTimeText;
    private TextView durationText;
    private TextView currentSpeedText;

    /**
     * The sign picks the speed in updateSpeedLabel: above 0 is fast forward, below 0 is slow
     * motion, and 0 is normal. DecreaseSpeedListener keeps it at -1 or higher.
     */
    int playbackSpeed;
    /**
     * Created in onCreate and used by every listener and adapter through this field.
     */
    MoviePlayer editor;
    PlaybackCallback editorState;
    /**
     * SaveExportListener sets this to the controller of the export it starts.
     */
    MediaController exportTask;

    /**
     * currentSpeedText is looked up in setupRecyclerViews, so that method must run before any call
     * here.
     */
    final void updateSpeedLabel() {
        if (playbackSpeed > 0) {
            editor.setSpeed(SpeedEffect.VZFastForward);
            currentSpeedText.setText("FF");
        } else if (playbackSpeed < 0) {
            editor.setSpeed(SpeedEffect.VZSlowMotion);
            currentSpeedText.setText("SM");
        } else {
            editor.setSpeed(SpeedEffect.VZNormal);
            currentSpeedText.setText("Normal");
        }
    }

    /**
     * Each adapter gets this activity so that its clicks can reach editor.
     */
    private void setupRecyclerViews() {
        currentSpeedText = (TextView) findViewById(R.id.current_speed);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.themes_list);
        recyclerView.setAdapter(new ThemeAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerView = (RecyclerView) findViewById(R.id.filters_list);
        recyclerView.setAdapter(new FilterAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerView = (RecyclerView) findViewById(R.id.ia_visual_list);
        recyclerView.setAdapter(new PlaybackAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerView = (RecyclerView) findViewById(R.id.ia_stickers_list);
        recyclerView.setAdapter(new StickerAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerView = (RecyclerView) findViewById(R.id.ia_audio_list);
        recyclerView.setAdapter(new AudioAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        recyclerView = (RecyclerView) findViewById(R.id.ia_clips_list);
        recyclerView.setAdapter(new AudioClipAdapter(this));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void moviePlaybackDidReachEnd() {

    }

    @Override
    public void moviePlayerDidPausePlayback() {

    }

    @Override
    public void moviePlayerDidStartPlayback() {

    }

    @Override
    public void moviePlayerLoadFailedWithError(EffectFilter error) {
        // Shows the error's string form in a short toast.
        Toast.makeText(VZTestEditActivity.this, "Error:" + error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void moviePlayerReadyToPlay() {
        // The cast binds before the division, so getDurationMs() is made an int first. e.g. 3,725,000 gives
        // 3725 s, shown as "01:02:05".
        final int totalSeconds = (int) editor.getDurationMs() / 1000;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        // Hours come from the minutes before they are reduced mod 60.
        int hours = minutes / 60;
        minutes = minutes % 60;
        seconds = seconds % 60;

        // Each field is zero-padded to at least two digits, and hours above 99 print in full.
        durationText.setText(String.format(Locale.getDefault(), "%1$02d:%2$02d:%3$02d", hours, minutes, seconds));

        // Progress updates are attached only once the movie is ready.
        editor.setProgressListener(new PlaybackPositionListener(this));
    }

    @Override
    public void moviePlayerSeekDidFinish() {

    }

    @Override
    public void moviePlayerWillStartLoading() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_framework_edit_test);

        // A fixed test.mp4 at the root of external storage.
        final String path = Environment.getExternalStorageDirectory() + "/test.mp4";

        editor = DownloadManager.createPlayer();
        editor.loadMovie(path);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment from editor.getFragment() fills R.id.edit_preview.
        transaction.replace(R.id.edit_preview, editor.getFragment());
        transaction.commit();

        final View effectsLayout = findViewById(R.id.effects_layout);
        // Must run before any speed change, since it assigns currentSpeedText.
        setupRecyclerViews();

        findViewById(R.id.show_effects).setOnClickListener(new ToggleEffectsListener(this, effectsLayout));

        this.currentTimeText = (TextView) findViewById(R.id.current_time);
        this.durationText = (TextView) findViewById(R.id.duration);

        findViewById(R.id.increase).setOnClickListener(new ModeToggleClick(this));

        findViewById(R.id.decrease).setOnClickListener(new DecreaseSpeedListener(this));

        findViewById(R.id.music).setOnClickListener(new PickMusicListener(this));

        findViewById(R.id.no_music).setOnClickListener(new ClearMusicListener(this));

        findViewById(R.id.endA).setOnClickListener(new SetEndAudioListener(this));

        findViewById(R.id.endV).setOnClickListener(new SetEndVideoListener(this));

        findViewById(R.id.endS).setOnClickListener(new SetEndStickerListener(this));

        findViewById(R.id.endR).setOnClickListener(new SetEndRecordListener(this));

        findViewById(R.id.save).setOnClickListener(new SaveExportListener(this));

        findViewById(R.id.reverse).setOnClickListener(new ReverseClick(this));

        findViewById(R.id.pause).setOnClickListener(new PlayButtonClick(this));

        findViewById(R.id.play).setOnClickListener(new StopButtonClick(this));

        // Registered after every view field is assigned, so callbacks such as
        // moviePlayerReadyToPlay find durationText set.
        editor.setPlayerListener(this);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the editor when the activity is destroyed.
        editor.stop();
    }
}
