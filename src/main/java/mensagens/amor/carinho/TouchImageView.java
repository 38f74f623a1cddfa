package mensagens.amor.carinho;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image viewer's picture: an ImageView that takes its image and a click listener.
 */
public class TouchImageView extends AppCompatImageView {

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
