// Stand-in for the esafirm image picker's ReturnMode (the system picker always returns when the user is done).
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    NONE, GALLERY_ONLY
}
