// Stand-in for hauler's DragDirection: which way a HaulerView was dragged away.
package app.futured.hauler;

public enum DragDirection {
    UP, DOWN
}
