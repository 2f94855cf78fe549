package unnamed;

import javax.microedition.lcdui.Graphics;

public interface Screen2 extends FontConstants {
    void onEvent(GameScene scene, GameCanvas canvas);
    
    void paint(Graphics graphics);
    
    void release();
    
    boolean begin = begin();
    
    static boolean begin() {
        // Bottom-left and bottom-right corner regions of the 240x320 screen
        short[] buttonLeft = { 0, (short)(FontConstants.sampleCharWidth << 1), (short)(320 - FontConstants.fontHeight), 320 };
        // Each array is {left, right, top, bottom}, two sample characters wide and one font line
        // tall.
        short[] buttonRight = { (short)(240 - (FontConstants.sampleCharWidth << 1)), 240, (short)(320 - FontConstants.fontHeight), 320 };
        return true;
    }
}
