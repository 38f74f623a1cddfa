/*
 * Lets the user fill a loaded story template with their own pictures, change its background,
 * preview it and export it as a video or image. onCreate reads the project path and media id from
 * the launching intent, loads the project into the GL story view, keeps a temporary copy for
 * previews and wires every button. Picked media flow from the picker callback into
 * applyPickedMedia, which fills template slots on a background thread using the output size
 * recorded when loading finished. Export runs off the main thread through startExport and
 * exportMedia, while the shared progressDialog is shown before and dismissed by the export
 * callbacks on the main thread.
 */
package mensagens.amor.carinho.templates;

import activities.BaseActivity;
import activities.RegisterMediaActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.example.application.GlStoryView;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import core.AppConfig;
import core.AppExecutors;

import d3.k_2;
import d3.m_2;

import editor.EditorMode;
import editor.MediaSource;

import hooks.AdHook;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import media.MediaObject;
import media.MediaState;
import media.MediaType;

import mensagens.amor.carinho.AdHelper;
import mensagens.amor.carinho.MediaUtils;
import mensagens.amor.carinho.R;

import pe.p_2;

import u2.i_2;

public class ActivityTemplateUser extends BaseActivity {

    /**
     * Releases the story view's resources and removes the private preview copy made in onCreate;
     * previewFile stays null when that copy could not be created, so the delete is guarded.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        storyView.release();
        if (previewFile != null) previewFile.delete();
    }

    /**
     * Returning from the preview activity lands here, so the loading dialog shown before launching
     * it (previewDialog) is closed now rather than when the intent is started.
     */
    @Override
    protected void onResume() {
        super.onResume();
        utils.AppUtils.dismissDialog(previewDialog);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Runs on a background thread (see startExport) and picks the output kind from the story
     * length: a positive duration gives an MP4 video, a null or zero duration a JPEG image. op is
     * forwarded unchanged to MediaUtils; the share button passes 4 and the download button 3. Each
     * path ends by dismissing progressDialog, either from a callback posted to the main thread or
     * from the IOException handler.
     */
    private void exportMedia(int op) {
        try {
            if ((storyView.getDurationInMillis() != null ? storyView.getDurationInMillis().longValue() : 0) > 0) {
                File dir;
                // The target folder depends on the running app: when the package name matches the
                // one checked, files go into a named folder inside the media directory, otherwise
                // into the app's work directory.
                if (getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
                    dir = new File(MediaUtils.getMediaDir() + File.separator + AppConfig.getFolderName());
                } else {
                    dir = utils.AppUtils.getWorkDir(ActivityTemplateUser.this);
                }
                // mkdir creates only the last path level and returns false when the folder already
                // exists, which is harmless here; createTempFile then throws IOException if the
                // folder is still missing.
                dir.mkdir();
                // createTempFile adds a unique part to the name, so repeated exports never
                // overwrite an earlier file in the same folder.
                File videoFile = File.createTempFile("temp", ".mp4", dir);
                storyView.exportVideo(videoFile, new exporter.StoryExporter.Callback() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onError(Exception exception) {
                        // Dialogs belong to the UI thread, so the failure is handled by posting to
                        // the main thread, where it only closes the progress dialog.
                        new AppExecutors().mainThread().execute(()->{
                            utils.AppUtils.dismissDialog(progressDialog);
                        });
                    }

                    @Override
                    public void onComplete() {
                        new AppExecutors().mainThread().execute(()->{
                            // Hands the finished video, the media id from the intent and the
                            // requested operation to MediaUtils, then closes the dialog.
                            MediaUtils.processVideoFile(videoFile, mediaId, op, ActivityTemplateUser.this);
                            utils.AppUtils.dismissDialog(progressDialog);
                        });
                    }

                    @Override
                    public boolean isCancelled() {
                        // Returning false means an export, once started, is never cancelled.
                        return false;
                    }
                });
            } else {
                File dir;
                if (getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
                    dir = new File(MediaUtils.getMediaDir() + File.separator + AppConfig.getFolderName());
                } else {
                    dir = utils.AppUtils.getWorkDir(ActivityTemplateUser.this);
                }
                dir.mkdir();
                // Same folder choice as the video path, but the still frame is written as a JPEG.
                File imageFile = File.createTempFile("temp", ".jpg", dir);

                storyView.exportImage(imageFile, new exporter.StoryExporter.Callback() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onError(Exception exception) {
                           new AppExecutors().mainThread().execute(()->{
                               hideProgress();
                         });
                    }

                    @Override
                    public boolean isCancelled() {
                        return false;
                    }

                    private void hideProgress(){
                        utils.AppUtils.dismissDialog(progressDialog);
                    }


                    @Override
                    public void onComplete() {
                           new AppExecutors().mainThread().execute(()->{
                               saveImage(imageFile,op);
                        });
                    }

                    // Mirrors the video completion: MediaUtils processes the image with the same
                    // media id and op before the dialog closes.
                    private void saveImage(File imageFile ,int op){
                        MediaUtils.processImageFile(imageFile, mediaId, op, ActivityTemplateUser.this);
                        utils.AppUtils.dismissDialog(progressDialog);
                    }
                });
            }
        } catch (IOException e) {
            // A failure to create the folder or temp file reaches here before any export starts,
            // so the dialog has to be closed directly.
            e.printStackTrace();
            utils.AppUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * Renders and edits the loaded project; set in onCreate and released in onDestroy.
     */
    GlStoryView storyView;
    /**
     * Shared by the export and register paths: each shows it before starting work and its
     * callbacks or openPreview dismiss it.
     */
    ProgressDialog progressDialog;
    /**
     * Read from the idMidia extra, defaulting to 0, and passed to every export.
     */
    int mediaId = 0;

    /**
     * A new sheet is built on every background button press, while backgroundView and
     * backgroundPager are inflated once and reused across sheets.
     */
    private com.google.android.material.bottomsheet.BottomSheetDialog backgroundSheet;
    private View backgroundView;
    private ViewPager2 backgroundPager;

    /**
     * Created in onCreate; its callback delivers picked items to applyPickedMedia.
     */
    private k_2 mediaPicker;
    /**
     * Assigns each picked item to a slot on a background thread and returns null at once, before
     * any bitmap is loaded. The first item goes to the currently selected object when there is
     * one, every other item to the first slot still free; each used slot is removed so it isn't
     * filled twice. Example: slots A, B, C with B selected and two picks gives B for the first and
     * A for the second, leaving C unchanged. Items beyond the free slots get null and are skipped.
     */
    private p_2 applyPickedMedia(List<n3.c_2> list) {
        new AppExecutors().background().execute(()->{
            // Template slots come first; without any, every editable image, video or gif object is used.
            List<MediaObject> availableMedia = new ArrayList<>();
            for (MediaObject mediaObject : storyView.getAllMediaObjects()) {
                if (mediaObject.getType() == MediaType.Template) {
                    availableMedia.add(mediaObject);
                }
            }
            if (availableMedia.size() == 0) {
                for (MediaObject mediaObject : storyView.getAllMediaObjects()) {
                    if (mediaObject.isEditable() & mediaObject.getState() != MediaState.Nothing &
                            (mediaObject.getType() == MediaType.Template || mediaObject.getType() == MediaType.Image || mediaObject.getType() == MediaType.Video || mediaObject.getType() == MediaType.Gif)) {
                        availableMedia.add(mediaObject);
                    }
                }
            }
            // With no fillable object the picked items are dropped.
            if (availableMedia.size() == 0) {
                return;
            }

            for (int i = 0; i < list.size(); i++) {
                MediaObject selectedMediaObject = storyView.getMediaObjectSelected();
                // If the selected object is not one of the slots, it still receives the first item
                // and removing it from availableMedia changes nothing.
                MediaObject mediaToAssign = i == 0 & selectedMediaObject != null ?
                        selectedMediaObject : availableMedia.size() > 0 ? availableMedia.get(0) : null;

                String name = list.get(i).b();
                if (mediaToAssign != null) {
                    availableMedia.remove(mediaToAssign);

                    try {
                        // Glide's blocking get must not run on the main thread, which is why this
                        // loop sits on the background executor; outputWidth and outputHeight from
                        // onLoaded go into the request options and are 0 if loading has not
                        // finished.
                        Bitmap bitmap = Glide
                                .with(this)
                                .asBitmap()
                                .load(list.get(i).c())
                                .apply(new i_2().c().Y(outputWidth, outputHeight))
                                .submit()
                                .get();

                        // Once the replacement finishes, the object is tagged as local media and
                        // named after the picked item.
                        storyView.replaceMediaBitmap(mediaToAssign.getId(), bitmap)
                                .then((GlmediaObject) -> {
                                    GlmediaObject.setSource(MediaSource.Local);
                                    GlmediaObject.setSourceName(name);
                                    return null;
                                });
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

        });


        return null;
    }

    /**
     * Collects the fillable slots with the same rule as applyPickedMedia and opens the picker only
     * if there is at least one, so the count passed in the configuration matches the slots
     * applyPickedMedia will fill.
     */
    private void openMediaPicker(MediaObject mediaSelected) {
        List<MediaObject> availableMedia = new ArrayList<>();
        for (MediaObject mediaObject : storyView.getAllMediaObjects()) {
            if (mediaObject.getType() == MediaType.Template) {
                availableMedia.add(mediaObject);
            }
        }
        if (availableMedia.size() == 0) {
            for (MediaObject mediaObject : storyView.getAllMediaObjects()) {
                if (mediaObject.isEditable() & mediaObject.getState() != MediaState.Nothing &
                        (mediaObject.getType() == MediaType.Template || mediaObject.getType() == MediaType.Image || mediaObject.getType() == MediaType.Video || mediaObject.getType() == MediaType.Gif)) {
                    availableMedia.add(mediaObject);
                }
            }
        }
        if (availableMedia.size() == 0) {
            return;
        }

        // With more than one slot the configuration uses MULTIPLE and NONE, with exactly one it
        // uses SINGLE and GALLERY_ONLY, and the slot count is passed as well. Example: a template
        // with three slots passes MULTIPLE, 3 and NONE.
        d3.f_2 config = new d3.f_2(
                availableMedia.size() > 1 ? d3.n_2.MULTIPLE : d3.n_2.SINGLE,
                null,
                null,
                null,
                -1,
                availableMedia.size(),
                R.style.ImagePickerTheme,
                false,
                false,
                false,
                false,
                false,
                new ArrayList<>(),
                new ArrayList<>(),
                new d3.p_2("CAMERA", false),
                availableMedia.size() > 1 ? d3.r_2.NONE : d3.r_2.GALLERY_ONLY,
                false, false);
        mediaPicker.a(config);
    }

    /**
     * Returns this activity as a {@link Context}.
     */
    private Context asContext() {
        return this;
    }

    /**
     * The project's output size, 0 until ProjectLoader reports it in onLoaded; used for picked
     * bitmaps and passed to RegisterMediaActivity.
     */
    private int outputWidth = 0;
    private int outputHeight = 0;
    /**
     * The project named by the launching intent; preview saves go to previewFile, not here.
     */
    File projectFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_template_user);

        storyView = findViewById(R.id.preview);
        attachStoryView(storyView);

        String projectFileAbsolute = getIntent().getStringExtra("projectFile");
        mediaId = getIntent().getIntExtra("idMidia", 0);
        // Recording the media id with Crashlytics attaches it to later crash reports from this
        // screen.
        FirebaseCrashlytics.getInstance().setCustomKey("idMidia", mediaId);

        // The intent must carry projectFile, since new File throws NullPointerException for a null
        // path.
        projectFile = new File(projectFileAbsolute);

        try {
            // Previews are saved into this private copy rather than projectFile; deleteOnExit is a
            // second cleanup besides the delete in onDestroy.
            previewFile = File.createTempFile("preview", ".tmp", utils.AppUtils.getWorkDir(ActivityTemplateUser.this));
            utils.AppUtils.copyFile(projectFile, previewFile);
            previewFile.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }

        findViewById(R.id.buttonBackFonts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The register button is made visible only when the package name matches; its listener is
        // attached regardless.
        if (getApplicationContext().getPackageName().equals("teste.video.template_editor")) {
            findViewById(R.id.buttonRegisterMedia).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.buttonRegisterMedia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressDialog = utils.AppUtils.showProgressDialog(ActivityTemplateUser.this);
                // The still image is written to a file named after the project, then openPreview
                // passes it on and closes the dialog shown here.
                File imageFile = utils.AppUtils.getMediaFile(projectFile.getName(), ActivityTemplateUser.this);
                storyView.exportImage(imageFile, new exporter.StoryExporter.Callback() {
                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onError(Exception exception) {
                        new AppExecutors().mainThread().execute(()->{
                            utils.AppUtils.dismissDialog(progressDialog);
                        });
                    }

                    @Override
                    public void onComplete() {
                        new AppExecutors().mainThread().execute(()->{
                            openPreview(imageFile);
                        });
                    }


                    @Override
                    public boolean isCancelled() {
                        return false;
                    }
                });
            }
        });

        // Loading in Editing mode fills storyView; onLoaded stores the output size, and a story
        // with a positive duration opens the preview screen straight away on the main thread.
        utils.ProjectLoader.load(projectFile, storyView, EditorMode.Editing, new utils.ProjectLoader.LoadListener() {
            @Override
            public void onLoaded(int width, int height) {
                outputWidth = width;
                outputHeight = height;
                long videoDuration = storyView.getDurationInMillis() == null ? 0 : storyView.getDurationInMillis();
                if (videoDuration > 0) {
                    new AppExecutors().mainThread().execute(()->{
                        showPreview();
                    });
                }
            }

            // This preview uses the original project file, and the dialog it shows is closed in
            // onResume when the user returns.
            private void showPreview() {
                previewDialog = utils.AppUtils.showProgressDialog(ActivityTemplateUser.this);
                Intent intent = new Intent(ActivityTemplateUser.this, ActivityTemplateUserPreview.class);
                intent.putExtra("projectFile", projectFile.getAbsolutePath());
                startActivity(intent);
            }
        });

        // Only selecting a template slot opens the picker; other actions and object types are
        // ignored.
        storyView.setOnActionWithObjectListener(new listeners.OnActionWithObjectListener() {
            @Override
            public void onAction(Action action, MediaObject mediaObject) {
                if (action == Action.SELECT && mediaObject.getType() == MediaType.Template) {
                    openMediaPicker(mediaObject);
                }
            }
        });

        findViewById(R.id.buttonAddPhotos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker covers every fillable slot, whatever object is selected.
                openMediaPicker(storyView.getMediaObjectSelected());
            }
        });

        findViewById(R.id.buttonPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                previewDialog = utils.AppUtils.showProgressDialog(ActivityTemplateUser.this);
                // Current edits are saved into previewFile first, and the preview activity is
                // started only from onSaved, once that save completes.
                utils.ProjectLoader.save(previewFile, storyView, getSaveScope(), new utils.ProjectLoader.SaveListener() {
                    @Override
                    public void onSaved() {
                        Intent intent = new Intent(ActivityTemplateUser.this, ActivityTemplateUserPreview.class);
                        intent.putExtra("projectFile", previewFile.getAbsolutePath());
                        startActivity(intent);
                    }
                });
            }
        });

        findViewById(R.id.buttonShare).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startExport(4);
            }
        });

        findViewById(R.id.buttonDownload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startExport(3);
            }
        });

        // The supplier returns this activity as a Context and each list of picked items is
        // forwarded to applyPickedMedia; being set during onCreate, it exists before any click or
        // select handler can call openMediaPicker.
        mediaPicker = m_2.e(this, () -> this.asContext(), l -> applyPickedMedia(l));

        findViewById(R.id.buttonChangeBackground).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundSheet = new com.google.android.material.bottomsheet.BottomSheetDialog(ActivityTemplateUser.this, R.style.BottomSheetMenuTheme);
                trackDialog(backgroundSheet);
                // Inflated once; the pager adapter and tab mediator are set up only the first
                // time.
                if (backgroundView == null) {
                    backgroundView = getLayoutInflater().inflate(R.layout.dialog_bottom_change_background_template, null, false);
                    backgroundPager = backgroundView.findViewById(R.id.viewPagerBackgroundTemplates);
                    TabLayout tabLayout = (TabLayout) backgroundView.findViewById(R.id.tabLayoutColorsImagesBackgroud);
                    backgroundPager.setAdapter(new adapters.BackgroundPagerAdapter(getSupportFragmentManager(), getLifecycle()));

                    new com.google.android.material.tabs.TabLayoutMediator(tabLayout, backgroundPager, true, (tab, position) -> {
                        // The sheet's tabs are its colours and its images.
                        tab.setText(position == 0 ? R.string.background_color : R.string.background_images);
                    }).attach();
                }
                // Refreshes the visible background page before showing: the fragment at the
                // pager's current index in the fragment manager's list is used when that index is
                // in range and it is a BackgroundFragment.
                Fragment fragment = null;
                if (getSupportFragmentManager().getFragments().size() > backgroundPager.getCurrentItem())
                    fragment = getSupportFragmentManager().getFragments().get(backgroundPager.getCurrentItem());
                if (fragment instanceof fragments.BackgroundFragment)
                    ((fragments.BackgroundFragment) fragment).refresh();
                // The reused view still belongs to the previous sheet, and Android refuses to add
                // a view that already has a parent, so it is detached first.
                if (backgroundView.getParent() != null)
                    ((ViewGroup) backgroundView.getParent()).removeView(backgroundView);
                backgroundSheet.setContentView(backgroundView);
                backgroundSheet.show();
            }
        });

        // Ads are handled only when enabled in AppConfig; then a banner is added when
        // shouldShowAds is true, otherwise its container is hidden.
        if (AppConfig.adsEnabled) {
            LinearLayout container = findViewById(R.id.contAdView);
            if (AppConfig.shouldShowAds() == true) {
                    AdView adView = new AdView(this);
                    adView.setAdUnitId(getString(R.string.banner_template));
                    container.addView(adView);
                    adView.setVisibility(View.VISIBLE);
                    AdHelper.init();
                    adView.setAdSize(AdHelper.getAdSize(this));
                    AdHook.onBannerCreated();
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The dialog is created on the main thread before the export moves to the background executor;
     * exportMedia's callbacks close it.
     */
    private void startExport(int op) {
        progressDialog = utils.AppUtils.showProgressDialog(ActivityTemplateUser.this);
        new AppExecutors().background().execute(()->{
            exportMedia(op);
        });
    }

    /**
     * Shown before launching the preview activity and closed in onResume.
     */
    private ProgressDialog previewDialog;
    /**
     * Temporary copy of the project used for preview saves; deleted in onDestroy.
     */
    private File previewFile;

    /**
     * Starts RegisterMediaActivity with the project path, exported image path and output size,
     * then closes the dialog shown by the register button, so progressDialog must already be set.
     */
    final void openPreview(File imageFile) {
        Intent intent = new Intent(this, RegisterMediaActivity.class);
        intent.putExtra("projectFile", projectFile.getAbsolutePath());
        intent.putExtra("imageFile", imageFile.getAbsolutePath());
        intent.putExtra("width", outputWidth);
        intent.putExtra("height", outputHeight);
        startActivity(intent);

        progressDialog.dismiss();
    }

}
