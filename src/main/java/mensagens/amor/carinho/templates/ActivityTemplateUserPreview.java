/*
 * Plays a saved story project full screen in Preview mode and closes itself when the story ends or
 * the user taps. After ProjectLoader finishes, playback and a CountDownTimer start on the main
 * thread; the timer fills the progress bar from 0 to 100 over the story length and then finishes
 * the activity. onDestroy stops playback, releases the view and cancels the timer.
 */
package mensagens.amor.carinho.templates;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.example.application.GlStoryView;

import core.AppExecutors;

import editor.EditorMode;

import java.io.File;

import mensagens.amor.carinho.R;

import xc.b_2;

public class ActivityTemplateUserPreview extends AppCompatActivity {
    private ProgressBar progressBar;
    private GlStoryView storyView;
    private CountDownTimer countDownTimer;
    private File projectFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_user_preview);
        storyView = (GlStoryView) findViewById(R.id.preview);
        progressBar = (ProgressBar) findViewById(R.id.progressBarTimeStory);

        String projectFileAbsolute = getIntent().getStringExtra("projectFile");

        // The launching intent must include projectFile; a null path makes new File throw.
        projectFile = new File(projectFileAbsolute);
        utils.ProjectLoader.load(projectFile, storyView, EditorMode.Preview, new utils.ProjectLoader.LoadListener() {
            @Override
            public void onLoaded(int width, int height) {
                new AppExecutors().mainThread().execute(this::startCountdown);
            }

            private void startCountdown() {
                // Loading can finish after the user has left, so nothing starts on a closing or
                // destroyed activity.
                if (ActivityTemplateUserPreview.this.isFinishing() || ActivityTemplateUserPreview.this.isDestroyed()) {
                    return;
                }
                storyView.play();
                // Stories without a duration are shown for 5 seconds.
                long time = storyView.getDurationInMillis() == null || storyView.getDurationInMillis() <= 0 ? 5000 : storyView.getDurationInMillis();
                progressBar.setMax(100);

                countDownTimer = new CountDownTimer(time, 50) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Progress is the elapsed share of the total: with time 5000 and 2000 ms
                        // left, 100 - 40 gives 60.
                        float updateProgress = (100 - (((float) millisUntilFinished / (float) time) * 100f));
                        progressBar.setProgress((int) updateProgress);
                    }

                    @Override
                    public void onFinish() {
                        // Reaching the end of the story closes the preview.
                        finish();
                    }
                };
                countDownTimer.start();

            }
        });

        findViewById(R.id.relativeLayoutContPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        storyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        b_2 swipeBackLayout = new b_2(this);
        swipeBackLayout.setDirectionMode(4);
        swipeBackLayout.setMaskAlpha(125);
        swipeBackLayout.setSwipeBackFactor(0.5f);
        swipeBackLayout.s(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        storyView.stop();
        storyView.release();
        // Null when loading never completed; cancelling keeps onFinish from calling finish on a
        // destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
