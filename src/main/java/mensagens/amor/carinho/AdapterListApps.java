/*
 * Shows promoted apps in a RecyclerView, loading each app's image with Glide and setting its title
 * and subtitle. Tapping a row logs an event and opens that app's store page, using the caption as
 * the package id. Items are only appended through addItems.
 */
package mensagens.amor.carinho;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class AdapterListApps extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<App> items = new ArrayList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final App app = (App) items.get(position);

        ViewHolderApp viewHolderApp = (ViewHolderApp) holder;
        // Glide is bound to the image view's context and loads the remote URL straight into the
        // view.
        Glide.with(viewHolderApp.image.getContext()).load(app.getImageUrl()).into(viewHolderApp.image);
        viewHolderApp.title.setText(app.getTitle());
        viewHolderApp.subtitle.setText(app.getSubtitle());

        // A new listener is set on each bind, so a recycled row always opens the app now bound to
        // it.
        viewHolderApp.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEventWithParam("abriu", "app", app.getCaption());

                try {
                    // The market scheme is tried first; if no activity handles it, the web page
                    // with the same id is opened instead. FLAG_ACTIVITY_NEW_TASK is needed to
                    // start an activity from a context that is not an activity.
                    Utilidades.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+app.getCaption())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    Utilidades.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+app.getCaption())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_apps, parent, false);
        ViewHolderApp viewHolderApp = new ViewHolderApp(view);
        return viewHolderApp;
    }

    /**
     * Appends without removing duplicates and redraws every row.
     */
    public void addItems(List<App> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
