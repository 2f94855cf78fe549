/*
 * Declares what a screen supplies: scene event handling, painting and release.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen2 extends FontConstants {
    void onEvent(GameScene scene, GameCanvas canvas);
    
    void paint(Graphics graphics);
    
    void release();
}
