// Stand-in for hauler's OnDragDismissedListener: told when a HaulerView is dragged away.
package app.futured.hauler;

public interface OnDragDismissedListener {

    void onDismissed(DragDirection dragDirection);
}
