/*
 * ViewPager2 adapter over a list of fragment instances: page 0 is always the colors fragment and,
 * unless the upgrade layout is requested, page 1 is an image picker built from the given config.
 * Pages are identified by fragment hash codes, so swapping the picker gives page 1 a new id and
 * the pager builds the new fragment in place of the old one.
 */
package mensagens.amor.carinho.tempatescommons.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.esafirm.imagepicker.features.ImagePickerConfig;
import com.esafirm.imagepicker.features.ImagePickerFragment;

import java.util.ArrayList;

import mensagens.amor.carinho.tempatescommons.Fragments.FragmentColorsBackground;

public class ScreenSlidePagerAdapter extends FragmentStateAdapter {

    ArrayList fragments = new ArrayList();
    private final FragmentColorsBackground colorsFragment;

    public ScreenSlidePagerAdapter(FragmentManager fragmentManager, Lifecycle lifecycle, ImagePickerConfig imagePickerSettings, boolean useUpgradeLayout) {
        super(fragmentManager, lifecycle);
        this.colorsFragment = new FragmentColorsBackground();
        this.fragments.add(colorsFragment);
        if (!useUpgradeLayout) {
            ImagePickerFragment imagePickerFragment = ImagePickerFragment.Companion.newInstance(imagePickerSettings);
            this.fragments.add(imagePickerFragment);
        }
    }

    @Override
    public Fragment createFragment(int position) {
        return (Fragment )this.fragments.get(position);
    }

    public FragmentColorsBackground getColorsFragment() {
        return this.colorsFragment;
    }

    /**
     * Needs page 1 to exist, that is, the adapter built with useUpgradeLayout false; otherwise
     * set(1, ...) throws IndexOutOfBoundsException.
     */
    public void replaceImagePicker(ImagePickerConfig settings) {
        ImagePickerFragment imagePicker = ImagePickerFragment.Companion.newInstance(settings);
        this.fragments.set(1, imagePicker);
        notifyItemChanged(1);

    }

    @Override
    public int getItemCount() {
        return this.fragments.size();
    }


    /**
     * Ids come from each fragment's hashCode, and containsItem checks the same values, so both
     * must stay in step for FragmentStateAdapter to keep or drop saved fragments.
     */
    @Override
    public long getItemId(int position) {
        return (long)((Fragment)this.fragments.get(position)).hashCode();
    }

    @Override
    public boolean containsItem(long itemId) {
        for (Object fragment : this.fragments) {
            if ((long)((Fragment)fragment).hashCode() == itemId) {
                return true;
            }
        }
        return false;
    }
}
