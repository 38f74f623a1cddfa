// Stand-in for hauler's HaulerView: a layout whose content follows a vertical drag; let go past a
// quarter of its height, it tells the OnDragDismissedListener which way, else the content goes back.
package app.futured.hauler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class HaulerView extends FrameLayout {

    private final int touchSlop;
    private OnDragDismissedListener listener;
    private float downX, downY;

    public HaulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragDismissedListener(OnDragDismissedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return false;
        }
        float dy = Math.abs(event.getY() - downY);
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && dy > touchSlop && dy > Math.abs(event.getX() - downX);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dy = event.getY() - downY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                setContentTranslation(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (event.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) > getHeight() / 4f && listener != null) {
                    listener.onDismissed(dy > 0 ? DragDirection.DOWN : DragDirection.UP);
                } else {
                    setContentTranslation(0);
                }
                return true;
            default:
                return false;
        }
    }

    private void setContentTranslation(float dy) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setTranslationY(dy);
        }
    }
}
