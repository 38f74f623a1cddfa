/*
 * Full-screen preview of a saved story project: onCreate reads a project path and a GIF flag from
 * the intent, loads the project into the GL story view in preview mode, and once loading reports
 * back, starts a countdown on the main thread. The countdown fills the progress bar and closes the
 * activity when it ends, while GIF previews reset and replay the story each time a pass completes.
 * A tap on the story, the close button or a drag dismissal also finishes it, and onDestroy
 * releases the view and cancels the timer.
 */
package mensagens.amor.carinho.tempatescommons;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.futured.hauler.DragDirection;
import app.futured.hauler.HaulerView;

import com.example.application.GlStoryView;
import com.example.application.StoryMode;

import java.io.File;
import java.util.ArrayList;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.tempatescommons.Utils.StoryViewUtils;

public class ActivityTemplateUserPreview extends AppCompatActivity {

    private GlStoryView storyView;
    private ProgressBar progressBar;
    private CountDownTimer timer;
    private File projectFile;

    private void restartStory() {
        this.storyView.playAll();
    }

    /**
     * Runs when a GIF pass completes: clears the view's objects, then posts a replay of the whole
     * story through postSynchronized.
     */
    private void onPreviewComplete() {
        this.storyView.resetObjects();
        this.storyView.postSynchronized(() -> {
            this.restartStory();
        });
    }

    private void playStory() {
        this.storyView.playAll();
    }

    /**
     * Does nothing once the activity is finishing or destroyed. Duration: GIFs get a fixed 10000
     * ms; otherwise the view's duration when it is set and positive, and 5000 ms when it is null
     * or not positive.
     */
    private void startPreviewTimer(boolean isGif) {
        if (isFinishing() || isDestroyed()) return;
        long duration = 5000;
        if (isGif) {
            duration = 10000;
        } else if (this.storyView.getDurationInMillis() != null) {
            duration = (this.storyView.getDurationInMillis() <= 0) ? 5000 : this.storyView.getDurationInMillis();
        }
        this.progressBar.setMax(100);
        final long totalDuration = duration;
        this.timer = new CountDownTimer(duration, 50) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Progress is the elapsed share in percent: with 5000 ms total and 1250 ms left,
                // 100 - 25 = 75.
                ActivityTemplateUserPreview.this.progressBar.setProgress((int) (100 - (((float) millisUntilFinished / (float) totalDuration) * 100)));
            }

            @Override
            public void onFinish() {
                // The end of the countdown closes the preview, whatever the story is doing.
                ActivityTemplateUserPreview.this.finish();
            }
        };
        this.timer.start();
        // Only GIF previews get a completion listener that resets and replays the story.
        if (isGif) {
            this.storyView.setPreviewCompleteListener(() -> {
                this.onPreviewComplete();
            });
        }
        this.storyView.setMode(StoryMode.Preview);
        this.storyView.postSynchronized(() -> {
            this.playStory();
        });
    }

    /**
     * Starts the timer through the main-thread executor, so the timer and the view and progress
     * bar calls run on the UI thread.
     */
    private void loadPreview(boolean isGif, int projectResolutionWidth, int projectResolutionHeight, ArrayList previewObjects) {
        new ApplicationExecutors().getMainThreadExecutor().execute(() -> {
            this.startPreviewTimer(isGif);
        });
    }

    private void onCloseClicked(View v) {
        this.finish();
    }

    private void onStoryClicked(View v) {
        this.finish();
    }




    private void onDragDismissed(DragDirection dragDirection) {
        this.finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((int) R.layout.preview_story_modal);
        this.storyView = (GlStoryView) findViewById(R.id.story);
        this.storyView.setMode(StoryMode.Preview);
        this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // getStringExtra returns null when the extra is absent, and new File(null) then throws, so
        // callers must always pass projectFile.
        String projectPath = getIntent().getStringExtra("projectFile");
        boolean isGif = getIntent().getBooleanExtra("isGif", false);
        this.projectFile = new File(projectPath);
        StoryViewUtils.loadProjectAsync(this.projectFile, this.storyView, StoryMode.Preview, true, (projectResolutionWidth, projectResolutionHeight, previewObjects) -> {
            this.loadPreview(isGif, projectResolutionWidth, projectResolutionHeight, previewObjects);
        });
        // The close button, a tap on the story and a drag dismissal all simply finish the
        // activity.
        findViewById(R.id.close_button).setOnClickListener((view) -> {
            this.onCloseClicked(view);
        });
        this.storyView.setOnClickListener((view) -> {
            this.onStoryClicked(view);
        });
        HaulerView haulerView = (HaulerView)findViewById(R.id.hauler_view);
        haulerView.setOnDragDismissedListener((dir) -> {
            this.onDragDismissed(dir);
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.storyView.resetObjects();
        this.storyView.releaseView();
        // timer stays null if loading never reached startPreviewTimer; cancelling it stops
        // onFinish from calling finish after destruction.
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
