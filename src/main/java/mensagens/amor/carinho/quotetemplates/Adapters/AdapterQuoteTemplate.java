/*
 * Feeds a RecyclerView grid of quote-template thumbnails. Binding a row downloads the template's
 * file, reads its quote list asynchronously, and draws that list, together with the adapter's
 * three texts, into a pooled RGB_565 bitmap on a background executor. The bitmap is then handed to
 * the row's ImageView on the main thread. Each stage carries the position the row was bound for:
 * work for a holder since rebound elsewhere is skipped, or its bitmap goes back to
 * GlideBitmapPool, and onViewRecycled also returns the shown bitmap to the pool. The thumbnail
 * size is derived from the list's width after the adapter is attached, and a tap passes the
 * template's local file to the listener set through setListener.
 */
package mensagens.amor.carinho.quotetemplates.Adapters;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.glidebitmappool.GlideBitmapPool;

import java.io.File;
import java.util.ArrayList;

import mensagens.amor.carinho.ApplicationExecutors;
import mensagens.amor.carinho.Confs;
import mensagens.amor.carinho.R;
import mensagens.amor.carinho.quotetemplates.Objects.QuoteTemplateObject;
import mensagens.amor.carinho.quotetemplates.Utils.QuoteTemplateUtils;

public class AdapterQuoteTemplate extends RecyclerView.Adapter<AdapterQuoteTemplate.ViewHolderQuoteTemplate> {
    /**
     * Must be set through setListener before any row is tapped, because onClick calls it without a
     * check.
     */
    private OnMyListItemClick listener;
    /**
     * Raw list of QuoteTemplateObject entries, replaced whole by setItems.
     */
    private ArrayList items = new ArrayList();
    /**
     * The source size fixes the aspect ratio that updateTargetSize keeps; the target size starts
     * equal to it, so thumbnails drawn before the posted updateTargetSize runs are 1080 × 1920.
     */
    private int sourceWidth = 1080;
    private int sourceHeight = 1920;
    private int targetWidth = 1080;
    private int targetHeight = 1920;
    /**
     * Drawn into every template and read at render time; these stay empty until setTexts is
     * called.
     */
    private String primaryText = "";
    private String secondaryText = "";
    private String tertiaryText = "";

    public class ViewHolderQuoteTemplate extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public ViewHolderQuoteTemplate(View v) {
            super(v);
            this.imageView = (ImageView) v.findViewById(R.id.qt_item_image);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (this.getBindingAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            // localFile is set in onFileReady, so it refers to the downloaded file only once that
            // item's download has finished.
            QuoteTemplateObject item = (QuoteTemplateObject) items.get(this.getBindingAdapterPosition());
            listener.onItemClick(item.localFile);
        }
    }

    public interface OnMyListItemClick {
        void onItemClick(File image);
    }

    public AdapterQuoteTemplate() {
    }

    private void updateTargetSize(RecyclerView recyclerView) {
        int containerWidth = recyclerView.getMeasuredWidth();
        // Width is split into Confs.quoteTemplateColumns columns, which must not be zero. Height
        // keeps the source ratio: a width of 1080 with 3 columns gives 360 wide, and 1920 × 360/1080
        // = 640 high.
        int columnWidth = containerWidth / Confs.quoteTemplateColumns;
        float ratio = (float) columnWidth / sourceWidth;
        this.targetWidth = columnWidth;
        this.targetHeight = Math.round(sourceHeight * ratio);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Posted so the width is read after the RecyclerView has been measured; read earlier, it
        // can be 0, which gives a zero target that makes renderThumbnail skip drawing.
        recyclerView.post(() -> updateTargetSize(recyclerView));
    }

    @Override
    public AdapterQuoteTemplate.ViewHolderQuoteTemplate onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qt_item_quote_template, parent, false);
        AdapterQuoteTemplate.ViewHolderQuoteTemplate vh = new AdapterQuoteTemplate.ViewHolderQuoteTemplate(v);
        return vh;
    }

    private void renderThumbnail(ViewHolderQuoteTemplate holder, int position, ArrayList data) {
        // Download and reading finish later, so work for a holder whose position no longer matches
        // holder.getBindingAdapterPosition() is dropped. A zero target size skips drawing.
        if (position != holder.getBindingAdapterPosition() || targetWidth <= 0 || targetHeight <= 0)
            return;

        // Taken from the pool at the current target size; it returns to the pool either below,
        // when the holder has moved on, or in onViewRecycled after being shown.
        Bitmap bitmap = GlideBitmapPool.getBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // A pooled bitmap may still hold an earlier thumbnail's pixels, so it is filled with white
        // before the template is drawn.
        bitmap.eraseColor(Color.WHITE);

        QuoteTemplateUtils.drawTemplate(holder.imageView.getContext(), canvas, targetWidth, targetHeight, data, false, primaryText, secondaryText, tertiaryText, new QuoteTemplateUtils.OnElementsProcessed() {
            @Override
            public void onElementsProcessed() {
                // Checked again on the main thread because drawing may finish after the holder was
                // rebound. The ImageView is only touched on the main thread.
                new ApplicationExecutors().getMainThreadExecutor().execute(() -> {
                    if (position != holder.getBindingAdapterPosition()) {
                        // No view will hold this bitmap, so it goes straight back to the pool.
                        GlideBitmapPool.putBitmap(bitmap);
                        return;
                    }
                    holder.imageView.setImageBitmap(bitmap);
                    // Made visible here because onViewRecycled hides the ImageView.
                    holder.imageView.setVisibility(View.VISIBLE);
                });
            }
        });
    }

    private void renderInBackground(ViewHolderQuoteTemplate holder, int position, ArrayList data) {
        // Drawing runs on the background executor whichever thread readQuoteListAsync calls back
        // on.
        new ApplicationExecutors().getBackgroundExecutor().execute(() -> renderThumbnail(holder, position, data));
    }

    private void onFileReady(QuoteTemplateObject item, ViewHolderQuoteTemplate holder, int position, File file) {
        // Stored on the item so a later tap can pass this file to the listener.
        item.localFile = file;
        QuoteTemplateUtils.readQuoteListAsync(file, data -> renderInBackground(holder, position, data));
    }

    @Override
    public void onBindViewHolder(AdapterQuoteTemplate.ViewHolderQuoteTemplate holder, int position) {
        QuoteTemplateObject item = (QuoteTemplateObject) items.get(position);
        // The position is captured here and carried through download, read and render, so each
        // stage can compare it with the holder's current position.
        QuoteTemplateUtils.downloadTemplate(item.file, item.size, file -> onFileReady(item, holder, position, file));
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolderQuoteTemplate holder) {
        super.onViewRecycled(holder);
        // The displayed bitmap goes back to the pool and the view is blanked and hidden, so a
        // reused holder shows nothing until its new render completes.
        BitmapDrawable drawable = (BitmapDrawable) holder.imageView.getDrawable();
        if (drawable != null && drawable.getBitmap() != null) {
            GlideBitmapPool.putBitmap(((BitmapDrawable) holder.imageView.getDrawable()).getBitmap());
        }
        holder.imageView.setImageBitmap(null);
        holder.imageView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setListener(OnMyListItemClick row) {
        this.listener = row;
    }

    public void setItems(ArrayList qtList) {
        // The caller's list itself is kept, and every visible row is rebound, which starts its
        // download and render again.
        this.items = qtList;
        notifyDataSetChanged();
    }

    /**
     * Returns this for chaining; the new texts only affect renders that start afterwards, since
     * nothing here rebinds rows already shown.
     */
    public AdapterQuoteTemplate setTexts(String quote, String line2, String tertiary) {
        primaryText = quote;
        secondaryText = line2;
        tertiaryText = tertiary;
        return this;
    }
}
