package mensagens.amor.carinho;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A section of the main screen whose list goes back to the top when its bottom item is tapped again.
 */
public abstract class FragmentResetScroll extends Fragment {
    public RecyclerView scrollView;
}
