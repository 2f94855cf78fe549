/*
 * Caches images by key in two parallel arrays of 100 slots, loading each image on its first
 * request through Sprite2.loadImage with prefix prepended. Slots fill in order, so a lookup scans
 * until it finds a match or the first empty slot.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageCache {

    //====================================================
    // 实例成员
    //====================================================

    public String prefix = null;

    private Image[] images = null;
    private String[] keys = null;
    private int capacity = 100;

    //====================================================
    // 实例方法
    //====================================================

    public ImageCache() {
        reset();
    }

    public final Image getImage(String imageKey) {
        if (imageKey == null) {
            return null;
        }
        int i, ks;
        // Once all 100 slots hold other keys, the loop ends and null is returned; no entry is ever
        // evicted.
        for (i = 0, ks = capacity; i < ks; i++) {
            if (keys[i] == null) {
                keys[i] = imageKey;
                images[i] = Sprite2.loadImage(prefix + imageKey);
                return images[i];
            }
            if (keys[i].equals(imageKey)) {
                return images[i];
            }
        }
        return null;
    }

    public final void reset() {
        // Replacing both arrays drops every cached image, and prefix goes back to empty, so any
        // prefix must be set after reset.
        images = new Image[capacity];
        keys = new String[capacity];
        prefix = "";
    }
}
