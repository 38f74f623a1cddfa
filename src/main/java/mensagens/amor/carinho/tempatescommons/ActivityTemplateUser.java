/*
 * Activity that loads a template project into a GL story view and lets the user fill replaceable
 * slots with gallery media, edit texts and change the background, then preview or export. Loading
 * is async: onStoryLoaded stores the canvas size and editable texts that bitmap sizing, the text
 * sheet and the buttons depend on. Both export routes choose the same way: a positive duration
 * with isGif renders a gif, any other positive duration a video, and zero a still image.
 * onExportClicked hands the file to ActivityRegisterMedia, while runExport shares it. The running
 * export's dialog sits in progressDialog, which the listener classes reach through the static
 * accessors.
 */
package mensagens.amor.carinho.tempatescommons;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerFragment;
import com.esafirm.imagepicker.features.ImagePickerInteractionListener;
import com.esafirm.imagepicker.features.ImagePickerLauncher;
import com.esafirm.imagepicker.features.ImagePickerLauncherKt;
import com.esafirm.imagepicker.features.ImagePickerMode;
import com.esafirm.imagepicker.features.ImagePickerSavePath;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.example.application.GlStoryView;
import com.example.application.StorageType;
import com.example.application.StoryMode;
import com.example.application.media.gif.GifImage;
import com.example.application.objects.MediaObject;
import com.example.application.objects.MediaType;
import com.example.application.objects.animation.Animation;
import com.example.application.objects.listener.ErrorListener;
import com.example.application.objects.listener.OnActionWithObjectListener;
import com.example.application.time.SystemClockUs;
import com.glidebitmappool.GlideBitmapPool;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.segmentation.Segmentation;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;

import kotlin.Unit;

import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;
import mensagens.amor.carinho.tempatescommons.Adapters.ScreenSlidePagerAdapter;
import mensagens.amor.carinho.tempatescommons.Fragments.FragmentColorsBackground;
import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;
import mensagens.amor.carinho.tempatescommons.Objects.EditableText;
import mensagens.amor.carinho.tempatescommons.Utils.StoryViewUtils;
import mensagens.amor.carinho.tempatescommons.Utils.TarHelper;

public class ActivityTemplateUser extends ActivityStoryView implements ImagePickerInteractionListener {

    /**
     * Canvas size reported by the project load, 0 until onStoryLoaded runs. It sizes the
     * background bitmap, bounds Glide loads and is sent to the registration screen.
     */
    private int width = 0, height = 0;
    /**
     * Replaced wholesale in onStoryLoaded. It drives the text editor fields, the text button's
     * visibility and the template lookup in openRegisterMedia.
     */
    private ArrayList<EditableText> editableTexts = new ArrayList<>();
    /**
     * Read from the "idMidia" extra, 0 when absent. The share listeners read it through
     * getMediaId.
     */
    private int mediaId = 0;
    private String editType = "";
    private int postId = 0;
    private String code = "";
    /**
     * Copied from intent extras and forwarded to ActivityRegisterMedia. isGif also selects the gif
     * route in both exports and is passed to the preview.
     */
    private boolean isTemplate = false, isMedia = false, isGif = false;
    private File projectFile;
    private BottomSheetDialog bottomSheet3;
    private View backgroundSheetView, textSheetView;
    private ViewPager2 backgroundPager;
    private LinearLayoutCompat textFieldsContainer;
    private GlStoryView storyView3;
    /**
     * progressDialog holds the dialog of the export most recently started, since each export
     * overwrites it. previewDialog is dismissed in onResume.
     */
    private Dialog progressDialog, previewDialog;
    private Button actionButton, textEditButton, resetButton, backgroundButton;
    private ImagePickerLauncher imagePickerLauncher;

    /**
     * Created once, together with backgroundSheetView, the first time the background sheet opens.
     */
    ScreenSlidePagerAdapter pagerAdapter = null;
    /**
     * True when the loaded project has an object with id "background". resetControls shows the
     * background button only then.
     */
    private boolean hasBackground = false;

    /**
     * Reused across color picks and redrawn in place. A new pooled RGB_565 bitmap and its Canvas
     * are taken only when the bitmap is null or recycled.
     */
    private Bitmap backgroundBitmap;
    private Canvas backgroundCanvas;

    /**
     * Copy of the project file that the preview saves into, so previewing does not write to
     * projectFile. It is deleted in onDestroy.
     */
    private File previewFile;

    // Accessors used by the export listeners.
    static Dialog getProgressDialog(ActivityTemplateUser user) {
        return user.progressDialog;
    }

    static GlStoryView getStoryView(ActivityTemplateUser user) {
        return user.storyView3;
    }

    static int getMediaId(ActivityTemplateUser user) {
        return user.mediaId;
    }

    /**
     * Lets package classes such as the export listeners reach the private openRegisterMedia.
     */
    static void startRegisterMedia(ActivityTemplateUser user, File imageFile, File videoGifFile) {
        user.openRegisterMedia(imageFile, videoGifFile);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template_user);

        Anuncios.preloadRewardedVideo(this);

        storyView3 = findViewById(R.id.video_view);
        setStoryView(storyView3);
        storyView3.setErrorListener(new ErrorListener() {
            @Override
            public void onError(Exception error) {

            }
        });

        // The "projectFile" extra is required, since new File(null) throws NullPointerException
        // where projectFile is built.
        String filePath = getIntent().getStringExtra("projectFile");
        mediaId = getIntent().getIntExtra("idMidia", 0);
        editType = getIntent().getStringExtra("editType");
        postId = getIntent().getIntExtra("postId", 0);
        code = getIntent().getStringExtra("code");
        isTemplate = getIntent().getBooleanExtra("isTemplate", false);
        isMedia = getIntent().getBooleanExtra("isMedia", false);
        isGif = getIntent().getBooleanExtra("isGif", false);

        Utilidades.setCrashlyticsMediaId(mediaId);

        actionButton = findViewById(R.id.action_button);
        backgroundButton = findViewById(R.id.background_button);
        textEditButton = findViewById(R.id.text_edit_button);
        resetButton = findViewById(R.id.reset_button);

        projectFile = new File(filePath);

        TarHelper.listEntries(projectFile);

        try {
            // If creating or copying fails, the error is only printed. previewFile stays null when
            // createTempFile itself fails, which the null check in onDestroy allows for.
            previewFile = File.createTempFile("preview", ".tmp", Utilidades.getTempDir(this));
            Utilidades.copyFile(projectFile, previewFile);
            // The file is also deleted when this activity is destroyed.
            previewFile.deleteOnExit();
        } catch (IOException e) {
            e.printStackTrace();
        }

        findViewById(R.id.back_button).setOnClickListener(view -> onBackClicked(view));

        // The non-short-circuit & evaluates both sides. The export button becomes visible only for
        // one package name and only when an editType extra was given, though its click listener is
        // attached in every case.
        if (getApplicationContext().getPackageName().equals("teste.video.template_editor")
                & (editType != null)) {
            findViewById(R.id.export_button).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.export_button).setOnClickListener(view -> onExportClicked(view));

        // Loading completes through onStoryLoaded; until then width, height and editableTexts keep
        // their defaults.
        StoryViewUtils.loadProjectAsync(projectFile, storyView3, StoryMode.Editing, true, (width, height, editableTexts) -> onStoryLoaded(width, height, editableTexts));

        storyView3.setOnActionWithObjectListener(new OnActionWithObjectListener() {
            @Override
            public void onObjectUpdated(MediaObject mediaObject) {

            }

            @Override
            public void onObjectRemoved(MediaObject mediaObject) {

            }

            @Override
            public void onAction(Action action, MediaObject mediaObject) {
                // Selecting an unfilled Template object opens the picker for it at once. Image,
                // video, gif and text selections refresh the buttons, which for text opens the
                // text editor.
                if (action == Action.SELECT) {
                    if (mediaObject.getType() == MediaType.Template) {
                        pickImageFor(mediaObject);
                        updateButtons();
                    } else if (mediaObject.getType() == MediaType.Image
                            || mediaObject.getType() == MediaType.Video
                            || mediaObject.getType() == MediaType.Gif) {
                        updateButtons();
                    } else if (mediaObject.getType() == MediaType.Text) {
                        updateButtons();
                    }
                }
            }
        });

        storyView3.setOnClickListener(view -> onStoryClicked(view));
        findViewById(R.id.undo_button).setOnClickListener(view -> onUndoClicked(view));
        findViewById(R.id.redo_button).setOnClickListener(view -> onRedoClicked(view));
        findViewById(R.id.save_button).setOnClickListener(view -> onSaveClicked(view));

        actionButton.setOnClickListener(view -> onActionClicked(view));

        findViewById(R.id.preview_button).setOnClickListener(view -> onPreviewClicked(view));

        findViewById(R.id.apk_export_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The integer is an export type forwarded unchanged to the share utilities.
                runExport(4);
            }
        });

        findViewById(R.id.video_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runExport(3);
            }
        });

        // Picked results arrive in onImagesPicked; the context supplier returns this activity.
        imagePickerLauncher = ImagePickerLauncherKt.registerImagePicker(this,
                () -> asContext(),
                images -> onImagesPicked(images));

        resetButton.setOnClickListener(view -> onResetClicked(view));

        backgroundButton.setOnClickListener(view -> showBackgroundSheet(view));

        textEditButton.setOnClickListener(view -> onTextEditClicked(view));

        Anuncios.showBannerMenu(this, findViewById(R.id.ad_view));

        if (Confs.adsEnabled) {
            Anuncios.showInterstitial(this, null);
        }
    }

    private void onResetClicked(View view) {
        resetControls();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onStoryClicked(View view) {
        resetControls();
    }

    private void onUndoClicked(View view) {
        resetControls();
    }

    private void onRedoClicked(View view) {
        resetControls();
    }

    private void onSaveClicked(View view) {
        resetControls();
    }

    private void showBackgroundSheet(View view) {

        // A new sheet dialog is built on every open, but the content view below is inflated only
        // once and then reused.
        bottomSheet3 = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        setBottomSheet(bottomSheet3);

        if (backgroundSheetView == null) {
            backgroundSheetView = getLayoutInflater().inflate(
                    R.layout.layout_view_pager_template, null, false);

            backgroundPager = backgroundSheetView.findViewById(R.id.pager);
            // Swiping is disabled, so pages change only through the tabs.
            backgroundPager.setUserInputEnabled(false);
            TabLayout tabLayout = backgroundSheetView.findViewById(R.id.tab_layout);

            // The gallery page's picker config is built for the "background" object, or for every
            // slot when no such object exists.
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(),
                    this.getLifecycle(),
                    buildPickerConfig(storyView3.findObjectById("background")),
                    false);
            backgroundPager.setAdapter(pagerAdapter);

            new TabLayoutMediator(tabLayout, backgroundPager, true,
                    (tab, position) -> setTabTitle(tab, position)
            ).attach();

            // Color picks go to applyBackgroundColor together with the colors fragment's index
            // argument.
            pagerAdapter.getColorsFragment().setOnColorSelected((backgroundColor, i) ->
                    applyBackgroundColor(backgroundColor, i));
        }

        // The current page's fragment is refreshed so it reflects the background as it is now. The
        // lookup uses the tag the pager adapter gives the fragment at the current position.
        Fragment currentFragment = null;

        if (getSupportFragmentManager().getFragments().size() > 0) {
            currentFragment = getSupportFragmentManager().findFragmentByTag("f" + pagerAdapter.getItemId(backgroundPager.getCurrentItem()));
        }

        if (currentFragment instanceof FragmentColorsBackground) {
            ((FragmentColorsBackground) currentFragment).refreshContent();
        }

        // The picker page gets a fresh config so its limits reflect the slots as they are now.
        if (currentFragment instanceof ImagePickerFragment) {
            pagerAdapter.replaceImagePicker(buildPickerConfig(storyView3.findObjectById("background")));
        }

        // The reused view is detached from the previous dialog first, because Android refuses to
        // add a view that already has a parent.
        if (backgroundSheetView.getParent() != null)
            ((ViewGroup) backgroundSheetView.getParent()).removeView(backgroundSheetView);

        bottomSheet3.setContentView(backgroundSheetView);
        bottomSheet3.show();
    }

    private void applyBackgroundColor(BackgroundColor backgroundColor, int i) {
        // Queued on the story view ahead of the redraw; it recomputes the story duration through
        // updateDuration.
        storyView3.postSynchronized(() -> onBackgroundUpdated());

        if ((backgroundBitmap == null
                || backgroundBitmap.isRecycled())) {
            // Sized to the canvas from onStoryLoaded. RGB_565 has no alpha channel, so backgrounds
            // are opaque.
            backgroundBitmap = GlideBitmapPool.getBitmap(width, height, Bitmap.Config.RGB_565);
            backgroundCanvas = new Canvas(backgroundBitmap);
        }

        // Solid fills every pixel with one color, while Linear and Radial draw a gradient paint
        // across the whole bitmap. Any other type leaves the previous contents.
        if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Solid) {
            backgroundBitmap.eraseColor(backgroundColor.getColor());
        } else if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Linear) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            BackgroundColor.applyLinearGradient(backgroundColor, paint, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            backgroundCanvas.drawPaint(paint);
        } else if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Radial) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            BackgroundColor.applyRadialGradient(backgroundColor, paint, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            backgroundCanvas.drawPaint(paint);
        }

        // The callback registers the bitmap in getItems(). An object already stored in Memory has
        // its index as source, so that slot is overwritten; otherwise the bitmap is appended and
        // the object points at it. For example, after the append leaves 3 items, the source
        // becomes "2".
        storyView3.replaceBitmap("background", backgroundBitmap)
                .addCompleteCallback(mediaObject -> {
                    if (mediaObject.getStorageType() == StorageType.Memory) {
                        getItems().set(Integer.parseInt(mediaObject.getSource()),
                                backgroundBitmap);
                    } else {
                        getItems().add(backgroundBitmap);
                        mediaObject.setStorageType(StorageType.Memory);
                        mediaObject.setSource((getItems().size() - 1) + "");
                    }

                    return null;
                });

        // Index 2 keeps the sheet open; any other index dismisses it.
        if (i != 2)
            Utilidades.dismissSafely(getBottomSheet());
    }

    /**
     * Positions 1 and 2 share a title, and positions beyond 3 get none.
     */
    private static void setTabTitle(TabLayout.Tab tab, int id) {
        if (id == 0) tab.setText(R.string.background_color);
        else if (id == 1) tab.setText(R.string.background_gallery);
        else if (id == 2) tab.setText(R.string.background_gallery);
        else if (id == 3) tab.setText(R.string.background_images);
    }

    private void showTextEditor() {
        bottomSheet3 = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        setBottomSheet(bottomSheet3);

        if (textSheetView == null) {
            // Fields are generated once per activity, one per editable text. Each editable text
            // must resolve to a story object, since getText() is called on the lookup result.
            textSheetView = getLayoutInflater().inflate(R.layout.layout_edit_texts_template, null, false);
            textFieldsContainer = textSheetView.findViewById(R.id.textContainer);

            for (EditableText editableText : editableTexts) {
                MediaObject mediaObject = storyView3.findObjectById(editableText.getObjectId());

                EditText editText = new EditText(ActivityTemplateUser.this);

                LinearLayout.LayoutParams layoutParams = new LinearLayoutCompat.LayoutParams(
                        LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                        LinearLayoutCompat.LayoutParams.WRAP_CONTENT
                );
                layoutParams.topMargin = (int) Utilidades.dpToPx(16);

                editText.setLayoutParams(layoutParams);
                // Single-line input is used only when the text object has exactly one line.
                editText.setSingleLine(mediaObject.getText().getLines() == 1);
                editText.setPadding(
                        (int) Utilidades.dpToPx(8),
                        (int) Utilidades.dpToPx(8),
                        (int) Utilidades.dpToPx(8),
                        (int) Utilidades.dpToPx(8)
                );
                editText.setBackground(getDrawable(R.drawable.bg_edit_text_template));
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.setRawInputType(InputType.TYPE_CLASS_TEXT);
                // The initial text is set before the watcher is attached, so it causes no
                // write-back.
                editText.setText(editableText.getText());
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                // The object id tag is what the focus search below matches against.
                editText.setTag(editableText.getObjectId());
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Only edits made while the field has focus are written back to the story
                        // view.
                        if (editText.hasFocus()) {
                            // Each match of the percent token in the template is replaced by the
                            // typed value. quoteReplacement keeps $ and \ literal, so typing "$1"
                            // inserts "$1" rather than a group reference. Without a match the
                            // object's text stays unchanged, but the frame is still refreshed.
                            Matcher m = StoryViewUtils.percentTokenPattern.matcher(editableText.getTemplate());
                            if (m.find()) {
                                mediaObject.getText().setText(m.replaceAll(Matcher.quoteReplacement(editable.toString())));
                            }

                            storyView3.editFrameById(editableText.getObjectId());
                        }
                    }
                });

                textFieldsContainer.addView(editText);
            }
        }

        if (textSheetView.getParent() != null)
            ((ViewGroup) textSheetView.getParent()).removeView(textSheetView);

        bottomSheet3.setContentView(textSheetView);
        bottomSheet3.show();


        // After the sheet is shown, the first field tagged with the selected object's id gets
        // focus. The cursor goes to its end and the keyboard is forced visible.
        MediaObject selectedObject = storyView3.getMediaObjectSelected();

        if (selectedObject != null) {
            for (int i = 0; i < textFieldsContainer.getChildCount(); i++) {
                EditText et = (EditText) textFieldsContainer.getChildAt(i);

                if (selectedObject.getId().equals(et.getTag())) {
                    Log.i("adaaa_", "focused: " + selectedObject.getId());

                    bottomSheet3.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

                    et.requestFocus();
                    et.setSelection(et.length());

                    break;
                }
            }
        }
    }

    private void onTextEditClicked(View view) {
        showTextEditor();
    }

    @Override
    public void setTitle(String s) {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void selectionChanged(List<Image> images) {

        // An empty selection is ignored. Otherwise the sheet closes and the images are applied off
        // the main thread, because assignImage blocks.
        if (images.size() > 0) {

            Utilidades.dismissSafely(getBottomSheet());

            ApplicationExecutors ae = new ApplicationExecutors();
            ae.getBackgroundExecutor().execute(() -> applyPickedImages(images));
        }
    }

    @Override
    public void finishPickImages(Intent intent) {

    }

    private void applyPickedImages(List<Image> images) {
        MediaObject mediaObject = storyView3.findObjectById("background");

        // Only the first picked item is used, for the "background" object, and assignImage does
        // nothing if the project has none.
        assignImage(mediaObject, images.get(0));

        storyView3.postSynchronized(() -> onDurationRefresh());
    }

    private Bitmap cutoutBitmap(Bitmap bitmap, Bitmap mask) {
        // The output has the mask's size in ARGB_8888 so it can hold transparency.
        Bitmap returnedBitmap = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_OUT scales each photo pixel's alpha by one minus the mask's alpha. The photo is
        // erased where the mask is opaque and kept where it is transparent.
        PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);
        paint.setXfermode(porterDuffXfermode);

        canvas.drawBitmap(bitmap, 0, 0, null);
        canvas.drawBitmap(mask, 0, 0, paint);

        return returnedBitmap;
    }

    private void onDurationRefresh() {
        updateDuration();
    }

    private void onBackgroundUpdated() {
        updateDuration();
    }

    private void onMediaUpdated() {
        updateDuration();
    }

    /**
     * The duration is the largest of the story minimum, each object's duration and each child
     * animation's end, capped at the maximum. For example, a minimum of 3000, an object of 5000
     * and an animation from 4000 lasting 2000 give 6000, which a maximum of 5000 cuts to 5000.
     */
    private void updateDuration() {
        Log.i("adaaa_", "#########");

        long duration = storyView3.getMinTime();

        for (MediaObject mediaObject : storyView3.getAllMediaObjects()) {
            duration = Math.max(duration, mediaObject.getDuration());

            for (Animation a : storyView3.getListOfChildren(mediaObject.getId())) {
                duration = Math.max(duration, a.getTimeStartMillis() + a.getTimeDurationMillis());
            }

            Log.i("adaaa_", mediaObject.getId() + " - duration: " + duration);
        }

        duration = Math.min(duration, storyView3.getMaxTime());
        Log.i("adaaa_", "duration: " + duration);

        storyView3.setDurationInMillis(duration);
    }

    private void assignImage(MediaObject mediaObject, Image image) {
        if (mediaObject == null) {
            return;
        }

        // The file type of the path chooses the replace call. Video and gif objects keep pointing
        // at the picked file, with Local storage.
        if (Utilidades.isVideoFile(image.getPath())) {
            storyView3.replaceVideo(mediaObject.getId(), image.getPath())
                    .addCompleteCallback(mediaObject1 -> {
                        mediaObject1.setStorageType(StorageType.Local);
                        mediaObject1.setSource(image.getPath());

                        return null;
                    });
        } else if (Utilidades.isGifFile(image.getPath())) {
            GifImage gif = GifImage.Companion.fromUri(image.getUri(), ActivityTemplateUser.this, new SystemClockUs());

            storyView3.replaceGif(mediaObject.getId(), gif)
                    .addCompleteCallback(delegate -> {
                        delegate.setStorageType(StorageType.Local);
                        delegate.setSource(image.getPath());

                        return null;
                    });
        } else {
            try {
                // submit().get() blocks until Glide has decoded the image, fitted inside the
                // canvas size, so callers run this on the background executor.
                Bitmap bitmap = Glide.with(this).asBitmap()
                        .load(image.getUri())
                        .apply(new RequestOptions().centerInside().override(width, height)).submit().get();

                if (mediaObject.isRemoveBackground()) {
                    bitmap = removeBackground(bitmap);
                }

                Bitmap finalBitmap = bitmap;
                storyView3.replaceBitmap(mediaObject.getId(), bitmap)
                        .addCompleteCallback((mediaObject1) -> {

                            // A bitmap previously held in memory is recycled and its slot set to
                            // null rather than removed, so the indices stored as other objects'
                            // sources stay valid.
                            if (mediaObject1.getStorageType() == StorageType.Memory) {
                                getItems().get(Integer.parseInt(mediaObject1.getSource())).recycle();
                                getItems().set(Integer.parseInt(mediaObject1.getSource()), null);
                            }

                            // A bitmap with its background removed exists only in memory, so it is
                            // appended to getItems() and referenced by index. Otherwise the object
                            // points at the picked file.
                            if (mediaObject1.isRemoveBackground()) {
                                getItems().add(finalBitmap);
                                mediaObject1.setStorageType(StorageType.Memory);
                                mediaObject1.setSource((getItems().size() - 1) + "");
                            } else {
                                mediaObject1.setStorageType(StorageType.Local);
                                mediaObject1.setSource(image.getPath());
                            }

                            return null;
                        });

            } catch (ExecutionException e) {
                // On failure the object keeps its previous content, and the error is only printed.
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private Bitmap removeBackground(Bitmap bitmap) {
        SelfieSegmenterOptions options =
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(2)
                        .build();

        InputImage image = InputImage.fromBitmap(bitmap, 0);
        Segmenter segmenter = Segmentation.getClient(options);
        Task<SegmentationMask> task = segmenter.process(image);

        try {
            // Tasks.await blocks the calling thread, so this must run off the main thread. The
            // finally block closes the segmenter whether the wait succeeds or throws.
            Tasks.await(task);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            segmenter.close();
        }

        SegmentationMask mask = task.getResult();
        // The buffer holds one float foreground confidence per mask pixel, which the loop below
        // reads in row order.
        ByteBuffer byteBuffer = mask.getBuffer();

        int maskWidth = mask.getWidth();
        int maskHeight = mask.getHeight();

        Bitmap maskB = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()); // this creates a MUTABLE bitmap

        for (int y = 0; y < maskHeight; y++) {
            for (int x = 0; x < maskWidth; x++) {
                float foregroundConfidence = byteBuffer.getFloat();

                // Mask alpha is 255 × (1 − confidence). A confidence of 1 gives alpha 0 and keeps
                // the pixel, and 0 gives 255 and erases it. A confidence of 0.25 gives
                // round(191.25) = 191, leaving about a quarter of the pixel's opacity after
                // DST_OUT.
                maskB.setPixel(x, y, Color.argb(Math.round(255 * (1 - foregroundConfidence)), 0, 0, 0));
            }
        }

        // Resets the read position after the loop consumed the buffer.
        byteBuffer.rewind();

        Bitmap b = cutoutBitmap(bitmap, maskB);

        return b;
    }

    /**
     * Returns null where Kotlin expects Unit. The list is applied on the background executor
     * because assignImage blocks.
     */
    private Unit onImagesPicked(List<Image> images) {

        ApplicationExecutors ae = new ApplicationExecutors();
        ae.getBackgroundExecutor().execute(() -> applyImagesToMedia(images));

        return null;
    }

    private void applyImagesToMedia(List<Image> images) {
        ArrayList<MediaObject> invalids = new ArrayList<>();
        List<MediaObject> list = new ArrayList<>();

        // With an object selected, only that object is filled; otherwise every story object is a
        // candidate.
        if (storyView3.getMediaObjectSelected() != null) {
            list.add(storyView3.getMediaObjectSelected());
        } else {
            list = storyView3.getAllMediaObjects();
        }

        int videoSlots = 0, gifSlots = 0;
        boolean hasVideos = false;
        for (MediaObject mediaObject : list) {
            // Replaceable objects become the slots to fill, counted by whether they accept video
            // and gif.
            if (mediaObject.isReplaceable()) {
                invalids.add(mediaObject);

                if (mediaObject.acceptsVideo())
                    videoSlots++;

                if (mediaObject.acceptsGif())
                    gifSlots++;

            } else {
                if (mediaObject.getType() == MediaType.Video)
                    hasVideos = true;
            }
        }

        // A non-replaceable video already in the story zeroes videoSlots and skips the video pass,
        // so picked videos fall through to the final pass.
        if (hasVideos) {
            videoSlots = 0;
        }

        if (invalids.size() == 0) {
            return;
        }

        // Slots that accept videos come first, video-only slots before video/gif ones
        Collections.sort(invalids, (mediaObject, t1) -> {
            if (!mediaObject.acceptsVideo() && t1.acceptsVideo()
                    || t1.acceptsVideo() && !t1.acceptsGif() && mediaObject.acceptsVideo() && mediaObject.acceptsGif()) {
                return 1;
            } else if (mediaObject.acceptsVideo() && t1.acceptsVideo()
                    && mediaObject.acceptsGif() && t1.acceptsGif()) {
                return 0;
            } else {
                return -1;
            }
        });

        // Video pass: each picked video takes the first remaining slot that accepts video, and
        // both are removed.
        if (videoSlots > 0) {
            Iterator<Image> iterator = images.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();

                if (Utilidades.isVideoFile(image.getPath())) {
                    for (MediaObject mediaObject : invalids) {
                        if (mediaObject.acceptsVideo()) {
                            Log.i("adaa_", "replaced videos for: " + mediaObject.getId() + " - " + mediaObject.acceptsVideo() + " - " + mediaObject.acceptsGif() + " - " + image.getPath());

                            assignImage(mediaObject, image);

                            // The break right after removing from invalids ends its loop before it
                            // can throw ConcurrentModificationException. iterator.remove requires
                            // a picked list that supports removal.
                            invalids.remove(mediaObject);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        // Gif pass: the same rule, applied to gifs and to slots that accept gif.
        if (gifSlots > 0) {
            if (invalids.size() > 0) {
                Iterator<Image> iterator = images.iterator();
                while (iterator.hasNext()) {
                    Image image = iterator.next();

                    if (Utilidades.isGifFile(image.getPath())) {
                        for (MediaObject mediaObject : invalids) {
                            if (mediaObject.acceptsGif()) {
                                Log.i("adaa_", "replaced gifs for: " + mediaObject.getId() + " - " + mediaObject.acceptsVideo() + " - " + mediaObject.acceptsGif() + " - " + image.getPath());

                                assignImage(mediaObject, image);

                                invalids.remove(mediaObject);
                                iterator.remove();
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Final pass: each remaining image of any type takes the next slot in sorted order until
        // slots run out, and extra images are dropped. For example, with slots sorted video-only,
        // video+gif, image-only and a photo and a video picked, the video takes the video-only
        // slot, the photo takes the video+gif slot, and the image-only slot stays as it was.
        if (invalids.size() > 0) {
            Iterator<Image> iterator = images.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();

                Iterator<MediaObject> iterator2 = invalids.iterator();
                if (iterator2.hasNext()) {
                    MediaObject mediaObject = iterator2.next();

                    Log.i("adaa_", "replaced images for: " + mediaObject.getId() + " - " + mediaObject.acceptsVideo() + " - " + mediaObject.acceptsGif() + " - " + image.getPath());

                    assignImage(mediaObject, image);

                    invalids.remove(mediaObject);
                    iterator.remove();
                }
            }
        }

        // The duration is recomputed on the story view once every replacement has been issued.
        storyView3.postSynchronized(() -> onMediaUpdated());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        storyView3.releaseView();
        if (previewFile != null) previewFile.delete();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Closes the loading dialog from onPreviewClicked when the user comes back from the
        // preview.
        Utilidades.dismissSafely(previewDialog);
    }

    @Override
    protected void onStop() {
        super.onStop();


    }

    private Context asContext() {
        return this;
    }

    private void openRegisterMedia(File imageFile, File videoGifFile) {
        Intent intent = new Intent(this, ActivityRegisterMedia.class);
        intent.putExtra("projectFile", projectFile.getAbsolutePath());
        intent.putExtra("editType", editType);
        intent.putExtra("postId", postId);
        intent.putExtra("imageFile", imageFile.getAbsolutePath());
        intent.putExtra("videoGifFile", videoGifFile.getAbsolutePath());
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("code", code);
        intent.putExtra("isTemplate", isTemplate);
        intent.putExtra("isMedia", isMedia);
        intent.putExtra("isGif", isGif);
        // A null duration is sent as 0.
        intent.putExtra("duration", storyView3.getDurationInMillis() == null ? 0L : storyView3.getDurationInMillis().longValue());

        List<MediaObject> mediaObjects = new ArrayList<>(storyView3.getAllMediaObjects());
        // Objects are visited in reverse of getAllMediaObjects order, which fixes the order of
        // texts joined into extra_text.
        Collections.reverse(mediaObjects);

        String extraText = "";
        for (MediaObject mediaObject : mediaObjects) {
            if (mediaObject.getType() == MediaType.Text) {
                String text = mediaObject.getText().getText();

                for (EditableText editableText : editableTexts) {
                    if (editableText.getObjectId().equals(mediaObject.getId())) {
                        // For an editable text, the template is sent rather than the rendered
                        // text.
                        text = editableText.getTemplate();
                    }
                }

                // Three fixed ids each get their own extra. Every other text is joined with single
                // spaces, so "Oi" then "Tchau" becomes "Oi Tchau".
                if (mediaObject.getId().equals("main_text")) {
                    intent.putExtra("main_text", text);
                    continue;
                }

                if (mediaObject.getId().equals("highlight_text")) {
                    intent.putExtra("highlight_text", text);
                    continue;
                }

                if (mediaObject.getId().equals("author_text")) {
                    intent.putExtra("author_text", text);
                    continue;
                }

                if (!extraText.equals("")) {
                    extraText = extraText + " ";
                }
                extraText = extraText + text;
            }
        }

        intent.putExtra("extra_text", extraText);
        startActivity(intent);
        // The video and gif register listeners dismiss the dialog again after this returns.
        progressDialog.dismiss();
    }

    private void onExportClicked(View view) {

        // The target file derives from the project file's name. The branches mirror runExport but
        // end in ActivityRegisterMedia.
        File exportedFilePath = Utilidades.getImageFile(projectFile.getName(), this);
        long d = storyView3.getDurationInMillis() == null ? 0 : storyView3.getDurationInMillis();
        if (d > 0 && isGif) {
            // ActivityTemplateUser$2 starts the gif render from its onLoaded method.
            progressDialog = Utilidades.showBannerDialog(this, new ActivityTemplateUser$2(this, exportedFilePath));
        } else if (d > 0) {
            progressDialog = Utilidades.showBannerDialog(this, new ActivityTemplateUser$3(this, exportedFilePath));
        } else {
            // A zero duration means a still image: a plain loading dialog and a render straight
            // into the target file.
            progressDialog = Utilidades.showLoadingDialog(this);

            ApplicationExecutors ae = new ApplicationExecutors();
            ae.getBackgroundExecutor().execute(() -> exportPreviewFile(exportedFilePath));
        }
    }

    private void runExport(int src) {

        boolean hasTemplate = false;
        long d = storyView3.getDurationInMillis() == null ? 0 : storyView3.getDurationInMillis();

        // hasTemplate ends true if any object is still of Template type, and its inverse reaches
        // the share call.
        for (MediaObject mediaObject : storyView3.getAllMediaObjects()) {
            if (mediaObject.getType() == MediaType.Template) {
                hasTemplate = true;
            }
        }

        if (d > 0 & isGif) {
            boolean finalHasTemplate = hasTemplate;
            // The lambda serves as the banner callback and starts startGifExport.
            progressDialog = Utilidades.showBannerDialog(this, () -> startGifExport(src, finalHasTemplate));
        } else if (d > 0) {
            progressDialog = Utilidades.showBannerDialog(this, new ActivityTemplateUser$10(this, src, hasTemplate));
        } else {
            progressDialog = Utilidades.showLoadingDialog(this);

            boolean finalHasTemplate = hasTemplate;
            ApplicationExecutors ae = new ApplicationExecutors();
            ae.getBackgroundExecutor().execute(() -> {


                try {

                    File dir;

                    // Same directory choice as in ActivityTemplateUser$10's video export.
                    if (getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
                        dir = new File(Utilidades.getStoragePath() + File.separator + Confs.getTempShareImageName());
                    } else {
                        dir = Utilidades.getTempDir(ActivityTemplateUser.this);
                    }

                    dir.mkdir();

                    File tempImage = File.createTempFile("temp", ".jpg", dir);

                    // Inside this lambda, this is the activity, not the runnable.
                    storyView3.saveImage(tempImage, new ActivityTemplateUser$11(this, tempImage, src, finalHasTemplate));

                } catch (IOException e) {
                    e.printStackTrace();

                    // If file creation fails, the dialog is dismissed and the error is only
                    // printed.
                    Utilidades.dismissSafely(progressDialog);
                }
            });
        }
    }

    private void startGifExport(int src, boolean hasTemplate) {
        ApplicationExecutors ae = new ApplicationExecutors();
        ae.getBackgroundExecutor().execute(() -> {

            try {
                File dir;

                if (getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
                    dir = new File(Utilidades.getStoragePath() + File.separator + Confs.getTempShareImageName());
                } else {
                    dir = Utilidades.getTempDir(ActivityTemplateUser.this);
                }

                dir.mkdir();
                File tempGif = File.createTempFile("temp", ".gif", dir);

                // Reads the progress bar of the dialog that runExport opened.
                ProgressBar pb = progressDialog.findViewById(R.id.progress);

                storyView3.saveGif(tempGif, new ActivityTemplateUser$9(this, pb, tempGif, src, hasTemplate));

            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void onPreviewClicked(View view) {

        previewDialog = Utilidades.showLoadingDialog(this);
        // The current state, including in-memory bitmaps from getItems(), is saved into the
        // preview copy before the preview screen opens.
        StoryViewUtils.saveProjectAsync(previewFile, storyView3, getItems(), () -> {

            Intent it = new Intent(ActivityTemplateUser.this, ActivityTemplateUserPreview.class);
            it.putExtra("projectFile", previewFile.getAbsolutePath());
            it.putExtra("isGif", isGif);

            startActivity(it);
        });
    }

    private void exportPreviewFile(File exportedFilePath) {
        storyView3.saveImage(exportedFilePath, new ActivityTemplateUser$4(this, exportedFilePath));
    }

    private void updateButtons() {

        // Requires a selected object, since getMediaObjectSelected() is dereferenced. It is
        // reached from the SELECT action.
        if (storyView3.getMediaObjectSelected().getId().equals("background")) {
            backgroundButton.setVisibility(View.VISIBLE);

            actionButton.setVisibility(View.GONE);
            textEditButton.setVisibility(View.GONE);
            resetButton.setVisibility(View.VISIBLE);
        } else {

            // Text objects open the text editor and leave the buttons as they were.
            if (storyView3.getMediaObjectSelected().getType() == MediaType.Text) {
                showTextEditor();
            } else {
                actionButton.setText(R.string.template_replace_media);
                actionButton.setVisibility(View.VISIBLE);

                backgroundButton.setVisibility(View.GONE);
                textEditButton.setVisibility(View.GONE);

                resetButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void resetControls() {
        // Clears the selection, so a later action-button pick covers every replaceable slot.
        storyView3.resetGroup();

        actionButton.setText(R.string.template_add_media);
        actionButton.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);

        // This method only shows the background and text buttons; updateButtons is what hides
        // them.
        if (hasBackground) {
            backgroundButton.setVisibility(View.VISIBLE);
        }

        if (editableTexts.size() > 0) {
            textEditButton.setVisibility(View.VISIBLE);
        }
    }

    private void onActionClicked(View view) {
        // With nothing selected the object is null, and buildPickerConfig then allows a
        // multi-select for every replaceable slot, matching applyImagesToMedia's fallback to all
        // objects.
        pickImageFor(storyView3.getMediaObjectSelected());
    }

    private void pickImageFor(MediaObject mediaObject) {
        imagePickerLauncher.launch(buildPickerConfig(mediaObject));
    }

    private ImagePickerConfig buildPickerConfig(MediaObject mediaObject) {
        ImagePickerMode mode = ImagePickerMode.SINGLE;
        ReturnMode returnMode = ReturnMode.GALLERY_ONLY;
        int videoSlots = 0, gifSlots = 0, gifVideos = 0;
        boolean hasVideos = false;

        ArrayList<MediaObject> mediaObjects = new ArrayList<>();

        for (MediaObject item : storyView3.getAllMediaObjects()) {
            if (item.isReplaceable()) {

                mediaObjects.add(item);

                if (item.acceptsVideo())
                    videoSlots++;

                if (item.acceptsGif())
                    gifSlots++;

                // gifVideos counts slots that accept both types and becomes mixCount when picking
                // for all slots.
                if (item.acceptsVideo() && item.acceptsGif())
                    gifVideos++;

            } else {
                if (item.getType() == MediaType.Video)
                    hasVideos = true;
            }
        }

        // Same rule as in applyImagesToMedia: a fixed video elsewhere disables the video slots.
        if (hasVideos) {
            videoSlots = 0;
        }

        int count, videoCount, gifCount, mixCount;

        if (mediaObject == null) {
            // More than one slot allows multiple selection with ReturnMode.NONE. For example, 3
            // slots with one accepting both video and gif and one more accepting gif give count 3,
            // videoCount 1, gifCount 2 and mixCount 1.
            mode = mediaObjects.size() > 1 ? ImagePickerMode.MULTIPLE : ImagePickerMode.SINGLE;
            count = mediaObjects.size();
            returnMode = mediaObjects.size() > 1 ? ReturnMode.NONE : ReturnMode.GALLERY_ONLY;
            videoCount = videoSlots;
            gifCount = gifSlots;
            mixCount = gifVideos;
        } else {

            // Videos and gifs already placed in replaceable slots
            int v = 0, g = 0;
            for (MediaObject item : storyView3.getAllMediaObjects()) {
                if (item.isReplaceable() && item.getType() != MediaType.Template) {

                    if (item.getType() == MediaType.Video)
                        v++;
                    else if (item.getType() == MediaType.Gif)
                        g++;
                }
            }

            // One video is allowed in three cases. The slot holds a video, or it accepts both and
            // holds a gif while no video is placed, or v is 0 and below videoSlots minus any
            // gif-only shortfall. For example, with videoSlots 2, gifSlots 1, gifVideos 1 and g 1,
            // min(1 − 1 − 1, 0) = −1, so 0 < 1 allows one.
            if (mediaObject.acceptsVideo() && mediaObject.getType() == MediaType.Video
                    || (mediaObject.acceptsVideo() && (mediaObject.acceptsGif() && mediaObject.getType() == MediaType.Gif) && v <= 0)
                    || (mediaObject.acceptsVideo() && v < videoSlots + Math.min(gifSlots - gifVideos - g, 0) && v <= 0)) {
                videoCount = 1;
            } else {
                videoCount = 0;
            }

            if ((mediaObject.acceptsGif() && mediaObject.getType() == MediaType.Gif)
                    || (mediaObject.acceptsGif() && mediaObject.acceptsVideo() && mediaObject.getType() == MediaType.Video)
            ) {
                gifCount = 1;
            } else if (mediaObject.acceptsGif() && g < gifSlots + Math.min(videoSlots - gifVideos - v, 0)) {
                gifCount = 1;
            } else {
                gifCount = 0;
            }

            mixCount = videoCount > 0 && gifCount > 0 ? 1 : 0;

            count = 1;
        }

        Log.i("adaaa_", "****" + videoCount);
        return new ImagePickerConfig(
                mode,
                null,
                null,
                null,
                -1,
                count,
                videoCount,
                gifCount,
                mixCount,
                true,

                R.style.ImagePickerTheme,

                false,
                videoCount > 0,
                false,
                gifCount > 0,
                false,

                new ArrayList<>(),
                new ArrayList<>(),
                new ImagePickerSavePath("CAMERA", false),
                returnMode,

                false,
                false
        );
    }

    private void onLoadComplete() {
        resetControls();
    }

    private void onStoryLoaded(int width, int height, ArrayList<EditableText> editableTexts) {
        // These are stored before anything reads them, and the button refresh is posted to the
        // main thread.
        this.width = width;
        this.height = height;
        this.editableTexts = editableTexts;

        hasBackground = storyView3.findObjectById("background") != null;

        ApplicationExecutors ae = new ApplicationExecutors();
        ae.getMainThreadExecutor().execute(() -> {
            onLoadComplete();
        });
    }
}
