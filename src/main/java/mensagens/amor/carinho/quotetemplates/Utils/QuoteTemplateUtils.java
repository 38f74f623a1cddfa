/*
 * Lays out, draws and loads quote templates, which are lists of MediaQuote elements whose sizes
 * and positions are percentages of the canvas or of another element found by id. Text is filled in
 * first and every element's setuped flag is cleared, then layoutQuote computes x, y, width and
 * height, laying out referenced elements first. drawTemplate paints the text elements onto an
 * Android Canvas, while the GlStoryView path creates or removes view objects, pushes text and
 * geometry into them and waits for the view to synchronize before calling back. Template files are
 * downloaded into a local folder, the template list is fetched as JSON, and a saved project is
 * read from the "json" entry of a tar file on a background executor.
 */
package mensagens.amor.carinho.quotetemplates.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Size;

import com.example.application.GlStoryView;
import com.example.application.ObjectOptions;
import com.example.application.media.text.GenerateText;
import com.example.application.media.text.Text;
import com.example.application.objects.MediaObject;
import com.example.application.objects.ObjectEditMode;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import mensagens.amor.carinho.ASyncHttpProvider;
import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.Utilidades;
import mensagens.amor.carinho.quotetemplates.Objects.MediaQuote;
import mensagens.amor.carinho.quotetemplates.Objects.QuoteTemplateObject;
import mensagens.amor.carinho.quotetemplates.Objects.RelativePositionX;
import mensagens.amor.carinho.quotetemplates.Objects.RelativePositionY;
import mensagens.amor.carinho.quotetemplates.Objects.TextQuote;
import mensagens.amor.carinho.quotetemplates.Serializers.CustomDeserializerMediaQuote;
import mensagens.amor.carinho.tempatescommons.Objects.BackgroundColor;
import mensagens.amor.carinho.tempatescommons.Utils.TarHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers, so the Gson instance and the setuped flags on the quotes are the only
 * state shared between calls.
 */
public class QuoteTemplateUtils {
    /**
     * The list is kept only for its runtime class, which is the type key for the custom
     * MediaQuote-list deserializer registered on the next line.
     */
    private static ArrayList emptyMediaQuoteList = new ArrayList<>();
    /**
     * Every ArrayList parsed through this Gson instance, as readQuoteListFile does, goes through
     * CustomDeserializerMediaQuote.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(emptyMediaQuoteList.getClass(), new CustomDeserializerMediaQuote()).create();
    public static String defaultGreeting = "Tenha um bom dia";
    public static String defaultQuote = "Renda-se, como eu me rendi. Mergulhe no que você não conhece como eu mergulhei. Não se preocupe em entender, viver ultrapassa qualquer entendimento.";
    public static String defaultAuthor = "Clarice Lispector";

    /**
     * Copies the list shallowly, so the caller's list keeps its order and members, but the
     * MediaQuote objects it holds are shared and get new text, geometry and setuped values. The
     * callback runs synchronously, after all drawing is done.
     */
    public static void drawTemplate(Context context, Canvas canvas, float width, float height, ArrayList mediaQuotes, boolean isPro, String greetingText, String quoteText, String authorText, OnElementsProcessed callback) {
        ArrayList localMediaQuotes = new ArrayList(mediaQuotes);
        // Must run before layout: it clears setuped and builds textObject, which layoutQuote
        // measures for non-pro text.
        fillTextQuotes(height, localMediaQuotes, isPro, greetingText, quoteText, authorText);
        Iterator it = localMediaQuotes.iterator();

        MediaQuote mediaQuote;
        while (it.hasNext()) {
            mediaQuote = (MediaQuote) it.next();
            // Lays out every element, including any already laid out by an earlier recursive call;
            // with the same inputs the result is the same.
            layoutQuote(context, width, height, localMediaQuotes, mediaQuote, isPro);
        }

        //now draw all objects/view
        for (Object object: localMediaQuotes
        ) {
            mediaQuote = (MediaQuote) object;
            // Non-text elements are never drawn here; they only serve as layout anchors for other
            // elements.
            if (!(mediaQuote instanceof TextQuote)) continue;

            TextQuote textQuote = (TextQuote) mediaQuote;
            GenerateText generateText = new GenerateText(context);

            canvas.save();
            // Rotates around the element's centre; x=100 and width=200 give a pivot x of 200. The
            // angle is negated before it is passed to the canvas.
            canvas.rotate(-1 * mediaQuote.rotation, mediaQuote.x + mediaQuote.width/2, mediaQuote.y + mediaQuote.height/2);
            generateText.drawTextAt(canvas, textQuote.textObject, mediaQuote.x, mediaQuote.y, (int) mediaQuote.width, (int) mediaQuote.height, false);
            // Restoring pops this element's rotation, so the next element starts from an unrotated
            // canvas.
            canvas.restore();
        }

        if (callback != null) {
            callback.onElementsProcessed();
        }
    }

    /**
     * Expects each TextQuote id to already exist as a view object, as prepareViewObjects
     * guarantees. Font sizes are scaled to the view's output height, not to its on-screen size.
     */
    public static void applyTemplate(GlStoryView glStoryView, ArrayList mediaQuotes, boolean isPro, String greetingText, String quoteText, String authorText, OnElementsProcessed callback){
        ArrayList localMediaQuotes = new ArrayList(mediaQuotes);
        fillTextQuotes(glStoryView.getOutputHeight(), localMediaQuotes, isPro, greetingText, quoteText, authorText);

        for (Object item: localMediaQuotes
             ) {
            MediaQuote mediaQuote = (MediaQuote) item;
            if (mediaQuote instanceof TextQuote){
                TextQuote textQuote = (TextQuote) mediaQuote;
                // findObjectById must return an object here; a missing id has no fallback.
                glStoryView.findObjectById(mediaQuote.id).setText(textQuote.textObject);

                // The edit call is queued on the main thread, so it runs after this loop continues
                // and not inline.
                new ApplicationExecutors().getMainThreadExecutor().execute(() -> {
                    glStoryView.editFrameById(mediaQuote.id);
                });
            }

            // Each call lays out the given quote and then pushes geometry for every quote that has
            // a positive size, so later iterations can update objects already pushed.
            syncMediaObjects(glStoryView, localMediaQuotes, mediaQuote, isPro);
        }

        //notify once the view has synchronized
        new ApplicationExecutors().getMainThreadExecutor().execute(() -> {
            glStoryView.postSynchronized(() -> {
                if (callback != null) {
                    callback.onElementsProcessed();
                }
            });
        });
    }

    /**
     * Font size is a percentage of the height: height 1920 gives a unit of 19.2, and size 5 gives
     * 96 px. Ids map to "author_text" → author, "quote_text" → quote, and any other id → greeting.
     */
    private static void fillTextQuotes(float height, ArrayList mediaQuotes, boolean isPro, String greetingText, String quoteText, String authorText){
        float relativeHeightUnit = height / 100f;

        for (Object item: mediaQuotes
        ) {
            MediaQuote mediaQuote = (MediaQuote) item;
            // Cleared before the type check, so non-text anchors are also laid out again by
            // layoutQuote.
            mediaQuote.setuped = false;
            if (!(mediaQuote instanceof TextQuote)) continue;

            TextQuote textQuote = (TextQuote) mediaQuote;
            Text text = new Text();
            String finalText;
            if (mediaQuote.id.equals("author_text")) {
                finalText = authorText;
            }else if (mediaQuote.id.equals("quote_text")){
                finalText = quoteText;
            }else {
                finalText = greetingText;
            }

            // The text is kept on the quote as well as in the Text object that is rendered.
            textQuote.text = finalText;
            text.setText(finalText);
            text.setFontSize((float) (textQuote.size * relativeHeightUnit));
            // Black is only a default; applyTextBackground overwrites it for Solid, Linear and
            // Radial colours.
            text.setTextColor(Color.BLACK);
            text.setTextAlign(textQuote.textAlignment);
            text.setVerticalTextAlign(textQuote.textAlignmentVertical);
            text.setFontName(textQuote.font);
            text.setBold(textQuote.bold);
            text.setItalic(textQuote.italic);
            text.setUnderline(textQuote.underline);
            text.setBorderSize(textQuote.borderSize);
            text.setShadowRadius(textQuote.shadowRadius);
            text.setShadowPosX(textQuote.shadowX);
            text.setShadowPosY(textQuote.shadowY);
            text.setResizeToFit(textQuote.resizeToFit);
            text.setLines(textQuote.lines);
            text.setLineSpacing(textQuote.lineSpacing);

            //shadows
            text.setShadowRadius(5);
            // A white shadow stays only if applyTextBackground matches none of its three types;
            // otherwise it is replaced by a contrast colour.
            text.setShadowColor(Color.WHITE);
            BackgroundColor backgroundColorText = textQuote.backgroundColorText;
            // Quotes without a stored colour fall back to a BackgroundColor built from black.
            if (backgroundColorText == null){
                backgroundColorText = new BackgroundColor(Color.BLACK);
            }
            applyTextBackground(text, backgroundColorText);

            // This object is what layoutQuote measures and what drawTemplate and applyTemplate
            // render or hand to the view.
            textQuote.textObject = text;
        }
    }

    /**
     * Width is relativeSizeWidth.value percent of the canvas width, or of another element's width
     * when the id is not "canvas". For example, 80 on a 1080 canvas gives 864, and 50 of a
     * 500-wide element gives 250. Height works the same way. An anchor that is not yet laid out is
     * laid out first, recursively. A referenced id must exist, since findQuoteById returns null
     * for an unknown id.
     */
    private static void layoutQuote(Context context, float canvasWidth, float canvasHeight, ArrayList mediaQuotes, MediaQuote mediaQuote, boolean isPro){

        float relativeWidth = 0;
        float relativeWidthUnit = canvasWidth / 100f;
        // "canvas" is the reserved id meaning the whole canvas rather than an element.
        if (!mediaQuote.relativeSizeWidth.id.equals("canvas")){
            MediaQuote otherQuote = findQuoteById(mediaQuotes, mediaQuote.relativeSizeWidth.id);
            //if other quote no setuped, layout it
            if (!otherQuote.setuped) {
                layoutQuote(context, canvasWidth, canvasHeight, mediaQuotes, otherQuote, isPro);
            }
            relativeWidth = otherQuote.width;
            relativeWidthUnit = relativeWidth / 100f;
        }else{
            relativeWidth = canvasWidth;
        }

        float relativeHeight = 0;
        float relativeHeightUnit = canvasHeight / 100f;
        if (!mediaQuote.relativeSizeHeight.id.equals("canvas")){
            MediaQuote otherQuote = findQuoteById(mediaQuotes, mediaQuote.relativeSizeHeight.id);
            if (!otherQuote.setuped) {
                layoutQuote(context, canvasWidth, canvasHeight, mediaQuotes, otherQuote, isPro);
            }
            relativeHeight = otherQuote.height;
            relativeHeightUnit = relativeHeight / 100f;
        }else{
            relativeHeight = canvasHeight;
        }

        mediaQuote.width = mediaQuote.relativeSizeWidth.value * relativeWidthUnit;
        mediaQuote.height = mediaQuote.relativeSizeHeight.value * relativeHeightUnit;

        // For non-pro users, text height is replaced by the measured height of the wrapped text at
        // this width, so the box fits its text. Pro keeps the template height. The Canvas passed
        // here is a throwaway used only for measuring.
        if (mediaQuote instanceof TextQuote && !isPro) {
            TextQuote textQuote = (TextQuote) mediaQuote;
            Canvas canvas = new Canvas();
            GenerateText generateText = new GenerateText(context);
            generateText.measureText(canvas, textQuote.textObject, (int) mediaQuote.width, (int) mediaQuote.height);
            mediaQuote.height = textQuote.textObject.getTextHeight();
        }

        // Only the position's anchor matters from here on; relativeWidth is reset below for the X
        // anchor, independent of the size anchor.
        RelativePositionX.RelativeTypeX relativeTypeX = mediaQuote.relativePositionX.relativeTypeX;
        float relativeX = 0;
        if (!mediaQuote.relativePositionX.id.equals("canvas")){
            MediaQuote otherQuote = findQuoteById(mediaQuotes, mediaQuote.relativePositionX.id);
            if (!otherQuote.setuped) {
                layoutQuote(context, canvasWidth, canvasHeight, mediaQuotes, otherQuote, isPro);
            }
            relativeX = otherQuote.x;
            // The anchor's width is needed for RightOf and FromRight, which measure from its right
            // edge.
            relativeWidth = otherQuote.width;
        }else{
            relativeWidth = canvasWidth;
        }

        // position offsets are always a percentage of the canvas size
        float positionX = mediaQuote.relativePositionX.value * (canvasWidth / 100f);
        // LeftOf puts the element's right edge the offset to the left of the anchor's left edge:
        // an offset of 5 on a 1080 canvas is 54, and with width 200 positionX becomes -254.
        if (relativeTypeX == RelativePositionX.RelativeTypeX.LeftOf){
            positionX = -positionX - mediaQuote.width;
        }else if (relativeTypeX == RelativePositionX.RelativeTypeX.FromLeft){
            //offset is used as is
        }else if (relativeTypeX == RelativePositionX.RelativeTypeX.RightOf){
            // RightOf starts after the anchor's right edge, so the anchor width plus the offset.
            positionX = relativeWidth + positionX;
        }else {//FromRight
            // FromRight aligns right edges inside the anchor: 1080 − 200 − 54 = 826.
            positionX = relativeWidth - mediaQuote.width - positionX;
        }

        // For the canvas anchor relativeX is 0, so x is measured from the canvas origin.
        mediaQuote.x = relativeX + positionX;

        RelativePositionY.RelativeTypeY relativeTypeY = mediaQuote.relativePositionY.relativeTypeY;
        float relativeY = 0;

        if (!mediaQuote.relativePositionY.id.equals("canvas")){
            MediaQuote otherQuote = findQuoteById(mediaQuotes, mediaQuote.relativePositionY.id);
            if (!otherQuote.setuped) {
                layoutQuote(context, canvasWidth, canvasHeight, mediaQuotes, otherQuote, isPro);
            }
            relativeY = otherQuote.y;
            relativeHeight = otherQuote.height;
        }else{
            relativeHeight = canvasHeight;
        }

        // Vertical placement mirrors the horizontal rules and uses a percentage of the canvas
        // height as the offset.
        float positionY = mediaQuote.relativePositionY.value * (canvasHeight / 100f);
        if (relativeTypeY == RelativePositionY.RelativeTypeY.TopOf){
            // TopOf puts the element's bottom edge the offset above the anchor's top edge.
            positionY = -positionY - mediaQuote.height;
        }else if (relativeTypeY == RelativePositionY.RelativeTypeY.FromTop){
            //offset is used as is
        }else if (relativeTypeY == RelativePositionY.RelativeTypeY.BottomOf){
            positionY = relativeHeight + positionY;
        }else {//FromBottom
            // FromBottom aligns bottom edges: anchor height 1920, element height 300 and offset 96
            // give 1524.
            positionY = relativeHeight - mediaQuote.height - positionY;
        }

        mediaQuote.y = relativeY + positionY;


        // Set last, so elements that reference this one reuse its geometry instead of laying it
        // out again.
        mediaQuote.setuped = true;
    }

    /**
     * Lays out one quote at the view's output size, then copies the geometry of every quote with a
     * positive size into the view object that has the same id.
     */
    private static void syncMediaObjects(GlStoryView glStoryView, ArrayList mediaQuotes, MediaQuote mediaQuote, boolean isPro) {
        Context context = glStoryView.getContext();
        int fileWidth = glStoryView.getOutputWidth();
        int fileHeight = glStoryView.getOutputHeight();

        layoutQuote(context, fileWidth, fileHeight, mediaQuotes, mediaQuote, isPro);

        for (Object object2: mediaQuotes
             ) {
            MediaQuote mediaQuote1 = (MediaQuote) object2;
            // Elements with zero or negative width or height are left as they are in the view.
            if (!(mediaQuote1.width > 0 && mediaQuote1.height > 0)) continue;
            MediaObject mediaObject = glStoryView.findObjectById(mediaQuote1.id);

            // Width and height are truncated to int before the comparison, so 864.7 and 864 count
            // as equal. Any single difference rewrites all five values.
            if (mediaQuote1.rotation != mediaObject.getRotation() ||
                    (int) mediaQuote1.width != mediaObject.getWidth() ||
                    (int)mediaQuote1.height != mediaObject.getHeight() ||
                    mediaQuote1.x != mediaObject.getTranslateXValue() ||
                    mediaQuote1.y != mediaObject.getTranslateYValue()) {
                mediaObject.setRotation(mediaQuote1.rotation);
                mediaObject.setObjectWidth((int) mediaQuote1.width);
                mediaObject.setObjectHeight((int) mediaQuote1.height);
                mediaObject.setTranslateXValue(mediaQuote1.x);
                mediaObject.setTranslateYValue(mediaQuote1.y);
            }
        }
    }

    /**
     * Creates a view text object for each TextQuote id the view lacks, removes every view object
     * except "background" whose id is not in the list, and calls back once the view has
     * synchronized.
     */
    private static void prepareViewObjects(GlStoryView glStoryView, ArrayList mediaQuotes, boolean isPro, OnElementsProcessed callback) {
        for (Object object1: mediaQuotes
             ) {
            MediaQuote mediaQuote1 = (MediaQuote) object1;

            // The Text starts empty; applyTemplate sets the real content later through setText.
            Text text = new Text();
            if (mediaQuote1 instanceof TextQuote) {
                //if doesnt exists create text object
                if (glStoryView.findObjectById(mediaQuote1.id) == null) {
                    // Starts at 0,0 with a 1×1 size, since syncMediaObjects sets the real
                    // geometry. Only pro users get a fully editable object.
                    glStoryView.addTextObject(text, new ObjectOptions(0, 0, 1.0F, 0), new Size(1, 1), isPro ? ObjectEditMode.Everything : ObjectEditMode.Nothing, mediaQuote1.id, 1.0F, false, true);
                }
            }
        }

        for (MediaObject frameObject: glStoryView.getAllMediaObjects()
             ) {
            // The background object is never removed, even though no quote lists it.
            if (frameObject.getId().equals("background")){
                continue;
            }
            boolean found = false;

            // A linear search over the quotes for each view object; it stops at the first id
            // match.
            Iterator iterator = mediaQuotes.iterator();
            while (!found && iterator.hasNext()){
                Object object3 = iterator.next();
                if (frameObject.getId().equals(((MediaQuote) object3).id)) {
                    found = true;
                }
            }
            if (!found){
                glStoryView.removeObject(frameObject.getId());
            }
        }

        // notifyElementsProcessed does not check for null, so this path needs a non-null callback.
        glStoryView.postSynchronized(() -> {
            //done with objects, your callback here
            notifyElementsProcessed(callback);
        });
    }

    /**
     * Returns the first quote whose id matches, so the first of any duplicate ids wins, and null
     * when none matches.
     */
    public static MediaQuote findQuoteById(ArrayList mediaQuotes, String id){
        MediaQuote mediaQuote = null;
        Iterator iterator = mediaQuotes.iterator();

        boolean found = false;
        while (!found && iterator.hasNext()){
            Object object2 = iterator.next();
            if (((MediaQuote) object2).id.equals(id)) {
                mediaQuote = (MediaQuote) object2;
                found = true;
            }
        }
        return mediaQuote;
    }

    /**
     * A cached file is reported straight away on the calling thread. A new download is reported on
     * a background thread. If space runs short or the request fails or is cancelled, the listener
     * is not called.
     */
    public static void downloadTemplate(String template, long bytes, OnTemplateDownloaded listener){

        File folder = new File(Utilidades.getStoragePath() + "/quote_templates/");
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, template);
        // Downloading to a ".part" name means the final name exists only after the rename, so the
        // exists check below sees only completed files.
        File fileTmp = new File(folder, template + ".part");

        // This check comes before the cache lookup, so with too little space even an already
        // downloaded file is not reported.
        if (!Utilidades.hasEnoughSpace(folder, bytes, Confs.maxCacheSize)){
            return;
        }

        if (file.exists()){
            listener.onTemplateDownloaded(file);
            return;
        }

        // The URL is the templates base URL plus the file name. The tag groups these requests so
        // the HTTP client can cancel them together.
        ASyncHttpProvider.getClient().get(Utilidades.getContext(), Confs.getTemplatesUrl() + template, new FileAsyncHttpResponseHandler(fileTmp) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                // The rename and the listener run on the background executor, so the listener must
                // move any UI work to the main thread itself.
                new ApplicationExecutors().getBackgroundExecutor().execute(() -> {
                    response.renameTo(file);
                    listener.onTemplateDownloaded(file);
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {

            }

            @Override
            public void onCancel() {

            }
        }).setTag("downloadTemplates");
    }

    public interface OnGetQuoteTemplatesList{
        void onQuoteTemplatesList(ArrayList list);
    }

    /**
     * Sends an empty POST and expects a JSON array of objects that each carry "id", "file" and
     * "bytes". Only the array form of onSuccess is handled.
     */
    public static void fetchQuoteTemplates(Context context, OnGetQuoteTemplatesList listener){
        RequestParams params = new RequestParams();

        ASyncHttpProvider.getClient().post(context, Confs.baseUrl + "json_quote_templates.php",params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);

                ArrayList<QuoteTemplateObject> list = new ArrayList();

                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject object = (JSONObject) response.getJSONObject(i);

                        // getInt, getString and getLong throw on a missing or mistyped key, which
                        // stops the loop.
                        list.add(new QuoteTemplateObject(object.getInt("id"), object.getString("file"), object.getLong("bytes")));
                    }
                } catch (JSONException e) {
                    // A malformed entry stops parsing and the listener gets the entries read so
                    // far.
                    Utilidades.logException(e);
                }

                // Called on every array response, including with an empty list.
                listener.onQuoteTemplatesList(list);
            }
        });
    }

    public interface OnElementsProcessed{
        public void onElementsProcessed();
    }

    /**
     * Unlike notifyProjectLoaded, this does not check for null.
     */
    private static void notifyElementsProcessed(OnElementsProcessed callback) {
        callback.onElementsProcessed();
    }

    public interface OnProjectLoaded{
        public void onProjectLoaded(ArrayList mediaQuotes);
    }

    /**
     * A null callback is skipped, so loading without a listener still applies the project.
     */
    private static void notifyProjectLoaded(OnProjectLoaded callback, ArrayList mediaQuotes) {
        if (callback != null){
            callback.onProjectLoaded(mediaQuotes);
        }
    }

    /**
     * Converts applyTemplate's no-argument completion into a project-loaded callback that carries
     * the same list.
     */
    private static void applyAndNotify(
            GlStoryView glStoryView,
            ArrayList mediaQuotes,
            boolean isPro,
            String greetingText,
            String quoteText,
            String authorText,
            OnProjectLoaded callback
    ) {
        applyTemplate(
                glStoryView,
                mediaQuotes,
                isPro,
                greetingText,
                quoteText,
                authorText,
                () -> notifyProjectLoaded(callback, mediaQuotes)
        );
    }

    public interface OnProjectSaved{
    }

    /**
     * Null-safe, like notifyProjectLoaded.
     */
    private static void deliverProjectLoaded(OnProjectLoaded callback, ArrayList mediaQuotes) {
        if (callback != null) {
            callback.onProjectLoaded(mediaQuotes);
        }
    }

    private static void restoreProject(
            GlStoryView glStoryView,
            ArrayList originalQuotes,
            boolean isPro,
            String greetingText,
            String quoteText,
            String authorText,
            OnProjectLoaded callback,
            ArrayList loadedQuotes
    ) {
        // Nothing was read (a missing, unreadable or empty file): the view and its quotes stay.
        if (loadedQuotes == null || loadedQuotes.isEmpty()) return;
        // The loaded list goes in as the working list and the caller's list as the colour source.
        // Each loaded text quote therefore takes the background colour of the caller's quote with
        // the same id, the view is rebuilt from the loaded list, and the callback receives that
        // list.
        applyProject(
                glStoryView,
                loadedQuotes,
                originalQuotes,
                isPro,
                greetingText,
                quoteText,
                authorText,
                mediaQuotes -> deliverProjectLoaded(callback, mediaQuotes)
        );
    }

    /**
     * Reads the tar entry named "json", decodes its bytes with the platform default charset and
     * parses them with the custom deserializer. On any exception the error is logged and the
     * listener gets the empty list created above.
     */
    private static void readQuoteListFile(File file, OnFileReaded listener) {
        ArrayList mediaQuotes = new ArrayList();
        try {
            byte[] header = TarHelper.readEntry(file, "json", true);
            String headerStr = new String(header);
            mediaQuotes = gson.fromJson(headerStr, mediaQuotes.getClass());
        } catch (Exception e) {
            Utilidades.logException(e);
        }
        if (listener != null){
            listener.onFileRead(mediaQuotes);
        }

    }

    /**
     * The whole restore chain starts on the background thread that read the file.
     */
    public static void loadProjectFromFile(GlStoryView glStoryView, File file, ArrayList mediaQuotes, boolean isPro, String greetingText, String quoteText, String authorText, OnProjectLoaded callback) {
        readQuoteListAsync(file, loadedMediaQuotes ->
                restoreProject(
                        glStoryView,
                        mediaQuotes,
                        isPro,
                        greetingText,
                        quoteText,
                        authorText,
                        callback,
                        loadedMediaQuotes
                )
        );
    }

    /**
     * For each TextQuote in loadedMediaQuotes, the quote with the same id in mediaQuotes takes its
     * background colour. That quote must exist and be a TextQuote, or the cast or assignment
     * fails. The view is then prepared, filled and synchronized, and the callback gets
     * mediaQuotes.
     */
    public static void applyProject(GlStoryView glStoryView, ArrayList mediaQuotes, ArrayList loadedMediaQuotes, boolean isPro, String greetingText, String quoteText, String authorText, OnProjectLoaded callback) {
        if (loadedMediaQuotes != null){
            for (Object mediaQuote: loadedMediaQuotes
            ) {
                if (!(mediaQuote instanceof TextQuote)) continue;

                // Despite its name, this variable is the matching quote from mediaQuotes, the one
                // that receives the colour.
                TextQuote loadedTextQuote = (TextQuote) QuoteTemplateUtils.findQuoteById(mediaQuotes, ((MediaQuote)mediaQuote).id);
                TextQuote textQuote = (TextQuote) mediaQuote;
                loadedTextQuote.backgroundColorText = textQuote.backgroundColorText;
            }
        }

        // The order matters: view objects must exist before applyTemplate looks them up by id, so
        // templating runs only after the view has synchronized.
        prepareViewObjects(
                glStoryView,
                mediaQuotes,
                isPro,
                () -> applyAndNotify(
                        glStoryView,
                        mediaQuotes,
                        isPro,
                        greetingText,
                        quoteText,
                        authorText,
                        callback
                )
        );
    }

    public interface OnTemplateDownloaded{
        void onTemplateDownloaded(File file);
    }

    public interface OnFileReaded{
        void onFileRead(ArrayList list);
    }

    public static void readQuoteListAsync(File file, OnFileReaded listener){
        // The listener is called on the background thread, not on the caller's thread.
        new ApplicationExecutors().getBackgroundExecutor().execute(() -> readQuoteListFile(file, listener));
    }

    /**
     * Colours the text itself with a solid colour, a linear gradient or a radial gradient. The
     * shadow gets a contrast colour for the solid colour or for the first gradient colour. Any
     * other type leaves the text settings unchanged.
     */
    public static void applyTextBackground(Text text, BackgroundColor backgroundColor){
        if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Solid) {
            text.setTextColor(backgroundColor.getColor());
            text.setTextColorStyle(GenerateText.ColorStyle.SOLID);
            text.setShadowColor(Utilidades.getContrastColor(backgroundColor.getColor()));
        }else if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Linear) {
            text.setTextColorsLinearGradient(backgroundColor.getColors());
            text.setTextColorStyle(GenerateText.ColorStyle.GRADIENT_LINEAR);
            // Any orientation other than Horizontal becomes a vertical gradient.
            text.setTextColorOrientationLinearGradient(backgroundColor.getOrientation() == BackgroundColor.LinearGradientOrientation.Horizontal ? GenerateText.GradientOrientation.ORIENTATION_HORIZONTAL_LINEAR_GRADIENT : GenerateText.GradientOrientation.ORIENTATION_VERTICAL_LINEAR_GRADIENT);
            // The gradient colour list must be non-empty and hold Integer values for this cast.
            text.setShadowColor(Utilidades.getContrastColor((Integer) backgroundColor.getColors().get(0)));
        } else if (backgroundColor.getType() == BackgroundColor.BackgroundColorType.Radial) {
            text.setTextColorsRadialGradient(backgroundColor.getColors());
            text.setTextColorStyle(GenerateText.ColorStyle.GRADIENT_RADIAL);
            // The radius is scaled by 100, so 0.5 becomes 50.
            text.setTextColorRadialGradientSize(backgroundColor.getRadius() * 100);
            text.setShadowColor(Utilidades.getContrastColor((Integer) backgroundColor.getColors().get(0)));
        }
    }
}
