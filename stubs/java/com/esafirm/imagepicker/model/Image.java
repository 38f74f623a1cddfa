// Stand-in for the esafirm image picker's Image: a picked item, its Uri and a local copy's path.
package com.esafirm.imagepicker.model;

import android.net.Uri;

public class Image {

    private final Uri uri;
    private final String path;

    public Image(Uri uri, String path) {
        this.uri = uri;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }
}
