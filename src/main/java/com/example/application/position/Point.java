package com.example.application.position;

/**
 * A point in whole pixels. Written in Java so that MutablePoint can override the getters while
 * Kotlin callers read x and y.
 */
public class Point {
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
