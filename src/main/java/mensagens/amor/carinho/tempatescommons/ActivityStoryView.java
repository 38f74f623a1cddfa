/*
 * Activity that holds a story view, a bottom sheet dialog and a list of bitmaps, all set or read
 * by outside callers through its accessors; it has no lifecycle code of its own.
 */
package mensagens.amor.carinho.tempatescommons;

import android.graphics.Bitmap;

import androidx.appcompat.app.AppCompatActivity;

import com.example.application.GlStoryView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;

public class ActivityStoryView extends AppCompatActivity {

    private GlStoryView storyView;
    private BottomSheetDialog bottomSheet;
    private final ArrayList<Bitmap> items  = new ArrayList<>();


    /**
     * Needs setBottomSheet to have been called first, since bottomSheet starts null; keeps the
     * sheet from being dragged until unlockBottomSheet.
     */
    public void lockBottomSheet() {
        this.bottomSheet.getBehavior().setDraggable(false);
    }

    public void unlockBottomSheet() {
        this.bottomSheet.getBehavior().setDraggable(true);
    }

    /**
     * Returns the live list itself, so changes made by callers are seen here.
     */
    public ArrayList<Bitmap> getItems() {
        return this.items;
    }

    public BottomSheetDialog getBottomSheet() {
        return this.bottomSheet;
    }

    public void setBottomSheet(BottomSheetDialog bottomSheetDialog) {
        bottomSheet = bottomSheetDialog;
    }

    public void setStoryView(GlStoryView glStoryViewInstance) {
        storyView = glStoryViewInstance;
    }
}
