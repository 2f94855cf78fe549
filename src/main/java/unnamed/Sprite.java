/*
 * Holds one scenery image with a position, a per-tick velocity, a spawn time and a draw transform.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite implements FontConstants {
  
    public int x;
    public int y;
    public int velocityX;
    public int velocityY;
    public int spawnTime;
    public byte transform;
    public Image image;

    public Sprite(Image image) { // 背景
        this.image = image;
        spawnTime = 0;
        x = 0;
        y = 0;
        velocityX = 0;
        velocityY = 0;
        transform = 0;
    }

    public final boolean move() {
        // Clearing spawnTime on the first move lets the sprite keep moving after scrollY wraps
        // below its spawn time.
        if (spawnTime > 0) {
            spawnTime = 0;
        }
        x += velocityX;
        y += velocityY;
        // Leaving through the top is allowed, so sprites waiting above the screen survive.
        if (x < -image.getWidth() || x > 240 || y > 320) {
            return false;
        }
        return true;
    }

    public final void draw(Graphics g) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, 0);
    }
}
