/*
 * Plays a short splash video and then sends the user to either the main screen or a welcome
 * screen, depending on a stored preference. On creation it closes itself early if it was
 * relaunched on top of an existing task. Otherwise it starts audio-clip extraction with the files
 * directory path and sends several requests to the startup service. Each resume sets up and starts
 * the video again. When playback completes, the shared launcher runnable stops the video, opens
 * the next screen, finishes this activity and applies a fade.
 */
package com.fennezo.editor.videostar.activity;

import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.VideoView;

import b.a.a.a.a.c.a_2;

import com.fennezo.editor.videostar.R;
import com.fennezo.editor.videostar.effects.AppUtils;
import com.fennezo.editor.videostar.effects.AudioClipsManager;
import com.fennezo.editor.videostar.services.StartupService;

public class SplashScreenActivity extends AppCompatActivity {
    private static final boolean USE_FABRIC = false;
    private static final String SPLASH_SCREEN_VIDEO_NAME = "new_logo_animation_red";
    private static final int PLAYER_SETUP_DELAY = 200;
    private static long mSplashScreenStartTime;
    VideoView videoView;

    Runnable mHomeScreenLauncher = new Runnable() {
        @Override
        public void run() {
            Intent mainActivityIntent;
            // The preference defaults to false, so when no value is stored the user goes to
            // WelcomeScreen, and only a stored true goes to DZMainActivity.
            boolean isWelcome = AppUtils.getPreferences(SplashScreenActivity.this).getBoolean("welcomeScreen", false);
            if (isWelcome) {
                mainActivityIntent = new Intent(SplashScreenActivity.this, DZMainActivity.class);
            } else {
                mainActivityIntent = new Intent(SplashScreenActivity.this, WelcomeScreen.class);
            }

            stopVizmatoVideo();
            startActivity(mainActivityIntent);
            finish();
            // The fade animations are applied to this transition because the call comes right
            // after startActivity and finish.
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    };

    /**
     * Four separate startService calls go to the same service, each carrying a single boolean
     * extra key, so the service gets one command per task.
     */
    private void startUpService() {
        /* Recommended Video Invocations */
        final Intent ret_vid_recomdded = new Intent(this, StartupService.class);
        ret_vid_recomdded.putExtra("key_init_recomdded_video_update", true);
        startService(ret_vid_recomdded);

        /* Server Invocations */
        final Intent backend_server_keep_alive = new Intent(this, StartupService.class);
        backend_server_keep_alive.putExtra("key_init_server_update", true);
        startService(backend_server_keep_alive);

        final Intent fabricIntent = new Intent(this, StartupService.class);
        fabricIntent.putExtra("key_init_fabric", true);
        startService(fabricIntent);

        final Intent issue_1911_intent = new Intent(this, StartupService.class);
        issue_1911_intent.putExtra("key_thumbnail_download", true);
        startService(issue_1911_intent);
    }

    private void startVizmatoVideo() {
        int resourceId = this.getResources().getIdentifier(SPLASH_SCREEN_VIDEO_NAME, "raw", this.getPackageName());
        videoView.setVideoURI(Uri.parse("android.resource://" + this.getPackageName() + "/" + resourceId));
        videoView.requestFocus();
        videoView.setVisibility(View.VISIBLE);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(final MediaPlayer mp) {
                final Handler handler = new Handler();
                // The background colour is cleared only PLAYER_SETUP_DELAY (200 ms) after the
                // player reports it is prepared.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(this);
                        if (videoView != null)
                            videoView.setBackgroundColor(Color.TRANSPARENT);
                    }
                }, PLAYER_SETUP_DELAY);
            }
        });
        videoView.start();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The launcher is posted rather than called directly, so it runs on a later pass
                // of the message loop after the completion callback returns.
                new Handler().post(mHomeScreenLauncher /*Intentional: We do not care about stopping the video_view as this Runnable will take care of it.*/);
            }
        });
        mSplashScreenStartTime = System.currentTimeMillis();
    }

    final void stopVizmatoVideo() {
        videoView.pause();
        videoView.stopPlayback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen_layout);

        // If the launcher sends MAIN/LAUNCHER while another activity is already the task root,
        // this extra instance closes itself instead of stacking a second splash.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {
            finish();
            return;
        }

        videoView = (VideoView) findViewById(R.id.videoView);
        ContextWrapper cw = new ContextWrapper(this);
        // The start time is reset to 0 on creation and set to the current time whenever the video
        // starts.
        mSplashScreenStartTime = 0;
        new ResourceExtractionTask(mHomeScreenLauncher).execute(cw.getFilesDir().getPath());
        DZDazzleApplication.setUnSupportedFeatures();
        startUpService();
    }

    @Override
    protected void onResume() {
        startVizmatoVideo();
        super.onResume();
    }

    private static class ResourceExtractionTask extends a_2<String, Void, Boolean> {
        private Runnable mHomeScreenLauncher;

        ResourceExtractionTask(Runnable homeScreenLauncher) {
            mHomeScreenLauncher = homeScreenLauncher;
        }

        @Override
        protected Boolean doInBackground(String... filespath) {
            // Only the first argument is used, which is the files directory path passed from
            // onCreate, and the result is always true.
            AudioClipsManager.getInstance(filespath[0]).extractAll();
            AppUtils.getFirstFlavour();
            return true;
        }

        @Override
        protected void onPostExecute(Boolean value) {
        }
    }
}
