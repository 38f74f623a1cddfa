/*
 * Fragment that inflates the images background layout and keeps the inflated view, asking it for a
 * fresh layout pass on every resume.
 */
package mensagens.amor.carinho.tempatescommons.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import mensagens.amor.carinho.R;

public class FragmentImagesBackground extends Fragment {
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.fragment_images_background, container, false);
        return this.view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // view is null until onCreateView has run, so the check avoids calling requestLayout on
        // null.
        if (this.view != null) {
            this.view.requestLayout();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
