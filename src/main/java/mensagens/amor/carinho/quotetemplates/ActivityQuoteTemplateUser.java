/*
 * Runs an editor screen that lays out a quote template on a 1080x1920 GlStoryView canvas. The user
 * can swap template slots and the background for picked media or colors, recolor the quote texts,
 * switch templates, load a random quote and export the result. onCreate builds three default
 * TextQuote layouts and then either loads the project file named in the intent or applies those
 * layouts with the highlight, quote and author strings. Picked media passes through
 * replaceMediaFromImages and setMediaFromImage into storyView2, and updateDuration then recomputes
 * the story length. A positive length exports an MP4, otherwise a JPEG, and bitmaps kept only in
 * memory live in getItems(), referenced by index through each object's source string.
 */
package mensagens.amor.carinho.quotetemplates;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.example.application.ObjectOptions;
import com.example.application.ObjectTransformation;
import com.example.application.StorageType;
import com.example.application.media.gif.GifImage;
import com.example.application.media.text.GenerateText;
import com.example.application.media.text.Text;
import com.example.application.media.video.ObjectRenderer;
import com.example.application.objects.MediaObject;
import com.example.application.objects.MediaType;
import com.example.application.objects.ObjectEditMode;
import com.example.application.objects.animation.Animation;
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
import com.google.mlkit.vision.segmentation.SegmentationMask;
import com.google.mlkit.vision.segmentation.Segmenter;
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions;
import com.loopj.android.http.Base64;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

import mensagens.amor.carinho.ASyncHttpProvider;
import mensagens.amor.carinho.Anuncios;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.Utilidades;
import mensagens.amor.carinho.quotetemplates.Adapters.AdapterQuoteTemplate;
import mensagens.amor.carinho.quotetemplates.Objects.MediaQuote;
import mensagens.amor.carinho.quotetemplates.Objects.RelativePositionX;
import mensagens.amor.carinho.quotetemplates.Objects.RelativePositionY;
import mensagens.amor.carinho.quotetemplates.Objects.RelativeSize;
import mensagens.amor.carinho.quotetemplates.Objects.TextQuote;
import mensagens.amor.carinho.quotetemplates.Utils.QuoteTemplateUtils;
import mensagens.amor.carinho.tempatescommons.ActivityStoryView;
import mensagens.amor.carinho.tempatescommons.Adapters.ScreenSlidePagerAdapter;
import mensagens.amor.carinho.tempatescommons.Fragments.FragmentColorsBackground;
import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;
import mensagens.amor.carinho.tempatescommons.Utils.TarHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityQuoteTemplateUser extends ActivityStoryView implements ImagePickerInteractionListener {

    /**
     * Background bitmap redrawn by applyBackgroundColor. The same instance is reused until it is
     * null or recycled, so the getItems() slot that holds it keeps pointing at the current colors.
     */
    private Bitmap bitmap;
    private GlStoryView storyView2;
    /**
     * Draws into bitmap for the gradient fills and is recreated whenever bitmap is reallocated.
     */
    private Canvas canvas;
    /**
     * Output size handed to setOutputSizeForCodec, also used as the background bitmap size and as
     * the Glide override bound for picked photos.
     */
    private int canvasWidth = 1080;
    private int canvasHeight = 1920;
    private ViewPager2 viewPager;
    /**
     * Assigned by both showColorsSheet and showBackgroundSheet, so it refers to whichever of the
     * two sheets was inflated most recently.
     */
    ScreenSlidePagerAdapter pagerAdapter = null;
    /**
     * A new dialog is created on every sheet opening and registered through setBottomSheet, which
     * is how getBottomSheet() later finds it to dismiss it.
     */
    private BottomSheetDialog bottomSheet2;
    private ImagePickerLauncher imagePickerLauncher;
    /**
     * Each of these sheet views is inflated once and reused; before reuse it is detached from its
     * previous parent.
     */
    private View tabbedColorsView;
    private View colorsView;
    private View templatesView;
    private Dialog dialog;
    private Button templatesButton;
    private Button colorsButton;
    /**
     * Set only when the intent carries "projectFile"; openRegisterActivity does nothing while it
     * is null.
     */
    private File projectFile;
    private int mediaId = 0;
    /**
     * Comes from the intent and stays null when the "editType" extra is absent, which also keeps
     * the edit button hidden.
     */
    private String editType = "";
    /**
     * Stays 0 unless the project-file callback in onCreate classifies the loaded layout as 1, 2 or
     * 3; it is sent to the register screen.
     */
    private int quoteTemplateType = 0;
    private Button backgroundButton;
    private Button optionButton;

    /**
     * Raw list of MediaQuote layout descriptions. The load callbacks replace it through setQuotes,
     * and applyTextColor and fetchRandomQuote read it to find the text objects by id.
     */
    private ArrayList quotes = new ArrayList();

    /**
     * Default texts. Intent extras, the project-file callback or fetchRandomQuote can overwrite
     * them, and showTemplatesSheet passes the current values to the adapter.
     */
    private String highlightText = "Bom dia";

    private String quoteText = "Acorde todas as manhãs com um sorriso. Esta é mais uma oportunidade que você tem para ser feliz. Seja seu próprio motor de ignição. O dia de hoje jamais voltará .... Não o desperdice!!!";
    private String authorText = "Roberto Shinyashiki";

    private AdapterQuoteTemplate adapter;

    /**
     * Sets up the canvas, the three default text layouts, the starting project, every button and
     * the image picker, and then shows ads. The white background object is added before any
     * project is loaded or applied, so both branches find an object with id "background".
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quote_templates_user);
        Anuncios.preloadRewardedVideo(this);
        storyView2 = findViewById(R.id.storyView);
        setStoryView(storyView2);

        // The quote box is positioned and sized against the canvas. Its id "quote_text" is the
        // reference the author layout uses and is also what the project callback searches for.
        TextQuote quotePosition = new TextQuote("quote_text",
                new RelativePositionX("canvas", RelativePositionX.RelativeTypeX.FromLeft, 25),
                new RelativePositionY("canvas", RelativePositionY.RelativeTypeY.FromTop, 40f),
                new RelativeSize("canvas", 50f),
                new RelativeSize("canvas", 50f),
                0,
                GenerateText.AlignText.ALIGN_TEXT_CENTER,
                GenerateText.AlignTextVertical.VERTICAL_ALIGN_TEXT_CENTER, "ArchitectsDaughter.ttf",
                false, false, false, 0, 0, 0, 0, true, 0, 0f,100f);

        // The author box takes "quote_text" as the reference for its position and width (BottomOf,
        // 2f below), while its height is taken against the canvas.
        TextQuote authorPosition = new TextQuote("author_text",
                new RelativePositionX("quote_text", RelativePositionX.RelativeTypeX.FromLeft, 5.8796296f),
                new RelativePositionY("quote_text", RelativePositionY.RelativeTypeY.BottomOf, 2f),
                new RelativeSize("quote_text", 76.48f),
                new RelativeSize("canvas", 1.97f),
                0,
                GenerateText.AlignText.ALIGN_TEXT_CENTER,
                GenerateText.AlignTextVertical.VERTICAL_ALIGN_TEXT_TOP, "JacquesFrancois-Regular.otf",
                false, false, false, 0, 0, 0, 0,true, 0, 0f,100f);

        // The main greeting box is measured FromRight of the canvas, unlike the other two, which
        // are measured FromLeft.
        TextQuote textPosition = new TextQuote("main_text",
                new RelativePositionX("canvas", RelativePositionX.RelativeTypeX.FromRight, 9f),
                new RelativePositionY("canvas", RelativePositionY.RelativeTypeY.FromTop, 5f),
                new RelativeSize("canvas", 82f),
                new RelativeSize("canvas", 14f),
                0,
                GenerateText.AlignText.ALIGN_TEXT_CENTER,
                GenerateText.AlignTextVertical.VERTICAL_ALIGN_TEXT_TOP, "BarokahSignatureRegular-PK15Z.ttf",
                false, false, false, 0, 0, 0, 0, true, 0, 0f,100f);

        // All three layouts go into quotes, which the non-project branch passes to applyProject.
        quotes.add(quotePosition);
        quotes.add(authorPosition);
        quotes.add(textPosition);

        // These extras replace the field defaults when they are present.
        mediaId = getIntent().getIntExtra("idMidia",0);
        // getStringExtra returns null when the extra is missing, so editType can be null from here
        // on.
        editType = getIntent().getStringExtra("editType");
        if (getIntent().hasExtra("textHighlight")) highlightText = getIntent().getStringExtra("textHighlight");
        if (getIntent().hasExtra("textQuote")) quoteText = getIntent().getStringExtra("textQuote");
        if (getIntent().hasExtra("textAuthor")) authorText = getIntent().getStringExtra("textAuthor");
        // Records the media id with Crashlytics so that crash reports carry it.
        Utilidades.setCrashlyticsMediaId(mediaId);
        templatesButton = findViewById(R.id.botao_1);
        colorsButton = findViewById(R.id.btnColors);
        backgroundButton = findViewById(R.id.btnBackground);
        optionButton = findViewById(R.id.btnOptions);
        findViewById(R.id.btnBack).setOnClickListener(this::onBackClick);

        // The edit button is made visible only when the app's package name equals the checked
        // value and editType is not null. The click listener below is attached either way.
        if(getApplicationContext().getPackageName().equals("teste.video.template_editor")&editType!=null){
            findViewById(R.id.btnEdit).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btnEdit).setOnClickListener(this::onEditClick);

        // The codec output size is set before any object is added, so later objects are laid out
        // against 1080x1920.
        storyView2.setOutputSizeForCodec(canvasWidth,canvasHeight);

        // A 100x100 white placeholder becomes the "background" object, scaled to the canvas with
        // CENTER_CROP. applyBackgroundColor and applyBackgroundImage later replace it by that id.
        Bitmap originalBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.RGB_565);
        originalBitmap.eraseColor(Color.WHITE);

        String projectFileName = getIntent().getStringExtra("projectFile");

        storyView2.addBitmapObject(originalBitmap, new ObjectOptions(0, 0, 1f, 0f),
                new Size(canvasWidth, canvasHeight), null, ObjectTransformation.CENTER_CROP,
                null, ObjectEditMode.OnlyContent, -1, "background", 1, true, true);

       // With a project file the layout and texts come from the archive. Without one, the three
       // default layouts are applied with the current texts.
       if(projectFileName!= null) {

           projectFile = new File(projectFileName);
           // Lists the archive's entries before it is loaded.
           TarHelper.listEntries(projectFile);
           // Passes null quotes and the utility's default texts, so the loaded project supplies
           // its own layouts. The callback then resets the three text fields to those same
           // defaults.
           QuoteTemplateUtils.loadProjectFromFile(storyView2,projectFile,
                   null, false, QuoteTemplateUtils.defaultGreeting,
                   QuoteTemplateUtils.defaultQuote, QuoteTemplateUtils.defaultAuthor,
                   (quotes)->{

                            setQuotes(quotes);
                            highlightText = QuoteTemplateUtils.defaultGreeting;
                            quoteText = QuoteTemplateUtils.defaultQuote;
                            authorText = QuoteTemplateUtils.defaultAuthor;
                            boolean foundQuote = false, foundText = false;
                            // Classification example: a project holding quote_text and main_text
                            // gives type 1. One holding quote_text and author_text but no
                            // main_text gives 2. One without quote_text gives 3, even if main_text
                            // is present.
                            for(MediaQuote text: (ArrayList<MediaQuote>) quotes){
                                if(text.id.equals("quote_text")){
                                    foundQuote = true;
                                }else if(text.id.equals("main_text")){
                                    foundText = true;
                                }
                            }

                            if(foundQuote&&foundText){
                                quoteTemplateType = 1;
                            }else if(foundQuote){
                                quoteTemplateType = 2;
                            }else{
                                quoteTemplateType = 3;
                            }
                            new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                                doNothingA();
                            });

           });
        } else {
           // Renders the three default layouts with the current texts. The empty callback leaves
           // quotes as the list built above.
           QuoteTemplateUtils.applyProject(storyView2, quotes, new ArrayList<>(),false,highlightText,
                   quoteText, authorText, (quotes2)->{

                   });
       }

        // Only SELECT actions are handled. A Template slot opens the picker configured for that
        // slot, and every handled type ends in onSelectionChanged.
        storyView2.setOnActionWithObjectListener(new OnActionWithObjectListener() {
            @Override
            public void onAction(Action action, MediaObject mediaObject) {
                if (action == Action.SELECT) {
                    if (mediaObject.getType() == MediaType.Template) {
                        // buildPickerConfig receives the tapped slot, so the picker allows a
                        // single item with video and gif limits computed for that slot.
                        pickMedia(mediaObject);
                        onSelectionChanged();
                    } else if (mediaObject.getType() == MediaType.Image ||
                            mediaObject.getType() == MediaType.Video ||
                            mediaObject.getType() == MediaType.Gif) {
                        onSelectionChanged();
                    } else if (mediaObject.getType() == MediaType.Text) {
                        onSelectionChanged();
                    }
                }
            }
            @Override public void onObjectUpdated(MediaObject mediaObject) {}
            @Override public void onObjectRemoved(MediaObject mediaObject) {}
        });

        storyView2.setOnClickListener(this::onCanvasClick);
        // btnSkip, btnSkip3 and btnSkip5 lead to doNothingA, whose body is empty. btnSkip4 and
        // btnSkip2 start an export whose action code (4 or 3) is passed on to Utilidades with the
        // saved file.
        findViewById(R.id.btnSkip).setOnClickListener(this::onSkipClickA);
        findViewById(R.id.btnSkip3).setOnClickListener(this::onSkipClickB);
        findViewById(R.id.btnSkip5).setOnClickListener(this::onSkipClickC);
        findViewById(R.id.btnSkip4).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startVideoExport(4);
            }
        });
        findViewById(R.id.btnSkip2).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startVideoExport(3);
            }
        });

        // Picker results go to replaceMediaAsync. The context is supplied lazily through
        // getActivityContext, and the lambda returns null to satisfy the Kotlin Unit callback.
        imagePickerLauncher = ImagePickerLauncherKt.registerImagePicker(this, this::getActivityContext, (images) -> {
            replaceMediaAsync(images);
            return null;
        });

        this.optionButton.setOnClickListener(this::onOptionClick);
        this.backgroundButton.setOnClickListener(this::showBackgroundSheet);
        colorsButton.setOnClickListener(this::showColorsSheet);
        findViewById(R.id.btn_random_quote).setOnClickListener(this::fetchRandomQuote);

        templatesButton.setOnClickListener(this::showTemplatesSheet);


        // The banner is always requested; the interstitial is shown only when Confs.adsEnabled is
        // true.
        Anuncios.showBannerMenu(this,(LinearLayout)findViewById(R.id.AdViewLinearLayoutquoteuser));
        if(Confs.adsEnabled){
            Anuncios.showInterstitial(this,null);
        }
    }

    /**
     * Stores the given list itself, so later changes by the caller are visible here.
     */
    public void setQuotes(ArrayList quotes){
        this.quotes = quotes;
    }

    /**
     * Moves the replacement off the calling thread, because setMediaFromImage blocks on Glide's
     * get() and may block again on segmentation. Returns null as the Kotlin Unit the picker
     * callback expects.
     */
    private Unit replaceMediaAsync(List images) {
        new ApplicationExecutors().getBackgroundExecutor().execute(() -> {
            replaceMediaFromImages(images);
        });
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases storyView2's resources after the activity's own teardown.
        storyView2.releaseView();
    }
   

    private void onSkipClickA(View view) {
        doNothingA();
    }

    private void doNothingA(){
    }

    private void onSkipClickB(View view) {
        doNothingA();
    }

    private void onSkipClickC(View view) {
        doNothingA();
    }

    /**
     * Runs updateDuration through onDurationChanged; applyBackgroundImage posts it after the
     * background swap.
     */
    private void refreshDurationA(){
        onDurationChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Chooses the export format from the current duration, with a null duration counted as 0. A
     * positive value renders an MP4 once the banner dialog reports onLoaded; 0 or less renders a
     * JPEG behind a plain loading dialog. In both cases dialog holds the shown dialog so the
     * render callbacks can dismiss it.
     */
    private void startVideoExport(int action) {
            Long durationValue = storyView2.getDurationInMillis();
            long duration = durationValue == null ? 0 : durationValue.longValue();
           if (duration > 0) {
               // Export starts only inside onLoaded, and it runs on a background executor so that
               // file creation and saveVideo stay off the main thread.
               dialog = Utilidades.showBannerDialog(this, new Anuncios.OnBannerResult() {
                   @Override
                   public void onLoaded() {
                       new ApplicationExecutors().getBackgroundExecutor().execute(() -> {
                           exportVideoFile(action);
                       });
                   }

                   private void showLoadingView(){
                       dialog.findViewById(R.id.containerLoadingSave).setVisibility(View.VISIBLE);
                   }

                   private void exportVideoFile(int action){
                       File tempDir;
                       try{
                       // The temp folder depends on the package name: one case uses a named folder
                       // under Utilidades.getStoragePath(), every other case uses
                       // Utilidades.getTempDir.
                       if(getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
                           tempDir = new File(Utilidades.getStoragePath() + File.separator + Confs.getTempShareImageName());
                       }else{
                           tempDir = Utilidades.getTempDir(ActivityQuoteTemplateUser.this);
                       }
                       // The mkdir result is ignored. If the folder is missing, createTempFile
                       // throws, and that IOException is printed and the dialog dismissed.
                       tempDir.mkdir();
                       // Each export gets a new unique temp file named "temp…mp4" in that folder.
                       final File tempFile = File.createTempFile("temp",".mp4",tempDir);
                       ProgressBar progress = dialog.findViewById(R.id.pb_export_image);
                           // The loading container is shown only for the "pt" language code, and
                           // it is posted to the main thread because this code runs on the
                           // executor.
                           if(Confs.languageCode.equals("pt")){
                               new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                                   showLoadingView();
                               });
                           }
                       storyView2.saveVideo(tempFile, new ObjectRenderer.Listener() {
                           @Override
                           public void onProgress(float progressValue) {
                               // Scales the renderer's value to the bar's 0–100 range, e.g. 0.457
                               // becomes round(45.7) = 46.
                               progress.setProgress(Math.round(progressValue * 100));
                           }

                           @Override
                           public void onComplete() {
                               new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                                   finishRender(tempFile, action);
                               });
                           }


                           // Always returns false, so nothing here can cancel a render once it has
                           // started.
                           @Override
                           public boolean isCanceled() {
                               return false;
                           }

                           @Override
                           public void onError(Exception e) {

                               // Errors are moved to the main thread, where onExportFailed
                               // dismisses the dialog and posts a toast that also logs the
                               // exception.
                               new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                                   onExportFailed(e);
                               });

                           }

                           private void showExportError(Exception e){
                               Utilidades.logException(e);
                               Toast.makeText(ActivityQuoteTemplateUser.this,R.string.export_failed, Toast.LENGTH_SHORT).show();
                           }

                           private void onExportFailed(Exception e){
                               Utilidades.dismissSafely(dialog);
                               new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                                   showExportError(e);
                               });

                          }

                          // Passes the finished MP4, the media id and the action code to
                          // Utilidades.saveVideoAsync, then closes the dialog.
                          private void finishRender(File encryptedFile, int action){
                                    Utilidades.saveVideoAsync(encryptedFile,mediaId,action,ActivityQuoteTemplateUser.this);
                                   Utilidades.dismissSafely(dialog);
                           }
                       });
                       }catch(IOException e){
                           e.printStackTrace();
                           new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                               Utilidades.dismissSafely(dialog);
                           });
                       }
                   }
               });
           } else{
               dialog = Utilidades.showLoadingDialog(this);
               new ApplicationExecutors().getBackgroundExecutor().execute(()->{
                   exportImageToTemp(action);
               });
           }

    }
        /**
         * The JPEG counterpart of the video export, run on a background executor with the same
         * temp-folder choice. Here the folder is created only when it does not exist.
         */
        private void exportImageToTemp(int action) {
            File tempDir;
            try {
                if(getApplicationContext().getPackageName().equals("mensagens.amor.carinho")) {
                    tempDir = new File(Utilidades.getStoragePath() + File.separator + Confs.getTempShareImageName());
                }else{
                    tempDir = Utilidades.getTempDir(this);
                }
                if(!tempDir.exists()){
                    tempDir.mkdir();
                }

                final File temp = File.createTempFile("temp", ".jpg", tempDir);

                // Progress updates are ignored here, since the image path shows only the loading
                // dialog.
                storyView2.saveImage(temp, new ObjectRenderer.Listener() {
                    @Override
                    public void onProgress(float progressValue) {

                    }

                    @Override
                    public void onComplete() {
                        new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                            finishRender(temp, action);
                        });

                    }

                    @Override
                    public boolean isCanceled() {
                        return false;
                    }

                    // A render error only closes the dialog; unlike the video path, no toast is
                    // shown.
                    @Override
                    public void onError(Exception e) {

                        new ApplicationExecutors().getMainThreadExecutor().execute(()->{
                            hideDialog();
                        });
                    }

                    private void hideDialog(){
                        Utilidades.dismissSafely(dialog);
                    }

                    // Passes the saved JPEG, media id and action code to
                    // Utilidades.handleSavedImage, then closes the dialog.
                    private void finishRender(File encryptedFile, int action){
                        Utilidades.handleSavedImage(encryptedFile, mediaId,action,ActivityQuoteTemplateUser.this);
                        Utilidades.dismissSafely(dialog);
                    }
                });
            } catch (IOException e){
                e.printStackTrace();
                Utilidades.dismissSafely(dialog);

            }
        }

    /**
     * Uses only the first picked image and assumes the list is non-empty, which selectionChanged
     * checks. The background object keeps its id, and the duration is recomputed afterwards
     * because a video or gif background can lengthen the story.
     */
    private void applyBackgroundImage(List images){
        MediaObject backgroundMedia = storyView2.findObjectById("background");
        setMediaFromImage(backgroundMedia, (Image)images.get(0));


        storyView2.postSynchronized(()->{
            refreshDurationA();
        });
    }

    /**
     * Fills the reused background bitmap according to the color type and swaps it in as the
     * "background" object. An id of 2 keeps the sheet open; any other id dismisses it.
     */
    private void applyBackgroundColor(BackgroundColor backgroundColor, int id){
        // The duration refresh is queued on the view before the bitmap is redrawn and replaced
        // below.
        storyView2.postSynchronized(()->{
            onBackgroundChanged();
        });

        // Allocation happens only on first use or after a recycle. Later calls redraw the same
        // 1080x1920 RGB_565 bitmap in place.
        if(bitmap==null||bitmap.isRecycled()) {
            bitmap = GlideBitmapPool.getBitmap(canvasWidth, canvasHeight, Bitmap.Config.RGB_565);
            canvas = new Canvas(bitmap);
        }
        // Solid fills the pixels directly. Linear and Radial set a gradient shader on a Paint and
        // cover the whole bitmap with drawPaint. Any other type leaves the previous contents.
        if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Solid) {
            bitmap.eraseColor(backgroundColor.getColor());
        } else if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Linear) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            BackgroundColor.applyLinearGradient(backgroundColor, paint, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawPaint(paint);

        } else if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Radial) {

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            BackgroundColor.applyRadialGradient(backgroundColor, paint, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawPaint(paint);

        }

        // Records the bitmap in getItems(). If the background is already Memory-backed, its slot
        // (the index parsed from source) is overwritten. Otherwise the bitmap is appended: with 3
        // items present it lands at index 3 and source becomes "3".
        storyView2.replaceBitmap("background", bitmap).addCompleteCallback(mediaObject -> {
            StorageType storageType = mediaObject.getStorageType();
            if(storageType == StorageType.Memory){
                getItems().set(Integer.parseInt(mediaObject.getSource()),bitmap);
            } else{
                getItems().add(bitmap);
                mediaObject.setStorageType(StorageType.Memory);
                mediaObject.setSource(getItems().size()-1+"");
            }
            return null;
        });

        if(id!= 2) Utilidades.dismissSafely(getBottomSheet());

    }

    /**
     * Opens the sheet used to recolor the quote texts. The tabs are hidden and swiping is
     * disabled, and the colors fragment's selections go to applyTextColor. The view is built once
     * and reused on every later opening.
     */
    private void showColorsSheet(View view) {
        setBottomSheet(bottomSheet2 = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme));
        if (colorsView == null) {
            colorsView = getLayoutInflater().inflate(R.layout.layout_view_pager_user, null, false);
            viewPager = colorsView.findViewById(R.id.fragment_container);

            viewPager.setUserInputEnabled(false);

            TabLayout tabLayout = colorsView.findViewById(R.id.tabLayout);
            tabLayout.setVisibility(View.GONE);
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), getLifecycle(), buildPickerConfig(storyView2.findObjectById("background")),true);
            viewPager.setAdapter(pagerAdapter);
            // The listener is attached only when the view is first inflated; reopenings keep it.
            pagerAdapter.getColorsFragment().setOnColorSelected(this::applyTextColor);
        }

        // The fragment is the one the pager adapter tagged for this sheet's current page.
        ViewPager2 pager = colorsView.findViewById(R.id.fragment_container);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + pager.getAdapter().getItemId(pager.getCurrentItem()));

        // Refreshes the colors page each time the sheet opens so that its content is current.
        if(fragment instanceof FragmentColorsBackground){
            ((FragmentColorsBackground)fragment).refreshContent();
        }

        // A view can have only one parent, so it is detached from the previous dialog first;
        // setContentView would otherwise throw.
        if (colorsView.getParent() != null)
            ((ViewGroup) colorsView.getParent()).removeView(colorsView);
        bottomSheet2.setContentView(colorsView);
        bottomSheet2.show();
    }

    /**
     * Gives every TextQuote whose object and Text exist the chosen color. The color is stored on
     * the quote and applied to the text, and editFrameById redraws that object. Unless id is 2,
     * the dismiss call runs once per updated text.
     */
    private void applyTextColor(BackgroundColor backgroundColor, int id) {
        for(MediaQuote quote: (ArrayList<MediaQuote>) quotes){
            if(quote instanceof TextQuote){

                MediaObject mediaObject = storyView2.findObjectById(quote.id);

                if(mediaObject != null){
                    Text text = mediaObject.getText();

                    if(text != null){
                        ((TextQuote) quote).backgroundColorText = backgroundColor;

                        QuoteTemplateUtils.applyTextBackground(text, backgroundColor);

                        storyView2.editFrameById(quote.id);

                        if(id!= 2) Utilidades.dismissSafely(getBottomSheet());
                    }

                }

            }
        }
    }

    private void doNothing(){

    }

    /**
     * Opens the tabbed background sheet. Its colors fragment feeds applyBackgroundColor, and its
     * image picker page reports picks through selectionChanged. The tab titles come from
     * setTabTitle.
     */
    private void showBackgroundSheet(View view) {
        setBottomSheet(bottomSheet2 = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme));
        if (tabbedColorsView == null) {
            tabbedColorsView = getLayoutInflater().inflate(R.layout.layout_view_pager_user, null, false);
            viewPager = tabbedColorsView.findViewById(R.id.fragment_container);

            viewPager.setUserInputEnabled(false);

            TabLayout tabLayout = tabbedColorsView.findViewById(R.id.tabLayout);
            pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager(), getLifecycle(), buildPickerConfig(storyView2.findObjectById("background")),false);
            viewPager.setAdapter(pagerAdapter);
            new TabLayoutMediator(tabLayout, viewPager, true,
                    (tab, position) -> setTabTitle(tab, position)).attach();
            pagerAdapter.getColorsFragment().setOnColorSelected(this::applyBackgroundColor);

        }

        // The fragment is the one the pager adapter tagged for this sheet's current page.
        ViewPager2 pager = tabbedColorsView.findViewById(R.id.fragment_container);
        ScreenSlidePagerAdapter adapter = (ScreenSlidePagerAdapter) pager.getAdapter();
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("f" + adapter.getItemId(pager.getCurrentItem()));

        if(fragment instanceof FragmentColorsBackground){
            ((FragmentColorsBackground)fragment).refreshContent();
        }

        if(fragment instanceof ImagePickerFragment){
            // The picker page gets a new config on every opening, because the counts in
            // buildPickerConfig depend on the canvas's current objects.
            adapter.replaceImagePicker(buildPickerConfig(storyView2.findObjectById("background")));
        }

        if (tabbedColorsView.getParent() != null)
            ((ViewGroup) tabbedColorsView.getParent()).removeView(tabbedColorsView);
        bottomSheet2.setContentView(tabbedColorsView);
        bottomSheet2.show();
    }

    /**
     * Positions 1 and 2 share the gallery title; positions outside 0–3 keep their tab text unset.
     */
    private static void setTabTitle(TabLayout.Tab tab, int position) {
        if(position==0){
            tab.setText(R.string.background_color);
        }else if(position==1){
            tab.setText(R.string.background_gallery);
        }else if(position==2){
            tab.setText(R.string.background_gallery);
        }else if(position==3){
            tab.setText(R.string.background_images);
        }
    }

    private void onSelectionChanged() {
        doNothing();
    }

    /**
     * Spreads picked files over replaceable slots in three passes: videos to video slots, gifs to
     * gif slots, then whatever remains in order. The target is the selected object alone, or every
     * object when nothing is selected. Each used file and slot is removed, so no file fills two
     * slots.
     */
    private void replaceMediaFromImages(List<Image> images) {

        ArrayList<MediaObject> mediaTemplates = new ArrayList<>();
        List<MediaObject> mediaObjects;
        if(storyView2.getMediaObjectSelected() != null){
            mediaObjects = new ArrayList();
            mediaObjects.add(storyView2.getMediaObjectSelected());
        } else {
            mediaObjects = storyView2.getAllMediaObjects();
        }

        // Counts slots able to take a video or a gif; non-replaceable videos already on the canvas
        // are counted apart.
        int maxVideos = 0;
        int maxGifs = 0;
        int currentVideos = 0;

        for (MediaObject mediaObj : mediaObjects) {
            if (mediaObj.isReplaceable()) {
                mediaTemplates.add(mediaObj);
                if(mediaObj.acceptsVideo()){
                    maxVideos++;
                }
                if(mediaObj.acceptsGif()){
                    maxGifs++;
                }
            } else if (mediaObj.getType() == MediaType.Video) {
                currentVideos++;
            }
        }
        // Videos are only placed when no video is on the canvas yet
        int availableVideos = currentVideos == 0 ? maxVideos : 0;

        // With no replaceable slot, nothing changes and no duration update is posted.
        if (mediaTemplates.size() == 0) {
            return;
        }
        // Example: slot A accepts video, slot B does not, and the picks are [photo, video] with no
        // video on the canvas. The sort puts A first, the video pass gives the video to A, the gif
        // pass is skipped because maxGifs is 0, and the last pass gives the photo to B.
        Collections.sort(mediaTemplates,ActivityQuoteTemplateUser::compareMediaObjects);
        if (availableVideos > 0) {
            Iterator<Image> iterator = images.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();
                if (Utilidades.isVideoFile(image.getPath())) {
                    for (MediaObject templateObj: mediaTemplates) {
                        if (templateObj.acceptsVideo()) {
                            Log.i("adaa_", "replaced videos for: "+templateObj.getId()+" - "+templateObj.acceptsVideo()+" - "+templateObj.acceptsGif()+ " - " +image.getPath());
                            setMediaFromImage(templateObj,image);
                            // The break right after removing from mediaTemplates ends the for-each
                            // before its iterator runs again, which would otherwise throw
                            // ConcurrentModificationException.
                            mediaTemplates.remove(templateObj);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }

        // The gif pass only considers slots still unfilled after the video pass.
        if(maxGifs> 0 && mediaTemplates.size()>0) {
            Iterator<Image> iterator = images.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();
                if (Utilidades.isGifFile(image.getPath())) {
                    for (MediaObject templateObj: mediaTemplates) {
                        if(templateObj.acceptsGif()){
                            Log.i("adaa_", "replaced gifs for: "+templateObj.getId()+" - "+templateObj.acceptsVideo()+" - "+templateObj.acceptsGif()+ " - " +image.getPath());
                            setMediaFromImage(templateObj,image);
                            mediaTemplates.remove(templateObj);
                            iterator.remove();
                            break;
                        }
                    }
                }
            }
        }
        // Each remaining file takes the first remaining slot in sorted order. Files left over once
        // the slots run out are not placed.
        if(mediaTemplates.size()>0) {
            Iterator<Image> iterator = images.iterator();
            while (iterator.hasNext()) {
                Image image = iterator.next();
                Iterator<MediaObject> mediaTemplate = mediaTemplates.iterator();
                if(mediaTemplate.hasNext()) {
                    MediaObject templateObj = mediaTemplate.next();
                    Log.i("adaa_", "replaced images for: "+templateObj.getId()+" - "+templateObj.acceptsVideo()+" - "+templateObj.acceptsGif()+ " - " +image.getPath());
                    setMediaFromImage(templateObj,image);
                    mediaTemplates.remove(templateObj);
                    iterator.remove();
                }

            }
        }


        // The duration is recomputed on the view's queue after the replacements.
        storyView2.postSynchronized(()->{
            onDurationChanged();
        });

    }

    private void onDurationChanged() {
        updateDuration();
    }

    // Orders slots that accept videos before the others
    private static int compareMediaObjects(MediaObject mediaObject, MediaObject mediaObject1) {
        // Example: a = video+gif slot, b = video-only slot. The first test fails because a accepts
        // video; the second holds, so the result is 1 and b sorts before a. Two slots that both
        // accept video and gif compare as 0.
        if ((mediaObject1.acceptsVideo())&!mediaObject.acceptsVideo()) {
            return 1;
        } else if ((mediaObject1.acceptsVideo())&!mediaObject1.acceptsGif()&(mediaObject.acceptsVideo())&(mediaObject.acceptsGif())) {
            return 1;
        } else if (mediaObject.acceptsVideo()&mediaObject1.acceptsVideo()&(mediaObject.acceptsGif()&mediaObject1.acceptsGif())) {
            return 0;
        }
        return -1;

    }

    /**
     * Dispatches on the file's path: video and gif are replaced directly and recorded as Local
     * with the path as source. Photos are decoded synchronously through Glide, which must not
     * happen on the main thread, and may go through background removal. A null object is ignored.
     */
    private void setMediaFromImage(MediaObject mediaObject, Image image) {

        if(mediaObject== null){
            return;
        }

        if (Utilidades.isVideoFile(image.getPath())) {
            storyView2.replaceVideo(mediaObject.getId(), image.getPath()).addCompleteCallback(replaced -> {
                replaced.setStorageType(StorageType.Local);
                replaced.setSource(image.getPath());
                return null;
            });

        } else if(Utilidades.isGifFile(image.getPath())){
            // The gif is decoded from its URI with a SystemClockUs clock before it replaces the
            // object.
            GifImage gifImage = GifImage.Companion.fromUri(image.getUri(), this, new SystemClockUs());

            storyView2.replaceGif(mediaObject.getId(), gifImage).addCompleteCallback(replaced -> {
                replaced.setStorageType(StorageType.Local);
                replaced.setSource(image.getPath());
                return null;
            });

        } else {
            try {
                // centerInside with the override shrinks large photos to fit the canvas while
                // keeping their aspect ratio, e.g. 4000x3000 scales by 0.27 to 1080x810.
                Bitmap originalBitmap = Glide.with(this)
                        .asBitmap()
                        .load(image.getUri())
                        .apply(new RequestOptions().centerInside().override(canvasWidth, canvasHeight)).submit().get();

                // Runs ML Kit segmentation on this thread when the object asks for background
                // removal.
                if(mediaObject.isRemoveBackground()){
                    originalBitmap = removeBackground(originalBitmap);
                }

                Bitmap finalBitmap = originalBitmap;
                // A previous Memory-backed bitmap is recycled and its slot nulled; the slot stays
                // empty rather than being reused. A cut-out exists only in memory, so it is
                // appended and its index stored. Otherwise the file path is stored as a Local
                // source.
                storyView2.replaceBitmap(mediaObject.getId(), originalBitmap).addCompleteCallback(replaced -> {
                    StorageType storageType = replaced.getStorageType();
                    if(storageType == StorageType.Memory){
                        ((Bitmap) getItems().get(Integer.parseInt(replaced.getSource()))).recycle();
                        getItems().set(Integer.parseInt(replaced.getSource()),null);
                    }
                    if(replaced.isRemoveBackground()){
                        getItems().add(finalBitmap);
                        replaced.setStorageType(StorageType.Memory);
                        replaced.setSource(getItems().size()-1+"");
                    } else{
                        replaced.setStorageType(StorageType.Local);
                        replaced.setSource(image.getPath());
                    }
                    return null;
                });

            } catch (ExecutionException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Takes the view's minimum time, raises it to the longest object duration and the latest
     * animation end (start + length), then caps it at the maximum. Example: min 3000 ms, an
     * animation starting at 500 lasting 4000 and a 15000 ms cap give 4500.
     */
    private void updateDuration() {
        Log.i("adaaa_", "#########");

        long duration = storyView2.getMinTime();

        List<MediaObject> mediaObjects = storyView2.getAllMediaObjects();
        for (MediaObject mediaObj: mediaObjects) {
            duration = Math.max(duration, mediaObj.getDuration());

            // Each object's children are read as animations, and their end times count toward the
            // story length.
            List<Animation> animationList = (List<Animation>) storyView2.getListOfChildren(mediaObj.getId());
            for (Animation animation: animationList) {
                duration = Math.max(duration,
                        animation.getTimeStartMillis() + animation.getTimeDurationMillis());
            }
            Log.i("adaaa_", mediaObj.getId() + " - duration: " + duration);

        }

        duration = Math.min(duration, storyView2.getMaxTime());

        Log.i("adaaa_", "duration: " + duration);
        storyView2.setDurationInMillis(duration);

    }

    /**
     * Builds picker limits from the replaceable slots. A null object means a multi-slot pick:
     * MULTIPLE mode when there is more than one slot, with as many items as slots. A given object
     * means a single pick whose video and gif permissions depend on that slot and on what the
     * canvas already holds.
     */
    private ImagePickerConfig buildPickerConfig(MediaObject mediaObject) {
        ImagePickerMode mode = ImagePickerMode.SINGLE;
        ReturnMode returnMode = ReturnMode.GALLERY_ONLY;

        ArrayList<MediaObject> mediaTemplates = new ArrayList<>();
        boolean hasVideo = false;
        int maxVideos = 0;
        int maxGifs = 0;
        int maxImages = 0;
        for (MediaObject mediaObj : storyView2.getAllMediaObjects()) {
            if (mediaObj.isReplaceable()) {
                mediaTemplates.add(mediaObj);
                if(mediaObj.acceptsVideo()){
                    maxVideos++;
                }
                if(mediaObj.acceptsGif()){
                    maxGifs++;
                }
                // maxImages counts slots that accept both video and gif.
                if(mediaObj.acceptsVideo()&&mediaObj.acceptsGif()){
                    maxImages++;
                }
            } else if (mediaObj.getType() == MediaType.Video) {
                hasVideo = true;
            }
        }
        // Any non-replaceable video already on the canvas disables videos in the picker.
        if(hasVideo) {
            maxVideos = 0;
        }
        int maxCount;
        int allowVideos;
        if(mediaObject== null) {
            // Example: 3 replaceable slots, one of them accepting video, no video on the canvas.
            // The result is MULTIPLE mode, maxCount 3, ReturnMode.NONE and allowVideos 1.
            mode = mediaTemplates.size()> 1? ImagePickerMode.MULTIPLE : ImagePickerMode.SINGLE;
            maxCount = mediaTemplates.size();
            returnMode = mediaTemplates.size()> 1? ReturnMode.NONE: ReturnMode.GALLERY_ONLY;
            allowVideos = maxVideos;
        }else {
            // Counts replaceable non-Template objects that already hold a video or a gif.
            int currentVideos = 0;
            int currentGifs = 0;
            for (MediaObject mediaObj : storyView2.getAllMediaObjects()) {
                if(mediaObj.isReplaceable()&&mediaObj.getType()!= MediaType.Template){
                    if(mediaObj.getType()== MediaType.Video){
                        currentVideos++;
                        continue;
                    }
                    if(mediaObj.getType()== MediaType.Gif){
                        currentGifs++;
                    }
                }
            }
            // && binds tighter than ||, so the test reads A || (B && noVideo) || (C && noVideo).
            // Example: a Template slot accepting only video, with maxVideos 1, maxGifs 0,
            // maxImages 0, currentGifs 0 and currentVideos 0: min(0,0) + 1 = 1, and 0 < 1, so
            // allowVideos is 1.
            if((mediaObject.acceptsVideo()&&mediaObject.getType()== MediaType.Video) ||
                    (mediaObject.acceptsVideo()&&mediaObject.acceptsGif()&&mediaObject.getType()== MediaType.Gif)&&(currentVideos<=0)||
                    (mediaObject.acceptsVideo()&&currentVideos<Math.min(maxGifs-maxImages-currentGifs,0)+maxVideos)&&(currentVideos<=0)){
                allowVideos = 1;
            } else {
                allowVideos = 0;
            }
            // maxGifs is reused here as a 0/1 flag for this single slot. For the video-only slot
            // in the example above, acceptsGif is false in every term, so it becomes 0.
            if((mediaObject.acceptsGif()&&mediaObject.getType()== MediaType.Gif)||(mediaObject.acceptsGif()&&mediaObject.acceptsVideo()&&mediaObject.getType()== MediaType.Video)||
                    (currentGifs< maxGifs+Math.min(maxVideos-maxImages-currentVideos,0)&mediaObject.acceptsGif())){
                maxGifs = 1;
            } else {
                maxGifs = 0;
            }
            // maxImages becomes 1 only when both videos and gifs are allowed for this slot.
            maxImages = allowVideos>0&&maxGifs>0? 1: 0;
            maxCount = 1;
        }
        Log.i("adaaa_", "****"+allowVideos);
        // allowVideos and maxGifs are passed both as counts and, compared with zero, as boolean
        // flags.
        ImagePickerConfig config = new ImagePickerConfig(mode,
                null, null,
                null, -1, maxCount, allowVideos,
                maxGifs,maxImages,
                true,R.style.ImagePickerTheme,
                false,allowVideos>0,
                false,maxGifs>0,false,
                new ArrayList<>(),
                new ArrayList<>(), new ImagePickerSavePath("CAMERA",false),
                returnMode,
                false, false);
        return config;

    }

    /**
     * Opens the picker with limits for the tapped slot; its results arrive in replaceMediaAsync.
     */
    private void pickMedia(MediaObject mediaObject) {
        imagePickerLauncher.launch(buildPickerConfig(mediaObject));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onEditClick(View view) {
        openRegisterActivity();
    }

    @Override
    public void cancel() {

    }

    @Override
    public void setTitle(String s) {

    }

    private Context getActivityContext(){
        return this;
    }

    private void onOptionClick(View view) {
        doNothing();
    }

    private void onBackgroundChanged() {
        updateDuration();

    }

    private void onCanvasClick(View view) {
        doNothing();
    }

    /**
     * Receives picks from the image picker page inside the background sheet. A non-empty list
     * closes the sheet and sets the first image as the background on a background thread; an empty
     * list does nothing.
     */
    @Override
    public void selectionChanged(List<Image> list) {
        if(list.size()>0){
            Utilidades.dismissSafely(getBottomSheet());
            new ApplicationExecutors().getBackgroundExecutor().execute(()->{
                applyBackgroundImage(list);
            });

        }
    }

    @Override
    public void finishPickImages(Intent resultReturningIntent) {

    }

    /**
     * DST_OUT keeps the original where the mask is transparent and erases it where the mask is
     * opaque. The result is ARGB_8888 and takes the mask's size, which removeBackground makes
     * equal to the original's.
     */
    private Bitmap cutOutBitmap(Bitmap original, Bitmap maskBmp) {
        Bitmap finalBitmap = Bitmap.createBitmap(maskBmp.getWidth(), maskBmp.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(finalBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(original, 0, 0, null);
        canvas.drawBitmap(maskBmp, 0, 0, paint);

        return finalBitmap;
    }


    /**
     * Opens the register screen with the project path, editType and the classified template type.
     * Nothing happens when no project file was loaded.
     */
    private void openRegisterActivity(){
        if (projectFile == null) return;
        Intent intent = new Intent(this, ActivityRegisterQuoteTemplate.class);
        intent.putExtra("projectFile",projectFile.getAbsolutePath());
        intent.putExtra("editType", editType);
        intent.putExtra("typeQuoteTemplate", quoteTemplateType);
        startActivity(intent);
    }

    /**
     * Runs ML Kit selfie segmentation on the bitmap and waits for it. Tasks.await must not be
     * called on the main thread, and failures are rethrown as RuntimeException after the segmenter
     * is closed. The mask holds one float per pixel, read row by row into an alpha mask that
     * cutOutBitmap applies.
     */
    private Bitmap removeBackground(Bitmap bitmap){

        // Initialize Segmenter
        SelfieSegmenterOptions options =
                new SelfieSegmenterOptions.Builder()
                        .setDetectorMode(2)
                        .build();

        Segmenter segmenter = Segmentation.getClient(options);
        Task<SegmentationMask> result =
                segmenter.process(InputImage.fromBitmap(bitmap, 0));

        try {
            Tasks.await(result);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        } finally {
            segmenter.close();
        }
        SegmentationMask mask = result.getResult();

        // Get the confidence mask.
        ByteBuffer byteBuffer = mask.getBuffer();
        int width = mask.getWidth();
        int height = mask.getHeight();

        // The mask bitmap copies the source's size and config, and only the mask's width and
        // height are written below.
        Bitmap maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                bitmap.getConfig());

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                float backgroundConfidence = byteBuffer.getFloat();

                // The alpha is round((1 - v) × 255) for the float v read above: v = 0.2 gives
                // 204, v = 1 gives 0. After DST_OUT in cutOutBitmap the original survives with
                // alpha v, so v = 0.2 keeps about 20% of that pixel.
                maskBitmap.setPixel(x, y, Color.argb(
                        Math.round((1 - backgroundConfidence) * 255), 0, 0, 0));

            }
        }

        // Rewind the buffer before read it
        byteBuffer.rewind();

        Bitmap newBitmap;

        newBitmap = cutOutBitmap(bitmap, maskBitmap);



        return newBitmap;
    }

    /**
     * Shows the template grid. The adapter is created once, but it gets the current texts and a
     * new selection listener on every opening, and the template list is fetched again each time.
     * The grid's height is 85% of the display height, e.g. 2400 px gives 2040.
     */
    private void showTemplatesSheet(View view){
        setBottomSheet(bottomSheet2 = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme));
        if (this.templatesView == null) {
            templatesView = getLayoutInflater().inflate(R.layout.layout_quote_templates, null, false);
            RecyclerView recyclerView = templatesView.findViewById(R.id.recyclerViewTemplates);
            // The grid column count comes from Confs.quoteTemplateColumns.
            recyclerView.setLayoutManager(new GridLayoutManager(this, Confs.quoteTemplateColumns));
            adapter = new AdapterQuoteTemplate();
            recyclerView.setAdapter(adapter);


        }
        adapter.setTexts(highlightText, quoteText, authorText);

        if (templatesView.getParent() != null)
            ((ViewGroup) templatesView.getParent()).removeView(templatesView);

        adapter.setListener(projectFile -> {
            Utilidades.dismissSafely(getBottomSheet());
            // Unlike the onCreate load, this passes the current quotes and texts, so the chosen
            // template is filled with the user's texts. quoteTemplateType is not recalculated
            // here.
            QuoteTemplateUtils.loadProjectFromFile(storyView2,projectFile,
                    quotes, false, highlightText,
                   quoteText,authorText,
                    (quotes)->{

                         setQuotes(quotes);

                    });
        });

        QuoteTemplateUtils.fetchQuoteTemplates(this,(templateList)->{
            adapter.setItems(templateList);
        });

        RecyclerView rcView = templatesView.findViewById(R.id.recyclerViewTemplates);
        ViewGroup.LayoutParams layoutParams = rcView.getLayoutParams();
        layoutParams.height = (int)Math.round(Resources.getSystem().getDisplayMetrics().heightPixels*0.85);
        rcView.setLayoutParams(layoutParams);

        bottomSheet2.setContentView(templatesView);
        bottomSheet2.show();
    }

    /**
     * POSTs empty parameters to the random-quote endpoint under Confs.baseUrl. The three Base64
     * fields are decoded into the text fields, and applyTemplate re-renders the current layouts
     * with them. A missing field raises JSONException, which is rethrown as RuntimeException.
     */
    private void fetchRandomQuote(View view){
        RequestParams params = new RequestParams();
        ASyncHttpProvider.getClient().post(Confs.baseUrl+"get_random_quote.php", params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    highlightText = new String(Base64.decode(response.getString("highlight"), Base64.DEFAULT));
                    quoteText = new String(Base64.decode(response.getString("quote"), Base64.DEFAULT));
                    authorText = new String(Base64.decode(response.getString("author"), Base64.DEFAULT));

                    QuoteTemplateUtils.applyTemplate(storyView2, quotes, false,
                            highlightText, quoteText, authorText, ()->{

                            });
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
        });

    }
}
