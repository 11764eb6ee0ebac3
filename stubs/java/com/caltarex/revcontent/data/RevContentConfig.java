// Plain stand-in for RevContentConfig of RevContent's ad service (not served, an ad service): the
// per-flavour account settings, here only a name.
package com.caltarex.revcontent.data;

public class RevContentConfig {
    public static final RevContentConfig FlyRevContentConfig = new RevContentConfig("fly");
    public static final RevContentConfig AlohaRevContentConfig = new RevContentConfig("aloha");

    private final String name;

    private RevContentConfig(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
