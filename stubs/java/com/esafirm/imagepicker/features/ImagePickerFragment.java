// Stand-in for the esafirm image picker's ImagePickerFragment: a button that opens the system picker
// and hands what it returns to the host activity's selectionChanged.
package com.esafirm.imagepicker.features;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.esafirm.imagepicker.model.Image;

import java.util.List;

public class ImagePickerFragment extends Fragment {

    public static final Companion Companion = new Companion();

    private final ActivityResultLauncher<Intent> picker = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        List<Image> images = ImagePickerLauncher.pickedImages(requireContext(), config(), result);
        if (!images.isEmpty()) {
            ((ImagePickerInteractionListener) requireActivity()).selectionChanged(images);
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The library's fragment lists the device's images in its own grid; this stub shows only
        // one button that opens the system picker.
        Button button = new Button(requireContext());
        button.setText("Gallery");
        button.setOnClickListener(view -> picker.launch(ImagePickerLauncher.pickIntent(config())));
        return button;
    }

    private ImagePickerConfig config() {
        return (ImagePickerConfig) requireArguments().getSerializable("config");
    }

    public static final class Companion {

        public ImagePickerFragment newInstance(ImagePickerConfig config) {
            ImagePickerFragment fragment = new ImagePickerFragment();
            Bundle arguments = new Bundle();
            arguments.putSerializable("config", config);
            fragment.setArguments(arguments);
            return fragment;
        }
    }
}
