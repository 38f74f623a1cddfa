// Stand-in for Pangle's zrus: d(int) hands back the number it is given; nothing is decoded.
package com.bykv.vk.openvk.component.video.a.a;

public class zrus {

    public static int d(int value) {
        return value;
    }
}
