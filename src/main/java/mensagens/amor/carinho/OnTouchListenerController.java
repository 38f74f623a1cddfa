package mensagens.amor.carinho;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells a tap apart from a scroll and reports it through onToque().
 */
public class OnTouchListenerController implements View.OnTouchListener {
    private final GestureDetector detector;

    public OnTouchListenerController(Activity activity) {
        detector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onToque();
                return true;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    /**
     * Called on each tap; subclasses add what the tap does.
     */
    public void onToque() {
    }
}
